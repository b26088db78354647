/*
 * Builds a map from each SKU id in the store singleton's subscription and in-app lists to a row
 * that carries the purchases of that SKU and type.
 */
package app.billing.skulist;

import de.ixlelia.billing.ActivityBillingProvider;

import app.store.SkuStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for all rows in the list.
 */
public class SkuRowRegistry {

    public final Map<String, SkuRowBase> rows;

    public SkuRowRegistry(final ActivityBillingProvider billingProvider) {
        rows = new HashMap<>();

        for (String sku : SkuStore.getInstance().subscriptionSkus) {
            rows.put(sku, new SubscriptionRow(billingProvider, "subs", sku, SkuStore.getInstance().getPurchases(sku, "subs")));
        }

        // An id found in both lists ends up with the in-app row, since put replaces the earlier
        // entry.
        for (String sku : SkuStore.getInstance().inAppSkus) {
            rows.put(sku, new SubscriptionRow(billingProvider, "inapp", sku, SkuStore.getInstance().getPurchases(sku, "inapp")));
        }
    }

}
