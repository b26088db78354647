/*
 * ActivityBillingProvider never tells this listener of a connection, and onPurchaseHistoryLoaded
 * receives the owned purchases from each reload.
 */
package de.ixlelia.billing.listener;

import b.c.a.a.j_2;

import java.util.List;

/**
 * Listener of an ActivityBillingProvider: told of the purchases each time they are loaded, and
 * when billing is unavailable.
 */
public interface BillingListener {
    void onPurchaseHistoryLoaded(List<j_2> purchaseHistoryRecordList);

    void onBillingUnavailable();
}
