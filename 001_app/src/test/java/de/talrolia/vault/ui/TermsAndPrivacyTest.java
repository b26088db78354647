/*
 * Robolectric test that opens the terms and privacy screens, checks that the HTML each one loads
 * into its WebView contains its heading, and presses up to see the screen finish. The shadow
 * WebView records only the last loadDataWithBaseURL call, so a screen is checked through that
 * method alone.
 */
package de.talrolia.vault.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.privacy.PrivacyPolicyActivity;
import de.talrolia.vault.ui.terms.TermsActivity;

@RunWith(RobolectricTestRunner.class)
public class TermsAndPrivacyTest {

    /** Opens the screen, checks that its page holds the text, then goes up. */
    private static void showsText(Class<? extends Activity> screen, String text) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(text));
        // A home item stands for the action bar's up button; the screen must finish on it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsAndPrivacyPolicyShowTheirText() {
        showsText(TermsActivity.class, "<h1>Terms of use</h1>");
        showsText(PrivacyPolicyActivity.class, "<h1>Privacy policy</h1>");
    }
}
