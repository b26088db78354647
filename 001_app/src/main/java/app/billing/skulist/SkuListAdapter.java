/*
 * Feeds the SKU list. It builds one placeholder item per SKU from the store singleton, asks the
 * billing provider for details of both SKU types, and redraws whenever the provider reports a
 * change. Binding a row prefers the provider's detailed entry over the placeholder, sets the title
 * and hands the rest to the row that SkuRowRegistry holds for that SKU.
 */
package app.billing.skulist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.ixlelia.billing.ActivityBillingProvider;
import de.ixlelia.billing.skulist.row.SkuViewHolder;

import app.R;
import app.store.SkuStore;
import modules.billing.core.list.rows.SkuItem;
import modules.billing.core.list.rows.SkuListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list
 */
public class SkuListAdapter extends SkuListListener implements SkuViewHolder.SkuHolderCallback {

    public final SkuRowRegistry registry;
    public final SkuRowListener listener;
    public final ActivityBillingProvider billingProvider;
    /** one per SKU of the store, subscriptions first, each holding only its id until the store gives details */
    public final List<SkuItem> items = new ArrayList<>();

    public SkuListAdapter(final SkuRowListener listener, final ActivityBillingProvider billingProvider) {
        this.listener = listener;

        registry = new SkuRowRegistry(billingProvider);
        // The registry and this adapter are also stored in fields inherited from SkuListListener.
        rowRegistry = registry;
        adapter = this;
        this.billingProvider = billingProvider;
        SkuStore store = SkuStore.getInstance();
        for (String sku : store.subscriptionSkus) {
            items.add(new SkuItem(sku, "subs"));
        }
        for (String sku : store.inAppSkus) {
            items.add(new SkuItem(sku, "inapp"));
        }
        // The observer is set before the queries start, so any change they report calls
        // notifyDataSetChanged and the rows are bound again with their details.
        billingProvider.changeObserver = this::notifyDataSetChanged;
        billingProvider.querySkuDetails("subs", store.subscriptionSkus);
        // The subscription query is always sent, while the in-app query is skipped when the store
        // lists no in-app SKUs.
        if (!store.inAppSkus.isEmpty()) {
            billingProvider.querySkuDetails("inapp", store.inAppSkus);
        }
    }

    /**
     * The item at position, with the store's details once they are known; null if there is none.
     */
    public SkuItem getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        SkuItem item = items.get(position);
        // Entries are matched by SKU id, so a detailed entry replaces the placeholder at the same
        // position without changing the order or count.
        SkuItem details = billingProvider.skuItems.get(item.sku);
        return details != null ? details : item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SkuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SkuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sku, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull SkuViewHolder holder, int position) {
        SkuItem item = getItem(position);
        holder.title.setText(item.title);
        // Every item's SKU has a row, because the registry was filled from the same store lists as
        // items.
        registry.rows.get(item.sku).bind(item, holder);
    }
}
