/*
 * Abstract adapter base that adds only two public fields, an adapter and a row registry, both null
 * until set.
 */
package modules.billing.core.list.rows;

import androidx.recyclerview.widget.RecyclerView;

import de.ixlelia.billing.skulist.row.SkuViewHolder;

import app.billing.skulist.SkuRowRegistry;

/**
 * Base of the SKU list's adapter, which its rows' holders report to: the adapter and the rows
 * by SKU.
 */
public abstract class SkuListListener extends RecyclerView.Adapter<SkuViewHolder> {
    public RecyclerView.Adapter<SkuViewHolder> adapter;
    public SkuRowRegistry rowRegistry;
}
