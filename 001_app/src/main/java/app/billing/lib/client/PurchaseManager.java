/*
 * Extends BillingManager so that, after the base class handles a purchase update,
 * purchasesListener hears only of updates that complete an SKU queued in requestedSkus.
 */
package app.billing.lib.client;

import android.content.Context;

import b.c.a.a.g_2;
import b.c.a.a.i_2;
import b.c.a.a.j_2;

import common.billing.client.provider.BillingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A billing manager that also tells purchasesListener when a purchase of one of the requested SKUs
 * completes.
 */
public class PurchaseManager extends BillingManager {

    public final List<String> requestedSkus = new ArrayList<>();
    public i_2 purchasesListener;

    public PurchaseManager(Context context, Listener listener) {
        super(context, listener);
    }

    public void launchPurchase(String sku, String skuType) {
        launchPurchaseFlow(sku, skuType);
    }

    @Override
    public void onPurchasesUpdated(g_2 billingResult, List<j_2> updated) {
        super.onPurchasesUpdated(billingResult, updated);
        // Nothing is forwarded unless billingResult.a is 0, a list came and a listener is set; the
        // base class has still seen the update.
        if (billingResult.a != 0 || updated == null || purchasesListener == null) {
            return;
        }
        boolean requested = false;
        for (j_2 purchase : updated) {
            // Each matching SKU is removed once it is matched, and |= does not short-circuit, so
            // every purchase in the list is checked.
            requested |= requestedSkus.remove(purchase.b());
        }
        if (requested) {
            purchasesListener.a(billingResult, updated);
        }
    }
}
