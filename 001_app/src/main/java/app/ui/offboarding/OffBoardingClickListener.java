/*
 * Adapts the onboarding click-action interface to the off-boarding screen's click handler. Every
 * button press is passed straight through.
 */
package app.ui.offboarding;

import android.view.View;

import de.talrolia.vault.ui.offboarding.OffBoardingActivity;

import app.onboarding.ui.OnBoardingBase;

public final class OffBoardingClickListener implements OnBoardingBase.ClickAction {

    public final OffBoardingActivity.ClickHandler activity;

    public OffBoardingClickListener(OffBoardingActivity.ClickHandler activity) {
        this.activity = activity;
    }

    @Override
    public final void perform(View button) {
        // The same button view is handed on unchanged.
        activity.handleClick(button);
    }
}
