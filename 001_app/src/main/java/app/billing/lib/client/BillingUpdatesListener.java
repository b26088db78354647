/*
 * Callbacks an ActivityBillingProvider makes when billing becomes ready and when owned purchases
 * are loaded.
 */
package app.billing.lib.client;

import b.c.a.a.j_2;

import java.util.List;

/**
 * Listener of an ActivityBillingProvider: told when billing is connected and of the owned
 * purchases.
 */
public interface BillingUpdatesListener {
    void onPurchasesLoaded(List<j_2> purchases);

    void onBillingReady();
}
