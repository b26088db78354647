/*
 * Handles changes to two contact switches on the settings screen. The sharing switch goes straight
 * to the remote service. Turning on contact management first needs the local read-contacts
 * permission, then both permissions in PERMISSIONS as reported by the remote service; where one is
 * missing, a permission request activity is started. Contact management is switched off in
 * DefaultPrefs before every such change and switched back on only when every check passes, after
 * which the whitelist is rebuilt from the service's entries. The resulting value is then sent out
 * by starting an activity that carries its name and value.
 */
package app.contacts.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import de.talrolia.vault.util.VaultUtils;

import com.google.android.material.snackbar.Snackbar;

import app.ipc.FileDialogLauncher;
import app.ui.base.SnackbarHelper;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.prefs.ContactWhitelist;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.ui.SettingsFragment;

public class ContactPermissionPrefController implements Preference.OnPreferenceChangeListener, SnackbarHelper, SettingsFragment.PermissionResultListener, SettingsFragment.ActivityResultListener {
    public final SettingsFragment fragment;
    /**
     * Set to false when a permission query fails while the service reports it is not connected;
     * checkAndRequestPermissions then disables the contacts switch's category with it.
     */
    public boolean canRequestPermission = true;
    public SwitchPreference syncSwitch;
    /**
     * Both switches must be assigned before onPreferenceChange runs, since it tells preferences
     * apart by identity and throws for any other.
     */
    public SwitchPreference contactsSwitch;

    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Returns true only when the remote service reports every permission in PERMISSIONS as held,
     * and a failing query counts as not held. On success it turns contact management on and
     * rebuilds the whitelist; otherwise it starts the request activity for the whole list and
     * returns false.
     */
    public final boolean checkAndRequestPermissions() {
        boolean success = true;
        for (String p : PERMISSIONS) {
            try {
                // The &= keeps the loop going, so every permission is queried even after one is
                // found missing.
                success &= FileDialogLauncher.getService().remote.hasPermission(p);
            } catch (Exception e) {
                if (!FileDialogLauncher.getService().isConnected())
                    canRequestPermission = false;
                success = false;
            }
        }
        // without the service the contact settings can't be applied
        fragment.setCategoryEnabled(contactsSwitch, canRequestPermission);
        if (!success) {
            Intent permissionRequest = new Intent("de.talrolia.vault.action.REQUEST_PERMISSIONS");
            permissionRequest.putExtra("permissions_requested",PERMISSIONS);
            VaultUtils.prepareForOtherProfile(permissionRequest);
            // The fragment receives the outcome under this request code.
            fragment.startActivityForResult(permissionRequest, 0x8356);
        } else {
            DefaultPrefs.instance().enableContactManagement(true);
            syncWhitelist();
            return true;
        }
        return false;
    }

    public static boolean isSuccess(int permissionGranted) {
        return PackageManager.PERMISSION_GRANTED == permissionGranted;
    }

    public ContactPermissionPrefController(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Resets the whitelist by passing null, then adds each number the remote service lists; a
     * RemoteException is only printed.
     */
    public final void syncWhitelist() {
        final ContactWhitelist whitelist = ContactWhitelist.instance();
        whitelist.whitelistedPhoneNumbers(null);
        try {
            for (String phoneNumber : FileDialogLauncher.getService().remote.listEntries())
                whitelist.whitelistedPhoneNumbers$Add(phoneNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Context c = App.instance;
        if (preference == syncSwitch) {
            try {
                FileDialogLauncher.getService().remote.setContactsShared((Boolean)newValue);
                return true;
            } catch (RemoteException e) {
                Log.d("ContactSettings", "onPreferenceChange: could not change preference in profile");
                showSnackbar(R.string.settings_message_settingsChangeFailed, Snackbar.LENGTH_LONG);
                return false;
            }
        } else if (preference == contactsSwitch) {
            boolean success = true;
            boolean isEnabled = (Boolean)newValue;
            // Turning management off first means it stays off unless checkAndRequestPermissions
            // succeeds, and the broadcast below carries whichever value resulted.
            DefaultPrefs.instance().enableContactManagement(false);
            if (isEnabled) {
                // The rationale snackbar appears only while the fragment is attached and the
                // system says a rationale should be shown.
                if (fragment.getHost() != null && fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    String msg = fragment.getResources().getString(R.string.settings_snackbar_contacts_permissions_outside);
                    if (fragment.getView() != null) {
                        Snackbar snackbar = Snackbar.make(fragment.getView(), msg, Snackbar.LENGTH_INDEFINITE);
                        // allow dismissing by clicking on the snackbar
                        snackbar.getView().setOnClickListener(v -> SnackbarHelper.dismissOnClick(snackbar, v));
                        // allow multiline text
                        ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
                        snackbar.show();
                    }
                }
                // Without local read permission the change is refused for now and the system
                // dialog is requested under code 34661; the remote checks run only once it is
                // already granted.
                if (c.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                    String[] requested = new String[]{Manifest.permission.READ_CONTACTS};
                    fragment.requestPermissions(requested, 34661);
                } else {
                    success = checkAndRequestPermissions();
                }
            }
            broadcastPreference(DefaultPrefs.instance().enableContactManagement());
            return success;
        }
        // Any preference other than the two switches reaching this listener is a programming
        // error.
        throw new IllegalStateException("Unknown preference changed: "+preference.getKey());
    }

    /**
     * Sends the setting as name and boolean extras in an activity intent, passed through
     * VaultUtils.prepareForOtherProfile; FLAG_ACTIVITY_NEW_TASK starts it in a task of its own.
     */
    public final void broadcastPreference(boolean preferenceValue) {
        Intent i = new Intent("de.talrolia.vault.action.SYNCHRONIZE_PREFERENCE");
        i.putExtra("name", "enableContactManagement");
        i.putExtra("boolean", preferenceValue);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VaultUtils.prepareForOtherProfile(i);
        fragment.getContext().startActivity(i);
    }

    @Override
    public View getView() {
        return fragment.getView();
    }
}
