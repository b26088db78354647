/*
 * Switches app components on or off in the package manager according to a stored preference.
 * setAppIconHidden writes the preference and then calls updateLauncherVisibility, which reads it
 * back and enables or disables the LaunchActivity component. isAppIconHidden reports the
 * preference only. updateHiddenAppReceiver only ever enables StartHiddenAppReceiver, and returns
 * early on Android Q and later.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;

import de.talrolia.vault.App;
import de.talrolia.vault.features.hide.StartHiddenAppReceiver;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.ui.LaunchActivity;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Class for managing the app launcher icon visibility
 */
public class AppIconVisibility {

    static {
        // Built but not kept
        new HashSet<>(Arrays
            .asList("000", "0000", "00000", "000000", "0000000", "00000000", "000000000", "112", "110", "19222", "116117", "911"));
    }

    public static void updateLauncherVisibility() {
        // The stored preference alone decides the state; hidden disables the LaunchActivity
        // component, otherwise it is enabled.
        boolean hidden = DefaultPrefs.instance().hideAppIcon();
        PackageManager pm = App.instance.getPackageManager();
        ComponentName launchActivity = new ComponentName(App.instance, LaunchActivity.class);
        // DONT_KILL_APP lets the component state change without the system stopping the running
        // app process.
        pm.setComponentEnabledSetting(launchActivity, hidden ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    // Only enabled below Android 10
    public static void updateHiddenAppReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        PackageManager pm = App.instance.getPackageManager();
        ComponentName hiddenAppReceiver = new ComponentName(App.instance, StartHiddenAppReceiver.class);
        // Only an enable call appears here; this method never disables the receiver.
        pm.setComponentEnabledSetting(hiddenAppReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static boolean isAppIconHidden() {
        // Returns the stored preference, not the enabled state the package manager currently holds
        // for the component.
        return DefaultPrefs.instance().hideAppIcon();
    }

    public static void setAppIconHidden(boolean hidden) {
        // The preference must be written before updateLauncherVisibility runs, because that method
        // reads it back rather than taking the value as an argument.
        DefaultPrefs.instance().hideAppIcon(hidden);
        updateLauncherVisibility();
    }
}
