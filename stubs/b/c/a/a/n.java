package b.c.a.a;

import java.util.List;

/** Stand-in for the Play Billing library's SkuDetailsResponseListener. */
public interface n {
    /** onSkuDetailsResponse */
    void a(g_2 billingResult, List<l_2> skuDetails);
}
