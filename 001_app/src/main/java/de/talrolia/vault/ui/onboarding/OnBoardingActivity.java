/*
 * Runs an intro-slide onboarding whose slides onCreate adds in a fixed order. Each conditional
 * slide is added only while its preference is still unmet, or whenever the activity is being
 * recreated. Every slide passes through addSlide(tag, slide), which records its tag in addedSlides
 * and saves the list in the instance state, so a recreated activity re-adds only the slides it had
 * before. Work-profile provisioning runs from onActivityResult to a background poll of the prefs,
 * then to a FileDialogLauncher connect whose callback, onProvisionDone, dismisses the wait dialog
 * and advances on the main thread. The onBoarding object points back here through its activity
 * field.
 */
package de.talrolia.vault.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import de.talrolia.vault.util.VaultUtils;

import androidx.appcompat.app.AlertDialog;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import app.util.WaitDialogFactory;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import app.ipc.FileDialogLauncher;
import app.contacts.StringMatchUtils;
import app.onboarding.ui.OnBoardingBase;
import de.talrolia.vault.util.product.PrivacyTermsBinder;
import app.onboarding.ui.PrivacyCheckListener;
import app.ui.onboarding.OnBoardingPageHandler;
import app.ui.onboarding.OnBoardingPageListener;
import app.ui.onboarding.OnBoardingPresenter;
import app.ui.onboarding.OnBoardingState;
import de.talrolia.vault.util.product.Product;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class OnBoardingActivity extends IntroActivity {
    /**
     * Tags in the order their slides entered the pager, without duplicates; restored from and
     * saved under "vault_addedSlides".
     */
    public ArrayList<String> addedSlides = new ArrayList<>();
    /**
     * Set only by finish(), so onDestroy can tell an explicit finish apart from destruction by
     * other means.
     */
    public boolean finishing;
    public OnBoardingBase onBoarding;
    public OnBoardingPrefs prefs;
    public AlertDialog progressDialog;
    /**
     * Non-null means the activity is being recreated: hasSavedState() then returns true, every
     * conditional slide block in onCreate runs, and addSlide admits only tags already in
     * addedSlides.
     */
    public Bundle savedState;

    /**
     * The dialog dismissal and nextSlide() are posted to the main thread, since this runs as the connect
     * callback rather than from the UI.
     */
    public void onProvisionDone() {
        Runnable runnable = () -> {
            AlertDialog dialog = this.progressDialog;
            // progressDialog is assigned only in onActivityResult, so it stays null on an instance
            // that never showed the wait dialog.
            if (dialog != null) {
                dialog.dismiss();
            }

            this.nextSlide();
        };
        App.mainHandler.post(runnable);
    }

    /**
     * Runs on the thread started in onActivityResult and returns only after
     * prefs.workProfileSetup() reports true, checking every 500 ms.
     */
    public void waitForWorkProfile() {
        // polls until the work profile has been set up
        while(!prefs.workProfileSetup()) {
            try {
                TimeUnit.MILLISECONDS.sleep(500L);
            } catch (InterruptedException e) {
                // Polling continues; restoring the interrupt flag here would make every later sleep throw at once.
            }
        }

        // Clears the same flag as the cancel branch of onActivityResult, so the setup counts as no
        // longer in progress.
        onBoarding.workSetupStarted = false;
        VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), "Work Profile", "Work profile enabled");
        FileDialogLauncher.instance.connect(this::onProvisionDone);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("OnBoardingActivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Request code 1 is handled as the work-profile result; -1 and 0 are Activity.RESULT_OK
        // and RESULT_CANCELED.
        if (requestCode == 1) {
            if (resultCode == -1) {
                VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), "Work Profile", "Wait for provision complete");
                // The dialog is shown before the thread starts so that it is visible for the whole
                // poll, and the polling runs off the main thread because it sleeps.
                this.progressDialog = WaitDialogFactory.createWaitDialog(this, this.getApplicationContext().getString(R.string.onboarding_provision_dialog));
                this.progressDialog.show();
                (new Thread(this::waitForWorkProfile)).start();
            } else if (resultCode == 0) {
                onBoarding.workSetupStarted = false;
                VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), "Work Profile", "Cancelled or previous work profile deleted");
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // The tag list is restored before any addSlide call below, so the filtering in addSlide
        // already applies to this onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey("vault_addedSlides")) {
            addedSlides = savedInstanceState.getStringArrayList("vault_addedSlides");
        }

        prefs = OnBoardingPrefs.openPreferences();
        // Reconnects only when the work profile is already set up but no main service is bound;
        // the empty callback means nothing follows the connect.
        if (prefs.workProfileSetup() && FileDialogLauncher.getInstance().mainService == null) {
            // the OnlyOutside aspect decides whether startMain really runs
            FileDialogLauncher.instance.o(() -> FileDialogLauncher.instance.connect(() -> {}));
        }

        this.setButtonBackVisible(false);
        this.onBoarding = Product.getCurrent().getOnBoarding();
        // Must be assigned before the slides are built, because the code below reaches the host
        // only through onBoarding.activity.
        this.onBoarding.activity = this;
        // Requires the product's onboarding object to be an OnBoardingState, otherwise the cast
        // throws ClassCastException.
        OnBoardingState onBoarding = (OnBoardingState) this.onBoarding;
        VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), "Welcome to your Acme Vault", "show_slide");
        OnBoardingActivity host = onBoarding.activity;
        SimpleSlide.Builder builder = new SimpleSlide.Builder();
        builder.title(onBoarding.getLocalizedString(R.string.onboarding_welcome_title));
        builder.description(onBoarding.getLocalizedString(R.string.onboarding_welcome_content));
        builder.background = R.color.colorPrimary;
        builder.backgroundDark = R.color.colorPrimaryDark;
        builder.image = R.drawable.ic_launcher_foreground;
        builder.layout = R.layout.onboarding_page;
        // The welcome slide has no condition; only the addedSlides filter can keep it out on
        // recreation.
        host.addSlide("welcome", builder.build());
        // Each conditional block ends in "|| hasSavedState()". For example, a first run with
        // welcome finished records only other tags; after a rotation this block still runs, but
        // addSlide("welcome2") returns false because "welcome2" is not in addedSlides.
        if (!onBoarding.prefs.welcomeFinished() || onBoarding.activity.hasSavedState()) {
            OnBoardingActivity activity = onBoarding.activity;
            SimpleSlide.Builder workSlide = new SimpleSlide.Builder();
            workSlide.title(onBoarding.getLocalizedString(R.string.onboarding_setup_title));
            workSlide.description(onBoarding.getLocalizedString(R.string.onboarding_setup_content));
            workSlide.image = R.drawable.onboarding_setup;
            workSlide.background = R.color.bg_onboarding_welcome;
            workSlide.backgroundDark = R.color.bg_onboarding_welcome_dark;
            workSlide.layout = R.layout.onboarding_page;
            activity.addSlide("welcome2", workSlide.build());
            activity.pager.addOnPageChangeListener(new OnBoardingPageListener(onBoarding));
        }

        if (!onBoarding.prefs.privacyPolicyAccepted() || !onBoarding.prefs.termsAccepted() || !onBoarding.prefs.onBoardingCompleted() || onBoarding.activity.hasSavedState()) {
            OnBoardingPresenter privacy = new OnBoardingPresenter();
            // The gate's callback reports whether onboarding is complete, not whether the privacy
            // terms alone are accepted.
            privacy.callback = () -> onBoarding.isOnboardingComplete();
            privacy.title(R.string.onboarding_privacy_title);
            privacy.description(R.string.onboarding_privacy_content);
            privacy.image = R.drawable.onboarding_privacy;
            privacy.background = R.color.bg_onboarding_privacy;
            privacy.backgroundDark = R.color.bg_onboarding_privacy_dark;
            privacy.layout = R.layout.onboarding_privacy;
            SimpleSlide terms = new OnBoardingPresenter.OnBoardingGate(privacy);
            onBoarding.activity.addSlide("terms", terms);
            // observeForever is not tied to any lifecycle; a new PrivacyTermsBinder is attached
            // each time the terms fragment publishes a non-null view lifecycle owner.
            terms.fragment.getViewLifecycleOwnerLiveData().observeForever(owner -> { if (owner != null) owner.getLifecycle().addObserver(new PrivacyTermsBinder(onBoarding)); });
            // Blocked-navigation events are forwarded to onItemToggled together with the terms
            // slide.
            onBoarding.activity.navigationBlockedListeners.add((first, second) -> onBoarding.onItemToggled(terms, first, second));
        }

        if (!onBoarding.prefs.isDeviceAdmin() || onBoarding.activity.hasSavedState()) {
            OnBoardingPresenter deviceAdmin = new OnBoardingPresenter();
            // The callback re-reads the preference each time, so the gate reflects the current
            // device-admin state.
            deviceAdmin.callback = onBoarding.prefs::isDeviceAdmin;
            deviceAdmin.title(onBoarding.getLocalizedString(R.string.onboarding_admin_title));
            deviceAdmin.description(onBoarding.getLocalizedString(R.string.onboarding_admin_content));
            deviceAdmin.image = R.drawable.onboarding_device_admin;
            deviceAdmin.background = R.color.bg_onboarding_device_admin;
            deviceAdmin.backgroundDark = R.color.bg_onboarding_device_admin_dark;
            deviceAdmin.buttonCtaLabel(R.string.onboarding_button_admin);
            deviceAdmin.buttonCtaClickListener = (view) -> onBoarding.onDeviceAdminClicked(view);
            deviceAdmin.layout = R.layout.onboarding_page;
            OnBoardingPresenter.OnBoardingGate deviceAdminGate = new OnBoardingPresenter.OnBoardingGate(deviceAdmin);
            onBoarding.activity.addSlide("deviceAdmin", deviceAdminGate);
            // The page listener receives the device-admin gate itself, so it can act on that
            // specific slide.
            onBoarding.activity.pager.addOnPageChangeListener(new PrivacyCheckListener(onBoarding, deviceAdminGate));

        }

        // The slide is needed if either no work profile exists or its setup was never recorded in
        // the prefs.
        if (!FileDialogLauncher.getInstance().hasWorkProfile() || !onBoarding.prefs.workProfileSetup() || onBoarding.activity.hasSavedState()) {
            OnBoardingPresenter workProfile = new OnBoardingPresenter();
            workProfile.callback = onBoarding.prefs::workProfileSetup;
            workProfile.title(onBoarding.getLocalizedString(R.string.onboarding_profile_title));
            workProfile.description(onBoarding.getLocalizedString(R.string.onboarding_profile_content));
            workProfile.image = R.drawable.onboarding_work;
            workProfile.background = R.color.bg_onboarding_profile;
            workProfile.backgroundDark = R.color.bg_onboarding_profile_dark;
            workProfile.buttonCtaLabel(R.string.onboarding_button_profile);
            workProfile.buttonCtaClickListener = (view) -> onBoarding.onWorkProfileClicked(view);
            workProfile.layout = R.layout.onboarding_page;
            onBoarding.activity.addSlide("workProfile", new OnBoardingPresenter.OnBoardingGate(workProfile));
        }

        boolean canInstall = false;

        // If the check throws, canInstall stays false and the unknown-sources slide is added.
        try {
            canInstall = FileDialogLauncher.getInstance().canInstallUnknownApps();
        } catch (Exception e) {
            Log.w("OnBoarding", "canInstallUnknownApps: failed to check in profile");
        }

        if (!canInstall || onBoarding.activity.hasSavedState()) {
            OnBoardingActivity appsHost = onBoarding.activity;
            OnBoardingPresenter unknownSources = new OnBoardingPresenter();
            unknownSources.callback = () -> onBoarding.canInstallUnknownApps();
            unknownSources.title(R.string.onboarding_apps_title);
            unknownSources.description(R.string.onboarding_apps_content);
            unknownSources.image = R.drawable.onboarding_apps;
            unknownSources.background = R.color.bg_onboarding_apps;
            unknownSources.backgroundDark = R.color.bg_onboarding_apps_dark;
            unknownSources.buttonCtaLabel(R.string.onboarding_button_apps);
            unknownSources.buttonCtaClickListener = (view) -> onBoarding.onUnknownSourcesClicked(view);
            unknownSources.layout = R.layout.onboarding_page;
            appsHost.addSlide("unknownSourcesInside", new OnBoardingPresenter.OnBoardingGate(unknownSources));
        }

        // The contact warning is always added last, and OnBoardingPageHandler is the final page
        // listener registered.
        OnBoardingActivity contactsHost = onBoarding.activity;
        SimpleSlide.Builder contacts = new SimpleSlide.Builder();
        contacts.title(R.string.onboarding_contacts_title);
        contacts.description(R.string.onboarding_contacts_content);
        contacts.image = R.drawable.onboarding_account;
        contacts.background = R.color.bg_onboarding_account;
        contacts.backgroundDark = R.color.bg_onboarding_account_dark;
        contacts.layout = R.layout.onboarding_page;
        contactsHost.addSlide("contactWarning", contacts.build());
        contactsHost.pager.addOnPageChangeListener(new OnBoardingPageHandler(onBoarding));
    }

    /**
     * addSlide(tag, slide) calls super.addSlide, so it is not blocked by this override.
     */
    public boolean addSlide(Slide slide) {
        // Returning false without adding anything means slides enter only through the tagged
        // overload, where their tag is recorded.
        return false;
    }

    public boolean addSlide(String tag, Slide slide) {
        // On a fresh start any tag is accepted; on recreation an unknown tag is rejected, because
        // the superclass already restores the earlier pages.
        if (savedState != null && !addedSlides.contains(tag)) {
            return false;
        } else {
            // Removing before adding moves a repeated tag to the end instead of duplicating it:
            // [welcome, terms] plus "welcome" becomes [terms, welcome].
            addedSlides.remove(tag);
            addedSlides.add(tag);
            return super.addSlide(slide);
        }
    }

    public void finish() {
        finishing = true;
        super.finish();
    }

    public boolean hasSavedState() {
        return savedState != null;
    }

    public void onDestroy() {
        super.onDestroy();
        // StringMatchUtils is notified only when the activity ends without finish(), for example
        // when the system destroys it.
        if (!finishing) {
            StringMatchUtils.onOnBoardingDestroyed();
        }

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has already built the slides, so the restored list and saved
        // state affect later addSlide calls and hasSavedState() checks.
        savedState = savedInstanceState;
        if (savedInstanceState.containsKey("vault_addedSlides")) {
            addedSlides = savedInstanceState.getStringArrayList("vault_addedSlides");
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key that onCreate and onRestoreInstanceState read back.
        outState.putStringArrayList("vault_addedSlides", addedSlides);
    }
}
