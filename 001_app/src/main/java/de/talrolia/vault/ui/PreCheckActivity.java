/*
 * Decides where the app goes after launch. After a device signature check it registers a billing
 * listener, then calls the launcher's "o" with startWorkIfAllowed as its callback, but only
 * outside the work profile. startWorkIfAllowed calls "s" with request code 4; when that reports no
 * started work it runs proceedToNextStep at once, otherwise its own callback runs
 * setupWorkProfile. proceedToNextStep picks onboarding, the purchase screen or the app's entry
 * point, and those screens report back under request code 1. The launched flag lets onDestroy run
 * cleanup only when the activity closes without reaching the entry point.
 */
package de.talrolia.vault.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import b.h.b.b.e.a.ax1;
import de.talrolia.vault.util.VaultUtils;

import de.ixlelia.billing.ActivityBillingProvider;
import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.features.purchase.PurchaseActivity;
import de.talrolia.vault.features.purchase.PurchaseCheckService;
import de.talrolia.vault.features.purchase.PurchasePrefs;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import de.talrolia.vault.prefs.SubscriptionPrefs;
import de.talrolia.vault.ui.onboarding.OnBoardingActivity;
import de.talrolia.vault.util.product.Product;

import app.billing.lib.listener.BillingListener;
import app.starter.companion.AppStarter;
import app.ipc.FileDialogLauncher;
import app.ui.onboarding.OnBoardingState;
import app.contacts.StringMatchUtils;
import app.util.profile.aspect.OnlyOutside;
import app.util.profile.aspect.OnlyOutsideAspect;
import app.contacts.SubscriptionUtils;

import java.lang.annotation.Annotation;
import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PreCheckActivity extends AppCompatActivity {

    /**
     * OnlyOutside annotations, read by reflection on first use and then reused by every instance.
     */
    public static Annotation startMainAnnotation;
    public static Annotation startWorkAnnotation;
    /**
     * Descriptions of the two guarded calls, built once in the static block and turned into
     * concrete join points on each call.
     */
    public static JoinPoint.StaticPart startMainJoinPoint;
    public static JoinPoint.StaticPart startWorkJoinPoint;

    /**
     * True only when the guarded "s" call returned true; the success callback sets up the work
     * profile only then.
     */
    public boolean workStarted;
    public OnBoardingPrefs onboardingPrefs;
    /**
     * Set just before finishing toward the entry point; onDestroy skips cleanup when it is true.
     */
    public boolean launched;

    static {
        Factory factory = new Factory("PreCheckActivity.java", PreCheckActivity.class);
        startMainJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "startMain", "de.talrolia.vault.services.VaultServices", "java.lang.Runnable",
                        "successListener", "", "void"), 86);
        startWorkJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "startWork", "de.talrolia.vault.services.VaultServices",
                        "android.app.Activity:int:java.lang.Runnable", "caller:requestCode:successListener", "",
                        "boolean"), 87);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // check if this device is supported
        if (StringMatchUtils.requiresSignatureCheck() && !SubscriptionUtils.isKeySignatureValid()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setCancelable(false);
            dialog.setTitle("Unsupported Device");
            dialog.setMessage("Unfortunately your device is currently not supported. We are working on a solution.");
            dialog.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> finish());

            dialog.create().show();
            // Returning here skips billing and all routing; the only way out is the OK button,
            // which finishes the activity.
            return;
        }

        onboardingPrefs = OnBoardingPrefs.openPreferences();

        // The provider is not kept in a field; each purchase update is written into subscription
        // prefs as it arrives.
        new ActivityBillingProvider(this, new BillingListener() {
            @Override
            public void onBillingError() {
                // nothing
            }

            @Override
            public void onPurchasesUpdated(List<b.c.a.a.j_2> purchases) {
                SubscriptionUtils.updateSubscriptionPrefs(purchases);
            }
        });

        // OnlyOutside advice around startMain
        FileDialogLauncher services = FileDialogLauncher.instance;
        Runnable successListener = this::startWorkIfAllowed;
        // The join point only feeds the log line below; the guarded call is made directly, not
        // through proceed.
        JoinPoint joinPoint = Factory.makeJP(startMainJoinPoint, this, services, successListener);
        OnlyOutsideAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        Annotation annotation = startMainAnnotation;
        // The first use reads the annotation off the launcher's "o" method and caches it in the
        // static field, so later instances skip reflection.
        if (annotation == null) {
            try {
                annotation = FileDialogLauncher.class.getDeclaredMethod("o", Runnable.class)
                        .getAnnotation(OnlyOutside.class);
            } catch (NoSuchMethodException e) {
                // A missing method is rethrown unchecked and aborts onCreate.
                throw sneakyThrow(e);
            }
            startMainAnnotation = annotation;
        }
        Log.d("OnlyOutsideAspect",
                "around() called with: pjp = [" + proceedingJoinPoint + "], onlyOutside = [" + annotation + "]");
        // When this check fails, startMain never runs and the activity stays open with no next step.
        if (VaultUtils.isOutsideWorkProfile()) {
            Log.d("OnlyOutsideAspect", "around: calling proceed");
            // Passes startWorkIfAllowed as the callback.
            services.o(successListener);
        }
    }

    /**
     * Guarded the same way as the call in onCreate, with its own cached annotation read from the
     * "s" method. Inside the work profile the call is skipped and result is null. If workStarted
     * ends false the activity moves on at once; if true it waits for the callback to run
     * setupWorkProfile.
     */
    public void startWorkIfAllowed() {
        // OnlyOutside advice around startWork
        FileDialogLauncher services = FileDialogLauncher.instance;
        Runnable successListener = () -> {
            // Reads workStarted when the callback runs, and that field is set from the return
            // value below.
            if (workStarted) {
                setupWorkProfile();
            }
        };
        // Request code 4 is the one matched in onActivityResult.
        Object[] args = {this, 4, successListener};
        JoinPoint joinPoint = Factory.makeJP(startWorkJoinPoint, this, services, args);
        OnlyOutsideAspect.aspectOf();
        Annotation annotation = startWorkAnnotation;
        if (annotation == null) {
            try {
                annotation = FileDialogLauncher.class.getDeclaredMethod("s", Activity.class, int.class, Runnable.class)
                        .getAnnotation(OnlyOutside.class);
            } catch (NoSuchMethodException e) {
                throw sneakyThrow(e);
            }
            startWorkAnnotation = annotation;
        }
        Log.d("OnlyOutsideAspect", "around() called with: pjp = [" + joinPoint + "], onlyOutside = [" + annotation + "]");
        Boolean result;
        if (VaultUtils.isOutsideWorkProfile()) {
            Log.d("OnlyOutsideAspect", "around: calling proceed");
            result = services.s(this, 4, successListener);
        } else {
            result = null;
        }

        workStarted = VaultUtils.isTrue(result);
        if (!workStarted) {
            proceedToNextStep();
        }
    }

    /**
     * Records that work setup succeeded before routing again, so proceedToNextStep sees
     * workProfileSetup as true.
     */
    public final void setupWorkProfile() {
        Log.d("PreCheckActivity", "workServiceSetup: 1");
        // work setup was successful mark as finished
        onboardingPrefs.workProfileSetup(true);

        proceedToNextStep();
    }

    /**
     * Onboarding is skipped only when welcome is finished, device admin is on, the work profile is
     * set up, every local permission is granted, work permissions are granted and the profile is
     * ready. Only then do the purchase check and the entry point follow.
     */
    public final void proceedToNextStep() {
        Intent intent;
        OnBoardingPrefs prefs = OnBoardingPrefs.openPreferences();
        // Starts from the stored flag, so without a connection the last known value is used.
        boolean workPermissionsGranted = prefs.workPermissionsGranted();
        if (FileDialogLauncher.getInstance().isConnected()) {
            try {
                boolean granted = true;
                // A failing permission check ends the loop with false. If even reading the
                // permission list fails, the outer catch logs it and the stored value stays.
                for (String permission : ((OnBoardingState) Product.getCurrent().getOnBoarding()).workPermissions) {
                    try {
                        granted &= FileDialogLauncher.getInstance().service.hasPermission(permission);
                    } catch (Exception e) {
                        granted = false;
                        break;
                    }
                }
                // The refreshed value is written back so later runs without a connection reuse it.
                OnBoardingPrefs.openPreferences().workPermissionsGranted(granted);
                workPermissionsGranted = granted;
            } catch (Exception e) {
                Log.d("OnBoardingUtil", "needsOnboarding: ", e);
            }
        }
        boolean profileReady;
        if (FileDialogLauncher.getInstance().isConnected()) {
            try {
                // A missing connection or a throwing call both count as not ready.
                profileReady = FileDialogLauncher.getInstance().isReady();
            } catch (Exception e) {
                Log.d("OnBoardingUtil", "needsOnboarding: ", e);
                profileReady = false;
            }
        } else {
            profileReady = false;
        }

        boolean onBoardingNeeded;
        // Example: welcome finished and device admin on but workProfileSetup false means
        // onboarding is needed, whatever the permissions.
        if (prefs.welcomeFinished() && prefs.isDeviceAdmin() && prefs.workProfileSetup()) {
            boolean permissionsGranted = true;
            for (String permission : ((OnBoardingState) Product.getCurrent().getOnBoarding()).permissions) {
                // Every permission in the product's list must be granted to this app; &= keeps
                // false once any one is missing.
                permissionsGranted &= App.instance.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            onBoardingNeeded = !(permissionsGranted && workPermissionsGranted && profileReady);
        } else {
            onBoardingNeeded = true;
        }

        if (!onBoardingNeeded) {
            if (Product.getCurrent().getPurchaseConfiguration().enabled) {
                // remember when the trial started
                if (SubscriptionPrefs.getInstance().trialStarted() == null) {
                    // The toast is posted to the main handler, and the trial date is written only
                    // when none is stored yet.
                    Runnable runnable = () -> Toast.makeText(this, R.string.purchase_freeTrial, Toast.LENGTH_SHORT).show();
                    App.mainHandler.post(runnable);
                    SubscriptionPrefs.getInstance().trialStarted(new Date());
                }
                PurchasePrefs purchasePrefs = PurchasePrefs.instance();

                // && binds tighter than ||, so a subscription counts only if it started less than
                // 31,536,000,000 ms (365 days) ago. A subscription started 400 days ago fails, and
                // then the purchased flag or the last call decides.
                boolean hadPurchase = purchasePrefs.subscribed() && purchasePrefs.subscriptionStart() > System.currentTimeMillis() - 31536000000L
                                || purchasePrefs.purchased()
                                || ax1.Y0();

                // only offer purchase if hadPurchase is false
                if (!hadPurchase && !purchasePrefs.adUsage()) {
                    // With neither a purchase nor ad usage the purchase screen opens under request
                    // code 1 and routing stops here; its RESULT_OK later re-enters this method.
                    startActivityForResult(new Intent(this, PurchaseActivity.class), 1);
                    return;
                }
                // Reached with a purchase or ad usage, before the entry point is opened.
                startService(new Intent(this, PurchaseCheckService.class));
            }
            intent = new Intent(this, Product.getCurrent().getAppEntryPoint());
            // check if we are hidden
            ComponentName componentName = new ComponentName(App.instance, LaunchActivity.class);
            PackageManager packageManager = App.instance.getPackageManager();
            // Acts only while the launcher component is not already disabled.
            if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                DefaultPrefs defaultPrefs = DefaultPrefs.instance();
                if (defaultPrefs.hideAppIcon() && AppStarter.isCompanionInstalled()) {
                    // Disables LaunchActivity without killing the process, but only when hiding is
                    // wanted and the companion is installed; the entry point then gets
                    // FLAG_ACTIVITY_NEW_TASK.
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            overridePendingTransition(0,0);
            // Keeps onDestroy from running cleanup once the entry point is reached.
            launched = true;
            finish();
        } else {
            intent = new Intent(this, OnBoardingActivity.class);
        }
        // Both branches end here; the onboarding result comes back with request code 1.
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 covers both onboarding and the purchase screen, and RESULT_OK routes again to
        // open the next screen or the entry point.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                proceedToNextStep();
                VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), "Onboarding Finished", "Successfully finished onboarding");
                return;
            } else {
                // If the on-boarding was not finished successfully the activity will be closed
                VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(), "Onboarding Finished", "Onboarding not successful");
            }
        } else if (requestCode == 4) { // work started
            if (resultCode == RESULT_CANCELED) {
                // A cancelled work start shows this toast, and the activity then finishes below.
                Toast.makeText(this, getString(R.string.work_mode_disabled), Toast.LENGTH_LONG).show();
            } else {
                // the work copy's service comes back in the result, also when it already ran there
                if (data != null) FileDialogLauncher.instance.link(data.getExtras());
                return; // continue, don't finish
            }
        } else {
            // Any other request code leaves the activity open.
            return;
        }
        // Reached after an unsuccessful onboarding or purchase result, or a cancelled work start.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!launched) {
            // Runs only when routing never reached the entry point, for example after the
            // unsupported-device dialog or an abandoned onboarding.
            StringMatchUtils.cleanup();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so the checked exception passes
        // unchecked; the return type only lets callers write throw.
        throw (T) thrown;
    }

}
