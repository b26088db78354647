/*
 * Robolectric tests of the update steps that run when the stored version code differs from the
 * app's. Settings left in the default preferences file move to Prefs and the version records are
 * rewritten, both in the main profile and inside the work profile.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import de.talrolia.vault.FreshProcess;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.Prefs;
import de.talrolia.vault.prefs.VersionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateAspectTest {

    /** Leaves what an older version stored: settings in the default file, an older version code. */
    static SharedPreferences olderInstall() {
        SharedPreferences old = DefaultPrefs.instance().get();
        old.edit().putBoolean("cameraProxy", true).putBoolean("dontFreezeForeground", true)
                .putString("version", "2.0.0").commit();
        // Stores a code older than the running app's, so the next start counts as a version
        // change.
        VersionPrefs.getInstance().versionCode(20000000);
        return old;
    }

    @Test
    public void updatesRunOncePerVersionChange() {
        SharedPreferences old = olderInstall();
        FreshProcess.restart();
        assertTrue(Prefs.openPreferences().cameraProxy());
        assertTrue(Prefs.openPreferences().dontFreezeForeground());
        assertFalse(old.contains("cameraProxy"));
        assertEquals("2.0.0", VersionPrefs.getInstance().versionName());
        assertEquals(20100000, VersionPrefs.getInstance().versionCode());

        // same version: nothing runs again
        old.edit().putBoolean("crossProfileFileChooser", true).commit();
        FreshProcess.restart();
        assertFalse(Prefs.openPreferences().crossProfileFileChooser());
        assertTrue(old.contains("crossProfileFileChooser"));
    }

    @Test
    public void updatesRunInsideTheWorkProfile() {
        FreshProcess.enterWorkProfile();
        SharedPreferences old = olderInstall();
        FreshProcess.restart();
        assertTrue(Prefs.openPreferences().cameraProxy());
        // Inside the work profile, the old file also loses its version key.
        assertFalse(old.contains("version"));
        assertEquals(20100000, VersionPrefs.getInstance().versionCode());
    }
}
