/*
 * Acts as a screenless trampoline: it reads a target package name from its own manifest meta-data,
 * checks which packages are installed, then starts a launch action on the release package, else
 * the debug package, else an app-store details page, and finishes at once.
 */
package de.talrolia.vault.companion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.stream.Collectors;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String product;

        try {
            var metaData = getPackageManager()
                    .getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA)
                    .metaData;

            product = metaData.getString("product");
        } catch (PackageManager.NameNotFoundException e) {
            product = "de.talrolia.vault";
            Log.e(TAG, "onCreate: could not determine product from meta-data", e);
        }

        // For example, "de.talrolia.vault" becomes "de.talrolia.vault.debug".
        var debugProduct = product + ".debug";

        Intent intent;

        // Including disabled apps means a disabled target still counts as installed.
        var installedApps = getPackageManager()
                .getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS)
                .stream()
                .map(info -> info.packageName)
                .collect(Collectors.toSet());

        // Release wins when both variants exist, e.g. action
        // "de.talrolia.vault.action.LAUNCH_APP".
        if (installedApps.contains(product)) {
            intent = new Intent(product + ".action.LAUNCH_APP");
        } else if (installedApps.contains(debugProduct)) {
            intent = new Intent(debugProduct + ".action.LAUNCH_APP");
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + product));
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Failure is only logged; the activity still finishes below.
            Log.e(TAG, "onCreate: nothing opens " + intent, e);
        }

        finish();
    }

}
