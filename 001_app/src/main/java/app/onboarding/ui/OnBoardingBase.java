/*
 * Drives the onboarding screens of an OnBoardingActivity. Each click handler reads from or
 * launches system screens through the activity, so the public activity field must be assigned
 * before any handler or getLocalizedString runs. Preferences are opened once in the constructor
 * and back both the completion check and the work-profile guard. Work-profile provisioning,
 * device-admin enrollment and the unknown-sources request each start a separate activity.
 * workSetupStarted records that provisioning was launched, so repeated clicks can be ignored.
 */
package app.onboarding.ui;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.talrolia.vault.util.VaultUtils;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.heinrichreimersoftware.materialintro.slide.Slide;

import app.admin.AdminReceiverBase;
import app.ipc.FileDialogLauncher;

import de.talrolia.vault.R;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import de.talrolia.vault.ui.onboarding.OnBoardingActivity;

import java.util.Objects;

@SuppressWarnings("common-java:DuplicatedBlocks")
public abstract class OnBoardingBase {
    public OnBoardingActivity activity;
    public final OnBoardingPrefs prefs;
    /**
     * Set only when the provisioning screen is launched; nothing here clears it, so it stays true
     * for the object's life.
     */
    public boolean workSetupStarted;

    public OnBoardingBase() {
        prefs = OnBoardingPrefs.openPreferences();
    }

    /**
     * Handle click on an item. Place a toast asking to accept privacy policy and terms if it is the item at the given position.
     *
     * @param item item to click
     * @param position position of item in item list
     */
    public void onItemToggled(SimpleSlide item, int position, int type) {
        // The slide at that position is compared by identity: the toast shows only when
        // it is this exact item object.
        Slide privacyCheck = activity.adapter.slides.get(position);
        if(privacyCheck == item) {
            Toast.makeText(activity, getLocalizedString(R.string.onbaording_privacy_check_both), Toast.LENGTH_LONG).show();
        }
    }

    public void onUnknownSourcesClicked(View view) {
        // A failed check counts as not allowed, so the request screen is opened in that case too.
        boolean unknownSources = canInstallUnknownApps();
        if(!unknownSources) {
            Intent requestUnknownSources = new Intent("de.talrolia.vault.action.REQUEST_UNKNOWN_SOURCES");
            requestUnknownSources.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            VaultUtils.prepareForOtherProfile(requestUnknownSources);
            activity.startActivity(requestUnknownSources);
        }
    }

    public void onWorkProfileClicked(View view) {
        // After setup is recorded in prefs or launched here, a repeat click returns early unless
        // the activity has saved state; with saved state the provisioning flow is started again.
        if(prefs.workProfileSetup() || workSetupStarted) {
            if(!activity.hasSavedState()) {
                return;
            }
        }
        VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), "Work Profile", "Start setup");
        // requireNonNull turns a missing policy service into a NullPointerException before any
        // intent is built.
        DevicePolicyManager dpm = Objects.requireNonNull(activity.getSystemService(DevicePolicyManager.class));
        Intent intent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
        intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION, true);
        intent.putExtra(
                DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME,
                AdminReceiverBase.getSecondaryAdminComponent()
        );
        // Provisioning starts only if the system allows a managed profile and some activity
        // resolves the intent; otherwise the failure is logged, a toast says the device is
        // unsupported and the onboarding activity is closed.
        if(dpm.isProvisioningAllowed(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE)
                && activity.getPackageManager().resolveActivity(intent, 0) != null) {

            Toast.makeText(activity, getLocalizedString(R.string.msg_do_not_interrupt_setup), Toast.LENGTH_LONG).show();
            this.workSetupStarted = true;
            // Request code 1 identifies this result when the activity receives it back.
            activity.startActivityForResult(intent, 1);
        } else {
            VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), "Work Profile", "Provisioning not allowed");
            Toast.makeText(activity, getLocalizedString(R.string.msg_device_unsupported), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    public boolean canInstallUnknownApps() {
        boolean canInstall;
        try {
            FileDialogLauncher intentLauncher = FileDialogLauncher.getInstance();
            canInstall = intentLauncher.canInstallUnknownApps();
        } catch(Exception e) {
            Log.w("OnBoarding", "canInstallUnknownApps: failed to check in profile");
            canInstall = false;
        }
        return canInstall;
    }

    public final boolean isOnboardingComplete() {
        boolean termsAndConditions = prefs.termsAccepted(),
                privacyPolicy = prefs.privacyPolicyAccepted();

        // Both terms and privacy policy must be accepted; either one alone gives false.
        return termsAndConditions && privacyPolicy;
    }

    /**
     * A single-method callback that receives the clicked view, so a lambda can implement it.
     */
    public interface ClickAction {
        void perform(View target);
    }

    public void onDeviceAdminClicked(View view) {
        VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), "Device Admin", "Start setup");
        Intent addDeviceAdmin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        addDeviceAdmin.putExtra(
                DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                AdminReceiverBase.getPrimaryAdminComponent()
        );
        addDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getLocalizedString(R.string.device_admin_explanation));
        // No check for existing admin status is made here; each click opens the system prompt with
        // the primary admin component and the explanation text.
        activity.startActivity(addDeviceAdmin);
    }

    public String getLocalizedString(int stringRes) {
        return activity.getString(stringRes);
    }
}
