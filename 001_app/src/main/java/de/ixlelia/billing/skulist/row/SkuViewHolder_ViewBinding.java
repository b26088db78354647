/*
 * Binds the SKU row's views to a SkuViewHolder after the base binding has set its title, and wires
 * the state button to purchase the row's SKU. A click resolves the item at the holder's adapter
 * position through the holder callback and finds the matching row by SKU. It then starts either a
 * replacement purchase over the row's current purchases or a plain purchase.
 */
package de.ixlelia.billing.skulist.row;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import java.util.ArrayList;

import modules.billing.core.R;
import modules.billing.core.client.BillingController;
import modules.billing.core.client.PurchaseRunnable;
import app.billing.skulist.SkuListAdapter;
import modules.billing.core.list.rows.SkuItem;
import modules.billing.core.list.rows.SkuListListener;
import app.billing.skulist.SkuRowBase;
import app.billing.skulist.SubscriptionRow;

public class SkuViewHolder_ViewBinding extends RowViewHolder_ViewBinding {

    public SkuViewHolder_ViewBinding(SkuViewHolder target, View source) {
        super(target, source);

        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
        target.billingPeriod = Utils.findRequiredViewAsType(source, R.id.billing_period, "field 'billingPeriod'", TextView.class);
        target.trialPeriod = Utils.findRequiredViewAsType(source, R.id.trial, "field 'trialPeriod'", TextView.class);
        // One lookup serves both the button field and its click listener, and the same view is
        // kept in buttonView.
        View view = Utils.findRequiredView(source, R.id.state_button, "field 'button' and method 'onClick'");
        target.button = Utils.castView(view, R.id.state_button, "field 'button'", Button.class);
        buttonView = view;
        // Rapid repeated clicks are collapsed by ButterKnife's debouncing listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Callback and position are read at click time, so rebinding the holder to another
                // item needs no new listener. The callback must be a SkuListListener whose adapter
                // is a SkuListAdapter, or the casts throw ClassCastException.
                SkuViewHolder.SkuHolderCallback callback = target.callback;
                int position = target.getAdapterPosition();
                SkuListListener listener = (SkuListListener) callback;
                SkuItem item = ((SkuListAdapter) listener.adapter).getItem(position);
                if (item != null) {
                    // With no item, or no row registered for the item's SKU, the click does
                    // nothing. A row that is found must be a SubscriptionRow.
                    SkuRowBase row = listener.rowRegistry.rows.get(item.sku);
                    if (row != null) {
                        SubscriptionRow subscriptionRow = (SubscriptionRow) row;
                        // Purchase flow for the clicked row's SKU
                        if (subscriptionRow.billingProvider.isAnyPurchased(subscriptionRow.purchases)) {
                            BillingController controller = subscriptionRow.billingProvider.billingController;
                            // The old SKUs are copied into a new list for the PurchaseRunnable. It
                            // runs at once when the controller is connected, otherwise it is
                            // handed to runWhenConnected.
                            ArrayList<String> oldSkus = new ArrayList<>(subscriptionRow.purchases);
                            PurchaseRunnable purchase = new PurchaseRunnable(controller, oldSkus, item.sku, item.skuType);
                            if (controller.connected) {
                                purchase.run();
                            } else {
                                controller.runWhenConnected(purchase, null);
                            }
                        } else {
                            // Without any current purchase, a fresh purchase of the SKU starts
                            // directly on the controller.
                            subscriptionRow.billingProvider.billingController.purchase(item.sku, item.skuType);
                        }
                    }
                }
            }
        });
    }

    public View buttonView;

}
