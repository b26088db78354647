/*
 * Starts a purchase flow for sku, passing along the first entry of oldSkus that the controller
 * reports as purchased. Ownership is checked only when run, so work queued through
 * runWhenConnected sees the connected state.
 */
package modules.billing.core.client;

import java.util.List;

/**
 * Buys a subscription in place of the owned one among oldSkus (the other SKUs of its group).
 */
public class PurchaseRunnable implements Runnable {

    public final BillingController controller;
    public final List<String> oldSkus;
    public final String sku;
    public final String skuType;

    public PurchaseRunnable(BillingController controller, List<String> oldSkus, String sku, String skuType) {
        this.controller = controller;
        this.oldSkus = oldSkus;
        this.sku = sku;
        this.skuType = skuType;
    }

    @Override
    public void run() {
        // Stays null when none of oldSkus is owned, including for an empty list, and
        // launchPurchaseFlow then receives null.
        String oldSku = null;
        for (String owned : oldSkus) {
            if (controller.isPurchased(owned)) {
                oldSku = owned;
                break;
            }
        }
        controller.launchPurchaseFlow(sku, skuType, oldSku);
    }
}
