package de.talrolia.vault.features.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import b.c.a.a.d_2;

import de.talrolia.vault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The purchase screen over the billing stand-in, as the launch gate opens it (for a result).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    /** Opens the screen for a result and waits until its purchase check has answered. */
    static PurchaseActivity open() throws InterruptedException {
        Activity gate = Robolectric.buildActivity(Activity.class).setup().get();
        gate.startActivityForResult(new Intent(gate, PurchaseActivity.class), 1);
        Intent intent = shadowOf(gate).getNextStartedActivity();
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class, intent);
        // The calling activity is set before setup so the screen already has a caller when it
        // creates and checks purchases.
        shadowOf(controller.get()).setCallingActivity(gate.getComponentName());
        PurchaseActivity activity = controller.setup().get();
        // Up to 100 rounds of 50 ms, about 5 s. It stops early once the screen finishes (purchase
        // found) or its content becomes visible (no purchase).
        for (int i = 0; i < 100 && !activity.isFinishing()
                && activity.findViewById(android.R.id.content).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidUserStaysAfterBothFlowsAreCancelled() throws Exception {
        PurchaseActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.content).getVisibility());
        assertEquals("No purchase found.", ShadowToast.getTextOfLatestToast());
        // The price field shows a dash.
        assertEquals("–", ((TextView) activity.findViewById(R.id.normal_full_price)).getText().toString());

        activity.findViewById(R.id.full_payment_button).performClick();
        idle();
        activity.findViewById(R.id.abo_payment_button).performClick();
        idle();
        String log = ShadowLog.getLogsForTag("BillingStandIn").toString();
        assertTrue(log, log.contains("purchase flow for vault_full (inapp"));
        assertTrue(log, log.contains("purchase flow for vault_sub_yearly (subs"));
        assertFalse(activity.isFinishing());
        assertFalse(PurchasePrefs.instance().purchased());
    }

    @Test
    public void purchaseRecordedInTheStoreLetsTheUserInWithResultOk() throws Exception {
        d_2.recordPurchase(RuntimeEnvironment.getApplication(), "vault_full", "inapp");
        PurchaseActivity activity = open();
        // A purchase recorded before opening makes the screen finish with RESULT_OK and set the
        // purchased flag, starting nothing itself.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PurchasePrefs.instance().purchased());
        // the gate that asked for the result opens the app
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void promotionCodeSwitchesToThePromoSkusAndAWrongOneIsToldOff() throws Exception {
        PurchaseActivity activity = open();
        // A wrong code gets a toast and leaves the product id unchanged.
        activity.promotionCodeField.setText("nope");
        activity.findViewById(R.id.promotion_button).performClick();
        idle();
        assertEquals("This promotion code is not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals("vault_full", activity.fullProductId);

        // Surrounding spaces are accepted; the code switches both product ids to their _promo
        // variants, which the next payment click then uses.
        activity.promotionCodeField.setText(" srt-appguard ");
        activity.findViewById(R.id.promotion_button).performClick();
        idle();
        assertEquals("vault_full_promo", activity.fullProductId);
        assertEquals("vault_sub_yearly_promo", activity.aboProductId);
        activity.findViewById(R.id.full_payment_button).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("BillingStandIn").toString().contains("purchase flow for vault_full_promo (inapp"));
    }

    @Test
    public void usingAdsGoesOnToTheApp() throws Exception {
        PurchaseActivity activity = open();
        // The ad button records ad use and finishes with RESULT_OK.
        activity.findViewById(R.id.ad_button).performClick();
        assertTrue(PurchasePrefs.instance().adUsage());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * ProgressDialog extends AlertDialog, so it is excluded to count only real alert dialogs such
     * as the survey.
     */
    static long surveys() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)).count();
    }

    @Test
    public void surveyShowsOnEveryThirdOpeningUntilSent() throws Exception {
        // ShadowDialog keeps every dialog shown in the test, so this count covers all openings so
        // far: none after two, one after the third.
        open();
        open();
        assertEquals(0, surveys());
        open();
        assertEquals(1, surveys());
        android.app.AlertDialog survey = (android.app.AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog))
                .findFirst().get();
        // Sending the survey sets the flag, and three more openings, including the sixth, show no
        // further survey.
        survey.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PurchasePrefs.instance().surveySent());
        open();
        open();
        open();
        assertEquals(1, surveys());
    }
}
