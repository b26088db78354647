/*
 * Holds the app's SKU tables in fields that are final after construction. The static config holds
 * the shared instance and stays null until it is assigned.
 */
package modules.billing.core.client;

import java.util.List;
import java.util.Map;

/**
 * The SKUs the app sells, as App.onCreate registers them: subscription groups and their SKUs, the
 * in-app groups and SKUs, and the group of each SKU.
 */
public class SkuConfig {
    public static SkuConfig config;

    /**
     * Maps each subscription group to the list of its SKUs.
     */
    public final Map<String, List<String>> subscriptionGroups;
    public final List<String> subscriptionSkus;
    public final Map<String, String> inAppGroups;
    public final List<String> inAppSkus;
    /**
     * Maps each SKU to the name of its group.
     */
    public final Map<String, String> skuGroups;
    // App passes null here
    public final Object extra;

    public SkuConfig(Map<String, List<String>> subscriptionGroups, List<String> subscriptionSkus,
                     Map<String, String> inAppGroups, List<String> inAppSkus,
                     Map<String, String> skuGroups, Object extra) {
        this.subscriptionGroups = subscriptionGroups;
        this.subscriptionSkus = subscriptionSkus;
        this.inAppGroups = inAppGroups;
        this.inAppSkus = inAppSkus;
        this.skuGroups = skuGroups;
        this.extra = extra;
    }
}
