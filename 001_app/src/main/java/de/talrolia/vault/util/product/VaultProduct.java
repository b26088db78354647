/*
 * Supplies this app's product settings: the purchase SKUs and promotion code for profile setup,
 * the onboarding state, the entry activity and the ordered update steps. When the app is created
 * it reads the contact-management preference and either starts listening for account changes and
 * schedules a periodic account sync check, or cancels that work and stops listening.
 */
package de.talrolia.vault.util.product;

import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.talrolia.vault.App;
import de.talrolia.vault.features.contacts.AccountSyncCheckWorker;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.ui.main.MainActivity;

import app.ui.onboarding.OnBoardingState;
import app.contacts.ContactUtil;
import app.util.profile.aspect.OnlyInside;
import app.onboarding.ui.OnBoardingBase;
import app.onboarding.ui.ProfileSetupState;
import app.contacts.update.ProductUpdate;
import lib.core.app.util.update.ProductUpdate_0_4;
import lib.core.app.util.update.ProductUpdate_260;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VaultProduct implements Product {

    /**
     * Product IDs passed into the SetupInfo built by getPurchaseConfiguration: the in-app pair
     * first, then the yearly subscription pair.
     */
    public static final String SKU_INAPP_PROMO = "vault_full_promo";
    public static final String SKU_SUB_PROMO = "vault_sub_yearly_promo";
    public static final String SKU_INAPP = "vault_full";
    public static final String SKU_SUB = "vault_sub_yearly";
    public static final String PROMOTION_CODE = "SRT-APPGUARD";

    @Override
    public ProfileSetupState getPurchaseConfiguration() {
        List<String> promo = new ArrayList<>();
        promo.add(PROMOTION_CODE);

        // hand over an unmodifiable copy of the promotion codes
        List<String> promotionCodes;
        // Picks the smallest list type for the count. The list holds exactly one code here, so
        // case 1 runs and yields a singleton list of that code.
        switch (promo.size()) {
            case 0:
                promotionCodes = Collections.emptyList();
                break;
            case 1:
                promotionCodes = Collections.singletonList(promo.get(0));
                break;
            default:
                promotionCodes = Collections.unmodifiableList(new ArrayList<>(promo));
        }

        // In SetupInfo the regular and promo in-app SKUs take the first two slots and the regular
        // and promo subscription SKUs take slots four and five.
        return new ProfileSetupState(
                true,
                false,
                true,
                promotionCodes,
                new ProfileSetupState.SetupInfo(
                        SKU_INAPP,
                        SKU_INAPP_PROMO,
                        null,
                        SKU_SUB,
                        SKU_SUB_PROMO,
                        null
                )
        );
    }

    @Override
    public OnBoardingBase getOnBoarding() {
        return new OnBoardingState();
    }

    @Override
    public Class<?> getAppEntryPoint() {
        return MainActivity.class;
    }

    @Override
    public List<ProductUpdate> getUpdates() {
        // Builds a new fixed-size list on each call, in the order given, so callers cannot add or
        // remove entries.
        return Arrays.asList(
                new ProductUpdate_0_4(),
                new ProductUpdate_260()
        );
    }

    @Override
    public List<String> getAdditionalDefaultFreezePackages() {
        return Collections.emptyList();
    }

    @Override
    public void onAppCreated() {
        // Re-checked on every app creation. Turning the setting off takes effect at the next
        // start, through the cancel branch.
        if (DefaultPrefs.instance().enableContactManagement()) {
            ContactUtil.listenForAccountChanges();
            scheduleAccountSyncCheck();
        } else {
            // stop running workers
            WorkManager.getInstance().cancelUniqueWork("checkAccountSync");
            // unregister listener
            ContactUtil.stopListenForAccountChanges();
        }
    }

    @OnlyInside
    private void scheduleAccountSyncCheck() {
        Log.d(App.class.getSimpleName(), "scheduleAccountSyncCheck: scheduling AccountSyncCheck");
        // WorkManager's minimum periodic interval, 15 minutes.
        final PeriodicWorkRequest accountSyncCheckRequest = new PeriodicWorkRequest.Builder(AccountSyncCheckWorker.class,
                PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                .build();
        final WorkManager workManager = WorkManager.getInstance();
        // REPLACE cancels any queued check under this name and enqueues the new one. Every app
        // start with the setting on therefore restarts the 15-minute period instead of adding a
        // second worker.
        workManager.enqueueUniquePeriodicWork("checkAccountSync", ExistingPeriodicWorkPolicy.REPLACE, accountSyncCheckRequest);
    }
}
