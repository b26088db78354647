/*
 * Swipe condition for off-boarding slides: it lets the gate move forward only once the activity's
 * adminRemoved flag is true.
 */
package app.ui.offboarding;

import de.talrolia.vault.ui.offboarding.OffBoardingActivity;

import app.ui.onboarding.OnBoardingPresenter;

public final class OffBoardingPermission implements OnBoardingPresenter.SwipeCondition {

    public final OffBoardingActivity activity;

    public OffBoardingPermission(OffBoardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean check() {
        return activity.adminRemoved;
    }
}
