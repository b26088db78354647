/*
 * Binds the four donation cards of the DonationActivity layout to purchase launches. A click on
 * any card adds its product id to the purchase manager's requested list, points the manager's
 * purchase listener at the activity's listener, and starts an in-app purchase for that id. unbind
 * drops the references to the activity and the views.
 */
package de.talrolia.vault.features.donation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.talrolia.vault.R;

import app.billing.lib.client.PurchaseManager;

public class DonationActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind.
     */
    public DonationActivity target;

    public View teaButton;
    public View coffeeButton;
    public View beerButton;
    public View burgerButton;

    public DonationActivity_ViewBinding(final DonationActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an exception quoting the given description if the layout lacks
        // this id.
        view = Utils.findRequiredView(source, R.id.donation_card_tea, "method 'teaClicked'");
        teaButton = view;
        // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
        // handled, so a quick double tap launches one purchase.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.billingProvider.purchaseManager.requestedSkus.add("donation_01.00");
                PurchaseManager checkout = target.billingProvider.purchaseManager;
                // The listener is reassigned on each click, so whichever card was tapped last
                // decides where results go, always the activity's billingListener.
                checkout.purchasesListener = target.billingListener;
                checkout.launchPurchase("donation_01.00", "inapp");
            }
        });

        view = Utils.findRequiredView(source, R.id.donation_card_coffee, "method 'coffeeClicked'");
        coffeeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Same steps as the tea card, with the id "donation_02.50".
                target.billingProvider.purchaseManager.requestedSkus.add("donation_02.50");
                PurchaseManager checkout = target.billingProvider.purchaseManager;
                checkout.purchasesListener = target.billingListener;
                checkout.launchPurchase("donation_02.50", "inapp");
            }
        });


        view = Utils.findRequiredView(source, R.id.donation_card_beer, "method 'beerClicked'");
        beerButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Same steps again, with the id "donation_05.00".
                target.billingProvider.purchaseManager.requestedSkus.add("donation_05.00");
                PurchaseManager checkout = target.billingProvider.purchaseManager;
                checkout.purchasesListener = target.billingListener;
                checkout.launchPurchase("donation_05.00", "inapp");
            }
        });


        view = Utils.findRequiredView(source, R.id.donation_card_burger, "method 'burgerClicked'");
        burgerButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Same steps again, with the id "donation_10.00".
                target.billingProvider.purchaseManager.requestedSkus.add("donation_10.00");
                PurchaseManager checkout = target.billingProvider.purchaseManager;
                checkout.purchasesListener = target.billingListener;
                checkout.launchPurchase("donation_10.00", "inapp");
            }
        });

    }

    @Override
    public void unbind() {
        // The click listeners use the constructor's target parameter, not this field, so clearing
        // it does not change what a later click does.
        target = null;

        teaButton = null;
        coffeeButton = null;
        beerButton = null;
        burgerButton = null;
    }
}
