/*
 * Robolectric tests for DummyActivity's handling of the app's own actions, along with the
 * provisioning-complete screen and the main admin receiver that feed it. Each test resets the
 * shared hub and sends one action through handle. handle pins the intent to DummyActivity and runs
 * it through setup, so every action is handled from onCreate. Most actions end with the activity
 * finishing. Those that wait on another screen, unknown sources and permissions, stay open until
 * their result arrives, and their tests check the result code and extras returned. Preferences and
 * component states are read back through the pref classes and the package manager.
 */
package de.talrolia.vault.ui;

import static app.ipc.TwoCopies.addOtherProfile;
import static app.ipc.TwoCopies.app;
import static app.ipc.TwoCopies.enterWorkProfile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import de.talrolia.vault.prefs.Prefs;
import de.talrolia.vault.receivers.MainDeviceAdminReceiver;
import de.talrolia.vault.receivers.ProvisioningCompleteActivity;

import app.admin.AdminReceiverBase;
import app.ipc.FileDialogLauncher;
import app.ipc.TwoCopies;
import common.app.core.ipc.ShelterBinder;

/**
 * The app's own actions, as the copy in the other profile (or the system) sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {

    @Before
    public void setUp() {
        // Clears the static hub so that registrations made by another test do not leak in; the
        // close-app test depends on this.
        TwoCopies.resetHub();
    }

    static DummyActivity handle(Intent intent) {
        // Pinning the component makes the intent explicit, so it reaches DummyActivity whatever
        // its action.
        intent.setComponent(new ComponentName(app(), DummyActivity.class));
        return Robolectric.buildActivity(DummyActivity.class, intent).setup().get();
    }

    @Test
    public void provisioningCompleteFinishesTheWorkProfile() {
        Activity done = Robolectric.buildActivity(ProvisioningCompleteActivity.class,
                new Intent(DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL)).setup().get();
        assertTrue(done.isFinishing());
        // The provisioning screen hands on by starting FINALIZE_PROVISION explicitly at
        // DummyActivity.
        Intent finalize = shadowOf(done).getNextStartedActivity();
        assertEquals("de.talrolia.vault.action.FINALIZE_PROVISION", finalize.getAction());
        assertEquals(DummyActivity.class.getName(), finalize.getComponent().getClassName());

        // The rest runs as the work profile's copy, with the forwarder set to carry
        // FINALIZE_PROVISION back to the main copy.
        enterWorkProfile();
        addOtherProfile("de.talrolia.vault.action.FINALIZE_PROVISION");
        DummyActivity handler = handle(finalize);
        assertTrue(handler.isFinishing());
        // Finalizing records the work profile as set up, enables the work admin component and
        // disables the main admin one.
        assertTrue(OnBoardingPrefs.openPreferences().workProfileSetup());
        PackageManager pm = app().getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(AdminReceiverBase.getWorkAdminComponent()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(AdminReceiverBase.getMainAdminComponent()));
        // the main profile's copy hears of it too
        Intent toMain = shadowOf(handler).getNextStartedActivity();
        assertEquals("de.talrolia.vault.action.FINALIZE_PROVISION", toMain.getAction());
        // The android package is the system forwarder's, so the action goes to the other profile
        // and does not resolve locally.
        assertEquals("android", toMain.getComponent().getPackageName());
    }

    @Test
    public void otherProvisioningResultStartsNothing() {
        // An action other than provisioning success finishes the screen without starting anything.
        Activity done = Robolectric.buildActivity(ProvisioningCompleteActivity.class, new Intent("other")).setup().get();
        assertTrue(done.isFinishing());
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    @Test
    public void adminEnabledAndDisabledRecordedForOnboarding() {
        // onEnabled and onDisabled toggle the same onboarding flag, so the second call must clear
        // what the first one set.
        new MainDeviceAdminReceiver().onEnabled(app(), new Intent());
        assertTrue(OnBoardingPrefs.openPreferences().isDeviceAdmin());
        new MainDeviceAdminReceiver().onDisabled(app(), new Intent());
        assertFalse(OnBoardingPrefs.openPreferences().isDeviceAdmin());
    }

    @Test
    public void synchronizesAPreferenceAndAppliesIt() {
        // The name extra picks the preference and the boolean extra carries its value; for
        // cameraProxy the proxy activity's component is also turned on.
        DummyActivity handler = handle(new Intent("de.talrolia.vault.action.SYNCHRONIZE_PREFERENCE")
                .putExtra("name", "cameraProxy").putExtra("boolean", true));
        assertTrue(handler.isFinishing());
        assertTrue(Prefs.openPreferences().cameraProxy());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager().getComponentEnabledSetting(
                new ComponentName(app(), "de.talrolia.vault.ui.CameraProxyActivity")));

        // The same action with enableContactManagement is read back through DefaultPrefs, not
        // through Prefs.
        handle(new Intent("de.talrolia.vault.action.SYNCHRONIZE_PREFERENCE")
                .putExtra("name", "enableContactManagement").putExtra("boolean", true));
        assertTrue(DefaultPrefs.instance().enableContactManagement());
    }

    @Test
    public void startsTheGivenActivityInThisProfile() {
        Intent inner = new Intent(Intent.ACTION_VIEW);
        // The activity to start is nested as a parcelable under the intent extra; the handler
        // starts it as is and finishes.
        DummyActivity handler = handle(new Intent("de.talrolia.vault.action.START_ACTIVITY_IN_PROFILE").putExtra("intent", inner));
        assertEquals(Intent.ACTION_VIEW, shadowOf(handler).getNextStartedActivity().getAction());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void requestsUnknownSourcesAndAnswersWhetherAllowed() {
        // Runs the same flow twice, once denied and once allowed, each time on a new handler.
        for (boolean allowed : new boolean[] {false, true}) {
            DummyActivity handler = handle(new Intent("de.talrolia.vault.action.REQUEST_UNKNOWN_SOURCES"));
            ShadowActivity.IntentForResult settings = shadowOf(handler).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
            assertFalse(handler.isFinishing());
            // Set after the settings screen opened and before its result, so the answer must come
            // from a check made when the result arrives.
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(allowed);
            // The settings screen always returns cancelled here, so the handler's result code can
            // only follow canRequestPackageInstalls.
            shadowOf(handler).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertTrue(handler.isFinishing());
            assertEquals(allowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
        }
    }

    @Test
    public void requestsPermissionsAndReturnsTheGrants() {
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        DummyActivity handler = handle(new Intent("de.talrolia.vault.action.REQUEST_PERMISSIONS")
                .putExtra("permissions_requested", permissions));
        assertArrayEquals(permissions, shadowOf(handler).getLastRequestedPermission().requestedPermissions);
        int[] grants = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // Called directly to play the system's answer, using the request code the handler asked
        // with.
        handler.onRequestPermissionsResult(DummyActivity.REQUEST_PERMISSIONS, permissions, grants);
        assertTrue(handler.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(handler).getResultCode());
        // The grants come back unchanged, in request order, under grantresults.
        assertArrayEquals(grants, shadowOf(handler).getResultIntent().getIntArrayExtra("grantresults"));
    }

    @Test
    public void returnOpensTheAppAndCloseEndsItsWork() {
        DummyActivity handler = handle(new Intent("de.talrolia.vault.action.RETURN_TO_APP"));
        // RETURN_TO_APP opens the launch gate, PreCheckActivity.
        assertEquals(PreCheckActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());

        // A real binder registered as the main service, so CLOSE_APP has something to clear.
        ShelterBinder service = new ShelterBinder(app());
        FileDialogLauncher.instance.register(service);
        assertSame(service, FileDialogLauncher.instance.mainService);
        // CLOSE_APP unregisters the main service, leaving mainService null.
        handle(new Intent("de.talrolia.vault.action.CLOSE_APP"));
        assertNull(FileDialogLauncher.instance.mainService);
    }
}
