/*
 * Extends SkuDetails with the SKU type in its own field. An item is built either from the store's
 * details or from a bare SKU id alone.
 */
package modules.billing.core.list.rows;

import b.c.a.a.l_2;

import app.billing.skulist.SkuDetails;

/**
 * One row of the SKU list: a SKU, its type ("inapp" or "subs") and its details, or only its id
 * as title while the store has given none.
 */
public class SkuItem extends SkuDetails {

    public final String skuType;

    public SkuItem(l_2 baseDetails, String skuType, int index) {
        super(baseDetails, skuType, index, baseDetails.b());
        this.skuType = skuType;
    }

    public SkuItem(String sku, String skuType) {
        super(sku);
        this.sku = sku;
        this.skuType = skuType;
    }
}
