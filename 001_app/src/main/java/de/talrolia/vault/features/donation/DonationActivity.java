/*
 * Pin-protected screen for one-off donations. It creates a billing provider tied to the activity
 * and a listener that shows a thank-you toast, then lets ButterKnife attach the card click
 * handlers, which read both fields when tapped. The two billing callbacks do nothing here.
 */
package de.talrolia.vault.features.donation;

import android.os.Bundle;
import android.widget.Toast;

import b.c.a.a.i_2;
import b.c.a.a.j_2;

import butterknife.ButterKnife;

import de.ixlelia.billing.ActivityBillingProvider;
import de.talrolia.vault.R;

import app.billing.lib.client.BillingUpdatesListener;
import app.pinlock.BasePinActivity;

import java.util.List;

public class DonationActivity extends BasePinActivity implements BillingUpdatesListener {
    public ActivityBillingProvider billingProvider;
    public i_2 billingListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation);
        setSupportActionBar(findViewById(R.id.donations_toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The click handlers read billingProvider and billingListener from this activity when a
        // card is tapped.
        this.billingProvider = new ActivityBillingProvider(this, this);
        this.billingListener = (billingResult, purchases) -> {
            // The toast is shown on every call of the listener; its arguments are not inspected.
            Toast.makeText(DonationActivity.this, R.string.donations_toast_thanks,
                    Toast.LENGTH_SHORT).show();
        };

        ButterKnife.bind(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just finishes, returning to whatever activity lies below.
        finish();
        return true;
    }

    @Override
    public void onPurchasesLoaded(List<j_2> purchases) {
    }

    @Override
    public void onBillingReady() {
    }
}
