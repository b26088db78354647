/*
 * Checks ActivityBillingProvider under Robolectric. Once the main looper idles, the controller is
 * connected and the listener has had one empty update. Starting purchases through the manager or
 * the controller adds no update and leaves nothing owned. A purchase recorded with
 * d_2.recordPurchase brings a second update and ownership of that sku. A completed donation
 * reaches purchaseManager's listener only when its sku is in requestedSkus.
 */
package de.ixlelia.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import b.c.a.a.d_2;
import b.c.a.a.j_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing layer over the billing stand-in: unpaid unless a test records a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBillingProviderTest {

    /**
     * Each onPurchasesUpdated call adds one list, so its size counts the updates.
     */
    final List<List<j_2>> reported = new ArrayList<>();
    /**
     * Field initializers run for each test instance, so every test gets its own activity and
     * provider.
     */
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final ActivityBillingProvider provider = new ActivityBillingProvider(activity, new app.billing.lib.listener.BillingListener() {
        @Override
        public void onBillingError() {
        }

        @Override
        public void onPurchasesUpdated(List<j_2> purchases) {
            reported.add(purchases);
        }
    });

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseFlowIsCancelledAndNothingIsOwned() {
        // Connection and the first purchases query finish only when the main looper runs.
        idle();
        assertTrue(provider.billingController.connected);
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).isEmpty());

        provider.billingManager.launchPurchaseFlow("vault_full", "inapp");
        provider.billingController.purchase("simple_yearly", "subs");
        idle();
        // Neither purchase path added an update.
        assertEquals(1, reported.size());
        assertFalse(provider.isPurchased("vault_full"));
        assertFalse(provider.isAnyPurchased(List.of("vault_full", "simple_yearly")));
    }

    @Test
    public void recordedPurchaseIsReportedAndOwned() throws Exception {
        idle();
        // Called after the first idle, so this update comes after the initial empty one.
        d_2.recordPurchase(activity, "simple_yearly", "subs");
        idle();
        assertEquals(2, reported.size());
        // The second update's first element answers b() with the recorded sku.
        assertEquals("simple_yearly", reported.get(1).get(0).b());
        assertTrue(provider.isPurchased("simple_yearly"));
        assertTrue(provider.isAnyPurchased(List.of("simple_monthly", "simple_yearly")));
        assertFalse(provider.isPurchased("simple_monthly"));
    }

    @Test
    public void completedDonationReachesThePurchasesListener() throws Exception {
        List<String> completed = new ArrayList<>();
        provider.purchaseManager.purchasesListener = (result, purchases) -> completed.add(purchases.get(0).b());
        // Only skus in requestedSkus reach purchasesListener: the recorded "donation_05.00" is
        // ignored below.
        provider.purchaseManager.requestedSkus.add("donation_02.50");
        provider.purchaseManager.launchPurchase("donation_02.50", "inapp");
        idle();
        // Launching alone completes nothing.
        assertTrue(completed.isEmpty());

        d_2.recordPurchase(activity, "donation_05.00", "inapp");
        idle();
        assertTrue(completed.isEmpty());
        d_2.recordPurchase(activity, "donation_02.50", "inapp");
        idle();
        assertEquals(List.of("donation_02.50"), completed);
    }
}
