/*
 * Reports whether the companion package is present by asking the package manager for its info. A
 * missing package raises NameNotFoundException, which is caught and turned into false.
 */
package app.starter.companion;

import android.content.pm.PackageManager;

import de.talrolia.vault.App;

public class AppStarter {
    /** The companion launcher app, which opens this app with its LAUNCH_APP action. */
    public static final String COMPANION_PACKAGE = "de.talrolia.vault.companion";

    public static boolean isCompanionInstalled() {
        try {
            App.instance.getPackageManager().getPackageInfo(COMPANION_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
