/*
 * onCreate switches on the action and either finishes at once or leaves the activity open for a
 * later answer. TRY_START_SERVICE only binds the service, REQUEST_UNKNOWN_SOURCES opens a settings
 * screen and REQUEST_PERMISSIONS asks for permissions. statusListener, onActivityResult and
 * onRequestPermissionsResult then set the result and call finishRequest. finalizeProvision uses
 * CROSS_PROFILE_ACTIONS to build the filters between the profiles. RETURN_TO_APP and CLOSE_APP are
 * handled here but are missing from that list, so those filters do not let them through.
 */
package de.talrolia.vault.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import de.talrolia.vault.util.VaultUtils;

import de.alrador.esperandro.SharedPreferenceActions;
import de.talrolia.vault.R;
import de.talrolia.vault.features.deactivation.FreezeService;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import de.talrolia.vault.services.ShelterService;

import app.admin.AdminReceiverBase;
import app.contacts.ComponentController;
import app.contacts.StringMatchUtils;
import app.ipc.FileDialogLauncher;
import app.ipc.IStatusListener;
import app.ui.DummyResultCallback;
import app.ui.ShelterConnection;
import common.app.core.ipc.ShelterBinder;

/**
 * Carries out the app's own actions, most of them sent from the copy in the other profile, and
 * hands the result back to the sender.
 */
public class DummyActivity extends Activity {

    /**
     * finalizeProvision gives each action its own filter with the default category; an action
     * missing here is not let through by those filters.
     */
    public static final String[] CROSS_PROFILE_ACTIONS = {
            "de.talrolia.vault.action.TRY_START_SERVICE",
            "de.talrolia.vault.action.FINALIZE_PROVISION",
            "de.talrolia.vault.action.SYNCHRONIZE_PREFERENCE",
            "de.talrolia.vault.action.START_ACTIVITY_IN_PROFILE",
            "de.talrolia.vault.action.FREEZE_APP",
            "de.talrolia.vault.action.REQUEST_UNKNOWN_SOURCES",
            "de.talrolia.vault.action.REQUEST_PERMISSIONS",
            "de.talrolia.vault.action.START_FILE_SHUTTLE",
            "de.talrolia.vault.action.START_FILE_SHUTTLE_2",
            "de.talrolia.vault.action.OPEN_FILE_DIALOG",
    };
    public static final int REQUEST_UNKNOWN_SOURCES = 1;
    public static final int REQUEST_PERMISSIONS = 2;

    /** Sets the result of a request from a status (RESULT_OK or RESULT_CANCELED) and finishes. */
    public final IStatusListener statusListener = new IStatusListener.Stub() {
        @Override
        public void onStatus(int status) {
            // status is passed straight to setResult. Because RESULT_OK is -1 and RESULT_CANCELED
            // is 0, a status of -1 arrives as OK and 0 as cancelled.
            setResult(status);
            finishRequest(false);
        }
    };

    public static IStatusListener getStatusListener(DummyActivity activity) {
        return activity.statusListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has already acted on its intent, so it must not repeat the action.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // String.valueOf turns a missing action into the text "null", which reaches default and
        // cancels instead of throwing in the switch.
        String action = String.valueOf(intent.getAction());
        Log.d("DummyActivity", "onCreate: " + action);
        switch (action) {
            case "de.talrolia.vault.action.TRY_START_SERVICE":
                // This case does not finish, so the activity stays open after binding.
                FileDialogLauncher.instance.link(intent.getExtras());
                getApplicationContext().bindService(new Intent(this, ShelterService.class), new ShelterConnection(this), BIND_AUTO_CREATE);
                break;
            case "de.talrolia.vault.action.FINALIZE_PROVISION":
                finalizeProvision();
                finishRequest(false);
                break;
            case "de.talrolia.vault.action.SYNCHRONIZE_PREFERENCE":
                synchronizePreference(intent.getStringExtra("name"), intent.getBooleanExtra("boolean", false));
                finishRequest(false);
                break;
            case "de.talrolia.vault.action.START_ACTIVITY_IN_PROFILE":
                // The "intent" extra is started unchanged in this profile;
                // MainActivity.startInProfile has already added FLAG_ACTIVITY_NEW_TASK to it.
                startActivity(intent.getParcelableExtra("intent"));
                finishRequest(false);
                break;
            case "de.talrolia.vault.action.FREEZE_APP":
                // The callback binder goes to FreezeService with the request, and this activity
                // finishes without waiting for it.
                FreezeService.setAppFrozen(this, intent.getStringExtra("package"), intent.getBooleanExtra("boolean", false),
                        intent.getBundleExtra("extra").getBinder("callback"));
                finishRequest(false);
                break;
            case "de.talrolia.vault.action.REQUEST_UNKNOWN_SOURCES":
                // From Android O the per-app unknown-sources screen for this package opens;
                // earlier versions get the general security settings.
                startActivityForResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()))
                        : new Intent(Settings.ACTION_SECURITY_SETTINGS), REQUEST_UNKNOWN_SOURCES);
                break;
            case "de.talrolia.vault.action.REQUEST_PERMISSIONS":
                // The answer comes through onRequestPermissionsResult, which ends the request.
                requestPermissions(intent.getStringArrayExtra("permissions_requested"), REQUEST_PERMISSIONS);
                break;
            case "de.talrolia.vault.action.RETURN_TO_APP":
                startActivity(new Intent(this, PreCheckActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finishRequest(false);
                break;
            case "de.talrolia.vault.action.CLOSE_APP":
                StringMatchUtils.shutdown();
                finishRequest(false);
                break;
            default:
                // Any other action, including a missing one, answers RESULT_CANCELED.
                finishRequest(true);
        }
    }

    /**
     * In the new work profile: enables and names it, lets the app's own actions cross between the
     * profiles, sets the admin components and records the setup, also in the main profile's copy.
     */
    public void finalizeProvision() {
        // In the work profile this branch sets everything up and then sends the same action to the
        // main profile, where it takes the else path and records only the setup flag.
        if (VaultUtils.isWorkProfileSide(this)) {
            DevicePolicyManager dpm = getSystemService(DevicePolicyManager.class);
            ComponentName admin = AdminReceiverBase.getSecondaryAdminComponent();
            dpm.setProfileEnabled(admin);
            dpm.setProfileName(admin, getString(R.string.work_profile_name));
            for (String action : CROSS_PROFILE_ACTIONS) {
                IntentFilter filter = new IntentFilter(action);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                // With both flags, each action passes in either direction between the profiles.
                dpm.addCrossProfileIntentFilter(admin, filter,
                        DevicePolicyManager.FLAG_MANAGED_CAN_ACCESS_PARENT | DevicePolicyManager.FLAG_PARENT_CAN_ACCESS_MANAGED);
            }
            AdminReceiverBase.refreshAdminComponents();
            OnBoardingPrefs.openPreferences().workProfileSetup(true);
            Intent done = new Intent("de.talrolia.vault.action.FINALIZE_PROVISION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If preparing or starting the intent throws IllegalStateException, the work side
            // keeps its setup and only the main profile's record is skipped.
            try {
                VaultUtils.prepareForOtherProfile(done);
                startActivity(done);
            } catch (IllegalStateException e) {
                Log.w("DummyActivity", "finalizeProvision: main profile not reached", e);
            }
        } else {
            OnBoardingPrefs.openPreferences().workProfileSetup(true);
        }
    }

    /** Sets the named setting on this side as the other side did, and applies it. */
    public void synchronizePreference(String name, boolean value) {
        ComponentController controller = ComponentController.instance;
        // Only "enableContactManagement" is stored in DefaultPrefs; every other name goes to the
        // controller's prefs.
        SharedPreferenceActions store = "enableContactManagement".equals(name) ? DefaultPrefs.instance() : controller.prefs;
        store.get().edit().putBoolean(name, value).apply();
        // Both states are applied again, whichever name changed.
        controller.applyCameraProxyState();
        controller.applyCrossProfileChooserState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNKNOWN_SOURCES) {
            try {
                // resultCode is ignored and the setting is read again after the screen closes: 0
                // is sent when unknown sources are allowed, 1 otherwise.
                new DummyResultCallback(this).onStatus(ShelterBinder.unknownSourcesAllowed(this) ? 0 : 1);
            } catch (android.os.RemoteException e) {
                // A failed callback ends the request as cancelled.
                finishRequest(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is RESULT_OK even when every permission was denied; denials show only in the
        // "grantresults" array.
        setResult(RESULT_OK, new Intent().putExtra("grantresults", grantResults));
        finishRequest(false);
    }

    /** Ends the request; a cancelled one answers RESULT_CANCELED. */
    public void finishRequest(boolean cancelled) {
        // Without cancelled, an earlier setResult stays in force; if there was none, Android's
        // default RESULT_CANCELED is returned.
        if (cancelled) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
