/*
 * Click action bound to one slide. Performing it logs that slide as shown through
 * OnBoardingPageHandler.trackSlide, whatever view is passed.
 */
package app.ui.onboarding;

import android.view.View;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import app.onboarding.ui.OnBoardingBase;

public final class OnBoardingClickListener implements OnBoardingBase.ClickAction {

    public final Slide fragment;

    public OnBoardingClickListener(Slide fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void perform(View button) {
        OnBoardingPageHandler.trackSlide(fragment, button);
    }
}
