/*
 * Legacy outgoing-call broadcast receiver for dial-to-open. When the feature is on and the dialed
 * number matches the stored launch number, it opens the app and clears the result data so the call
 * is not placed. Below Q it shows a toast and starts PreCheckActivity itself; on Q and later it
 * leaves the opening to StringMatchUtils.openApp.
 */
package de.talrolia.vault.features.hide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.ui.PreCheckActivity;

import app.contacts.StringMatchUtils;

public class StartHiddenAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                if (shouldOpenApp(intent)) {
                    Toast.makeText(context, "Opening Vault", Toast.LENGTH_SHORT).show();
                    context.startActivity(new Intent(context, PreCheckActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    // Setting null result data on the ordered NEW_OUTGOING_CALL broadcast cancels
                    // the call.
                    setResultData(null);
                }
            } else {
                if(shouldOpenApp(intent)){
                    setResultData(null);
                    StringMatchUtils.openApp(context);
                }
            }
        }
    }

    public final boolean shouldOpenApp(Intent intent) {
        DefaultPrefs prefs = DefaultPrefs.instance();
        if (prefs.openAppViaPhone()) {
            // A missing extra gives null, which equals() on the stored number rejects, so the call
            // proceeds.
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (prefs.launchPhoneNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }
}
