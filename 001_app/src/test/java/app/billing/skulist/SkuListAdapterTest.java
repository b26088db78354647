/*
 * Robolectric tests of the subscription list. Setup fills the static SkuConfig with two groups of
 * SKUs and shows the adapter in a tall RecyclerView, and the tests read the bound rows by SKU.
 * Purchases recorded through d_2 change the button labels and the purchase flow that a click
 * starts, which is checked through the BillingStandIn log. A detached holder checks how the period
 * and trial texts are bound.
 */
package app.billing.skulist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.c.a.a.d_2;
import b.c.a.a.l_2;

import de.ixlelia.billing.ActivityBillingProvider;
import de.ixlelia.billing.skulist.row.SkuViewHolder;

import modules.billing.core.client.SkuConfig;
import modules.billing.core.list.rows.SkuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SkuListAdapterTest {

    AppCompatActivity activity;
    ActivityBillingProvider provider;
    SkuListAdapter adapter;
    RecyclerView list;

    @Before
    public void setUp() {
        // the SKUs as App.onCreate registers them
        Map<String, List<String>> groups = new HashMap<>();
        groups.put("simple", List.of("simple_yearly_loyalty", "simple_monthly", "simple_yearly"));
        groups.put("business", List.of("business_monthly", "business_yearly"));
        Map<String, String> groupOf = new HashMap<>();
        // Inverts groups into a map from SKU to group; simple_monthly, for example, maps to
        // simple.
        groups.forEach((group, skus) -> skus.forEach(sku -> groupOf.put(sku, group)));
        // SkuConfig.config is static, so every test starts from this fresh value rather than from
        // whatever an earlier test left.
        SkuConfig.config = new SkuConfig(groups, List.of("simple_yearly_loyalty", "simple_monthly", "simple_yearly",
                "business_monthly", "business_yearly"), new HashMap<>(), Collections.emptyList(), groupOf, null);

        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        provider = new ActivityBillingProvider(activity, null);
        adapter = new SkuListAdapter(null, provider);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A height of 10000 px leaves room for all five rows, so every position gets a laid-out
        // holder; findViewHolderForAdapterPosition gives null for rows that are not laid out.
        activity.setContentView(list, new FrameLayout.LayoutParams(1000, 10000));
        idle();
    }

    void idle() {
        // Runs what the adapter posted to the main looper, then measures and lays out by hand, so
        // changed rows are rebound before their text is read.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 10000);
    }

    SkuViewHolder row(String sku) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).sku.equals(sku)) {
                return (SkuViewHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        // An unknown SKU fails the test with its name as the message.
        throw new AssertionError(sku);
    }

    @Test
    public void buttonLabelsFollowTheOwnedSubscription() throws Exception {
        assertEquals(5, adapter.getItemCount());
        assertEquals("simple_monthly", row("simple_monthly").title.getText().toString());
        assertEquals("Subscribe", row("simple_monthly").button.getText().toString());

        d_2.recordPurchase(activity, "simple_yearly", "subs");
        idle();
        assertEquals("Owned", row("simple_yearly").button.getText().toString());
        // Owning simple_yearly turns the other rows of its group to Change, while the business
        // rows, which are in another group, keep Subscribe.
        assertEquals("Change", row("simple_monthly").button.getText().toString());
        assertEquals("Change", row("simple_yearly_loyalty").button.getText().toString());
        assertEquals("Subscribe", row("business_yearly").button.getText().toString());
    }

    @Test
    public void changeReplacesTheOwnedSkuOfTheGroupAndOtherGroupsBuyPlainly() throws Exception {
        d_2.recordPurchase(activity, "simple_yearly", "subs");
        idle();
        row("simple_monthly").button.performClick();
        idle();
        row("business_monthly").button.performClick();
        idle();
        String log = ShadowLog.getLogsForTag("BillingStandIn").toString();
        // A click in the group with the owned SKU replaces that SKU; in a group where nothing is
        // owned, the flow replaces null.
        assertTrue(log, log.contains("purchase flow for simple_monthly (subs, replacing simple_yearly)"));
        assertTrue(log, log.contains("purchase flow for business_monthly (subs, replacing null)"));
        // Starting the purchase flows does not change what is owned.
        assertEquals("Owned", row("simple_yearly").button.getText().toString());
    }

    @Test
    public void periodsAndTrialsGetLabelsOnlyForKnownLengths() throws Exception {
        SkuViewHolder holder = adapter.onCreateViewHolder(list, 0);
        // A holder made outside the list is bound directly by the registry's row for
        // simple_yearly, so each bind below overwrites the same views.
        SkuRowBase row = adapter.registry.rows.get("simple_yearly");

        row.bind(details("P1Y", "P7D"), holder);
        assertEquals("per year", holder.billingPeriod.getText().toString());
        assertEquals("7 days free trial", holder.trialPeriod.getText().toString());
        assertEquals("4,99 €", holder.price.getText().toString());

        row.bind(details("P1W", "P1D"), holder);
        assertEquals("per week", holder.billingPeriod.getText().toString());
        // A week is a known period, but a one-day trial gets no label and its view is hidden.
        assertEquals(View.GONE, holder.trialPeriod.getVisibility());

        row.bind(details("P3M", "nonsense"), holder);
        // Neither a three-month period nor an unparsable trial gets a label, and both views are
        // hidden.
        assertEquals(View.GONE, holder.billingPeriod.getVisibility());
        assertEquals(View.GONE, holder.trialPeriod.getVisibility());
    }

    static SkuItem details(String period, String trial) throws Exception {
        // Period and trial are spliced into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        return new SkuItem(new l_2("{\"productId\":\"simple_yearly\",\"price\":\"4,99 €\",\"title\":\"Simple\","
                + "\"description\":\"d\",\"subscriptionPeriod\":\"" + period + "\",\"freeTrialPeriod\":\"" + trial + "\"}"),
                "subs", 0);
    }
}
