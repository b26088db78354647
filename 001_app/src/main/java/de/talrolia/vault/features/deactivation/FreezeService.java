/*
 * Keeps a process-wide queue of packages that were unhidden and should be hidden again, plus a
 * foreground service that waits for the screen to turn off before hiding them. setAppFrozen hides
 * or unhides a package through the device policy manager; when it unhides one with automatic
 * freezing on, it queues the package and starts the service. hideFrozenApps hides each queued
 * package unless usage stats show it in the foreground, then empties the queue; it runs on screen
 * off or from the notification's "Freeze now" action, and the service is stopped afterwards. The
 * queue is guarded by the class lock.
 */
package de.talrolia.vault.features.deactivation;

import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.prefs.DefaultPrefs;

import app.admin.AdminReceiverBase;
import app.contacts.ComponentController;
import app.contacts.StringMatchUtils;
import app.ipc.IStatusListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Service that hides the applications queued for freezing again
 * once the screen is turned off
 */
public class FreezeService extends Service {

    /**
     * Held only in memory, so the queue is lost if the process dies; static synchronized methods
     * guard it through the FreezeService.class lock.
     */
    public static final List<String> frozenPackages = new ArrayList<>();

    public final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Holding the class lock across both steps keeps the queue from changing between the
            // hide pass and the service stopping.
            synchronized (FreezeService.class) {
                FreezeService.hideFrozenApps();
                FreezeService.this.stopSelf();
            }
        }
    };


    /**
     * Hide a list of frozen apps
     */
    public static synchronized void hideFrozenApps() {
        // An empty queue returns at once, skipping the usage-stats and policy-manager lookups.
        if (frozenPackages.size() <= 0)
            return;

        final long timeSampleEnd = new Date().getTime();
        Map<String, UsageStats> usageStatsList = new HashMap<>();
        // Stats are fetched only when one of the two options is on and usage access is granted;
        // otherwise the map stays empty, every queued app counts as background and all of them are
        // hidden.
        if (ComponentController.instance.prefs.dontFreezeForeground() | DefaultPrefs.instance().autoRedeactivateApp()) {
            if (StringMatchUtils.hasUsageAccess(App.instance)) {
                final UsageStatsManager usm = App.instance.getSystemService(UsageStatsManager.class);
                // Aggregates per package over the last 1000 ms, so a sample end of 50,000 gives
                // the window 49,000 to 50,000.
                usageStatsList = Objects.requireNonNull(usm).queryAndAggregateUsageStats(timeSampleEnd - 1000, timeSampleEnd);
            }
        }

        final DevicePolicyManager dpm = App.instance.getSystemService(DevicePolicyManager.class);
        Objects.requireNonNull(dpm);
        final ComponentName admin = AdminReceiverBase.getSecondaryAdminComponent();
        for (final String packageName : frozenPackages) {

            boolean inForeground = false;
            final UsageStats stats = usageStatsList.get(packageName);

            // Criteria for "In Foreground":
            //  - The application has been used in the last second
            //  - It has been used for more than one second
            if (stats != null && (timeSampleEnd - stats.getLastTimeUsed() <= 1000)) {
                // For example, with the end at 50,000, an app last used at 49,400 (600 ms ago)
                // with 1,200 ms reported foreground time stays visible; with 800 ms it is hidden.
                inForeground = stats.getTotalTimeInForeground() >= 1000;
            }

            if (!inForeground)
                dpm.setApplicationHidden(admin, packageName, true);
        }

        // The queue is cleared even for apps left visible because they were in the foreground, so
        // they are not retried on a later screen off.
        frozenPackages.clear();
    }


    public static synchronized void freezeApp(final String packageName) {
        // Duplicate names are ignored, so each package appears at most once.
        if (!frozenPackages.contains(packageName))
            frozenPackages.add(packageName);
    }

    public static synchronized void unfreezeApp(final String packageName) {
        frozenPackages.remove(packageName);

        // Once the last queued package is removed, the service is stopped, since nothing remains
        // to hide on screen off.
        if (!hasFrozenApps()) {
            Intent i = new Intent(App.instance, FreezeService.class);
            App.instance.stopService(i);
        }
    }

    /**
     * Freezes (hides) or unfreezes an app of this profile as its owner and reports status 0 to the
     * caller's listener. An app unfrozen while automatic freezing is on is queued to be frozen
     * again; one frozen by hand leaves the queue.
     */
    public static void setAppFrozen(Context context, String packageName, boolean frozen, IBinder callback) {
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        dpm.setApplicationHidden(AdminReceiverBase.getSecondaryAdminComponent(), packageName, frozen);
        // With automatic freezing off, an unhidden app is not queued and stays visible until
        // hidden by hand.
        if (frozen) {
            unfreezeApp(packageName);
        } else if (DefaultPrefs.instance().autoFreezeService()) {
            freezeApp(packageName);
            // Starting an already running service only delivers another start request; onCreate,
            // with its receiver and notification, runs once per service instance.
            context.startService(new Intent(context, FreezeService.class));
        }
        try {
            // A RemoteException means the caller's process is gone; it is logged, and the hide or
            // unhide already made stands.
            IStatusListener.Stub.asInterface(callback).onStatus(0);
        } catch (RemoteException e) {
            Log.w("FreezeService", "setAppFrozen: caller gone", e);
        }
    }

    public static synchronized boolean isFrozen(final String packageName) {
        return frozenPackages.contains(packageName);
    }

    public static synchronized boolean hasFrozenApps() {
        return frozenPackages.size() > 0;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Register a screen off broadcast receiver
        registerReceiver(this.screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));


        // Create a "Freeze now" intent
        final Intent freezeIntent = new Intent(getApplicationContext(), FreezeNotificationReceiver.class);
        freezeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // only the one from the latest onCreate fires.
        final PendingIntent freezePendingIntent = PendingIntent.getBroadcast(this, 783373, freezeIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        // Create a notification for the foreground service
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "ShelterService");
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentTitle(getString(R.string.service_auto_freeze_title));
        mBuilder.setContentText(getString(R.string.service_auto_redeactivate_desc));
        mBuilder.setAutoCancel(true);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(getString(R.string.service_auto_redeactivate_desc));
        mBuilder.setStyle(bigText);
        // The action's broadcast goes to FreezeNotificationReceiver, which hides the queue at once
        // instead of waiting for screen off.
        mBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_freeze_tinted, getString(R.string.notification_action_freeze_now), freezePendingIntent));


        // Start as foreground service
        startForeground(783373, mBuilder.build());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(screenOffReceiver);
    }


    /**
     * Handles the notification's "Freeze now" action; it hides the queue and stops the service
     * under the class lock, as the screen-off receiver does.
     */
    public static class FreezeNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (FreezeService.class) {
                FreezeService.hideFrozenApps();

                Intent i = new Intent(context, FreezeService.class);
                App.instance.stopService(i);
            }
        }
    }

}
