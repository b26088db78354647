package b.c.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Play Billing library's SkuDetails: its JSON (productId, price, title, ...). */
public class l_2 {
    /** the details' JSON */
    public final JSONObject b;

    public l_2(String json) throws JSONException {
        b = new JSONObject(json);
    }

    /** getPrice */
    public String a() {
        return b.optString("price");
    }

    /** getSku */
    public String b() {
        return b.optString("productId");
    }
}
