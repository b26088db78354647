/*
 * Drives the off-boarding wizard under Robolectric through its main cases: no work profile or
 * admin, a linked work copy that may wipe its profile while the main admin is active, a work copy
 * without that right, and a profile whose service is not linked. Each test sets up TwoCopies and
 * the shadowed DevicePolicyManager before start() builds the activity, because the slide count
 * asserted right after depends on that state: 4 slides without an active admin, 5 with one. Every
 * helper drains the main looper after its click, so posted work has run before anything is
 * asserted. Started intents are read from the application's shadow queue, which start() empties
 * first.
 */
package de.talrolia.vault.ui.offboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.CrossProfileApps;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.admin.AdminReceiverBase;
import app.ipc.FileDialogLauncher;
import app.ipc.TwoCopies;
import common.app.core.ipc.ShelterBinder;

import de.talrolia.vault.R;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import de.talrolia.vault.receivers.DeviceAdminSettings;
import de.talrolia.vault.ui.PreCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OffBoardingActivityTest {

    /**
     * Registered as the cross-profile target user, and removed again later in the wipe test to act
     * as the system deleting the profile.
     */
    static final UserHandle WORK_PROFILE = UserHandle.of(10);

    DevicePolicyManager dpm;
    ComponentName mainAdmin;

    @Before
    public void setUp() {
        // Runs first, so the DevicePolicyManager, admin component and preferences fetched next
        // come from a freshly reset TwoCopies.
        TwoCopies.resetHub();
        dpm = TwoCopies.app().getSystemService(DevicePolicyManager.class);
        mainAdmin = AdminReceiverBase.getPrimaryAdminComponent();
        // analytics (and so the survey's event) follow the accepted terms
        OnBoardingPrefs prefs = OnBoardingPrefs.openPreferences();
        prefs.termsAccepted(true);
        prefs.privacyPolicyAccepted(true);
    }

    /** A work profile whose copy of the app is linked; it may wipe its profile when asked. */
    void linkWorkProfile(boolean mayWipe) {
        // The order matters: the work-side binder is created after entering the work profile, so
        // it is built from that profile's app context.
        TwoCopies.enterWorkProfile();
        ShelterBinder work = new ShelterBinder(TwoCopies.app());
        dpm.clearProfileOwner(TwoCopies.workAdmin());
        // The work-side service is the binder made inside the profile, and mainService is a second
        // binder. serviceNotLinkedYetKeepsProfileSlide clears service to show what happens when no
        // work-side binder is linked.
        FileDialogLauncher.instance.service = TwoCopies.remote(work);
        FileDialogLauncher.instance.mainService = TwoCopies.remote(new ShelterBinder(TwoCopies.app()));
        // Without this grant, answering the profile dialog with yes leaves the wipe count at 0 and
        // sends an admin request to the work copy instead, as workCopyWithoutWipeRight... asserts.
        if (mayWipe) {
            shadowOf(dpm).grantPolicy(TwoCopies.workAdmin(), 4);
            shadowOf(dpm).grantPolicy(mainAdmin, 4);
        }
        // Adding the target profile is enough on its own for the wizard to treat a work profile as
        // present. serviceNotLinkedYetKeepsProfileSlide relies on only this step.
        shadowOf(TwoCopies.app().getSystemService(CrossProfileApps.class)).addTargetUserProfile(WORK_PROFILE);
    }

    static OffBoardingActivity start() {
        // setup() runs create, start and resume. The queue is cleared afterwards, so started()
        // only sees intents fired by the test's own clicks.
        OffBoardingActivity activity = Robolectric.buildActivity(OffBoardingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(TwoCopies.app()).clearNextStartedActivities();
        return activity;
    }

    static void next(OffBoardingActivity activity) {
        // On a slide that blocks, the click leaves the position unchanged, which the tests assert
        // directly.
        activity.buttonNext.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Button button(View view, String text) {
        // A depth-first search that returns the first button that both has the label and is shown,
        // so a hidden view with the same text is skipped. It returns null when no button matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the current slide's call-to-action button. */
    static void cta(OffBoardingActivity activity, int label) {
        // If no shown button has the label, button() returns null and this call throws, which
        // fails the test.
        button(activity.getWindow().getDecorView(), activity.getString(label)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(String action) {
        // Each intent is taken off the queue as it is checked, so non-matching intents are dropped
        // and later calls never see them. When the queue runs out, the method fails the test.
        for (Intent intent; (intent = shadowOf(TwoCopies.app()).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    static void uninstallRequested(OffBoardingActivity activity) {
        cta(activity, R.string.offboarding_uninstall_button);
        // The uninstall request must target the app's own package URI.
        assertEquals("package:de.talrolia.vault", started(Intent.ACTION_DELETE).getDataString());
    }

    @Test
    public void withoutProfileOrAdminSurveyThenUninstall() {
        OffBoardingActivity activity = start();
        // With no work profile and no active admin, the wizard has 4 slides.
        assertEquals(4, activity.adapter.slides.size());

        next(activity);
        assertEquals(1, activity.getCurrentSlidePosition());
        // the survey's texts turn white on its dark background
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.survey_expensive_text)).getCurrentTextColor());
        ((CheckBox) activity.findViewById(R.id.survey_button_functionality)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.survey_button_expensive)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.survey_button_custom)).setChecked(true);
        ((EditText) activity.findViewById(R.id.survey_text_field)).setText("missing backups");
        // The survey is submitted through its own button, not the next button. The assertion only
        // needs one logged event under the analytics tag that carries both ticked options and the
        // typed text.
        cta(activity, R.string.survey_button);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("survey")
                && log.msg.contains("options=dislike_functionality,too_expensive") && log.msg.contains("text=missing backups")));

        // no work profile: its slide lets the user on
        assertEquals(2, activity.getCurrentSlidePosition());
        next(activity);
        assertEquals(3, activity.getCurrentSlidePosition());
        uninstallRequested(activity);
    }

    /**
     * An active main admin plus a work copy that may wipe gives 5 slides: welcome, survey,
     * profile, admin and uninstall.
     */
    @Test
    public void workCopyWipesProfileThenAdminIsRemovedAndNextEndsApp() throws InterruptedException {
        shadowOf(dpm).setActiveAdmin(mainAdmin);
        linkWorkProfile(true);
        OffBoardingActivity activity = start();
        assertEquals(5, activity.adapter.slides.size());
        next(activity);
        next(activity);
        assertEquals(2, activity.getCurrentSlidePosition());
        // The profile slide refuses to move on while the target profile is still registered.
        next(activity);
        assertEquals("blocked while the profile exists", 2, activity.getCurrentSlidePosition());

        cta(activity, R.string.offboarding_button_profile);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // A yes in the confirmation dialog wipes exactly once, through the DevicePolicyManager
        // shadow.
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
        assertTrue(activity.workProfileRemoved);
        assertFalse(DeviceAdminSettings.getInstance().singleAdminMode());
        // the system removes the wiped profile
        shadowOf(TwoCopies.app().getSystemService(CrossProfileApps.class)).removeTargetUserProfile(WORK_PROFILE);
        next(activity);
        assertEquals(3, activity.getCurrentSlidePosition());

        // The current listener is kept so the test can later show that removing the admin swaps
        // it.
        View.OnClickListener nextListener = shadowOf(activity.buttonNext).getOnClickListener();
        cta(activity, R.string.offboarding_button_admin);
        assertFalse(dpm.isAdminActive(mainAdmin));
        // The step to the last slide after admin removal happens asynchronously. The loop polls it
        // for up to 50 × 20 ms = 1 s.
        for (int i = 0; i < 50 && activity.getCurrentSlidePosition() != 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, activity.getCurrentSlidePosition());
        assertFalse(OnBoardingPrefs.openPreferences().isDeviceAdmin());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                TwoCopies.app().getPackageManager().getComponentEnabledSetting(mainAdmin));
        assertNotSame("next now ends the app", nextListener, shadowOf(activity.buttonNext).getOnClickListener());
        uninstallRequested(activity);
    }

    @Test
    public void workCopyWithoutWipeRightGetsAdminRequestAndCancelReturnsToGate() {
        linkWorkProfile(false);
        // Lets the action be forwarded to the other profile. The started wrapper intent is then
        // addressed to the "android" package and carries the real request in its "intent" extra.
        TwoCopies.addOtherProfile("de.talrolia.vault.action.START_ACTIVITY_IN_PROFILE");
        OffBoardingActivity activity = start();
        assertEquals("no admin slide while the admin is inactive", 4, activity.adapter.slides.size());
        next(activity);
        next(activity);

        cta(activity, R.string.offboarding_button_profile);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        Intent wrap = started("de.talrolia.vault.action.START_ACTIVITY_IN_PROFILE");
        assertEquals("android", wrap.getComponent().getPackageName());
        Intent addAdmin = wrap.getParcelableExtra("intent");
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, addAdmin.getAction());
        assertEquals(AdminReceiverBase.getSecondaryAdminComponent(), addAdmin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // After asking the work copy to add its admin, the wizard stays on the profile slide.
        assertEquals(2, activity.getCurrentSlidePosition());

        cta(activity, R.string.offboarding_button_profile);
        // Saying no in the dialog leaves the wizard: the activity finishes and starts
        // PreCheckActivity, read here from the activity's own shadow.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(PreCheckActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceNotLinkedYetKeepsProfileSlide() {
        // Only the target profile exists, so the wizard shows the profile slide, but no work-side
        // service is ever linked.
        shadowOf(TwoCopies.app().getSystemService(CrossProfileApps.class)).addTargetUserProfile(WORK_PROFILE);
        OffBoardingActivity activity = start();
        // Cleared after start(), so only the dialog's yes path meets the missing service. It
        // neither removes the profile nor moves off slide 2.
        FileDialogLauncher.instance.service = null;
        next(activity);
        next(activity);
        cta(activity, R.string.offboarding_button_profile);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.workProfileRemoved);
        assertEquals(2, activity.getCurrentSlidePosition());
    }
}
