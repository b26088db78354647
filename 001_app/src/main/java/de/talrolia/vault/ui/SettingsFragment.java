/*
 * Builds the settings screen from the preferences XML and sends each change to the code that
 * applies it. Most switches go through onPreferenceChange, which writes the value, applies
 * component state and sends a sync broadcast named by the preference key. Theme, auto-freeze,
 * contacts and PIN preferences get their own listener objects. Activity and permission results go
 * to every registered listener, and the two static handlers treat each one as a contact permission
 * controller. The groups holding the file chooser and contacts switches are collapsed when there
 * is no work profile.
 */
package de.talrolia.vault.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.features.hide.PhonePermissionCheckWorker;
import de.talrolia.vault.features.pin.PinPrefs;
import de.talrolia.vault.prefs.DefaultPrefs;

import app.contacts.ui.ContactPermissionPrefController;
import app.ipc.FileDialogLauncher;
import app.ui.base.SnackbarHelper;
import app.contacts.StringMatchUtils;
import app.contacts.ComponentController;
import app.launcher.AppIconVisibility;
import app.pinlock.PinSettingsClickListener;
import app.pinlock.PinSettingsController;
import app.settings.freeze.AutoFreezeToggleListener;
import app.settings.prefs.PreferenceGroupCollapser;
import app.settings.prefs.ThemePreferenceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class SettingsFragment extends PreferenceFragmentCompat implements SnackbarHelper, Preference.OnPreferenceChangeListener {

    /**
     * Marker interfaces with no methods; the static handlers cast any listener to
     * ContactPermissionPrefController, so only that type may be registered.
     */
    public interface ActivityResultListener {}

    public interface PermissionResultListener {}

    /**
     * Acts only on request code 33622. Enabled follows the result code alone, and allGranted
     * follows the "grantresults" extra. Example: RESULT_OK without that extra enables management
     * and syncs the whitelist, but still shows the snackbar because allGranted is false.
     */
    public static void handleContactsActivityResult(int requestCode, int resultCode, Intent data, ActivityResultListener listener) {
        ContactPermissionPrefController controller = (ContactPermissionPrefController) listener;
        if (requestCode == 33622) {
            boolean enabled = false;
            int[] grantResults;
            boolean allGranted;
            if (data != null && data.hasExtra("grantresults")
                    && (grantResults = data.getIntArrayExtra("grantresults")) != null) {
                // allMatch on an empty array is true, so an empty grant list counts as all
                // granted.
                allGranted = Arrays.stream(grantResults).allMatch(ContactPermissionPrefController::isSuccess);
            } else {
                allGranted = false;
            }
            // any other result code disables contact management
            if (resultCode == Activity.RESULT_OK) {
                enabled = true;
            }
            // Stored first, then the switch is updated, the whitelist synced and the broadcast
            // sent.
            DefaultPrefs.instance().enableContactManagement(enabled);
            controller.contactsSwitch.setChecked(enabled);
            if (enabled) {
                controller.syncWhitelist();
            }
            if (!enabled || !allGranted) {
                controller.showSnackbar(R.string.settings_snackbar_contacts_permissions_inside, Snackbar.LENGTH_INDEFINITE, 5);
            }
            // Broadcast in every case, including when management ends up disabled.
            controller.broadcastPreference(enabled);
        }
    }

    /**
     * Acts only on request code 34661 with at least one result.
     */
    public static void handleContactsPermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionResultListener listener) {
        ContactPermissionPrefController controller = (ContactPermissionPrefController) listener;
        // An empty grant array is ignored and only the first result is checked.
        if (requestCode == 34661 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // the profile's permissions next; when they are there too, management is on
                if (controller.checkAndRequestPermissions()) {
                    // When checkAndRequestPermissions returns false, the switch and broadcast are
                    // left untouched here.
                    controller.contactsSwitch.setChecked(true);
                    controller.broadcastPreference(true);
                }
            } else {
                controller.showSnackbar(R.string.settings_snackbar_contacts_permissions_outside, Snackbar.LENGTH_INDEFINITE, 5);
            }
        }
    }

    public final DefaultPrefs defaultPrefs = DefaultPrefs.instance();
    /**
     * Its prefs hold the three general settings read and written below.
     */
    public final ComponentController shelterSettings = ComponentController.instance;

    // Section: general
    public CheckBoxPreference crossProfileFileChooserPref = null;
    /**
     * Bound in onCreatePreferences; onPreferenceChange tells these apart by reference.
     */
    public CheckBoxPreference cameraProxyPref = null;
    public CheckBoxPreference dontFreezePref = null;

    // analytics pref
    public SwitchPreference analyticsPref;

    // debug functionality
    // easter egg
    public int easterEggTaps;

    /**
     * Filled once in onCreatePreferences with the contacts controller; each result is passed to
     * every entry.
     */
    public final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    public final List<PermissionResultListener> permissionResultListeners = new ArrayList<>();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every findPreference below relies on its key existing in this XML.
        setPreferencesFromResource(R.xml.preferences, rootKey);
        crossProfileFileChooserPref = findPreference("crossProfileFileChooser");
        cameraProxyPref = findPreference("cameraProxy");
        dontFreezePref = findPreference("dontFreezeForeground");
        analyticsPref = findPreference("analyticsAllowed");
        // these three are kept in Prefs, the file the rest of the app reads
        crossProfileFileChooserPref.setChecked(shelterSettings.prefs.crossProfileFileChooser());
        cameraProxyPref.setChecked(shelterSettings.prefs.cameraProxy());
        dontFreezePref.setChecked(shelterSettings.prefs.dontFreezeForeground());
        // All three report to this fragment and are applied in onPreferenceChange.
        Stream.of(crossProfileFileChooserPref, cameraProxyPref, dontFreezePref).forEach(p -> p.setOnPreferenceChangeListener(this));
        // The analytics, hide-icon and open-via-phone switches also report here; the last two are
        // matched by key.
        setPreferenceListener(analyticsPref);
        setPreferenceListener(findPreference("hideAppIcon"));
        setPreferenceListener(findPreference("openAppViaPhone"));

        ThemePreferenceHandler themeHandler = new ThemePreferenceHandler(this);
        themeHandler.darkModeList = findPreference("darkMode");
        themeHandler.darkModeList.setOnPreferenceChangeListener(themeHandler);
        findPreference("autoFreezeService").setOnPreferenceChangeListener(new AutoFreezeToggleListener(this));

        // The contacts controller owns both contact switches and is registered for activity and
        // permission results, which is how the static handlers reach it.
        ContactPermissionPrefController contacts = new ContactPermissionPrefController(this);
        contacts.contactsSwitch = findPreference("enableContactManagement");
        contacts.syncSwitch = findPreference("contactSync");
        contacts.contactsSwitch.setOnPreferenceChangeListener(contacts);
        contacts.syncSwitch.setOnPreferenceChangeListener(contacts);
        activityResultListeners.add(contacts);
        permissionResultListeners.add(contacts);

        // All PIN preference fields are set before listeners are attached; change PIN is an
        // action, so it gets a click listener instead of a change listener.
        PinSettingsController pin = new PinSettingsController(this);
        pin.pinEnabledPref = findPreference("pinManagement");
        pin.usePinPref = findPreference("usePin");
        pin.changePinPref = findPreference("changePin");
        pin.pinLengthPref = findPreference("pinLength");
        pin.biometricPref = findPreference("useBiometric");
        pin.lockTimePref = findPreference("lockTime");
        Stream.of(pin.pinEnabledPref, pin.usePinPref, pin.pinLengthPref, pin.biometricPref, pin.lockTimePref)
                .forEach(p -> p.setOnPreferenceChangeListener(pin));
        pin.changePinPref.setOnPreferenceClickListener(new PinSettingsClickListener(pin));
        // the PIN can be asked for once one is set
        pin.usePinPref.setEnabled(!PinPrefs.getInstance().savedPin().isEmpty());

        // Each tap counts toward the toggle in onEasterEggTap.
        findPreference("easterEgg").setOnPreferenceClickListener(this::onEasterEggTap);

        // without the work profile's copy the settings it shares have nothing to act on
        if (!FileDialogLauncher.getInstance().hasWorkProfile()) {
            // Collapses the parent group of the file chooser checkbox and of the contacts switch.
            Stream.of(crossProfileFileChooserPref, contacts.contactsSwitch)
                    .map(p -> findParentGroup(getPreferenceScreen(), p))
                    .forEach(PreferenceGroupCollapser.INSTANCE);
        }
    }

    /**
     * Opening by a phone call needs the call-redirection role (below Q: the outgoing-call
     * permission and receiver); the periodic check turns the feature off while it is missing.
     */
    public void requestCallRedirection() {
        // On Q and later the role is requested only if not held; request code 0 is ignored by the
        // contacts result handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = requireContext().getSystemService(RoleManager.class);
            if (!roleManager.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION)) {
                startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_REDIRECTION), 0);
            }
        } else {
            // Below Q the permission is requested and the receiver updated at once, without
            // waiting for the grant.
            requestPermissions(new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, 0);
            AppIconVisibility.updateHiddenAppReceiver();
        }
        // Scheduled in both branches, also when the role is already held.
        PhonePermissionCheckWorker.schedule();
    }

    /**
     * Only attaches this fragment; onPreferenceChange picks the branch by reference or key.
     */
    public void setPreferenceListener(SwitchPreference preference) {
        preference.setOnPreferenceChangeListener(this);
    }

    /**
     * Acts only when the direct parent is a PreferenceCategory; a preference not in the tree gives
     * null and is left alone.
     */
    public void setCategoryEnabled(Preference preference, boolean enabled) {
        Preference parent = findParentGroup(getPreferenceScreen(), preference);
        if (parent instanceof PreferenceCategory) {
            parent.setEnabled(enabled);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (preference == crossProfileFileChooserPref) {
            boolean enabled = (boolean) value;
            shelterSettings.prefs.crossProfileFileChooser(enabled);
            shelterSettings.applyCrossProfileChooserState();
            shelterSettings.sendSyncBroadcast("crossProfileFileChooser", enabled);
        } else if (preference == cameraProxyPref) {
            boolean enabled = (boolean) value;
            shelterSettings.prefs.cameraProxy(enabled);
            shelterSettings.applyCameraProxyState();
            shelterSettings.sendSyncBroadcast("cameraProxy", enabled);
        } else if (preference == dontFreezePref) {
            // Turning this on needs usage access from both the service's app op and the local
            // check; turning it off is always accepted.
            boolean grantUsage = (boolean) value;
            boolean granted;
            try {
                granted = FileDialogLauncher.getInstance().service.isAppOpAllowed(AppOpsManager.OPSTR_GET_USAGE_STATS)
                        && StringMatchUtils.hasUsageAccess(getContext());
            } catch (RemoteException e) {
                Log.e("SettingsFragment", "onPreferenceChange: failed to call ShelterService", e);
                // A failed service call counts as not granted.
                granted = false;
            }
            if (!grantUsage || granted) {
                shelterSettings.prefs.dontFreezeForeground(grantUsage);
                shelterSettings.sendSyncBroadcast("dontFreezeForeground", grantUsage);
            } else {
                (getActivity() instanceof SettingsActivity
                        ? Optional.ofNullable((SettingsActivity) getActivity())
                        : Optional.<SettingsActivity>empty())
                        .ifPresent(context -> {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setMessage(R.string.request_usage_stats);
                            dialog.setPositiveButton(android.R.string.ok, (d, w) -> startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)));
                            dialog.setNegativeButton(android.R.string.cancel, (d, w) -> d.dismiss());
                            dialog.show();
                        });
                // Rejects the change so the checkbox stays unchecked until access exists and it is
                // switched again.
                return false;
            }
        } else if (preference == analyticsPref) {
            defaultPrefs.analyticsAllowed((boolean) value);
            // The stored flag and Firebase collection always get the same value.
            FirebaseAnalytics.getInstance(App.instance.getApplicationContext()).setAnalyticsCollectionEnabled((boolean) value);
        } else if ("hideAppIcon".equals(preference.getKey())) {
            AppIconVisibility.setAppIconHidden((boolean) value);
        } else if ("openAppViaPhone".equals(preference.getKey())) {
            // Only enabling requests the role or permission; disabling just lets the value be
            // stored.
            if ((boolean) value) requestCallRedirection();
        } else {
            // Unknown preferences keep their old value.
            return false;
        }
        return true;
    }

    /**
     * Depth-first search that returns the first group directly holding needle, or null if it is
     * not in the tree.
     */
    public final PreferenceGroup findParentGroup(PreferenceGroup parent, Preference needle) {
        for (int i = 0; i < parent.getPreferenceCount(); ++i) {
            Preference preference = parent.getPreference(i);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every listener gets every result; the handler filters by request code.
        activityResultListeners.forEach(listener -> handleContactsActivityResult(requestCode, resultCode, data, listener));
    }

    public boolean onEasterEggTap(Preference preference) {
        // The counter is never reset, so from the 20th tap on each tap toggles the flag: tap 20
        // flips it, tap 21 flips it back.
        if (++easterEggTaps >= 20) {
            defaultPrefs.easterEggEnabled(!defaultPrefs.easterEggEnabled());
            Toast.makeText(getContext(), "Easter Egg is enabled=" + defaultPrefs.easterEggEnabled() + ", restart App for changes to take effect", Toast.LENGTH_SHORT).show();
        }
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to each listener in the same way as activity results.
        permissionResultListeners.forEach(listener -> handleContactsPermissionResult(requestCode, permissions, grantResults, listener));
    }

}
