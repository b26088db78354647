package b.c.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the Play Billing library's client, as built by
 * BillingClient.newBuilder(context).enablePendingPurchases().setListener(listener).build().
 * There is no store behind it, so it answers unpaid: setup succeeds, SKU details come back empty
 * and every purchase flow ends as cancelled by the user. Purchase queries return the purchases
 * recorded on this device: none, unless a test records one with recordPurchase.
 */
public class d_2 extends c_2 {
    /** per device (application context): SKU type -> its purchases */
    private static final Map<Context, Map<String, List<j_2>>> devices = new WeakHashMap<>();
    private static final Set<d_2> connectedClients = Collections.newSetFromMap(new WeakHashMap<>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final k_2 purchasesUpdatedListener;
    private boolean connected;

    /**
     * enablePendingPurchases is ignored here. The library's builder instead throws when pending
     * purchases are not enabled.
     */
    public d_2(boolean enablePendingPurchases, Context context, k_2 purchasesUpdatedListener) {
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    public j_2.a b(String skuType) {
        if (!connected) {
            return new j_2.a(new g_2(-1), null);
        }
        synchronized (devices) {
            return new j_2.a(new g_2(0), new ArrayList<>(purchases(context, skuType)));
        }
    }

    @Override
    public void c(m_2 params, n listener) {
        int code = connected ? 0 : -1;
        mainHandler.post(() -> listener.a(new g_2(code), code == 0 ? new ArrayList<>() : null));
    }

    @Override
    public void d(e_2 listener) {
        // Connects at once and never calls the listener's onBillingServiceDisconnected. The
        // library binds to the store's service asynchronously and can report a disconnect.
        connected = true;
        synchronized (devices) {
            connectedClients.add(this);
        }
        mainHandler.post(() -> listener.a(new g_2(0)));
    }

    @Override
    public g_2 launchBillingFlow(Activity activity, String sku, String skuType, String oldSku) {
        Log.i("BillingStandIn", "purchase flow for " + sku + " (" + skuType + ", replacing " + oldSku + "): cancelled");
        mainHandler.post(() -> purchasesUpdatedListener.a(new g_2(1), null));
        return new g_2(0);
    }

    private static List<j_2> purchases(Context device, String skuType) {
        Map<String, List<j_2>> byType = devices.get(device);
        if (byType == null) {
            devices.put(device, byType = new HashMap<>());
        }
        List<j_2> list = byType.get(skuType);
        if (list == null) {
            byType.put(skuType, list = new ArrayList<>());
        }
        return list;
    }

    /**
     * Test hook, for tests only: records a purchase on the device of the given context, as the
     * store would after a paid purchase, and reports it to that device's connected clients.
     */
    public static j_2 recordPurchase(Context context, String sku, String skuType) throws JSONException {
        Context device = context.getApplicationContext();
        JSONObject json = new JSONObject();
        json.put("productId", sku);
        json.put("purchaseTime", System.currentTimeMillis());
        j_2 purchase = new j_2(json.toString());
        List<d_2> clients = new ArrayList<>();
        synchronized (devices) {
            purchases(device, skuType).add(purchase);
            for (d_2 client : connectedClients) {
                if (client.context == device) {
                    clients.add(client);
                }
            }
        }
        for (d_2 client : clients) {
            client.mainHandler.post(() -> client.purchasesUpdatedListener.a(new g_2(0), Collections.singletonList(purchase)));
        }
        return purchase;
    }
}
