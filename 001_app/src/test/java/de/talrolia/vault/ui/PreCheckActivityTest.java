/*
 * Robolectric tests for PreCheckActivity, the launch gate that chooses between an
 * unsupported-device dialog, the onboarding, the purchase screen, the work profile handshake and
 * the main screen. gate prepares a device with the managed-users feature and binds the copy's own
 * ShelterService. It also puts a binder on the hub and runs the gate through setup with the main
 * looper drained, so each test looks at the gate's first decision. Onboarding and payment state
 * are set in prefs before the gate runs. Screens started for a result are answered with
 * receiveResult to drive the next check. The static hub is reset after each test.
 */
package de.talrolia.vault.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.UserManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUserManager;

import app.ipc.FileDialogLauncher;
import app.ipc.TwoCopies;
import app.starter.companion.AppStarter;
import common.app.core.ipc.ShelterBinder;
import de.talrolia.vault.R;
import de.talrolia.vault.features.purchase.PurchaseActivity;
import de.talrolia.vault.features.purchase.PurchaseCheckService;
import de.talrolia.vault.features.purchase.PurchasePrefs;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import de.talrolia.vault.prefs.SubscriptionPrefs;
import de.talrolia.vault.services.ShelterService;
import de.talrolia.vault.ui.main.MainActivity;
import de.talrolia.vault.ui.onboarding.OnBoardingActivity;

/**
 * The launch gate on a device that can hold a work profile, with the work profile's copy linked
 * (one process plays both copies here) and this copy's own service bound as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class PreCheckActivityTest {

    @After
    public void unlink() {
        TwoCopies.resetHub();
    }

    private static PreCheckActivity gate() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this feature the gate shows the unsupported-device dialog, as the first test
        // shows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MANAGED_USERS, true);
        Intent bind = new Intent(app, ShelterService.class);
        // onBind is called directly to get the service's own binder, which the shadow then returns
        // whenever this intent is bound.
        ShelterBinder binder = (ShelterBinder) Robolectric.buildService(ShelterService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        // Set before the gate is built, so the hub already has a service when the gate's first
        // check runs.
        FileDialogLauncher.instance.service = new ShelterBinder(app);
        PreCheckActivity gate = Robolectric.buildActivity(PreCheckActivity.class).setup().get();
        // Delivers the posted service connection, so the gate's check has run before the test
        // looks.
        ShadowLooper.idleMainLooper();
        return gate;
    }

    private static void onboardingDone() {
        // Sets all three onboarding flags, the state the purchase and paid-user tests start from.
        OnBoardingPrefs prefs = OnBoardingPrefs.openPreferences();
        prefs.welcomeFinished(true);
        prefs.isDeviceAdmin(true);
        prefs.workProfileSetup(true);
    }

    private static ShadowActivity.IntentForResult next(Activity gate, Class<?> screen) {
        // Every screen the gate opens here is started for a result with request code 1, so its
        // answer comes back to the gate.
        ShadowActivity.IntentForResult started = shadowOf(gate).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(new ComponentName(gate, screen), started.intent.getComponent());
        assertEquals(1, started.requestCode);
        return started;
    }

    @Test
    public void unsupportedDeviceGetsADialogThatCloses() {
        // Built without gate(): with no managed-users feature the device counts as unsupported.
        PreCheckActivity gate = Robolectric.buildActivity(PreCheckActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unsupported Device", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button closes the gate without starting any screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void freshInstallOpensTheOnboardingAndItsResultDecides() {
        PreCheckActivity gate = gate();
        ShadowActivity.IntentForResult onboarding = next(gate, OnBoardingActivity.class);
        assertFalse(gate.isFinishing());

        // finished: the check runs again, now past the onboarding
        onboardingDone();
        // The prefs are set before the result arrives because on RESULT_OK the gate checks them
        // again.
        shadowOf(gate).receiveResult(onboarding.intent, Activity.RESULT_OK, null);
        next(gate, PurchaseActivity.class);

        // left without finishing
        shadowOf(gate).receiveResult(onboarding.intent, Activity.RESULT_CANCELED, null);
        assertTrue(gate.isFinishing());
    }

    @Test
    public void onboardingDoneAndUnpaidOpensThePurchaseScreenAndStartsTheTrial() {
        onboardingDone();
        PreCheckActivity gate = gate();
        next(gate, PurchaseActivity.class);
        // Unpaid after onboarding: a toast announces the free trial, its start is stored, and the
        // gate stays open behind the purchase screen.
        assertEquals(gate.getString(R.string.purchase_freeTrial), ShadowToast.getTextOfLatestToast());
        assertNotNull(SubscriptionPrefs.getInstance().trialStarted());
        assertFalse(gate.isFinishing());
    }

    @Test
    public void paidUserEntersTheAppAndAHiddenIconLeavesTheCompanionsWayIn() {
        onboardingDone();
        // Paid, with the launcher icon hidden and a companion package installed, so the hidden
        // icon still leaves another way in.
        PurchasePrefs.instance().purchased(true);
        DefaultPrefs.instance().hideAppIcon(true);
        PackageInfo companion = new PackageInfo();
        companion.packageName = AppStarter.COMPANION_PACKAGE;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(companion);

        // The launcher finishes at once, with no enter animation, and forwards to the gate.
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertEquals(0, shadowOf(launcher).getPendingTransitionEnterAnimationResourceId());
        assertEquals(new ComponentName(app, PreCheckActivity.class), shadowOf(launcher).getNextStartedActivity().getComponent());

        PreCheckActivity gate = gate();
        // Even a paying user causes the purchase check service to be started.
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(service -> new ComponentName(app, PurchaseCheckService.class).equals(service.getComponent())));
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(gate).getNextStartedActivity().getComponent());
        assertTrue(gate.isFinishing());
        ComponentName launchActivity = new ComponentName(app, LaunchActivity.class);
        // The launch activity is disabled, which hides the icon, while the LAUNCH_APP action still
        // resolves to the gate.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launchActivity));
        Intent fromCompanion = new Intent("de.talrolia.vault.action.LAUNCH_APP");
        assertEquals(PreCheckActivity.class.getName(), app.getPackageManager().resolveActivity(fromCompanion, 0).activityInfo.name);
    }

    @Test
    public void workModeTurnedOffClosesTheGate() {
        // Only the work start action is forwarded; the first screen started for a result is then
        // the work handshake with code 4, not the onboarding.
        TwoCopies.addOtherProfile("de.talrolia.vault.action.TRY_START_SERVICE");
        PreCheckActivity gate = gate();
        ShadowActivity.IntentForResult started = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        Intent work = started.intent;
        // RESULT_OK from the work side keeps the gate running; RESULT_CANCELED means work mode is
        // off, so the gate shows a toast and closes.
        shadowOf(gate).receiveResult(work, Activity.RESULT_OK, null);
        assertFalse(gate.isFinishing());
        shadowOf(gate).receiveResult(work, Activity.RESULT_CANCELED, null);
        assertEquals(gate.getString(R.string.work_mode_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void linksTheWorkCopyWhoseServiceAlreadyRuns() {
        onboardingDone();
        TwoCopies.addOtherProfile("de.talrolia.vault.action.TRY_START_SERVICE");
        Application app = RuntimeEnvironment.getApplication();
        ShadowUserManager users = shadowOf(app.getSystemService(UserManager.class));
        ComponentName component = new ComponentName(app, ShelterService.class);
        // the work copy's process: App.onCreate's probe created its service there
        users.setManagedProfile(true);
        ShelterService work = Robolectric.buildService(ShelterService.class).create().get();
        users.setManagedProfile(false);
        // swapHub hands back the hub's current state and installs the given one, so the two copies
        // keep separate states in one process; here the main copy starts from a blank state.
        Object[] workHub = TwoCopies.swapHub(new Object[3]);

        // the main copy's process: the gate binds its own service, then asks for the work copy's
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MANAGED_USERS, true);
        // The main copy's bind returns the binder of a second ShelterService, its own.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                Robolectric.buildService(ShelterService.class).create().get().binder);
        PreCheckActivity gate = Robolectric.buildActivity(PreCheckActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult sent = shadowOf(gate).getNextStartedActivityForResult();
        // Even with onboarding done, the gate first starts the work handshake with request code 4.
        assertEquals(4, sent.requestCode);

        // the work copy answers, binding its running service again (its onCreate does not run)
        Object[] mainHub = TwoCopies.swapHub(workHub);
        users.setManagedProfile(true);
        shadowOf(app).setComponentNameAndServiceForBindService(component, work.binder);
        // A copy of the sent intent, so the gate's recorded request stays untouched.
        DummyActivity handler = DummyActivityTest.handle(new Intent(sent.intent));
        // Delivers the bind, so the handler can reply with the work binder and finish.
        ShadowLooper.idleMainLooper();
        users.setManagedProfile(false);
        // Restores the main copy's state before the reply is handed back.
        TwoCopies.swapHub(mainHub);

        // The handler's own result code and intent become the gate's activity result; with the
        // work copy linked and onboarding done, the gate moves on to the purchase screen.
        shadowOf(gate).receiveResult(sent.intent, shadowOf(handler).getResultCode(), shadowOf(handler).getResultIntent());
        next(gate, PurchaseActivity.class);
    }
}
