/*
 * Shared setup for the main-screen tests, built from static methods on the application singleton
 * and Robolectric shadows. linkServices must run before MainActivity is built: it marks onboarding
 * done, sets both copies' services and registers the actions that cross profiles. installApp adds
 * packages the lists can show. nextForwarded and carryOutInProfile work as a pair: the first takes
 * an intent the app sent to the forwarder, the second switches to the work profile and replays it.
 */
package de.talrolia.vault.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import de.talrolia.vault.App;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import de.talrolia.vault.ui.DummyActivity;

import app.ipc.FileDialogLauncher;
import app.ipc.IShelterService;
import app.ipc.TwoCopies;
import common.app.core.ipc.ShelterBinder;

import org.robolectric.Robolectric;

/**
 * The simulated device of the main-screen tests: apps, the two copies' services, the system's
 * forwarding of the app's actions to the work profile, and the work copy's handler.
 */
public class MainScreenFixture {

    /**
     * The work profile's admin as TwoCopies names it; dpm() checks such as isApplicationHidden are
     * made against it.
     */
    public static final ComponentName ADMIN = TwoCopies.workAdmin();

    public static DevicePolicyManager dpm() {
        return App.instance.getSystemService(DevicePolicyManager.class);
    }

    /** Both copies linked and the profile set up; this app is an active admin. */
    public static void linkServices(IShelterService work) {
        OnBoardingPrefs.openPreferences().workProfileSetup(true);
        FileDialogLauncher.instance.service = work;
        // The main service is always a fresh ShelterBinder; only the work service comes from the
        // caller, so a test can pass its own subclass.
        FileDialogLauncher.instance.mainService = new ShelterBinder(App.instance);
        shadowOf(dpm()).setActiveAdmin(ADMIN);
        // Only these three actions are registered here; a test that needs another one to cross
        // profiles registers it itself.
        TwoCopies.addOtherProfile("de.talrolia.vault.action.START_ACTIVITY_IN_PROFILE");
        TwoCopies.addOtherProfile("de.talrolia.vault.action.FREEZE_APP");
        TwoCopies.addOtherProfile("de.talrolia.vault.action.REQUEST_UNKNOWN_SOURCES");
    }

    /** An installed app with a launcher activity. */
    public static void installApp(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always set, and FLAG_SYSTEM is added only when system is true.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        shadowOf(App.instance.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(App.instance.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter lets launcher queries resolve to the fake activity named
        // after the package.
        shadowOf(App.instance.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** The next activity this app started, which the system forwarded to the work profile. */
    public static Intent nextForwarded() {
        Intent sent = shadowOf(App.instance).getNextStartedActivity();
        // Throws instead of returning an intent meant for another component, and fails with a
        // NullPointerException if nothing was started.
        if (!"android".equals(sent.getComponent().getPackageName())) {
            throw new AssertionError("not forwarded: " + sent);
        }
        return sent;
    }

    /** Hands a forwarded intent to the app's handler in the work profile (this app owns it). */
    public static DummyActivity carryOutInProfile(Intent forwarded) {
        // Switches TwoCopies to the work profile before the handler is created; nothing here
        // switches back.
        TwoCopies.enterWorkProfile();
        // Copies the intent and points it at DummyActivity in this app, since one process plays
        // both profiles; create() alone runs the handler, and the idle below runs what it posted.
        DummyActivity handler = Robolectric.buildActivity(DummyActivity.class,
                new Intent(forwarded).setComponent(new ComponentName(App.instance, DummyActivity.class))).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return handler;
    }
}
