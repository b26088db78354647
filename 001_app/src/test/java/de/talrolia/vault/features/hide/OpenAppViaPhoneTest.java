/*
 * Tests opening the app by dialling a set number. Setup switches the feature on with the number
 * "1234" in the default shared preferences. dial() runs the call redirection service through its
 * Robolectric shadow and returns the decision it reported. Only the exact number cancels the call
 * and starts the return-to-app action. The worker test checks that the feature stays on while the
 * call redirection role is held, and that losing the role turns off both the feature and the
 * hidden icon and re-enables the launcher.
 */
package de.talrolia.vault.features.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCallRedirectionService;
import org.robolectric.shadows.ShadowCallRedirectionService.RedirectionResult.RedirectionResultType;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.UUID;

import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenAppViaPhoneTest {
    Application app;

    /** Opening by a call to 1234 switched on. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the service reads these values as soon as it is set
        // up.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("openAppViaPhone", true).putString("launchPhoneNumber", "1234").commit();
    }

    RedirectionResultType dial(String number) {
        OpenAppViaPhoneCallService service = Robolectric.setupService(OpenAppViaPhoneCallService.class);
        ShadowCallRedirectionService shadow = Shadow.extract(service);
        shadow.placeCall(Uri.parse("tel:" + number), null, true);
        // The redirection result can be posted, so the looper is idled before reading it.
        ShadowLooper.idleMainLooper();
        return shadow.getRedirectionResult().get().getRedirectionResultType();
    }

    @Test
    public void launchNumberOpensAppAndCancelsCall() {
        assertEquals(RedirectionResultType.CANCEL_CALL, dial("1234"));
        assertEquals("de.talrolia.vault.action.RETURN_TO_APP", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void otherNumberIsPlaced() {
        assertEquals(RedirectionResultType.PLACE_CALL_UNMODIFIED, dial("12345"));
        // "12345" begins with the launch number but must not match: the call is placed and no
        // activity starts.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void checkTurnsFeatureOffOnceRoleIsGone() {
        DefaultPrefs prefs = DefaultPrefs.instance();
        prefs.hideAppIcon(true);
        ComponentName launcher = new ComponentName(app, LaunchActivity.class);
        PackageManager pm = app.getPackageManager();
        // Disables the launcher component, as hiding the icon would.
        pm.setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // Built by hand with Runnable::run as executor, so doWork runs synchronously on the test
        // thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null);

        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_REDIRECTION);
        // With the role held, both settings stay as they were.
        new PhonePermissionCheckWorker(app, params).doWork();
        assertTrue(prefs.openAppViaPhone());
        assertTrue(prefs.hideAppIcon());

        shadowOf(app.getSystemService(RoleManager.class)).removeHeldRole(RoleManager.ROLE_CALL_REDIRECTION);
        // Without the role the worker switches the feature off, unhides the icon and enables the
        // launcher again.
        new PhonePermissionCheckWorker(app, params).doWork();
        assertFalse(prefs.openAppViaPhone());
        assertFalse(prefs.hideAppIcon());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
    }
}
