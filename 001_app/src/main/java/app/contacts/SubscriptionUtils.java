/*
 * Static helpers for subscription state. One checks that a separate key package is installed and
 * signed like this app. One picks default subscription ids by which listed packages are installed.
 * One rebuilds purchasedProductIds from a purchase list and raises the matching flags in
 * SubscriptionPrefs.
 */
package app.contacts;

import android.content.pm.PackageManager;

import b.c.a.a.j_2;

import de.talrolia.vault.App;
import de.talrolia.vault.prefs.SubscriptionPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubscriptionUtils {

    static {
        Arrays.asList("simple_monthly", "simple_yearly", "simple_yearly_loyalty", "business_monthly", "business_yearly");
    }

    public static final List<String> whatsboxPackages = Arrays.asList("de.ixlelia.whatsbox", "de.ixlelia.whatsbox.business");

    private static final String vaultKeyPackage = "de.ixlelia.wb.key";

    public static Set<String> purchasedProductIds = new HashSet<>();

    /**
     * getPackageInfo throws NameNotFoundException when the key package is absent, which leads to
     * false; checkSignatures returns SIGNATURE_MATCH (0) for matching signatures and negative
     * values otherwise, so only a match returns true.
     */
    public static boolean isKeySignatureValid() {
        try {
            App.instance.getPackageManager().getPackageInfo(vaultKeyPackage, 0);

            int match = App.instance.getPackageManager().checkSignatures(App.instance.getPackageName(), vaultKeyPackage);
            if (match >= 0) {
                return true;
            }

        } catch (PackageManager.NameNotFoundException ignored) {}
        return false;
    }

    public static List<String> getDefaultSubscriptions() {
        List<String> defaultSubscriptions = new ArrayList<>();

        boolean whatsboxInstalled = false;
        for (String whatsboxPackageName : whatsboxPackages) {
            try {
                App.instance.getPackageManager().getPackageInfo(whatsboxPackageName, 0);
                whatsboxInstalled = true;
                break;

            } catch (PackageManager.NameNotFoundException e) {}
        }
        // Example: if neither listed package is installed, the result is
        // ["simple_yearly_loyalty"]; if either one is found, the loop stops early and the result
        // is an empty list.
        if (!whatsboxInstalled) {
            defaultSubscriptions.add("simple_yearly_loyalty");
        }
        return defaultSubscriptions;
    }

    public static void updateSubscriptionPrefs(List<j_2> purchases) {

        SubscriptionPrefs subscriptionPrefs = SubscriptionPrefs.getInstance();

        // The set is cleared first so ids from an earlier call do not linger, but the
        // SubscriptionPrefs flags are only ever set to true here and keep any earlier value.
        purchasedProductIds.clear();
        for (j_2 purchase : purchases) {
            purchasedProductIds.add(purchase.b());

            if (StringUtil.equalsAny(purchase.b(), "simple_monthly", "simple_yearly", "simple_yearly_loyalty")) {
                subscriptionPrefs.hasSimpleSubscription(true);

            } else if (StringUtil.equalsAny(purchase.b(), "business_monthly", "business_yearly")){
                subscriptionPrefs.hasBusinessSubscription(true);

            } else {
                // Values of b() that match neither group are still added to purchasedProductIds
                // but skip the been-subscribed flag. Example: "business_yearly" and "other" put
                // both in the set and set the business and been-subscribed flags.
                continue;
            }
            subscriptionPrefs.hasSubscribtionBeenSubscribed(true);
        }
    }
}
