/*
 * When its a callback fires, makes two c calls on the stored client, first with the in-app
 * parameters and then with the subs parameters, both reporting to the same listener.
 */
package app.purchase;

import b.c.a.a.c_2;
import b.c.a.a.e_2;
import b.c.a.a.g_2;
import b.c.a.a.m_2;
import b.c.a.a.n;

import de.talrolia.vault.features.purchase.PurchaseActivity;

public class BillingSetupListener implements e_2 {
    public final PurchaseActivity activity;
    public final c_2 billingClient;
    public final m_2 inAppSkuParams;
    public final n purchaseListener;
    public final m_2 subsSkuParams;

    public BillingSetupListener(PurchaseActivity purchaseActivity, c_2 client, m_2 inApps,
                         n purchaseListener, m_2 subs
    ) {
        activity = purchaseActivity;
        billingClient = client;
        inAppSkuParams = inApps;
        this.purchaseListener = purchaseListener;
        subsSkuParams = subs;
    }

    @Override
    public void a(g_2 billingResult) {
        // The incoming result argument is ignored, so both calls are made whatever its value.
        billingClient.c(inAppSkuParams, purchaseListener);
        billingClient.c(subsSkuParams, purchaseListener);
    }

    @Override
    public void b() {
    }
}
