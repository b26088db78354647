package app.ui.onboarding;

import app.onboarding.ui.OnBoardingBase;

public class OnBoardingState extends OnBoardingBase {

    /**
     * Both arrays are final and empty, so their length is always 0.
     */
    public final String[] pageKeys = new String[0];
    public final String[] pageNames = new String[0];

}
