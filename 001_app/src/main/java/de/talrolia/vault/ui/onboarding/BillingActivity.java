package de.talrolia.vault.ui.onboarding;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import d.b.k.h_2;
import d.t.c_2;
import d.t.l_2;

import de.ixlelia.billing.ActivityBillingProvider;
import de.ixlelia.billing.listener.BillingListener;
import de.talrolia.vault.R;
import app.contacts.SubscriptionUtils;

import java.util.List;

/**
 * Hosts the billing flow and closes itself once purchase history has been handled or billing turns
 * out to be unavailable.
 */
public class BillingActivity extends h_2 implements BillingListener {
   public ActivityBillingProvider billingProvider;

   @Override
   public void onPurchaseHistoryLoaded(List<b.c.a.a.j_2> purchaseHistoryRecordList) {
      // Subscription prefs are refreshed from the history before the default subscriptions are
      // queried.
      SubscriptionUtils.updateSubscriptionPrefs(purchaseHistoryRecordList);
      this.billingProvider.querySubscriptions(SubscriptionUtils.getDefaultSubscriptions());
      // Finishing is left to an observer on the provider's activity instead of happening here.
      this.billingProvider.activity.W.a(new c_2() {
         @Override
         public void b(l_2 owner) {
            BillingActivity.this.finish();
         }
      });
   }

   @Override
   public void onBillingUnavailable() {
      // Duration 0 is Toast.LENGTH_SHORT.
      Toast.makeText(this, R.string.error_billing_unavailable, 0).show();
      this.finish();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // This activity is passed as both host and listener, so billing callbacks arrive here.
      this.billingProvider = new ActivityBillingProvider(this, this);
      d.b.k.a actionBar = this.w();
      if (actionBar != null) {
         actionBar.m(true);
      }

   }

   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         c.a.b.a.a.D(this);
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }
}
