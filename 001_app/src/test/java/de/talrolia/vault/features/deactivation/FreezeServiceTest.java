/*
 * Tests the freeze service in the work copy. Setup enters the work profile, installs two apps and
 * queues both for freezing, NOTES twice, then creates the service. One test triggers freezing by a
 * screen-off broadcast while foreground protection is on and usage stats show NOTES in use. The
 * other triggers it through the receiver behind the notification action. Hidden state is read
 * through DevicePolicyManager with the work admin component.
 */
package de.talrolia.vault.features.deactivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import de.talrolia.vault.App;
import de.talrolia.vault.R;

import de.talrolia.vault.ui.main.MainScreenFixture;

import app.ipc.TwoCopies;
import app.contacts.ComponentController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class FreezeServiceTest {

    static final String MAPS = "com.example.maps";
    static final String NOTES = "com.example.notes";

    /**
     * The admin component that isApplicationHidden queries need in the work profile.
     */
    final ComponentName admin = TwoCopies.workAdmin();
    DevicePolicyManager dpm;
    ServiceController<FreezeService> service;

    @Before
    public void setUp() {
        // the work copy: this app owns the profile
        dpm = App.instance.getSystemService(DevicePolicyManager.class);
        TwoCopies.enterWorkProfile();
        MainScreenFixture.installApp(MAPS, "Maps", false);
        MainScreenFixture.installApp(NOTES, "Notes", false);
        FreezeService.freezeApp(MAPS);
        FreezeService.freezeApp(NOTES);
        // NOTES is queued a second time; the second test still expects each app hidden once and an
        // empty queue afterwards.
        FreezeService.freezeApp(NOTES);
        service = Robolectric.buildService(FreezeService.class).create();
    }

    @Test
    public void screenOffHidesTheQueueButAnAppInUse() {
        // don't freeze apps in use, with usage access: Notes is on screen for 5 s, and still when
        // the sample is taken (a minute of slack for a slow host)
        ComponentController.instance.prefs.dontFreezeForeground(true);
        // Usage stats are read only with the usage-stats app op allowed, so it is granted for the
        // foreground check.
        shadowOf(App.instance.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), App.instance.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        // The window runs from 5 s before now to a minute after, so NOTES still counts as last
        // used when the service samples.
        shadowOf(App.instance.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(NOTES)
                        .setFirstTimeStamp(now - 5000).setLastTimeStamp(now + 60000).setLastTimeUsed(now + 60000).setTotalTimeInForeground(5000).build());

        App.instance.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dpm.isApplicationHidden(admin, MAPS));
        assertFalse(dpm.isApplicationHidden(admin, NOTES));
        // The queue is emptied even though NOTES stayed visible, and the service stops itself.
        assertFalse(FreezeService.hasFrozenApps());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void freezeNowFromTheNotificationHidesEveryQueuedApp() {
        // The foreground notification's first action carries the freeze-now label.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(App.instance.getString(R.string.notification_action_freeze_now), notification.actions[0].title.toString());
        // without the usage check every queued app is hidden, each once
        new FreezeService.FreezeNotificationReceiver().onReceive(App.instance, new Intent());
        assertTrue(dpm.isApplicationHidden(admin, MAPS));
        assertTrue(dpm.isApplicationHidden(admin, NOTES));
        assertFalse(FreezeService.hasFrozenApps());
        // Here the service is stopped from outside through stopService, not by stopSelf.
        assertEquals(FreezeService.class.getName(), shadowOf(App.instance).getNextStoppedService().getComponent().getClassName());
    }
}
