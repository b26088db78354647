/*
 * Shows the terms text in a WebView: a raw HTML resource is read as a string and loaded with no
 * base URL, with zoom controls off, on a white background.
 */
package de.talrolia.vault.ui.terms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.talrolia.vault.R;

import shared.util.BinaryXmlUtils;

public class TermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment manager places the returned view into the
        // container.
        View v = inflater.inflate(R.layout.fragment_webview, container, false);

        WebView webView = v.findViewById(R.id.webview);
        String data = BinaryXmlUtils.readRawResource(R.raw.terms);
        // Loaded as it is (not as URL-encoded data), decoded as UTF-8, so '%' and '#' show too.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setBackgroundColor(Color.WHITE);

        return v;
    }
}
