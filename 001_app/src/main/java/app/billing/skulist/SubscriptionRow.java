/*
 * Sets the shared SKU fields through SkuRowBase, then labels the button by ownership. It shows own
 * when the provider reports this SKU purchased, change when any purchase given at construction is
 * purchased, and subscribe otherwise.
 */
package app.billing.skulist;

import de.ixlelia.billing.ActivityBillingProvider;
import de.ixlelia.billing.skulist.row.SkuViewHolder;

import app.R;

import java.util.List;

/**
 * A row displays information about a subscription SKU.
 */
public class SubscriptionRow extends SkuRowBase {

    public String sku;
    public List<String> purchases;

    public SubscriptionRow(ActivityBillingProvider billingProvider, String type, String sku, List<String> purchases) {
        super(billingProvider);
        this.sku = sku;
        this.purchases = purchases;
    }

    @Override
    public void bind(SkuDetails skuDetails, SkuViewHolder holder) {
        super.bind(skuDetails, holder);

        // The owned check comes first, so a SKU that is itself purchased shows own even when other
        // purchases exist too.
        if (billingProvider.isPurchased(sku)) {
            // this sku is already owned
            holder.button.setText(R.string.button_own);
        } else if (billingProvider.isAnyPurchased(purchases)) {
            // another purchase exists: allow change
            holder.button.setText(R.string.button_change);
        } else {
            // new subscription
            holder.button.setText(R.string.button_subscribe);
        }
    }

}
