/*
 * The provider implements BillingManager.Listener and builds one BillingController, passing
 * itself. Each connection, disconnection or purchase event it receives is passed on to whichever
 * listener interfaces the given Object implements. Every event runs through a chain of separate
 * instanceof checks, so an object implementing several of the interfaces gets one call per
 * matching type. skuItems is filled by querySkuDetails, and changeObserver runs after each
 * purchase report and each SKU answer that is used.
 */
package de.ixlelia.billing;

import androidx.appcompat.app.AppCompatActivity;

import b.c.a.a.j_2;
import b.c.a.a.l_2;
import b.c.a.a.m_2;

import common.billing.client.provider.BillingManager;

import app.billing.lib.client.BillingUpdatesListener;
import app.billing.lib.client.PurchaseManager;
import modules.billing.core.client.BillingController;
import modules.billing.core.list.rows.SkuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing for one activity: a single billing controller (also its billingManager and
 * purchaseManager) whose connection and purchases are reported to the listener, which may be any
 * of the billing listener types.
 */
public class ActivityBillingProvider implements BillingManager.Listener {

    public final AppCompatActivity activity;
    /**
     * Typed as Object so that one provider can serve any of the interfaces checked in the
     * callbacks. An object implementing none of them gets no calls.
     */
    public final Object listener;
    public final BillingController billingController;
    public final BillingManager billingManager;
    public final PurchaseManager purchaseManager;
    /** SKU details the store has given, by SKU id */
    public final Map<String, SkuItem> skuItems = new HashMap<>();
    /** run after each change of the purchases or of skuItems */
    public Runnable changeObserver;

    public ActivityBillingProvider(AppCompatActivity activity, Object listener) {
        this.activity = activity;
        this.listener = listener;
        billingController = new BillingController(activity, this);
        // billingManager and purchaseManager hold the same object as billingController, typed as
        // its supertypes.
        billingManager = billingController;
        purchaseManager = billingController;
    }

    public boolean isPurchased(String sku) {
        return billingController.isPurchased(sku);
    }

    /**
     * Stops at the first owned sku; an empty list gives false.
     */
    public boolean isAnyPurchased(List<String> skus) {
        for (String sku : skus) {
            if (isPurchased(sku)) {
                return true;
            }
        }
        return false;
    }

    public void querySubscriptions(List<String> skus) {
        querySkuDetails("subs", skus);
    }

    /**
     * Asks the store for the details of skus (of one type) once connected, into skuItems.
     */
    public void querySkuDetails(String skuType, List<String> skus) {
        m_2.a params = m_2.a();
        params.b(skus);
        params.a = skuType;
        // The request is built and sent inside the lambda, which the controller runs once it is
        // connected.
        billingController.runWhenConnected(() -> billingController.billingClient.c(params.a(), (billingResult, details) -> {
            // A nonzero code or a null list is dropped without running changeObserver, so skuItems
            // keeps its earlier entries.
            if (billingResult.a != 0 || details == null) {
                return;
            }
            for (l_2 detail : details) {
                // The third SkuItem argument is the id's position in the requested list. For
                // example, skus [a, b, c] gives b the value 1, and an id missing from skus gets
                // -1. A later answer for the same id replaces the entry.
                skuItems.put(detail.b(), new SkuItem(detail, skuType, skus.indexOf(detail.b())));
            }
            notifyChange();
        }), null);
    }

    public void notifyChange() {
        if (changeObserver != null) {
            changeObserver.run();
        }
    }

    @Override
    public void onPurchasesUpdated(List<j_2> purchases) {
        // These are not else-if branches, so a listener of several types gets each matching call,
        // in this order.
        if (listener instanceof common.billing.client.provider.BillingListener) {
            ((common.billing.client.provider.BillingListener) listener).onPurchasesUpdated(purchases);
        }
        if (listener instanceof app.billing.lib.listener.BillingListener) {
            ((app.billing.lib.listener.BillingListener) listener).onPurchasesUpdated(purchases);
        }
        // This type receives the owned purchases from the reload, under its history callback.
        if (listener instanceof de.ixlelia.billing.listener.BillingListener) {
            ((de.ixlelia.billing.listener.BillingListener) listener).onPurchaseHistoryLoaded(purchases);
        }
        if (listener instanceof BillingUpdatesListener) {
            ((BillingUpdatesListener) listener).onPurchasesLoaded(purchases);
        }
        if (listener instanceof BillingManager.Listener) {
            ((BillingManager.Listener) listener).onPurchasesUpdated(purchases);
        }
        // changeObserver runs only after every listener call for this update.
        notifyChange();
    }

    @Override
    public void onBillingConnected() {
        // Only these three types hear of a connection; the other two listener types are told only
        // of a disconnection.
        if (listener instanceof common.billing.client.provider.BillingListener) {
            ((common.billing.client.provider.BillingListener) listener).onBillingStateChanged();
        }
        if (listener instanceof BillingUpdatesListener) {
            ((BillingUpdatesListener) listener).onBillingReady();
        }
        if (listener instanceof BillingManager.Listener) {
            ((BillingManager.Listener) listener).onBillingConnected();
        }
    }

    @Override
    public void onBillingDisconnected() {
        if (listener instanceof common.billing.client.provider.BillingListener) {
            ((common.billing.client.provider.BillingListener) listener).onBillingStateChanged();
        }
        // Every disconnection, including a failed setup, arrives here as onBillingError.
        if (listener instanceof app.billing.lib.listener.BillingListener) {
            ((app.billing.lib.listener.BillingListener) listener).onBillingError();
        }
        if (listener instanceof de.ixlelia.billing.listener.BillingListener) {
            ((de.ixlelia.billing.listener.BillingListener) listener).onBillingUnavailable();
        }
        if (listener instanceof BillingManager.Listener) {
            ((BillingManager.Listener) listener).onBillingDisconnected();
        }
    }
}
