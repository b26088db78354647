/*
 * Robolectric tests that drive the settings screen through real preference clicks. Each click is
 * checked for three effects: the stored preference value, the enabled state of the app's own
 * components in the package manager, and the intent that mirrors the change to the other profile's
 * copy. Setup gives the sync and permission actions a resolver entry in the "android" package, so
 * those intents resolve the way a system cross-profile forwarder would. It also links
 * FileDialogLauncher's service so the fragment sees a work copy. Started intents are read in order
 * from the shadow application's queue, so the order of clicks decides which intent each
 * assertMirrored call sees.
 */
package de.talrolia.vault.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;
import androidx.work.WorkManager;

import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.ipc.FileDialogLauncher;
import app.pinlock.BasePinActivityTest;
import common.app.core.ipc.ShelterBinder;
import de.talrolia.vault.R;
import de.talrolia.vault.features.darkmode.DarkModePrefs;
import de.talrolia.vault.features.pin.PinPrefs;
import de.talrolia.vault.prefs.ContactWhitelist;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Action the fragment puts on the intent that carries one changed preference to the other
     * copy; setup makes it resolve to the forwarder, and assertMirrored expects it.
     */
    static final String SYNC = "de.talrolia.vault.action.SYNCHRONIZE_PREFERENCE";

    Application app;
    PackageManager pm;
    /**
     * Rebuilt for each test by open(); sharedSettingsOffWithoutWorkProfile replaces both with a
     * second screen built after the link is cleared.
     */
    SettingsActivity activity;
    SettingsFragment fragment;

    /** Settings opened with the work profile's copy linked and the system's cross-profile forwarder present. */
    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        // A non-null service stands for a linked work copy; sharedSettingsOffWithoutWorkProfile
        // nulls it to see the shared settings disabled.
        FileDialogLauncher.instance.service = new ShelterBinder(app);
        // Registering the forwarder for each action lets these intents resolve to a component in
        // the "android" package, which assertMirrored and the profile permission test check for.
        for (String action : new String[]{SYNC, "de.talrolia.vault.action.REQUEST_PERMISSIONS"}) {
            ResolveInfo forwarder = new ResolveInfo();
            forwarder.activityInfo = new ActivityInfo();
            forwarder.activityInfo.packageName = "android";
            forwarder.activityInfo.name = "com.android.internal.app.IntentForwarderActivity";
            shadowOf(pm).addResolveInfoForIntent(new Intent(action), forwarder);
        }
        // setup() runs the activity through create, start, resume and visible, so the fragment's
        // preferences exist before any test clicks them.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    @After
    public void unlink() {
        // The launcher instance is static, so clearing it keeps one test's binder from reaching
        // the next.
        FileDialogLauncher.instance.service = null;
    }

    <T extends Preference> T click(String key) {
        // performClick runs the preference's own toggle and change listener as a tap would, and
        // idling the main looper then runs whatever the listener posted, such as dialogs or
        // follow-up intents; an unknown key gives null and fails here.
        T preference = fragment.findPreference(key);
        preference.performClick();
        ShadowLooper.idleMainLooper();
        return preference;
    }

    void assertMirrored(String name, boolean value) {
        // Consumes the next started intent from the shadow application's queue, so each call
        // checks exactly one mirror, in the order the clicks produced them.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(SYNC, sent.getAction());
        assertEquals("android", sent.getComponent().getPackageName());
        assertEquals(name, sent.getStringExtra("name"));
        // The default is the opposite of the expected value, so a missing "boolean" extra fails
        // instead of passing: expecting true, an absent extra reads false.
        assertEquals(value, sent.getBooleanExtra("boolean", !value));
    }

    int state(Class<?> component) {
        // Reads the package manager's recorded setting for one of the app's components, which the
        // toggles are expected to switch between enabled and disabled.
        return pm.getComponentEnabledSetting(new ComponentName(app, component));
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given string exactly;
     * used on the decor view to find messages shown over the whole activity, such as a snackbar.
     */
    boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void cameraProxyAndFileChooserSwitchComponentsAndAreMirrored() {
        // The first click turns the preference on from its default off state; the second
        // cameraProxy click below turns it off again.
        click("cameraProxy");
        assertTrue(Prefs.openPreferences().cameraProxy());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(CameraProxyActivity.class));
        assertMirrored("cameraProxy", true);

        click("crossProfileFileChooser");
        assertTrue(Prefs.openPreferences().crossProfileFileChooser());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
                new ComponentName(app, "de.talrolia.vault.util.CrossProfileDocumentsProvider")));
        assertMirrored("crossProfileFileChooser", true);

        // Turning it off must flip the component back to disabled and mirror false as well.
        click("cameraProxy");
        assertFalse(Prefs.openPreferences().cameraProxy());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(CameraProxyActivity.class));
        assertMirrored("cameraProxy", false);
    }

    @Test
    public void dontFreezeForegroundNeedsUsageAccess() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Usage-stats access is denied first, so the click is refused: the box stays unchecked,
        // nothing is stored, and a dialog explains the request.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        TwoStatePreference box = click("dontFreezeForeground");
        assertFalse(box.isChecked());
        assertFalse(Prefs.openPreferences().dontFreezeForeground());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.request_usage_stats),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Null means the refused click started no intent at all, not even a mirror.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With access allowed, the same click is accepted and mirrored like the other shared
        // toggles.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        click("dontFreezeForeground");
        assertTrue(box.isChecked());
        assertTrue(Prefs.openPreferences().dontFreezeForeground());
        assertMirrored("dontFreezeForeground", true);
    }

    @Test
    public void analyticsDarkModeAndAutoFreeze() {
        click("analyticsAllowed");
        assertTrue(DefaultPrefs.instance().analyticsAllowed());

        ListPreference darkMode = fragment.findPreference("darkMode");
        // Calling the change listener first and setting the value only if it accepts mimics a user
        // picking an entry, where the listener may veto the change.
        if (darkMode.callChangeListener("2")) darkMode.setValue("2");
        assertEquals("2", DarkModePrefs.getInstance().darkMode());
        // Idling lets the theme message appear before the view tree is searched.
        ShadowLooper.idleMainLooper();
        assertTrue(shows(activity.getWindow().getDecorView(), app.getString(R.string.theme_notification)));

        ComponentName freezeService = new ComponentName(app, "de.talrolia.vault.features.deactivation.FreezeService");
        // The auto-freeze option starts on, so the first click stores false and disables the
        // FreezeService component, and the second click enables it again.
        click("autoFreezeService");
        assertFalse(DefaultPrefs.instance().autoFreezeService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(freezeService));
        click("autoFreezeService");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(freezeService));
    }

    @Test
    public void contactManagementAsksReadContactsThenTheProfile() {
        // Without READ_CONTACTS granted, the click leaves the box unchecked, asks for the
        // permission and mirrors false.
        TwoStatePreference contacts = click("enableContactManagement");
        assertFalse(contacts.isChecked());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertMirrored("enableContactManagement", false);

        // both copies hold the contacts permissions now (one process plays both here)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Calls the fragment's permission callback directly, as the system would after the dialog;
        // a grant result of 0 is PackageManager.PERMISSION_GRANTED.
        fragment.onRequestPermissionsResult(34661, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        assertTrue(contacts.isChecked());
        assertTrue(DefaultPrefs.instance().enableContactManagement());
        // the whitelist sync read the work copy's whitelist through its service
        assertTrue(ContactWhitelist.instance().whitelistPopulated());
        // This second mirror carries true, after the false sent by the first click.
        assertMirrored("enableContactManagement", true);
    }

    @Test
    public void contactManagementRefusedInTheProfile() {
        // READ_CONTACTS is granted up front, so the click goes past the local request to the
        // profile's own permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TwoStatePreference contacts = click("enableContactManagement");
        assertMirrored("enableContactManagement", false);
        // the profile lacks WRITE_CONTACTS: its permission screen is asked for
        ShadowActivity.IntentForResult started;
        // Throws on a null entry if the queue runs out before a request with a real code appears.
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.requestCode == -1); // the mirror intent, started without a result
        Intent request = started.intent;
        assertEquals("de.talrolia.vault.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals("android", request.getComponent().getPackageName());

        // Simulates the profile's permission screen coming back cancelled, with both grant results
        // -1, PackageManager.PERMISSION_DENIED.
        fragment.onActivityResult(33622, android.app.Activity.RESULT_CANCELED, new Intent().putExtra("grantresults", new int[]{-1, -1}));
        ShadowLooper.idleMainLooper();
        assertFalse(contacts.isChecked());
        assertFalse(DefaultPrefs.instance().enableContactManagement());
        // The refusal is mirrored as false again, so the other copy ends up matching.
        assertMirrored("enableContactManagement", false);
        assertTrue(shows(activity.getWindow().getDecorView(), app.getString(R.string.settings_snackbar_contacts_permissions_inside)));
    }

    @Test
    public void hideIconAndOpenByPhoneCall() throws Exception {
        // Hiding the icon disables LaunchActivity's component; the last click re-enables it.
        click("hideAppIcon");
        assertTrue(DefaultPrefs.instance().hideAppIcon());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(LaunchActivity.class));

        click("openAppViaPhone");
        assertTrue(DefaultPrefs.instance().openAppViaPhone());
        // Turning on opening by phone asks the system for a role through the role request action,
        // started for a result.
        assertEquals("android.app.role.action.REQUEST_ROLE", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // get() blocks on the future; exactly one entry of unique work named phonePermissionCheck
        // must have been enqueued.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("phonePermissionCheck").get().size());

        click("hideAppIcon");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(LaunchActivity.class));
    }

    @Test
    public void pinCreatedFromSettingsAndClearedByNewLength() {
        // Kept to watch usePin's enabled state, which follows whether a PIN is saved.
        Preference usePin = fragment.findPreference("usePin");
        click("pinManagement");
        assertTrue(PinPrefs.getInstance().pinManagement());
        // Managing PINs without a saved PIN leaves usePin disabled.
        assertFalse(usePin.isEnabled());

        click("changePin");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("createPinFragment"));
        // Typing a full PIN into the create fragment removes it and stores the PIN.
        BasePinActivityTest.type(activity.getSupportFragmentManager().findFragmentByTag("createPinFragment"), "2468");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("createPinFragment"));
        // The saved value is compared with PFLockScreenFragment.encode of the same digits.
        assertEquals(PFLockScreenFragment.encode("2468"), PinPrefs.getInstance().savedPin());
        assertTrue(PinPrefs.getInstance().usePin());
        assertTrue(usePin.isEnabled());

        ListPreference length = fragment.findPreference("pinLength");
        // Choosing length 6 after a 4-digit PIN empties the saved PIN, turns usePin off and
        // disables it again.
        if (length.callChangeListener("6")) length.setValue("6");
        assertEquals("", PinPrefs.getInstance().savedPin());
        assertFalse(PinPrefs.getInstance().usePin());
        assertFalse(usePin.isEnabled());
    }

    @Test
    public void easterEggFlipsOnTwentiethTap() {
        // Nineteen taps leave the flag off; only the twentieth sets it.
        for (int i = 0; i < 19; i++) click("easterEgg");
        assertFalse(DefaultPrefs.instance().easterEggEnabled());
        click("easterEgg");
        assertTrue(DefaultPrefs.instance().easterEggEnabled());
    }

    @Test
    public void sharedSettingsOffWithoutWorkProfile() {
        // Nulls the link set in open() and builds a second screen, so this fragment sees no work
        // copy from the start.
        FileDialogLauncher.instance.service = null;
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        // Settings that need the other copy are disabled, while darkMode does not depend on it and
        // stays enabled.
        assertFalse(fragment.findPreference("cameraProxy").isEnabled());
        assertFalse(fragment.findPreference("enableContactManagement").isEnabled());
        assertTrue(fragment.findPreference("darkMode").isEnabled());
    }
}
