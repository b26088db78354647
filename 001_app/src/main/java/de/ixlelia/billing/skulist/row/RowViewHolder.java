/*
 * Holds a recycler row and binds its title text view with ButterKnife in the constructor.
 * SkuViewHolder extends it with SKU detail views and a callback.
 */
package de.ixlelia.billing.skulist.row;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import modules.billing.core.R;

public class RowViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title) public TextView title;

    public RowViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
