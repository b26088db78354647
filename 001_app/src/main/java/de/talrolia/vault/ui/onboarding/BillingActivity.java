/*
 * Creates an ActivityBillingProvider with this activity as both its activity and its
 * BillingListener, and shows a RecyclerView whose SkuListAdapter shares that provider. The
 * provider reports back through the two listener methods. A loaded purchase history refreshes the
 * subscription prefs, queries the default subscriptions and links this activity's end to the
 * destroy event of the provider's activity.
 */
package de.talrolia.vault.ui.onboarding;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.ixlelia.billing.ActivityBillingProvider;
import de.ixlelia.billing.listener.BillingListener;
import de.talrolia.vault.R;
import app.billing.skulist.SkuListAdapter;
import app.contacts.SubscriptionUtils;
import shared.nav.ActivityHelper;

import java.util.List;

/**
 * Lists the SKU store's subscriptions to buy or change, refreshing the subscription flags from the
 * purchases; closes itself when billing turns out to be unavailable.
 */
public class BillingActivity extends AppCompatActivity implements BillingListener {
   /**
    * Assigned in onCreate; both listener callbacks dereference it, so they rely on onCreate having
    * run first.
    */
   public ActivityBillingProvider billingProvider;

   @Override
   public void onPurchaseHistoryLoaded(List<b.c.a.a.j_2> purchaseHistoryRecordList) {
      SubscriptionUtils.updateSubscriptionPrefs(purchaseHistoryRecordList);
      this.billingProvider.querySubscriptions(SubscriptionUtils.getDefaultSubscriptions());
      // The observer is attached to the lifecycle of the provider's activity field, and it
      // finishes this activity once that lifecycle reaches onDestroy.
      this.billingProvider.activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
         @Override
         public void onDestroy(LifecycleOwner owner) {
            BillingActivity.this.finish();
         }
      });
   }

   @Override
   public void onBillingUnavailable() {
      Toast.makeText(this, R.string.error_billing_unavailable, Toast.LENGTH_SHORT).show();
      this.finish();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.billingProvider = new ActivityBillingProvider(this, this);
      // the subscriptions of the SKU store, to buy or change
      RecyclerView skuList = new RecyclerView(this);
      skuList.setLayoutManager(new LinearLayoutManager(this));
      skuList.setAdapter(new SkuListAdapter(null, this.billingProvider));
      setContentView(skuList);
      // The up arrow is added only when an action bar exists; its click reaches
      // onOptionsItemSelected as android.R.id.home.
      androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

   }

   /**
    * Up navigation goes to ActivityHelper.navigateUp and is consumed; any other item falls through
    * to the superclass.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         ActivityHelper.navigateUp(this);
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }
}
