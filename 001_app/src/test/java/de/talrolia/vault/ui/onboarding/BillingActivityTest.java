/*
 * Checks how recorded purchases become flags in the "subscriptions" preferences and in
 * SubscriptionUtils.purchasedProductIds. open() records each product id through
 * d_2.recordPurchase, builds BillingActivity, drains the looper, and checks that the activity
 * stays open and lists five items before returning the preferences.
 */
package de.talrolia.vault.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import b.c.a.a.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import app.contacts.SubscriptionUtils;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    static SharedPreferences open(String... purchases) throws Exception {
        for (String purchase : purchases) {
            // The product type follows the id: "vault_full" is recorded as "inapp", while
            // "business_yearly" and "simple_yearly_loyalty" are recorded as "subs".
            d_2.recordPurchase(RuntimeEnvironment.getApplication(), purchase, purchase.startsWith("vault") ? "inapp" : "subs");
        }
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The product list is taken as the first child of the content view.
        RecyclerView skuList = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(5, skuList.getAdapter().getItemCount());
        return RuntimeEnvironment.getApplication().getSharedPreferences("subscriptions", 0);
    }

    @Test
    public void businessSubscriptionSetsItsFlagsAndOtherProductsNone() throws Exception {
        SharedPreferences flags = open("business_yearly", "vault_full");
        assertTrue(flags.getBoolean("hasBusinessSubscription", false));
        assertFalse(flags.getBoolean("hasSimpleSubscription", false));
        assertTrue(flags.getBoolean("hasSubscribtionBeenSubscribed", false));
        // Both the subscription and the in-app product end up among the purchased ids.
        assertEquals(Set.of("business_yearly", "vault_full"), SubscriptionUtils.purchasedProductIds);
    }

    @Test
    public void loyaltySubscriptionIsASimpleOne() throws Exception {
        // The loyalty variant sets the simple flag and not the business one.
        SharedPreferences flags = open("simple_yearly_loyalty");
        assertTrue(flags.getBoolean("hasSimpleSubscription", false));
        assertFalse(flags.getBoolean("hasBusinessSubscription", false));
    }
}
