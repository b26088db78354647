/*
 * Page listener for the onboarding pager. On each selection it syncs the analytics preference with
 * the user's consent, then logs that the selected slide was shown. Logging needs the slide's view,
 * so it waits for a lifecycle observer when the fragment has not built that view yet.
 */
package app.ui.onboarding;

import android.view.View;

import androidx.fragment.app.Fragment;

import de.talrolia.vault.util.VaultUtils;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.heinrichreimersoftware.materialintro.slide.Slide;

import androidx.viewpager.widget.ViewPager;

import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.util.product.ClickOnResumeObserver;

public class OnBoardingPageHandler extends ViewPager.SimpleOnPageChangeListener {

    public final OnBoardingState pager;

    public OnBoardingPageHandler(OnBoardingState pager) {
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        // Analytics is allowed only when both the terms and the privacy policy are accepted. The
        // flag is rewritten on every page change, so consent given on an earlier slide takes
        // effect.
        boolean allowed = pager.prefs.termsAccepted() && pager.prefs.privacyPolicyAccepted();
        DefaultPrefs.instance().analyticsAllowed(allowed);
        // position indexes the adapter's slide list, so that list must follow the pager's order.
        Slide slide = pager.activity.adapter.slides.get(position);
        OnBoardingClickListener listener = new OnBoardingClickListener(slide);
        Fragment fragment = slide.getFragment();
        View view = fragment.getView();
        // run the action now if the slide's view exists, otherwise once its lifecycle provides it
        if (view != null) {
            listener.perform(view);
        } else {
            fragment.getLifecycle().addObserver(new ClickOnResumeObserver(listener, fragment));
        }
    }

    public static void trackSlide(Slide fragment, View clickedButton) {
        // The cast assumes a SimpleSlideFragment; a slide with another fragment type throws
        // ClassCastException.
        String pageName = ((SimpleSlide.SimpleSlideFragment)fragment.getFragment()).titleView.getText().toString();
        // The page name is the text of the slide's title view. clickedButton is ignored.
        VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), pageName, "show_slide");
    }
}
