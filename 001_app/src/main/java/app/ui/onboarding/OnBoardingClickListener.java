package app.ui.onboarding;

import android.view.View;

import b.i.a.l.e_2;

import app.onboarding.ui.OnBoardingBase;

public final class OnBoardingClickListener implements OnBoardingBase.ClickAction {

    public final e_2 fragment;

    public OnBoardingClickListener(e_2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void perform(View button) {
        // The pressed view is not used; trackSlide records only the slide's page name.
        OnBoardingPageHandler.trackSlide(fragment, button);
    }
}
