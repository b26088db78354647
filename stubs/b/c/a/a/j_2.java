package b.c.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Stand-in for the Play Billing library's Purchase: its JSON (productId, purchaseTime). */
public class j_2 {
    /** the purchase's JSON */
    public final JSONObject c;

    /**
     * Takes only the JSON, whereas the library's Purchase is built from the JSON and a signature.
     */
    public j_2(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** getSku */
    public String b() {
        return c.optString("productId");
    }

    /** Stand-in for Purchase.PurchasesResult: the purchases and the query's result. */
    public static class a {
        public final List<j_2> a;
        public final g_2 b;

        public a(g_2 billingResult, List<j_2> purchases) {
            a = purchases;
            b = billingResult;
        }
    }
}
