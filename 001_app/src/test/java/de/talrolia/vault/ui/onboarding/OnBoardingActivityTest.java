/*
 * Walks the onboarding wizard under Robolectric. Slides are addressed by the tags in addedSlides:
 * show() jumps to a tag's index without animation, next() presses the next button, and click()
 * presses shown text views by label. The tests cover the terms gate, recreating the wizard, the
 * system requests behind the admin, unknown-sources and work-profile buttons, and work-profile
 * provisioning with a shadow that allows it. TwoCopies is reset after each test so forwarded
 * actions and linked services do not carry over.
 */
package de.talrolia.vault.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.admin.AdminReceiverBase;
import app.ipc.FileDialogLauncher;
import app.ipc.TwoCopies;
import common.app.core.ipc.ShelterBinder;
import de.talrolia.vault.R;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.OnBoardingPrefs;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @After
    public void unlink() {
        TwoCopies.resetHub();
    }

    private static OnBoardingActivity start() {
        return Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
    }

    /** Shows the slide added under the tag. */
    private static void show(OnBoardingActivity wizard, String tag) {
        // The tag must be in addedSlides, since its index there is used as the pager position.
        wizard.pager.setCurrentItem(wizard.addedSlides.indexOf(tag), false);
        ShadowLooper.idleMainLooper();
    }

    private static void next(OnBoardingActivity wizard) {
        wizard.buttonNext.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the shown view that has the text. */
    private static void click(View view, String text) {
        // Unlike the off-boarding helper, this one clicks every shown matching text view, buttons
        // included, not just the first.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void termsSlideBlocksUntilBothBoxesAreTickedAndTheLastSlideReturnsOk() {
        OnBoardingActivity wizard = start();
        assertEquals("welcome", wizard.addedSlides.get(0));
        show(wizard, "terms");
        int terms = wizard.getCurrentSlidePosition();
        String checkBoth = wizard.getString(R.string.onbaording_privacy_check_both);

        // With neither box ticked, next stays on the terms slide and shows the check-both toast.
        next(wizard);
        assertEquals(terms, wizard.getCurrentSlidePosition());
        assertEquals(checkBoth, ShadowToast.getTextOfLatestToast());

        wizard.findViewById(R.id.checkBox_privacy).performClick();
        // The toast is reset so the next assertion proves a new toast appeared, not the old one.
        ShadowToast.reset();
        next(wizard);
        assertEquals(terms, wizard.getCurrentSlidePosition());
        assertEquals(checkBoth, ShadowToast.getTextOfLatestToast());

        // Ticking the boxes stores both acceptances at once, before next is pressed.
        wizard.findViewById(R.id.checkBox_terms).performClick();
        OnBoardingPrefs prefs = OnBoardingPrefs.openPreferences();
        assertTrue(prefs.privacyPolicyAccepted() && prefs.termsAccepted());
        next(wizard);
        assertEquals(terms + 1, wizard.getCurrentSlidePosition());
        // Getting past the terms slide turns analytics on.
        assertTrue(DefaultPrefs.instance().analyticsAllowed());

        show(wizard, "contactWarning");
        // Pressing next on the contactWarning slide ends the wizard with RESULT_OK.
        next(wizard);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
    }

    @Test
    public void aWizardReCreatedAfterTheWelcomeKeepsItsSlides() {
        ActivityController<OnBoardingActivity> screen = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        // Two presses take the wizard past the welcome slide to the terms slide, and the welcome
        // is recorded as finished in the preferences.
        next(screen.get());
        next(screen.get());
        assertTrue(OnBoardingPrefs.openPreferences().welcomeFinished());
        List<String> slides = new ArrayList<>(screen.get().addedSlides);
        screen.recreate();
        ShadowLooper.idleMainLooper();
        OnBoardingActivity wizard = screen.get();
        // After recreation the wizard has the same tags in the same order, the adapter matches
        // them, and it is back on the terms slide.
        assertEquals(slides, wizard.addedSlides);
        assertEquals(slides.size(), wizard.adapter.slides.size());
        assertEquals(slides.indexOf("terms"), wizard.getCurrentSlidePosition());
    }

    @Test
    public void deviceAdminUnknownSourcesAndWorkProfileButtonsSendTheSystemRequests() {
        OnBoardingPrefs prefs = OnBoardingPrefs.openPreferences();
        // Both acceptances are stored before start(), as in the provisioning test.
        prefs.termsAccepted(true);
        prefs.privacyPolicyAccepted(true);
        OnBoardingActivity wizard = start();
        show(wizard, "deviceAdmin");
        click(wizard.getWindow().getDecorView(), wizard.getString(R.string.onboarding_button_admin));
        Intent admin = shadowOf(wizard).getNextStartedActivity();
        // The admin button asks the system to add the primary admin component.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(AdminReceiverBase.getPrimaryAdminComponent(), admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // unknown sources are asked for inside the work profile
        TwoCopies.addOtherProfile("de.talrolia.vault.action.REQUEST_UNKNOWN_SOURCES");
        show(wizard, "unknownSourcesInside");
        click(wizard.getWindow().getDecorView(), wizard.getString(R.string.onboarding_button_apps));
        Intent unknownSources = shadowOf(wizard).getNextStartedActivity();
        assertEquals("de.talrolia.vault.action.REQUEST_UNKNOWN_SOURCES", unknownSources.getAction());
        // The forwarded request is started through a component of the "android" package, not
        // inside this app.
        assertEquals("android", unknownSources.getComponent().getPackageName());

        // the device does not allow a work profile (Robolectric's answer by default)
        show(wizard, "workProfile");
        click(wizard.getWindow().getDecorView(), wizard.getString(R.string.onboarding_button_profile));
        assertEquals(wizard.getString(R.string.msg_device_unsupported), ShadowToast.getTextOfLatestToast());
        // The unsupported-device path shows a toast and closes the wizard.
        assertTrue(wizard.isFinishing());
    }

    @Implements(DevicePolicyManager.class)
    public static class ProvisioningAllowed extends ShadowDevicePolicyManager {
        @Implementation
        protected boolean isProvisioningAllowed(String action) {
            return true;
        }
    }

    @Test
    @Config(shadows = ProvisioningAllowed.class)
    public void workProfileProvisioningWaitsForTheSetupThenConnectsAndGoesOn() throws Exception {
        OnBoardingPrefs prefs = OnBoardingPrefs.openPreferences();
        prefs.termsAccepted(true);
        prefs.privacyPolicyAccepted(true);
        prefs.isDeviceAdmin(true);
        // A resolver entry for the provisioning intent, so the intent resolves to an activity
        // here.
        ResolveInfo provisioning = new ResolveInfo();
        provisioning.activityInfo = new ActivityInfo();
        provisioning.activityInfo.packageName = "com.android.managedprovisioning";
        provisioning.activityInfo.name = "ProvisioningActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE), provisioning);
        OnBoardingActivity wizard = start();
        show(wizard, "workProfile");
        int workProfile = wizard.getCurrentSlidePosition();

        click(wizard.getWindow().getDecorView(), wizard.getString(R.string.onboarding_button_profile));
        ShadowActivity.IntentForResult request = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE, request.intent.getAction());
        // The provisioning request is started for a result with request code 1, naming the
        // secondary admin component.
        assertEquals(1, request.requestCode);
        assertEquals(AdminReceiverBase.getSecondaryAdminComponent(),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME));

        // provisioning done: a wait dialog until the work profile reports its setup, then both copies are linked
        shadowOf(wizard).receiveResult(request.intent, Activity.RESULT_OK, null);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // One binder serves as both the main and the work service, which counts as the two copies
        // being linked.
        ShelterBinder binder = new ShelterBinder(wizard);
        FileDialogLauncher.instance.mainService = binder;
        FileDialogLauncher.instance.service = binder;
        // Setting this flag is what lets the wait end. The loop polls for up to 100 × 50 ms = 5 s
        // until the wizard leaves the workProfile slide.
        prefs.workProfileSetup(true);
        for (int i = 0; i < 100 && wizard.getCurrentSlidePosition() == workProfile; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(workProfile + 1, wizard.getCurrentSlidePosition());
        assertFalse(wait.isShowing());
    }
}
