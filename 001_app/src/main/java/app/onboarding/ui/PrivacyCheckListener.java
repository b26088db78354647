package app.onboarding.ui;

import android.widget.Toast;

import b.i.a.l.c_2;

import androidx.viewpager.widget.ViewPager;

import de.talrolia.vault.R;
import de.talrolia.vault.prefs.OnBoardingPrefs;

public class PrivacyCheckListener extends ViewPager.SimpleOnPageChangeListener {
    public final OnBoardingBase host;
    public final c_2 item;

    public PrivacyCheckListener(OnBoardingBase host, c_2 item) {
        this.host = host;
        this.item = item;
    }

    /**
     * Fires only for the tracked item's current position, and shows the toast when either the
     * privacy policy or the terms is still unaccepted.
     */
    @Override
    public void onPageSelected(int position) {
        if(position == host.activity.N(item)) {
            if(!OnBoardingPrefs.openPreferences().privacyPolicyAccepted()
                    || !OnBoardingPrefs.openPreferences().termsAccepted()) {
                host.activity.R();
                Toast.makeText(host.activity, host.getLocalizedString(R.string.onbaording_privacy_check_both), Toast.LENGTH_LONG).show();
            }
        }
    }
}
