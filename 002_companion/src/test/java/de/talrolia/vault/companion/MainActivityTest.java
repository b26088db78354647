/*
 * Checks under Robolectric where the companion's MainActivity forwards, given which of the app's
 * release and debug package names the shadow PackageManager has installed. Each test installs
 * packages, runs the activity through setup, and reads the intent it started. The release
 * package's LAUNCH_APP action wins over the debug one. With neither installed, the result is an
 * ACTION_VIEW intent for the store's details page.
 */
package de.talrolia.vault.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Installs the given packages, starts the companion and returns the intent it forwarded to. */
    static Intent forward(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity must have finished itself by the end of setup, once it has started the
        // forwarded intent.
        assertTrue(activity.isFinishing());
        // Returns the intent that startActivity recorded, or null if the activity started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void releaseInstalledOpensRelease() {
        assertEquals("de.talrolia.vault.action.LAUNCH_APP", forward("de.talrolia.vault").getAction());
    }

    @Test
    public void onlyDebugInstalledOpensDebug() {
        assertEquals("de.talrolia.vault.debug.action.LAUNCH_APP", forward("de.talrolia.vault.debug").getAction());
    }

    @Test
    public void releaseWinsOverDebug() {
        assertEquals("de.talrolia.vault.action.LAUNCH_APP",
                forward("de.talrolia.vault.debug", "de.talrolia.vault").getAction());
    }

    @Test
    public void neitherInstalledOpensStorePage() {
        Intent intent = forward();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=de.talrolia.vault", intent.getDataString());
    }
}
