package b.c.a.a;

import android.app.Activity;

/** Stand-in for the Play Billing library's BillingClient (a billing service: not served here). */
public abstract class c_2 {
    /** queryPurchases: the purchases of one SKU type ("inapp" or "subs") owned on this device */
    public abstract j_2.a b(String skuType);

    /** querySkuDetailsAsync */
    public abstract void c(m_2 params, n listener);

    /** startConnection */
    public abstract void d(e_2 listener);

    /**
     * Opens the store's purchase flow for a SKU, in place of oldSku (a subscription change) when
     * that is not null; the result reaches the client's PurchasesUpdatedListener.
     */
    public abstract g_2 launchBillingFlow(Activity activity, String sku, String skuType, String oldSku);
}
