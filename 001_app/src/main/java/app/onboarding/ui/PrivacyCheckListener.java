/*
 * Keeps the pager off one guarded slide until the stored terms and privacy policy are both
 * accepted. When that slide is selected and either acceptance is missing, it moves back one slide
 * and shows a toast.
 */
package app.onboarding.ui;

import android.widget.Toast;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import androidx.viewpager.widget.ViewPager;

import de.talrolia.vault.R;
import de.talrolia.vault.prefs.OnBoardingPrefs;

public class PrivacyCheckListener extends ViewPager.SimpleOnPageChangeListener {
    public final OnBoardingBase host;
    public final SimpleSlide item;

    public PrivacyCheckListener(OnBoardingBase host, SimpleSlide item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onPageSelected(int position) {
        // Other pages pass without any check.
        if(position == host.activity.indexOfSlide(item)) {
            if(!OnBoardingPrefs.openPreferences().privacyPolicyAccepted()
                    || !OnBoardingPrefs.openPreferences().termsAccepted()) {
                host.activity.previousSlide();
                Toast.makeText(host.activity, host.getLocalizedString(R.string.onbaording_privacy_check_both), Toast.LENGTH_LONG).show();
            }
        }
    }
}
