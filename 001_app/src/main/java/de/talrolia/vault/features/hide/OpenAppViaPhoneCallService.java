/*
 * Intercepts outgoing calls on Android Q and later. When dial-to-open is on and the dialed number
 * equals the stored launch number, the call is cancelled and the app is opened; all other calls go
 * through unchanged.
 */
package de.talrolia.vault.features.hide;

import android.net.Uri;
import android.os.Build;
import android.telecom.CallRedirectionService;
import android.telecom.PhoneAccountHandle;

import de.talrolia.vault.prefs.DefaultPrefs;

import app.contacts.StringMatchUtils;

public class OpenAppViaPhoneCallService extends CallRedirectionService {

    @Override
    public void onPlaceCall(Uri handle, PhoneAccountHandle initialPhoneAccount, boolean allowInteractiveResponse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DefaultPrefs prefs = DefaultPrefs.instance();

            boolean shouldOpenApp = false;

            if (prefs.openAppViaPhone()) {
                // Strip the "tel:" scheme
                String number = handle.toString().substring(4);

                if (prefs.launchPhoneNumber().equals(number)) {
                    shouldOpenApp = true;
                }
            }

            if (shouldOpenApp) {
                cancelCall();
                StringMatchUtils.openApp(this);
                return;
            }
        }

        // Each onPlaceCall must end in exactly one response; this path covers non-matching
        // numbers, a disabled feature and versions below Q.
        placeCallUnmodified();
    }
}
