package de.talrolia.vault.features.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import b.c.a.a.d_2;

import de.talrolia.vault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {

    @Test
    public void cardBuysItsDonationAndOnlyACompletedOneIsThanked() throws Exception {
        DonationActivity activity = Robolectric.buildActivity(DonationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.donation_card_beer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("BillingStandIn").toString().contains("purchase flow for donation_05.00 (inapp"));
        // Starting the flow alone must not show any toast.
        assertNull(ShadowToast.getLatestToast());

        d_2.recordPurchase(activity, "donation_05.00", "inapp");
        // Idling delivers the purchase update to the screen before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
    }
}
