package de.talrolia.vault.ui.terms;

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
        View v = inflater.inflate(R.layout.fragment_webview, container, false);

        WebView webView = v.findViewById(R.id.webview);
        // The terms ship as a raw resource and are read whole into one string.
        String data = BinaryXmlUtils.readRawResource(R.raw.terms);
        // UTF-8 is declared in the MIME type and as the encoding, so non-ASCII text decodes
        // correctly.
        webView.loadData(data, "text/html; charset=UTF-8", "UTF-8");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setBackgroundColor(0xFFFFFFFF);

        return v;
    }
}
