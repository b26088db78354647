/*
 * Holds one app found by the app search: its package entry, its display name and the profile id it
 * belongs to. toString builds a debug line from the package's ApplicationInfo.
 */
package app.ui.appsearch;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.contacts.PackageEntry;

public class AppEntry {

    public PackageEntry appInfo;
    public String appName;
    public int profileId;

    public AppEntry(int profileId, PackageEntry appInfo, String appName) {
        this.profileId = profileId;
        this.appInfo = appInfo;
        this.appName = appName;
    }

    public PackageEntry getAppInfo() {
        return appInfo;
    }

    @Override
    public String toString() {
        // True when the FLAG_SYSTEM bit is set in the flags bitmask.
        boolean system = (appInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        // ApplicationInfo.category exists only from API 26 (O), so on older devices the category
        // part is left out.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? "name: " + appInfo.applicationInfo.packageName.toString() + " category: " + Integer.toString(appInfo.applicationInfo.category) + " isSystem: " + Boolean.toString(system)
                : "name: " + appInfo.applicationInfo.packageName.toString() + " isSystem: " + Boolean.toString(system);
    }
}
