/*
 * Tests the background purchase check. The test registers itself on the app's event bus, creates
 * the service and advances the background handler's looper by 15 s so the first check runs. With
 * nothing active in the store, a stored purchased flag is cleared and one PurchaseEvent is posted.
 * With an active yearly subscription recorded, nothing is posted and the subscription and its
 * start time are stored.
 */
package de.talrolia.vault.features.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import b.c.a.a.d_2;

import de.talrolia.vault.App;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.event.PurchaseEvent;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckServiceTest {

    public final List<PurchaseEvent> events = new ArrayList<>();

    @Subscribe
    public void onPurchaseEvent(PurchaseEvent event) {
        events.add(event);
    }

    /** Starts the service and runs its first check, 15 s later. */
    void check() {
        App.instance.eventBus.register(this);
        Robolectric.buildService(PurchaseCheckService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // The check runs on the background handler after a delay; idleFor moves that looper's
        // clock forward by 15 s to run it.
        shadowOf(App.backgroundHandler.getLooper()).idleFor(Duration.ofSeconds(15));
    }

    @Test
    public void nothingActivePostsThePurchaseEvent() {
        PurchasePrefs.instance().purchased(true);
        check();
        assertEquals(1, events.size());
        assertFalse(PurchasePrefs.instance().purchased());
    }

    @Test
    public void activeSubscriptionIsStoredAndPostsNothing() throws Exception {
        d_2.recordPurchase(RuntimeEnvironment.getApplication(), "vault_sub_yearly", "subs");
        check();
        assertTrue(events.isEmpty());
        assertTrue(PurchasePrefs.instance().subscribed());
        assertTrue(PurchasePrefs.instance().subscriptionStart() > 0);
    }
}
