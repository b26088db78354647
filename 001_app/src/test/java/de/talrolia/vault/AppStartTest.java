/*
 * Starts App in the Robolectric application and checks what its onCreate sets up: the EventBus
 * default, notification channels, the component controller, the subscription config, the version
 * prefs and the profile flags. FreshProcess.restart runs onCreate again after a test has changed
 * preferences, shadows or the profile owner. The single-admin-mode tests show that a main-profile
 * start clears that setting unless the TRY_START_SERVICE action resolves to the system's intent
 * forwarder.
 */
package de.talrolia.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatDelegate;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.contacts.ComponentController;
import de.talrolia.vault.util.VaultUtils;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.Prefs;
import de.talrolia.vault.prefs.VersionPrefs;
import de.talrolia.vault.receivers.DeviceAdminSettings;
import modules.billing.core.client.SkuConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The system's cross-profile forwarder answers the app's own actions: there is another profile. */
    static void addOtherProfile(String action) {
        // Registered for exactly this action, so resolving that intent finds the forwarder from
        // package "android".
        ResolveInfo forwarder = new ResolveInfo();
        forwarder.activityInfo = new ActivityInfo();
        forwarder.activityInfo.packageName = "android";
        forwarder.activityInfo.name = "com.android.internal.app.IntentForwarderActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(action), forwarder);
    }

    @Test
    public void startInMainProfile() {
        // Set by the application's own start before the test body runs.
        App app = App.instance;
        assertNotNull(app);
        assertTrue(VaultUtils.isOutsideWorkProfile());
        assertFalse(VaultUtils.isInWorkProfile());
        assertSame(EventBus.getDefault(), app.eventBus);
        assertEquals(1, AppCompatDelegate.getDefaultNightMode());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (String channel : Arrays.asList("ShelterService", "Information", "Start App")) {
            // The channel id is the assertion message, so a failure names the missing channel.
            assertNotNull(channel, manager.getNotificationChannel(channel));
        }
        assertNotNull(ComponentController.instance);
        assertEquals(Arrays.asList("simple_yearly_loyalty", "simple_monthly", "simple_yearly"),
                SkuConfig.config.subscriptionGroups.get("simple"));
        assertEquals(20100000, VersionPrefs.getInstance().versionCode());
        // A normal start shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void mainProfileProbeWithoutOtherProfileClearsAdminSettings() {
        DeviceAdminSettings.getInstance().singleAdminMode(true);
        // No forwarder is registered, so the start clears the flag.
        FreshProcess.restart();
        assertFalse(DeviceAdminSettings.getInstance().singleAdminMode());

        addOtherProfile("de.talrolia.vault.action.TRY_START_SERVICE");
        DeviceAdminSettings.getInstance().singleAdminMode(true);
        // Now the action resolves to the forwarder, and the flag survives the restart.
        FreshProcess.restart();
        assertTrue(DeviceAdminSettings.getInstance().singleAdminMode());
    }

    @Test
    public void startInWorkProfile() {
        FreshProcess.enterWorkProfile();
        // Set after entering the work profile and before the restart, so the work-profile start is
        // the one that keeps it.
        DeviceAdminSettings.getInstance().singleAdminMode(true);
        FreshProcess.restart();
        assertTrue(VaultUtils.isInWorkProfile());
        assertFalse(VaultUtils.isOutsideWorkProfile());
        assertTrue(VaultUtils.isWorkProfileSide(App.instance));
        // no probe of another profile from inside it
        assertTrue(DeviceAdminSettings.getInstance().singleAdminMode());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void duplicateEventBusFailsTheStart() {
        try {
            // Runs onCreate again without FreshProcess.reset, so the default EventBus already
            // exists. The simple class name is compared. The AssertionError below is not a
            // RuntimeException, so this catch does not swallow it.
            App.instance.onCreate();
        } catch (RuntimeException expected) {
            assertEquals("EventBusException", expected.getClass().getSimpleName());
            return;
        }
        throw new AssertionError("started twice with one default EventBus");
    }
}
