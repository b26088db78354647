/*
 * Fills the shared parts of a SKU row from its details: description, price, an enabled button, and
 * optional billing and trial period labels parsed from ISO-8601 period strings. SubscriptionRow
 * calls this first and then sets the button text.
 */
package app.billing.skulist;

import android.content.Context;
import android.util.Log;
import android.view.View;

import de.ixlelia.billing.ActivityBillingProvider;
import de.ixlelia.billing.skulist.row.SkuViewHolder;

import app.R;

import org.threeten.bp.Period;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * A row displays information about a single SKU.
 */
public abstract class SkuRowBase {
    public final ActivityBillingProvider billingProvider;

    public SkuRowBase(ActivityBillingProvider billingProvider) {
        this.billingProvider = billingProvider;
    }

    public void bind(SkuDetails skuDetails, SkuViewHolder holder) {
        // update the views
        holder.description.setText(skuDetails.description);
        holder.price.setText(skuDetails.price);
        holder.button.setEnabled(true);

        // billing period
        Context context = holder.billingPeriod.getContext();
        String period = null;
        // A missing, empty or unparsable period leaves period null, so the label is hidden; a
        // parse failure is only logged.
        try {
            if (skuDetails.subscriptionPeriod != null && !skuDetails.subscriptionPeriod.isEmpty()) {
                Period billingPeriod = Period.parse(skuDetails.subscriptionPeriod);
                // The checks run in order, so P1Y6M counts as yearly, and P1W parses as seven days
                // and matches the weekly case.
                if (billingPeriod.get(ChronoUnit.YEARS) == 1) {
                    period = context.getString(R.string.billing_period_P1Y);
                } else if (billingPeriod.get(ChronoUnit.MONTHS) == 1) {
                    period = context.getString(R.string.billing_period_P1M);
                } else if (billingPeriod.get(ChronoUnit.DAYS) == 7 || billingPeriod.get(ChronoUnit.WEEKS) == 1) {
                    period = context.getString(R.string.billing_period_P1W);
                }
            }
        } catch (Exception e) {
            Log.e("PeriodParser", "billingPeriodToString: could not parse period "+skuDetails.subscriptionPeriod);
        }
        if (period != null) {
            holder.billingPeriod.setVisibility(View.VISIBLE);
            holder.billingPeriod.setText(period);
        } else {
            // Hiding and clearing the label stops a holder that is bound again for another SKU
            // from showing an earlier period.
            holder.billingPeriod.setVisibility(View.GONE);
            holder.billingPeriod.setText("");
        }

        // trial period
        context = holder.trialPeriod.getContext();
        period = null;
        try {
            if (skuDetails.freeTrialPeriod != null && !skuDetails.freeTrialPeriod.isEmpty()) {
                Period billingPeriod = Period.parse(skuDetails.freeTrialPeriod);
                // Only trials longer than one day are shown, with the day count in the text: P3D
                // shows 3, while P1D, and P1M whose day part is 0, stay hidden.
                if (billingPeriod.get(ChronoUnit.DAYS) > 1) {
                    period = context.getString(R.string.trial_period_days, billingPeriod.get(ChronoUnit.DAYS));
                }
            }
        } catch (Exception e) {
            Log.e("PeriodParser", "trialPeriodToString: could not parse period "+skuDetails.freeTrialPeriod);
        }
        if (period != null) {
            holder.trialPeriod.setVisibility(View.VISIBLE);
            holder.trialPeriod.setText(period);
        } else {
            holder.trialPeriod.setVisibility(View.GONE);
            holder.trialPeriod.setText("");
        }
    }
}
