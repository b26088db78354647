/*
 * Stops the app's helper work when the app's task is removed, when memory trim reaches the
 * background level, or when the service is destroyed. In each of these cases it calls
 * StringMatchUtils.shutdown and then stops itself. launch starts the service through the
 * application context held in App.instance.
 */
package de.talrolia.vault.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.talrolia.vault.App;

import app.contacts.StringMatchUtils;

public class KillerService extends Service {
    public static void launch() {
        Intent intent = new Intent(App.instance, KillerService.class);
        App.instance.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed and
        // hand back the last start intent, so these shutdown hooks stay registered.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Shut down once the app's task is removed
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        StringMatchUtils.shutdown();
        stopSelf();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lower trim levels only signal pressure while the app is still in the foreground, so they
        // are ignored here.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            StringMatchUtils.shutdown();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StringMatchUtils.shutdown();
        stopSelf();
    }
}
