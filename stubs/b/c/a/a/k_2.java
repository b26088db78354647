package b.c.a.a;

import java.util.List;

/** Stand-in for the Play Billing library's PurchasesUpdatedListener. */
public interface k_2 {
    /** onPurchasesUpdated */
    void a(g_2 billingResult, List<j_2> purchases);
}
