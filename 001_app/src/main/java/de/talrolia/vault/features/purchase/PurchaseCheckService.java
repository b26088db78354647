/*
 * Runs a repeating background check of the store's purchases for as long as the service lives.
 * onCreate builds its own BillingManager with empty callbacks and schedules checkPurchases on
 * App.backgroundHandler 15 s later. Each run queries in-app purchases and subscriptions up to
 * three times, writes the findings to PurchasePrefs, posts a PurchaseEvent on the app event bus
 * when nothing grants access, and reschedules itself 15 minutes later. onDestroy removes the
 * pending run.
 */
package de.talrolia.vault.features.purchase;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import b.c.a.a.j_2;
import b.h.b.b.e.a.ax1;

import de.talrolia.vault.App;

import common.billing.client.provider.BillingManager;
import app.event.PurchaseEvent;

import java.util.List;

public class PurchaseCheckService extends Service {
    public BillingManager billingProvider;
    public Handler handler;
    public Runnable checkRunnable;

    @Override
    public void onCreate() {
        billingProvider = new BillingManager(App.instance.getApplicationContext(), new BillingManager.Listener() {
            @Override
            public void onPurchasesUpdated(List<j_2> purchases) {
            }

            @Override
            public void onBillingConnected() {

            }

            @Override
            public void onBillingDisconnected() {

            }
        });
        handler = new Handler();
        checkRunnable = this::checkPurchases;
        App.backgroundHandler.postDelayed(checkRunnable, 15000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the check is scheduled on the background handler, so it has to be removed there
        App.backgroundHandler.removeCallbacks(checkRunnable);
    }

    public void checkPurchases() {
        boolean active = false;
        // Three rounds, each after a 2 s sleep, so a run that finds nothing blocks its thread for
        // at least 6 s. An in-app purchase ends the rounds at once, while the break after a
        // subscription only leaves the inner loop.
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            PurchasePrefs prefs = PurchasePrefs.instance();
            j_2.a queryResult = this.billingProvider.billingClient.b("inapp");
            List<j_2> purchases = queryResult.a;
            if (purchases != null && !purchases.isEmpty()) {
                prefs.purchased(true);
                prefs.adUsage(false);
                active = true;
                break;
            } else {
                // An empty result clears the stored flag, so the prefs follow what the store
                // currently returns.
                prefs.purchased(false);
            }

            List<j_2> subscriptions = this.billingProvider.billingClient.b("subs").a;
            if (subscriptions != null && !subscriptions.isEmpty()) {
                for (j_2 sub : subscriptions) {
                    prefs.subscriptionStart(sub.c.optLong("purchaseTime"));
                    prefs.subscribed(true);
                    prefs.adUsage(false);
                    active = true;
                    break;
                }
            } else {
                prefs.subscribed(false);
            }
        }

        PurchasePrefs prefs = PurchasePrefs.instance();
        // Ad use or ax1.Y0() also count as access, even though the rounds above only ever set
        // adUsage to false.
        active = ax1.Y0() || prefs.purchased() || prefs.adUsage() || active;
        // no active purchase, subscription or ad usage
        if (!active) {
            App.instance.eventBus.post(new PurchaseEvent());
        }

        // 1000 * 60 * 15 = 900,000 ms, that is 15 minutes until the next run.
        App.backgroundHandler.postDelayed(checkRunnable, 1000 * 60 * 15);
    }

}
