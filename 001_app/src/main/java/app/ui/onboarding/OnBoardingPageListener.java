package app.ui.onboarding;

import d.f0.a.b_2;

public class OnBoardingPageListener extends b_2.k_2 {

    public final OnBoardingState pager;

    public OnBoardingPageListener(OnBoardingState pager) {
        this.pager = pager;
    }

    @Override
    public void c(int position) {
        // Reaching page index 2 marks the welcome as finished. Nothing here resets it.
        if(position == 2) {
            pager.prefs.welcomeFinished(true);
        }
    }
}
