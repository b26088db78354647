/*
 * ActivityBillingProvider calls onBillingStateChanged both on connection and on disconnection, so
 * the call itself does not tell which happened.
 */
package common.billing.client.provider;

import b.c.a.a.j_2;

import java.util.List;

/**
 * Listener of an ActivityBillingProvider: told of the owned purchases and of each change of the
 * billing connection.
 */
public interface BillingListener {
    void onPurchasesUpdated(List<j_2> purchases);

    void onBillingStateChanged();
}
