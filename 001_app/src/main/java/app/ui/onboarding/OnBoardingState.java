/*
 * Onboarding state whose permission lists are empty for both the regular and the work profile.
 */
package app.ui.onboarding;

import app.onboarding.ui.OnBoardingBase;

public class OnBoardingState extends OnBoardingBase {

    public final String[] permissions = new String[0];
    public final String[] workPermissions = new String[0];

}
