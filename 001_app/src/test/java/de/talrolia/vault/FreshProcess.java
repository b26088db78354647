/*
 * Before each test's application is created, the plugin hook calls reset and then clears
 * WorkManagerImpl's two static instances and ButterKnife's enabled flag through reflection. Tests
 * call restart to run App.onCreate again within one test, and enterWorkProfile before a restart or
 * a new ShelterBinder.
 */
package de.talrolia.vault;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next, while the app sets some of them once
 * per process (the default EventBus, WorkManager's instance, ButterKnife's click debounce). This plugin clears them before each
 * test's application is created, so that every test starts the app as a fresh process would.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        reset();
        try {
            // Both fields are set to null. If either is renamed, getDeclaredField throws, and
            // every test's setup fails through the AssertionError below.
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                Field instance = WorkManagerImpl.class.getDeclaredField(name);
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // a click disables ButterKnife's debounced listeners until the main looper runs its
            // re-enable task, which Robolectric drops when a test ends first (no main looper yet:
            // the class is not loaded, and loading it would fail)
            if (Looper.getMainLooper() != null) {
                Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
                enabled.setAccessible(true);
                // A static field, so the target object is null.
                enabled.setBoolean(null, true);
            }
        } catch (ReflectiveOperationException e) {
            // Fails loudly instead of letting tests start with stale state.
            throw new AssertionError(e);
        }
    }

    /** Runs App.onCreate again, as a new process of the same install would. */
    public static App restart() {
        // Must run before onCreate, which fails when a default EventBus already exists.
        reset();
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        // Runs what onCreate posted to the main looper, so its effects are in place when restart
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** Makes this copy the work profile's: the app owns the profile it runs in. */
    public static void enterWorkProfile() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The receiver is named by a string, so a renamed receiver class would not fail at compile
        // time.
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setProfileOwner(new ComponentName(app, "de.talrolia.vault.receivers.WorkDeviceAdminReceiver"));
    }

    /** Clears what App.onCreate sets once, so that a test may run it again. */
    public static void reset() {
        try {
            // Only the EventBus is cleared here. The WorkManager and ButterKnife statics are reset
            // only by the plugin hook.
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
