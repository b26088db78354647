package app.ui.onboarding;

import android.view.View;

import androidx.fragment.app.Fragment;

import de.talrolia.vault.util.VaultUtils;
import b.i.a.l.c_2;
import b.i.a.l.e_2;

import androidx.viewpager.widget.ViewPager;

import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.util.product.OnBoarding$1;

public class OnBoardingPageHandler extends ViewPager.SimpleOnPageChangeListener {

    public final OnBoardingState pager;

    public OnBoardingPageHandler(OnBoardingState pager) {
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        // Analytics is allowed only when both the terms and the privacy policy are accepted. This
        // is recomputed on every page change.
        boolean allowed = pager.prefs.termsAccepted() && pager.prefs.privacyPolicyAccepted();
        DefaultPrefs.instance().analyticsAllowed(allowed);
        e_2 slide = pager.activity.G.h.get(position);
        OnBoardingClickListener listener = new OnBoardingClickListener(slide);
        Fragment fragment = slide.e();
        View view = fragment.getView();
        // run the action now if the slide's view exists, otherwise once its lifecycle provides it
        if (view != null) {
            listener.perform(view);
        } else {
            fragment.getLifecycle().addObserver(new OnBoarding$1(pager, listener, fragment));
        }
    }

    public static void trackSlide(e_2 fragment, View clickedButton) {
        String pageName = ((c_2.c_3)fragment.e()).d0.getText().toString();
        // The page name is the text of the slide's d0 view. clickedButton is ignored.
        VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), pageName, "show_slide");
    }
}
