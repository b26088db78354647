/*
 * Periodic background check that keeps dial-to-open in line with what the system grants. schedule
 * enqueues a single named job that repeats every 15 minutes. When the feature is on, doWork asks
 * AppIconVisibility to update the hidden-app receiver if the legacy receiver is not enabled. If
 * the call-intercepting permission or role is missing, it switches off the feature and icon
 * hiding, refreshes launcher visibility, and disables the legacy receiver on older versions.
 */
package de.talrolia.vault.features.hide;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.talrolia.vault.App;
import de.talrolia.vault.prefs.DefaultPrefs;

import app.launcher.AppIconVisibility;

import org.aspectj.runtime.reflect.Factory;

import java.util.concurrent.TimeUnit;

public class PhonePermissionCheckWorker extends Worker {


    public PhonePermissionCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    // AspectJ join point for schedule()
    static {
        Factory factory = new Factory("PhonePermissionCheckWorker.java", PhonePermissionCheckWorker.class);
        factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "schedule", "de.talrolia.vault.features.hide.PhonePermissionCheckWorker", "", "", "", "void"), 29);
    }

    /** Runs the check every 15 minutes (WorkManager's shortest period), replacing an earlier schedule. */
    public static void schedule() {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(PhonePermissionCheckWorker.class,
                PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS).build();
        // The fixed unique name with REPLACE means repeated calls keep a single job, replacing the
        // earlier one.
        WorkManager.getInstance(App.instance)
                .enqueueUniquePeriodicWork("phonePermissionCheck", ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    // Whether the app lacks the permission (pre Android Q) or the role (Android Q and later) to intercept outgoing calls
    public final boolean lacksCallRedirection() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return App.instance.checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED;
        }
        RoleManager roleManager = (RoleManager) App.instance.getSystemService(Context.ROLE_SERVICE);
        // A missing RoleManager is treated as lacking the role.
        return roleManager == null || !roleManager.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION);
    }

    // Whether the legacy receiver is not enabled; always true from Android Q on
    public final boolean isReceiverDisabled() {
        final PackageManager packageManager = App.instance.getPackageManager();

        DefaultPrefs.instance().openAppViaPhone();

        // From Q on this returns true without querying the component; below Q only the explicitly
        // enabled state counts, so the default manifest state also reports disabled.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || packageManager.getComponentEnabledSetting(new ComponentName(App.instance, StartHiddenAppReceiver.class))
                != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    @Override
    public Result doWork() {
        DefaultPrefs prefs = DefaultPrefs.instance();
        // On Q and later isReceiverDisabled is always true, so whenever the feature is on the
        // outer test passes and updateHiddenAppReceiver runs on every period.
        if (prefs.openAppViaPhone() && (lacksCallRedirection() || isReceiverDisabled())) {
            if (isReceiverDisabled()) {
                AppIconVisibility.updateHiddenAppReceiver();
            }
            if (lacksCallRedirection()) {
                // disable
                prefs.hideAppIcon(false);
                // Icon hiding is cleared together with the feature, so the app is not left with a
                // hidden icon and no call path to open it.
                prefs.openAppViaPhone(false);

                // update display
                AppIconVisibility.updateLauncherVisibility();

                // disable broadcast receiver (legacy)
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    final PackageManager packageManager = App.instance.getPackageManager();
                    // Only a receiver that is currently enabled is disabled; DONT_KILL_APP keeps
                    // the process alive through the change.
                    if(packageManager.getComponentEnabledSetting(new ComponentName(App.instance, StartHiddenAppReceiver.class)) ==
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
                        packageManager.setComponentEnabledSetting(new ComponentName(App.instance, StartHiddenAppReceiver.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                }
            }
        }
        // Success is returned on every path, so WorkManager never retries a run; the next check
        // comes with the next period.
        return new Result.Success();
    }

}
