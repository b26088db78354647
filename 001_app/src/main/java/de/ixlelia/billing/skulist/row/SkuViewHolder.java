/*
 * Extends the row holder with description, price, billing period, trial and state button views
 * plus a click callback, which is stored before the views are bound.
 */
package de.ixlelia.billing.skulist.row;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import modules.billing.core.R;

public class SkuViewHolder extends RowViewHolder {

    @BindView(R.id.description) public TextView description;
    @BindView(R.id.price) public TextView price;
    @BindView(R.id.billing_period) public TextView billingPeriod;
    @BindView(R.id.trial) public TextView trialPeriod;
    @BindView(R.id.state_button) public Button button;

    /**
     * Read when the state button is clicked, not at bind time. The click handler casts it to
     * SkuListListener, so it must be that type.
     */
    public SkuViewHolder.SkuHolderCallback callback;

    public SkuViewHolder(View view, SkuHolderCallback callback) {
        super(view);
        this.callback = callback;
        ButterKnife.bind(this, view);
    }

    public interface SkuHolderCallback {

    }
}
