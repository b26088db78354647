/*
 * Holds the display fields of one SKU, either copied from a details object together with a list
 * tag and index, or holding only a title.
 */
package app.billing.skulist;

import b.c.a.a.l_2;

/**
 * Container for SKU details
 */
public class SkuDetails {
    public String sku;
    public String title;
    public String price;
    public String description;

    public String freeTrialPeriod;
    public String subscriptionPeriod;

    public int index;
    public String tag;

    /**
     * Parse details from base Sku details
     */
    public SkuDetails(l_2 baseDetails, String tag, int index, String id) {
        sku = baseDetails.b();
        title = baseDetails.b.optString("title");
        price = baseDetails.a();
        freeTrialPeriod = baseDetails.b.optString("freeTrialPeriod");
        subscriptionPeriod = baseDetails.b.optString("subscriptionPeriod");
        description = baseDetails.b.optString("description");

        this.index = index;
        this.tag = tag;
    }

    /**
     * Creates details holding only a title
     */
    public SkuDetails(String title) {
        // Index is set to 0 and every other field stays null, which bind in SkuRowBase shows as
        // hidden billing and trial period labels.
        this.title = title;
        this.index = 0;
    }
}
