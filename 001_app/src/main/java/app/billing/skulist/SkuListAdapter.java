package app.billing.skulist;

import de.ixlelia.billing.ActivityBillingProvider;
import de.ixlelia.billing.skulist.row.SkuViewHolder;

/**
 * Adapter for the list
 */
public class SkuListAdapter implements SkuViewHolder.SkuHolderCallback {

    public final SkuRowRegistry registry;
    public final SkuRowListener listener;

    public SkuListAdapter(final SkuRowListener listener, final ActivityBillingProvider billingProvider) {
        this.listener = listener;

        // Rows are built once, from the store's SKU lists as they stand at construction.
        registry = new SkuRowRegistry(billingProvider);
    }
}
