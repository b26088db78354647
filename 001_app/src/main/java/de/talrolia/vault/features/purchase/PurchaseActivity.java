/*
 * Gates access to the app behind a purchase, a subscription or ad use, and shows the prices for
 * each. onCreate hides the content, may show a survey dialog, queries the billing client for the
 * product ids named in the purchase configuration, and leaves at once when PurchasePrefs already
 * records an entitlement. onResume then runs PurchaseCheckTask, which polls the billing client off
 * the main thread, writes what it finds into PurchasePrefs and reports true or false to a callback
 * that either opens the app entry activity or reveals the screen. Price query results arrive in
 * onPurchaseQueryResult, which fills skuDetailsById for the show*Price methods. fullProductId and
 * aboProductId hold the products the buy buttons launch, and switch to discounted ids when
 * privacyAccepted is set or a promotion code matches.
 */
package de.talrolia.vault.features.purchase;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import b.c.a.a.c_2;
import b.c.a.a.d_2;
import b.c.a.a.g_2;
import b.c.a.a.j_2;
import b.c.a.a.k_2;
import b.c.a.a.l_2;
import b.c.a.a.m_2;
import b.c.a.a.n;
import b.h.b.b.e.a.ax1;
import de.talrolia.vault.util.VaultUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.ixlelia.billing.ActivityBillingProvider;
import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.util.product.Product;

import common.billing.client.provider.BillingListener;
import common.billing.client.provider.BillingManager;

import app.pinlock.BasePinActivity;
import app.onboarding.ui.ProfileSetupState;
import app.purchase.BillingSetupListener;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works in two modes chosen by the created_from_drawer extra. From the drawer it only shows state
 * and prices and can be left with Up or back. Otherwise it acts as a gate: it opens the app entry
 * once an entitlement is found, and closes the whole task on back.
 */
public class PurchaseActivity extends BasePinActivity implements BillingListener {

    @BindView(R.id.normal_full_price)
    public TextView normalFullPrice;
    @BindView(R.id.normal_abo_price)
    public TextView normalAboPrice;
    @BindView(R.id.reduced_full_price)
    public TextView reducedFullPrice;
    @BindView(R.id.reduced_abo_price)
    public TextView reducedAboPrice;
    @BindView(R.id.full_payment_box)
    public CardView fullPaymentBox;
    @BindView(R.id.abo_payment_box)
    public CardView aboPaymentBox;

    /**
     * Read once in onCreate from the current Product. Its action fields name the product ids:
     * title and negativeLabel are normal, positiveLabel and footer are reduced, message and
     * helpUrl are promotion. Its flags decide whether the promotion box and the reduced prices
     * appear.
     */
    public ProfileSetupState purchaseConfig;
    public ActivityBillingProvider billingProvider;
    /**
     * Defaults to false when the intent lacks the extra. It selects gate or display behaviour in
     * onCreate, onResume, back handling and the ad button.
     */
    public boolean createdFromDrawer = false;
    public Class<?> appEntryClass;
    /**
     * Starts as action.title and is replaced by action.positiveLabel or action.message when a
     * discount applies. The buy button reads it at click time, so the last assignment wins.
     */
    public String fullProductId;
    /**
     * Starts as action.negativeLabel and is replaced by action.footer or action.helpUrl under the
     * same rules as fullProductId.
     */
    public String aboProductId;
    @BindView(R.id.promotion_box)
    public View promotionBox;
    /**
     * Null until a successful query result arrives, then keyed by each entry's b() string. The
     * show*Price methods read it, so they may only run after onPurchaseQueryResult has filled it.
     */
    public Map<String, l_2> skuDetailsById;
    @BindView(R.id.promotion_code_text_field)
    public EditText promotionCodeField;
    @BindView(R.id.full_payment_button)
    public Button fullPaymentButton;
    @BindView(R.id.abo_payment_button)
    public Button aboPaymentButton;
    @BindView(R.id.ad_button)
    public Button adButton;

    /**
     * Throws a NullPointerException when the map has no entry for the id, for example when
     * action.title was null and so was never queried. Each caller wraps every price in its own
     * try, so one missing price does not block the others.
     */
    public void showNormalFullPrice(ProfileSetupState.SetupInfo action) {
        normalFullPrice.setText(skuDetailsById.get(action.title).a());
    }

    public void showNormalAboPrice(ProfileSetupState.SetupInfo action) {
        normalAboPrice.setText(skuDetailsById.get(action.negativeLabel).a());
    }

    public void showReducedFullPrice(ProfileSetupState.SetupInfo action) {
        reducedFullPrice.setText(skuDetailsById.get(action.positiveLabel).a());
    }

    public void showReducedAboPrice(ProfileSetupState.SetupInfo action) {
        reducedAboPrice.setText(skuDetailsById.get(action.footer).a());
    }

    /**
     * Sets one StrikethroughSpan across the full current text on each animator update and writes
     * the span-bearing copy back. The copy is taken before the animator starts, so the price text
     * must already be set when this is called.
     */
    public final void strikeThroughPrice(TextView normalPrice) {
        SpannableString content = new SpannableString(normalPrice.getText().toString());
        StrikethroughSpan strikethrough = new StrikethroughSpan();
        ValueAnimator va = ValueAnimator.ofInt(normalPrice.getText().length(), 0);
        va.addUpdateListener(valueAnimator1 -> {
            content.setSpan(strikethrough, 0, normalPrice.getText().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            normalPrice.setText(content);
        });
        va.start();
    }

    public void showWrongCodeToast() {
        Toast.makeText(this, R.string.promotion_wrong_code, Toast.LENGTH_SHORT).show();
    }

    /*
     * Overriden methods
     */

    @Override
    @SneakyThrows
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // Suppresses the opening transition, since the screen may finish straight away further
        // down.
        overridePendingTransition(0, 0);
        // Fields marked with BindView are null until this call, so every view access below must
        // come after it.
        ButterKnife.bind(this);
        // make activity invisible until billing code has queried the cache.
        findViewById(android.R.id.content).setVisibility(View.INVISIBLE);

        this.createdFromDrawer = getIntent().getBooleanExtra("created_from_drawer", false);
        // class of activity that holds the app content
        this.appEntryClass = Product.getCurrent().getAppEntryPoint();
        purchaseConfig = Product.getCurrent().getPurchaseConfiguration();
        this.fullProductId = purchaseConfig.action.title;
        this.aboProductId = purchaseConfig.action.negativeLabel;

        // A promotion code can be entered only when workProfileRequired is set.
        if (!purchaseConfig.workProfileRequired) {
            promotionBox.setVisibility(View.GONE);
        }

        // show survey on respective startups.
        if (!createdFromDrawer) {
            PurchasePrefs prefs = PurchasePrefs.instance();
            final int ONBOARDING_START = 3;
            prefs.timesOpened(prefs.timesOpened() + 1);
            // Counter trace: non-drawer opens with the survey unsent count 1, 2, then 3 reaches
            // ONBOARDING_START. The dialog then shows and the count resets to 0, so a user who
            // declines sees it again on the third open after that. Only the positive button sets
            // surveySent, which stops the dialog for good.
            if (prefs.timesOpened() >= ONBOARDING_START && !prefs.surveySent()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View content = getLayoutInflater().inflate(R.layout.offboarding_survey, null);
                builder.setView(content);
                builder.setPositiveButton(R.string.survey_button, (dialog, which) -> {
                    // Answer keys are added in a fixed order. The free text is sent only when the
                    // custom option is checked; otherwise it is null.
                    ArrayList<String> options = new ArrayList<>();
                    if (((Checkable) content.findViewById(R.id.survey_button_functionality)).isChecked()) {
                        options.add("dislike_functionality");
                    }
                    if (((Checkable) content.findViewById(R.id.survey_button_complicated)).isChecked()) {
                        options.add("too_complicated");
                    }
                    if (((Checkable) content.findViewById(R.id.survey_button_expensive)).isChecked()) {
                        options.add("too_expensive");
                    }
                    if (((Checkable) content.findViewById(R.id.survey_button_failure)).isChecked()) {
                        options.add("app_failures");
                    }
                    String customInput = null;
                    if (((Checkable) content.findViewById(R.id.survey_button_custom)).isChecked()) {
                        customInput = ((EditText) content.findViewById(R.id.survey_text_field)).getText().toString();
                    }

                    VaultUtils.logSurvey("purchase", customInput, options);
                    PurchasePrefs.instance().surveySent(true);
                });
                builder.setNegativeButton(R.string.survey_button_no, null);
                builder.create().show();
                prefs.timesOpened(0);
            }
        }

        // check which purchases are active. Switch button enabling accordingly
        updateButtonStates();

        // setup animation
        TranslateAnimation slideBottomAnimation0 = new TranslateAnimation(0, 0, 1500, 0);
        // Both boxes slide up from 1500 px below over 400 ms. The start offsets of 200 and 400 ms
        // make the subscription box follow the full-price box by 200 ms.
        slideBottomAnimation0.setDuration(400);
        slideBottomAnimation0.setStartOffset(200);
        TranslateAnimation slideBottomAnimation1 = new TranslateAnimation(0, 0, 1500, 0);
        slideBottomAnimation1.setDuration(400);
        slideBottomAnimation1.setStartOffset(400);
        fullPaymentBox.setAnimation(slideBottomAnimation0);
        aboPaymentBox.setAnimation(slideBottomAnimation1);

        // setup (Support) Toolbar
        Toolbar mToolbar = findViewById(R.id.purchase_toolbar);
        setSupportActionBar(mToolbar);
        // The Up arrow appears only in drawer mode, where onSupportNavigateUp just finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(createdFromDrawer);

        // Its billingManager is what PurchaseCheckTask polls and what the buy buttons launch
        // purchase flows on.
        this.billingProvider = new ActivityBillingProvider(this, this);

        ProfileSetupState.SetupInfo inAppPurchases = this.purchaseConfig.action;
        String iap1 = inAppPurchases.title;
        String iap2 = inAppPurchases.message;
        String iap3 = inAppPurchases.positiveLabel;
        // In-app ids are the normal, promotion and reduced full price. Null entries are skipped,
        // so the query names only configured products.
        ArrayList<String> inAppSKUS = new ArrayList<>();
        if (iap1 != null) {
            inAppSKUS.add(iap1);
        }
        if (iap2 != null) {
            inAppSKUS.add(iap2);
        }
        if (iap3 != null) {
            inAppSKUS.add(iap3);
        }

        ProfileSetupState.SetupInfo subSetup = this.purchaseConfig.action;
        String sub1 = subSetup.negativeLabel;
        String sub2 = subSetup.helpUrl;
        String sub3 = subSetup.footer;
        // Subscription ids come from the same action object: negativeLabel, helpUrl and footer,
        // again with nulls skipped.
        ArrayList<String> subSKUS = new ArrayList<>();
        if (sub1 != null) {
            subSKUS.add(sub1);
        }
        if (sub2 != null) {
            subSKUS.add(sub2);
        }
        if (sub3 != null) {
            subSKUS.add(sub3);
        }

        // One parameter set is built per product type string, each carrying the ids gathered above
        // for that type.
        m_2.a inAppQueryBuilder = m_2.a();
        inAppQueryBuilder.b(inAppSKUS);
        inAppQueryBuilder.a = "inapp";
        m_2 inAppPurchaseQueryParams = inAppQueryBuilder.a();
        m_2.a subscriptionQueryBuilder = m_2.a();
        subscriptionQueryBuilder.b(subSKUS);
        subscriptionQueryBuilder.a = "subs";
        m_2 subscriptionQueryParams = subscriptionQueryBuilder.a();

        // Purchase updates reported to this listener are ignored. The entitlement is detected by
        // the PurchaseCheckTask that onResume starts when the screen returns.
        k_2 purchasesUpdatedListener = (billingResult, purchases) -> {
        };

        c_2 billingClient = new d_2(true, this, purchasesUpdatedListener);

        // Every price query result is routed to onPurchaseQueryResult.
        n skuDetailsResponseListener = this::onPurchaseQueryResult;

        // SETUP BILLING CON, REGISTER LISTENERS, QUERY PURCHASES AND SKU INFO
        billingClient.d(new BillingSetupListener(this, billingClient, inAppPurchaseQueryParams, skuDetailsResponseListener, subscriptionQueryParams));

        if (!createdFromDrawer) {
            PurchasePrefs prefs = PurchasePrefs.instance();
            // Trusts the stored prefs without asking the store. A subscription counts only if it
            // started within the last 2,592,000,000 ms, which is 30 days. For example, one started
            // 31 days ago falls through, so the screen stays up for onResume's check.
            if ((prefs.subscribed() && prefs.subscriptionStart() > System.currentTimeMillis() - 2592000000L)
                    || ax1.Y0() || prefs.purchased()) {
                // proceed to main activity.
                Intent resultIntent = new Intent(this, appEntryClass);
                // the gate that asked for a result opens the app itself
                setResult(RESULT_OK);
                // When a caller waits for a result, only RESULT_OK is returned; with no caller,
                // this activity starts the app entry itself. Finishing inside onCreate makes the
                // system skip onStart and onResume, so no check task runs on this path.
                if (getCallingActivity() == null) startActivity(resultIntent);
                this.finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!createdFromDrawer) {
            // The gate check shows a progress dialog and so also arms the 10 s timeout. The
            // content stays invisible until the callback runs.
            PurchaseCheckTask checkTask = new PurchaseCheckTask(this, billingProvider.billingManager, true, hasPurchase -> {
                if (hasPurchase) {
                    // a purchase was found, proceed to main activity
                    Intent resultIntent = new Intent(this, appEntryClass);
                    setResult(RESULT_OK);
                    if (getCallingActivity() == null) this.startActivity(resultIntent);
                    this.finish();
                } else {
                    // The gate becomes visible only here: after the check found nothing, timed out
                    // or failed.
                    findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                    Toast.makeText(this, R.string.purchase_notPurchased, Toast.LENGTH_SHORT).show();
                }
            });
            checkTask.execute();
        } else {
            // make activity visible, update the button-texts once the cache has been queried
            findViewById(android.R.id.content).setVisibility(View.VISIBLE);
            // No progress dialog here, so no timeout either. The task keeps polling for as long as
            // the store returns a non-zero code.
            PurchaseCheckTask checkTask = new PurchaseCheckTask(this, billingProvider.billingManager, false, hasPurchase -> {
                // Refreshes the buttons from the prefs the task may just have written.
                updateButtonStates();
            });
            checkTask.execute();
        }
    }

    @Override
    public void onPurchasesUpdated(List<j_2> purchases) {
    }

    @Override
    public void onBillingStateChanged() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back from the gate closes every activity in the task, so the app beneath cannot be
        // reached this way. From the drawer, only this screen closes.
        if (createdFromDrawer) {
            this.finish();
        } else {
            this.finishAffinity();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Derives the button looks from PurchasePrefs alone. A purchase greys and disables both buy
     * buttons. A subscription greys the full button and relabels the subscription button to
     * cancel; that button stays clickable and then opens the store's subscription page. Any
     * entitlement or ad use greys the ad button.
     */
    public final void updateButtonStates() {
        PurchasePrefs prefs = PurchasePrefs.instance();
        if (prefs.purchased()) {
            fullPaymentButton.setAlpha(0.5f);
            fullPaymentButton.setClickable(false);
            fullPaymentButton.setText(R.string.purchase_bought_button);
            aboPaymentButton.setAlpha(0.5f);
            aboPaymentButton.setClickable(false);
            aboPaymentButton.setText(R.string.purchase_bought_button);
        } else if (prefs.subscribed()) {
            aboPaymentButton.setText(R.string.purchase_cancel_subscription_button);
            fullPaymentButton.setAlpha(0.5f);
            fullPaymentButton.setClickable(false);
            fullPaymentButton.setText(R.string.purchase_subscribed_button);
        }

        if (prefs.adUsage() || prefs.subscribed() || prefs.purchased()) {
            adButton.setAlpha(0.5f);
            adButton.setClickable(false);
            adButton.setText(R.string.purchase_adusage_button);
        }
    }

    public void onPurchaseQueryResult(g_2 responseCode, List<l_2> skuDetails) {
        // Acts only when responseCode.a is 0 and the list is non-null. Otherwise the prices keep
        // their layout text and skuDetailsById keeps its previous value.
        if (responseCode.a == 0) {
            if (skuDetails == null) {
                return;
            }
            // save sku details to retrieve price information when needed
            skuDetailsById = new HashMap<>();
            for (l_2 skuDetail : skuDetails) {
                String sku = skuDetail.b();
                skuDetailsById.put(sku, skuDetail);
            }
            ProfileSetupState.SetupInfo action = this.purchaseConfig.action;
            try {
                showNormalFullPrice(action);
            } catch (Exception ignored) {
            }
            try {
                showNormalAboPrice(action);
            } catch (Exception ignored) {
            }
            // With privacyAccepted, the buy buttons switch to the reduced ids. The reduced prices
            // fade in while the normal ones, already filled above, get struck through.
            if (this.purchaseConfig.privacyAccepted) {
                // show discounted prices
                this.fullProductId = action.positiveLabel;
                this.aboProductId = action.footer;
                try {
                    showReducedFullPrice(action);
                } catch (Exception ignored) {
                }
                try {
                    showReducedAboPrice(action);
                } catch (Exception ignored) {
                }
                reducedFullPrice.animate().alpha(1f);
                reducedAboPrice.animate().alpha(1f);
                strikeThroughPrice(normalAboPrice);
                strikeThroughPrice(normalFullPrice);
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity, only the Context passed in. It
     * reports through ResultCallback on the main thread, both on completion and after a timeout
     * cancel.
     */
    public static class PurchaseCheckTask extends AsyncTask<Void, Void, Boolean> {

        public final ProgressDialog progressDialog;
        public final BillingManager billingProvider;
        public final ResultCallback resultCallback;
        public final String waitMessage;
        public final Context context;
        /**
         * Controls both the progress dialog and the 10 s cancel timer.
         */
        public boolean showProgress;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                progressDialog.setMessage(waitMessage);
                progressDialog.show();
                // The tick interval equals the 10000 ms total, so only onFinish matters.
                // cancel(false) does not interrupt the worker; it only makes isCancelled() true,
                // which the poll loop checks before each round.
                new CountDownTimer(10000, 10000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // A task that already finished is left alone, so its result is not
                        // replaced through onCancelled.
                        if (getStatus() == Status.RUNNING) {
                            PurchaseCheckTask.this.cancel(false);
                        }
                    }
                }.start();
            }
        }

        @Override
        public Boolean doInBackground(Void[] objects) {
            try {
                // Poll for cache updates
                if (ax1.Y0()) {
                    return true;
                } else {
                    boolean billingSuccessful = false;
                    // Loops only while the in-app query returns a non-zero code; a zero code with
                    // empty lists ends after one 500 ms pause. Trace: codes 1, 1, 0 with empty
                    // lists give three rounds and about 1.5 s, then false.
                    while (!billingSuccessful) {
                        if (isCancelled()) {
                            break;
                        }
                        billingSuccessful = true;
                        PurchasePrefs prefs = PurchasePrefs.instance();
                        j_2.a queryResult = this.billingProvider.billingClient.b("inapp");
                        if (queryResult.b.a != 0) {
                            billingSuccessful = false;
                        }
                        List<j_2> purchases = queryResult.a;
                        if (purchases != null && !purchases.isEmpty()) {
                            // An in-app purchase clears ad use and returns before subscriptions
                            // are queried.
                            prefs.purchased(true);
                            prefs.adUsage(false);
                            return true;
                        }

                        List<j_2> subscriptions = this.billingProvider.billingClient.b("subs").a;
                        if (subscriptions != null && !subscriptions.isEmpty()) {
                            // Returns on the first element, so only the first subscription's
                            // purchaseTime is stored.
                            for (j_2 sub : subscriptions) {
                                prefs.subscriptionStart(sub.c.optLong("purchaseTime"));
                                prefs.subscribed(true);
                                prefs.adUsage(false);
                                return true;
                            }
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A timed-out check shows no toast; it reports through onCancelled instead. The
                // toast is posted to the main handler because this method runs on a worker thread.
                if (!isCancelled()) {
                    Runnable noPurchaseToast = () -> Toast.makeText(context, R.string.purchase_noInternet, Toast.LENGTH_SHORT).show();
                    App.mainHandler.post(noPurchaseToast);
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The 10 s timer cancels a check that is still polling: it ends as one without a purchase.
         */
        @Override
        public void onCancelled(Boolean hasPurchase) {
            onPostExecute(false);
        }

        @Override
        public void onPostExecute(Boolean hasPurchase) {
            super.onPostExecute(hasPurchase);
            if (showProgress) {
                progressDialog.dismiss();
            }
            // Runs on the main thread, so the callback may touch views.
            resultCallback.onResult(hasPurchase);
        }

        public PurchaseCheckTask(Context context, BillingManager billingProvider, boolean showProgress, ResultCallback resultCallback) {
            // Always created, but shown only when showProgress is true.
            this.progressDialog = new ProgressDialog(context);
            this.billingProvider = billingProvider;
            this.resultCallback = resultCallback;
            this.waitMessage = context.getResources().getString(R.string.purchase_waitCache);
            this.context = context;
            this.showProgress = showProgress;
        }


        /**
         * Lets callers pass a lambda. It receives false on timeout, failure or no purchase.
         */
        public interface ResultCallback {
            void onResult(boolean result);
        }
    }
}
