/*
 * Marks the welcome flow as finished in prefs once the pager reaches the third page.
 */
package app.ui.onboarding;

import androidx.viewpager.widget.ViewPager;

public class OnBoardingPageListener extends ViewPager.SimpleOnPageChangeListener {

    public final OnBoardingState pager;

    public OnBoardingPageListener(OnBoardingState pager) {
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based. Returning to index 2 just writes true again.
        if(position == 2) {
            pager.prefs.welcomeFinished(true);
        }
    }
}
