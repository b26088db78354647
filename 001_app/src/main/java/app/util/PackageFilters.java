/*
 * Two predicates over ApplicationInfo that return true to keep a package: one checks the package
 * name against a fixed exclusion set, the other checks it against the hidden system apps kept in
 * profile storage.
 */
package app.util;

import android.content.pm.ApplicationInfo;

import de.talrolia.vault.App;
import de.talrolia.vault.util.profile.ProfileStorage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * provides filters for packages
 */
public class PackageFilters {
	/**
	 * Packages that are excluded
	 */
	public static final Set<String> excludedPackages;

	static {
		excludedPackages = new HashSet<>();
		// This runs in a static initializer, so App.instance must be set before the class is first
		// loaded; the app's own package is always excluded.
		excludedPackages.add(App.instance.getPackageName());
		excludedPackages.add("com.oasisfeng.island");
		excludedPackages.add("net.typeblog.shelter");
		excludedPackages.add("example.vendor.wb");
		excludedPackages.add("com.parallel.space.lite");
		excludedPackages.add("com.parallel.space.lite.arm64");
		excludedPackages.add("com.lbe.parallel.intl");
		excludedPackages.add("com.lbe.parallel.intl.arm64");
		excludedPackages.add("com.android.traceur");
		excludedPackages.add("com.android.refreshratecontrol");
		excludedPackages.add("com.google.android.googlequicksearchbox");
		excludedPackages.add("com.android.settings");
		excludedPackages.add("com.xiaomi.misettings");
		excludedPackages.add("com.samsung.android.app.watchmanagerstub");
	}

	/**
	 * The match is an exact, case-sensitive comparison of the package name.
	 */
	public static boolean isNotExcluded(ApplicationInfo packageEntry) {
		String packageName = packageEntry.packageName;
		return !excludedPackages.contains(packageName);
	}

	public static boolean isNotHiddenSystemApp(ApplicationInfo packageEntry) {
		List<String> hiddenImportantApps = ProfileStorage.getInstance().hiddenSystemApps();
		// A null list means no hidden apps are recorded, so every package passes; the list is read
		// again on each call, so changes in storage apply at once.
		if (hiddenImportantApps == null) {
			return true;
		}
		return !hiddenImportantApps.contains(packageEntry.packageName);
	}
}
