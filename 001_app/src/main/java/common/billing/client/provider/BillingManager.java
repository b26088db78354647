/*
 * Building a manager starts the connection at once. When the setup result's a field is 0, the
 * owned purchases of "inapp" and "subs" are loaded into purchases and the same list goes to the
 * listener. Any other result, or a lost connection, sets connected to false and only reports the
 * disconnection. Each later purchase callback from the client does not patch the list; it triggers
 * the same full reload. isPurchased reads the cached list, so it answers false until the first
 * reload has finished.
 */
package common.billing.client.provider;

import android.app.Activity;
import android.content.Context;

import b.c.a.a.c_2;
import b.c.a.a.d_2;
import b.c.a.a.e_2;
import b.c.a.a.g_2;
import b.c.a.a.j_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one billing client: connects it, keeps the purchases the store reports as owned (both SKU
 * types) and tells its listener of the connection and of each change of those purchases.
 */
public class BillingManager {

    public final c_2 billingClient;
    public final Context context;
    public final Listener listener;
    public final List<j_2> purchases = new ArrayList<>();
    /**
     * Written only from the connection callbacks: true after a setup result whose a field is 0,
     * false after any other result or a lost connection.
     */
    public boolean connected;

    /**
     * context must be an Activity to launch purchase flows.
     */
    public BillingManager(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // this::onPurchasesUpdated is the client's purchase callback, so the listener learns of a
        // finished flow only through the reload that it starts.
        billingClient = new d_2(true, context, this::onPurchasesUpdated);
        billingClient.d(new e_2() {
            @Override
            public void a(g_2 billingResult) {
                connected = billingResult.a == 0;
                if (connected) {
                    onBillingConnected();
                } else {
                    onBillingDisconnected();
                }
            }

            @Override
            public void b() {
                connected = false;
                onBillingDisconnected();
            }
        });
    }

    public void onBillingConnected() {
        listener.onBillingConnected();
        queryPurchases();
    }

    public void onBillingDisconnected() {
        listener.onBillingDisconnected();
    }

    /**
     * Reloads the owned purchases of both SKU types and reports them.
     */
    public void queryPurchases() {
        List<j_2> owned = new ArrayList<>();
        for (String skuType : new String[]{"inapp", "subs"}) {
            j_2.a result = billingClient.b(skuType);
            // A type whose query fails is skipped rather than ending the reload, so an error on
            // "subs" still leaves the "inapp" purchases in the list.
            if (result.b.a == 0 && result.a != null) {
                owned.addAll(result.a);
            }
        }
        // The cache is cleared only after both queries, so the old purchases stay in place while
        // the queries run.
        purchases.clear();
        purchases.addAll(owned);
        listener.onPurchasesUpdated(owned);
    }

    /**
     * A finished purchase flow, or a purchase the store reports on its own: on success the owned
     * purchases are reloaded. A cancelled or failed flow changes nothing.
     */
    public void onPurchasesUpdated(g_2 billingResult, List<j_2> updated) {
        if (billingResult.a == 0 && updated != null) {
            queryPurchases();
        }
    }

    public boolean isPurchased(String sku) {
        for (j_2 purchase : purchases) {
            // An exact, case-sensitive equals against each cached purchase.
            if (purchase.b().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    public void launchPurchaseFlow(String sku, String skuType) {
        launchPurchaseFlow(sku, skuType, null);
    }

    /**
     * Buys sku; with oldSku set, as a change from that owned subscription.
     */
    public void launchPurchaseFlow(String sku, String skuType, String oldSku) {
        // The cast throws ClassCastException when the manager was built with a Context that is not
        // an Activity.
        billingClient.launchBillingFlow((Activity) context, sku, skuType, oldSku);
    }

    public interface Listener {
        void onPurchasesUpdated(List<j_2> purchases);

        void onBillingConnected();

        void onBillingDisconnected();
    }
}
