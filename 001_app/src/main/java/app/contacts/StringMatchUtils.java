/*
 * Static helpers for app-wide chores. They build the notification with one close action, drop both
 * service references and unbind on shutdown, open the app through its action intent, and check
 * usage access and the managed-users feature.
 */
package app.contacts;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.NotificationCompat;

import de.talrolia.vault.App;
import de.talrolia.vault.R;

import app.ipc.FileDialogLauncher;

import support.helper.base.platform.intent.util.BinaryXmlUtils;

/**
 * App-wide helpers: the service notification, ending the app's work, opening the app, the
 * device and usage-access checks.
 */
public class StringMatchUtils {

    /**
     * A notification on the channel: tapping it runs contentIntent, its one button (closeLabel)
     * runs closeIntent.
     */
    public static Notification buildNotification(Context context, String title, String text, PendingIntent contentIntent,
                                                 PendingIntent closeIntent, String closeLabel, String channelId, boolean autoCancel) {
        // The close action is added with icon resource 0, and the notification is dismissed on tap
        // only when autoCancel is true.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .addAction(0, closeLabel, closeIntent)
                .setAutoCancel(autoCancel)
                .build();
    }

    /**
     * Ends the app's work: the link to the services and this copy's binding.
     */
    public static void shutdown() {
        // Both references are cleared first, so isConnected and hasWorkProfile report false from
        // here on, before the binding itself is dropped.
        FileDialogLauncher.instance.service = null;
        FileDialogLauncher.instance.mainService = null;
        App.instance.unbindShelterService();
    }

    /** After the start was left before reaching the app. */
    public static void cleanup() {
        shutdown();
    }

    /** After the onboarding was closed without finishing. */
    public static void onOnBoardingDestroyed() {
        shutdown();
    }

    /** Opens the app (through its RETURN_TO_APP handler), also from outside an activity. */
    public static void openApp(Context context) {
        Intent intent = new Intent("de.talrolia.vault.action.RETURN_TO_APP");
        // NEW_TASK is required when context is not an activity, such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BinaryXmlUtils.markIntent(intent);
        context.startActivity(intent);
    }

    /** Usage access (app-op GET_USAGE_STATS) is granted to this copy. */
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
        // MODE_DEFAULT or MODE_IGNORED read as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * This device can't hold a work profile (no managed-users feature): only a signed key lets
     * the app run on it.
     */
    public static boolean requiresSignatureCheck() {
        return !App.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MANAGED_USERS);
    }
}
