/*
 * Callbacks an ActivityBillingProvider makes with the owned purchases, or when billing cannot be
 * reached.
 */
package app.billing.lib.listener;

import b.c.a.a.j_2;

import java.util.List;

/**
 * Listener of an ActivityBillingProvider: told of the owned purchases, and when billing can't be
 * reached.
 */
public interface BillingListener {
    void onBillingError();

    void onPurchasesUpdated(List<j_2> purchases);
}
