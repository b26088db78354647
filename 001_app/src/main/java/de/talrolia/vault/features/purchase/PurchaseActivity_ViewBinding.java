/*
 * Binds PurchaseActivity's views by id and wires its click handlers in ButterKnife's view-binding
 * form. The constructor assigns each bound field on the target and keeps the clickable views, so
 * unbind can detach their listeners. The handlers read the target's fields at click time, so
 * changes the activity makes later, such as to product ids or createdFromDrawer, apply without
 * rebinding. unbind may be called exactly once.
 */
package de.talrolia.vault.features.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.ui.offboarding.OffBoardingActivity;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PurchaseActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    public PurchaseActivity target;

    public View fullPaymentButtonView;
    public View aboPaymentButtonView;
    public View adButtonView;
    public View uninstallButtonView;
    public View promotionButtonView;
    public View infoButtonView;

    public PurchaseActivity_ViewBinding(final PurchaseActivity target, View contentView) {
        this.target = target;

        // The findRequired helpers throw when the layout lacks the id, so a missing view fails at
        // binding instead of at first use.
        target.fullPaymentBox = Utils.findRequiredViewAsType(contentView, R.id.full_payment_box, "field 'fullPaymentBox'", CardView.class);
        target.aboPaymentBox = Utils.findRequiredViewAsType(contentView, R.id.abo_payment_box, "field 'aboPaymentBox'", CardView.class);
        target.normalFullPrice = Utils.findRequiredViewAsType(contentView, R.id.normal_full_price, "field 'normalFullPrice'", TextView.class);
        target.normalAboPrice = Utils.findRequiredViewAsType(contentView, R.id.normal_abo_price, "field 'normalAboPrice'", TextView.class);
        target.reducedFullPrice = Utils.findRequiredViewAsType(contentView, R.id.reduced_full_price, "field 'reducedFullPrice'", TextView.class);
        target.reducedAboPrice = Utils.findRequiredViewAsType(contentView, R.id.reduced_abo_price, "field 'reducedAboPrice'", TextView.class);
        target.promotionCodeField = Utils.findRequiredViewAsType(contentView, R.id.promotion_code_text_field, "field 'promotionCodeField'", EditText.class);
        target.promotionBox = Utils.findRequiredView(contentView, R.id.promotion_box, "field 'promotionBox'");

        View view = Utils.findRequiredView(contentView, R.id.full_payment_button, "field 'fullPaymentButton' and method 'fullBuy'");
        target.fullPaymentButton = Utils.castView(view, R.id.full_payment_button, "field 'fullPaymentButton'", Button.class);
        this.fullPaymentButtonView = view;
        // DebouncingOnClickListener ignores a click that follows right after another, so a double
        // tap does not start two purchase flows.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Buys whichever id fullProductId holds at the moment of the click: normal,
                // reduced or promotion.
                target.billingProvider.billingManager.launchPurchaseFlow(target.fullProductId, "inapp");
            }
        });

        view = Utils.findRequiredView(contentView, R.id.abo_payment_button, "field 'aboPaymentButton' and method 'aboBuy'");
        target.aboPaymentButton = Utils.castView(view, R.id.abo_payment_button, "field 'aboPaymentButton'", Button.class);
        this.aboPaymentButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // When already subscribed, this is the cancel button set by updateButtonStates. It
                // opens the store's subscription management page in a viewer instead of buying
                // again.
                if (PurchasePrefs.instance().subscribed()) {
                    target.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
                } else {
                    target.billingProvider.billingManager.launchPurchaseFlow(target.aboProductId, "subs");
                }
            }
        });

        view = Utils.findRequiredView(contentView, R.id.ad_button, "field 'adButton' and method 'useAds'");
        target.adButton = Utils.castView(view, R.id.ad_button, "field 'adButton'", Button.class);
        this.adButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Ad use is stored before updateButtonStates runs, so the ad button is greyed at
                // once. In drawer mode the screen stays open.
                PurchasePrefs.instance().adUsage(true);
                target.updateButtonStates();
                // with ads the user goes on to the app
                if (!target.createdFromDrawer) {
                    target.setResult(Activity.RESULT_OK);
                    target.finish();
                }
            }
        });

        view = Utils.findRequiredView(contentView, R.id.uninstall_button, "method 'startUninstallation'");
        this.uninstallButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Moves to the offboarding screen and closes this one.
                target.startActivity(new Intent(target, OffBoardingActivity.class));
                target.finish();
            }
        });

        view = Utils.findRequiredView(contentView, R.id.promotion_button, "method 'checkPromotionCode'");
        this.promotionButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The entered code is trimmed and compared case-insensitively with each entry of
                // purchaseConfig.warnings; for example, " ab12 " matches an entry "AB12". On a
                // match, both buttons switch to the promotion ids in message and helpUrl.
                if (target.purchaseConfig.warnings.stream().anyMatch(target.promotionCodeField.getText().toString().trim()::equalsIgnoreCase)) {
                    target.fullProductId = target.purchaseConfig.action.message;
                    target.aboProductId = target.purchaseConfig.action.helpUrl;
                    target.reducedFullPrice.animate().alpha(1f);
                    target.reducedAboPrice.animate().alpha(1f);
                    target.strikeThroughPrice(target.normalAboPrice);
                    target.strikeThroughPrice(target.normalFullPrice);
                } else {
                    Runnable wrongCodeToast = () -> target.showWrongCodeToast();
                    App.mainHandler.post(wrongCodeToast);
                }
            }
        });

        view = Utils.findRequiredView(contentView, R.id.infoButton_purchase, "method 'showPaymentInfo'");
        this.infoButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                new AlertDialog.Builder(target)
                        .setTitle(R.string.purchase_info_title)
                        .setMessage(R.string.purchase_info_text)
                        .create()
                        .show();
            }
        });
    }

    @Override
    public void unbind() {
        // Throws on a second call because the first one clears target. Fields are nulled and
        // listeners removed so that neither the activity nor the views stay referenced from here.
        PurchaseActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.fullPaymentBox = null;
        target.aboPaymentBox = null;
        target.normalFullPrice = null;
        target.normalAboPrice = null;
        target.reducedFullPrice = null;
        target.reducedAboPrice = null;
        target.promotionCodeField = null;
        target.promotionBox = null;
        target.fullPaymentButton = null;
        target.aboPaymentButton = null;
        target.adButton = null;

        this.fullPaymentButtonView.setOnClickListener(null);
        this.fullPaymentButtonView = null;
        this.aboPaymentButtonView.setOnClickListener(null);
        this.aboPaymentButtonView = null;
        this.adButtonView.setOnClickListener(null);
        this.adButtonView = null;
        this.uninstallButtonView.setOnClickListener(null);
        this.uninstallButtonView = null;
        this.promotionButtonView.setOnClickListener(null);
        this.promotionButtonView = null;
        this.infoButtonView.setOnClickListener(null);
        this.infoButtonView = null;
    }
}
