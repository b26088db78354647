package b.c.a.a;

/** Stand-in for the Play Billing library's BillingClientStateListener. */
public interface e_2 {
    /** onBillingSetupFinished */
    void a(g_2 billingResult);

    /** onBillingServiceDisconnected */
    void b();
}
