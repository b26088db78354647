package de.talrolia.vault.ui;

import android.content.Intent;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.google.firebase.analytics.FirebaseAnalytics;

import d.b.k.g_2;
import d.w.f_2;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.prefs.DefaultPrefs;

import app.contacts.ui.ContactPermissionPrefController;
import app.ipc.FileDialogLauncher;
import app.ui.base.SnackbarHelper;
import app.contacts.StringMatchUtils;
import app.contacts.ComponentController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class SettingsFragment extends f_2 implements SnackbarHelper, Preference.d_2 {

    public interface ActivityResultListener {}

    public interface PermissionResultListener {}

    /**
     * The listener must be a ContactPermissionPrefController, or the cast throws
     * ClassCastException. Only request code 33622 is handled.
     */
    public static void handleContactsActivityResult(int requestCode, int resultCode, Intent data, ActivityResultListener listener) {
        ContactPermissionPrefController controller = (ContactPermissionPrefController) listener;
        if (requestCode == 33622) {
            boolean enabled = false;
            int[] grantResults;
            boolean allGranted;
            // A missing or null "grantresults" array counts as not all granted.
            if (data != null && data.hasExtra("grantresults")
                    && (grantResults = data.getIntArrayExtra("grantresults")) != null) {
                allGranted = Arrays.stream(grantResults).allMatch(ContactPermissionPrefController::isGranted);
            } else {
                allGranted = false;
            }
            // -1 is RESULT_OK; any other result code disables contact management.
            if (resultCode == -1) {
                enabled = true;
            }
            DefaultPrefs.instance().enableContactManagement(enabled);
            controller.contactsPreference.Z(enabled);
            if (enabled) {
                controller.onManagementEnabled();
            }
            // The snackbar also appears when management is enabled but any permission was denied.
            if (!enabled || !allGranted) {
                controller.showSnackbar(R.string.settings_snackbar_contacts_permissions_inside, -2, 5);
            }
            controller.onManagementChanged(enabled);
        }
    }

    public static void handleContactsPermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionResultListener listener) {
        ContactPermissionPrefController controller = (ContactPermissionPrefController) listener;
        // An empty grant array is ignored and only the first result is checked; 0 is
        // PERMISSION_GRANTED.
        if (requestCode == 34661 && grantResults.length > 0) {
            if (grantResults[0] == 0) {
                controller.onPermissionGranted();
            } else {
                controller.showSnackbar(R.string.settings_snackbar_contacts_permissions_outside, -2, 5);
            }
        }
    }

    public final DefaultPrefs defaultPrefs = DefaultPrefs.instance();
    public final ComponentController shelterSettings = ComponentController.instance;

    // Section: general
    public CheckBoxPreference crossProfileFileChooserPref = null;
    public CheckBoxPreference cameraProxyPref = null;
    public CheckBoxPreference dontFreezePref = null;

    // analytics pref
    public SwitchPreference analyticsPref;

    // debug functionality
    // easter egg
    public int easterEggTaps;

    /**
     * Every listener receives each result and must be a ContactPermissionPrefController.
     */
    public final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    public final List<PermissionResultListener> permissionResultListeners = new ArrayList<>();

    public void setPreferenceListener(SwitchPreference preference) {
        preference.l = this;
    }

    public void setCategoryEnabled(Preference preference, boolean enabled) {
        // A needle not in the tree yields null, which is not a PreferenceCategory, so nothing
        // changes.
        Preference parent = findParentGroup(this.d0.h, preference);
        if (parent instanceof PreferenceCategory) {
            parent.W(enabled);
        }
    }

    @Override
    public boolean g(Preference preference, Object value) {
        // Returning true accepts the new value; false keeps the old state.
        if (preference == crossProfileFileChooserPref) {
            boolean enabled = (boolean) value;
            shelterSettings.prefs.crossProfileFileChooser(enabled);
            shelterSettings.applyFileChooser();
            shelterSettings.syncSetting("crossProfileFileChooser", enabled);
        } else if (preference == cameraProxyPref) {
            boolean enabled = (boolean) value;
            shelterSettings.prefs.cameraProxy(enabled);
            shelterSettings.applyCameraProxy();
            shelterSettings.syncSetting("cameraProxy", enabled);
        } else if (preference == dontFreezePref) {
            boolean grantUsage = (boolean) value;
            boolean granted;
            try {
                // Usage access must be reported both by the remote service and by
                // StringMatchUtils.
                granted = FileDialogLauncher.getInstance().service.hasUsageAccess()
                        && StringMatchUtils.hasUsageAccess(q());
            } catch (RemoteException e) {
                Log.e("SettingsFragment", "onPreferenceChange: failed to call ShelterService", e);
                granted = false;
            }
            // Turning off is always accepted; turning on only when access is already present.
            if (!grantUsage || granted) {
                shelterSettings.prefs.dontFreezeForeground(grantUsage);
                shelterSettings.syncSetting("dontFreezeForeground", grantUsage);
            } else {
                (n() instanceof SettingsActivity
                        ? Optional.ofNullable((SettingsActivity) n())
                        : Optional.<SettingsActivity>empty())
                        .ifPresent(context -> {
                            // The dialog appears only when the host is SettingsActivity; otherwise
                            // the change is rejected silently.
                            g_2.a dialog = new g_2.a(context);
                            dialog.b(R.string.request_usage_stats);
                            dialog.d(android.R.string.ok, (d, w) -> G0(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)));
                            dialog.c(android.R.string.cancel, (d, w) -> d.dismiss());
                            dialog.f();
                        });
                // The box stays unchecked until access is granted and the user toggles again.
                return false;
            }
        } else if (preference == analyticsPref) {
            defaultPrefs.analyticsAllowed((boolean) value);
            FirebaseAnalytics.getInstance(App.instance.getApplicationContext()).b((boolean) value);
        } else {
            // Unknown preferences keep their old value.
            return false;
        }
        return true;
    }

    /**
     * Depth-first search returning the group that directly contains needle, or null.
     */
    public final PreferenceGroup findParentGroup(PreferenceGroup parent, Preference needle) {
        for (int i = 0; i < parent.b0(); ++i) {
            Preference preference = parent.a0(i);
            if (preference == needle) {
                return parent; // immediate parent found!
            }
            if (preference instanceof PreferenceGroup) {
                // recursively search for the parent
                PreferenceGroup group = findParentGroup((PreferenceGroup) preference, needle);
                if (group != null) {
                    return group;
                }
            }
        }
        // needle is not in this preference tree
        return null;
    }

    @Override
    public void N(int requestCode, int resultCode, Intent data) {
        activityResultListeners.forEach(listener -> handleContactsActivityResult(requestCode, resultCode, data, listener));
    }

    public boolean onEasterEggTap(Preference preference) {
        // The counter is never reset, so from the 20th tap on every further tap flips the flag
        // again.
        if (++easterEggTaps >= 20) {
            defaultPrefs.easterEggEnabled(!defaultPrefs.easterEggEnabled());
            Toast.makeText(q(), "Easter Egg is enabled=" + defaultPrefs.easterEggEnabled() + ", restart App for changes to take effect", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void g0(int requestCode, String[] permissions, int[] grantResults) {
        permissionResultListeners.forEach(listener -> handleContactsPermissionResult(requestCode, permissions, grantResults, listener));
    }

}
