/*
 * Caches a SkuStore built from the current SkuConfig and answers which SKUs share a group with a
 * given SKU.
 */
package app.store;

import modules.billing.core.client.SkuConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SKUs on sale, from the SkuConfig that App.onCreate registers.
 */
public class SkuStore {

    public static SkuStore instance;

    public final SkuConfig config;
    public final List<String> subscriptionSkus;
    public final List<String> inAppSkus;

    public SkuStore(SkuConfig config) {
        this.config = config;
        subscriptionSkus = config.subscriptionSkus;
        inAppSkus = config.inAppSkus;
    }

    public static SkuStore getInstance() {
        // Compares by identity, so once SkuConfig.config has been replaced by another object, the
        // next call builds a fresh store.
        if (instance == null || instance.config != SkuConfig.config) {
            instance = new SkuStore(SkuConfig.config);
        }
        return instance;
    }

    /**
     * The other SKUs of sku's group (of the given type): owning one of them, buying sku is a
     * change from it.
     */
    public List<String> getPurchases(String sku, String skuType) {
        boolean subscription = "subs".equals(skuType);
        // Any type other than "subs" uses the in-app group map and the in-app list.
        Map<String, String> groupOf = subscription ? config.skuGroups : config.inAppGroups;
        String group = groupOf.get(sku);
        List<String> others = new ArrayList<>();
        for (String other : subscription ? subscriptionSkus : inAppSkus) {
            // A SKU with no group yields an empty list, and sku itself is never added. Example:
            // with groups a→g, b→g, c→h, getPurchases("a", "subs") returns [b].
            if (group != null && !other.equals(sku) && group.equals(groupOf.get(other))) {
                others.add(other);
            }
        }
        return others;
    }
}
