package com.beautycoder.pflockscreen.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for PFLockScreen's PIN fragment (not served by any registry here). It shows a keypad of
 * the digits 0-9 and a delete key over the configuration's layout. Once the configured number of
 * digits is typed: in create mode the code's encoded form goes to the code-create listener; in
 * auth mode the encoded form is compared with the encoded PIN code and a match goes to the login
 * listener, a mismatch shows "Wrong PIN" (and clears the digits when the configuration says so).
 * Fingerprint login is a device service: its flags are kept, no fingerprint prompt is offered. One
 * that the fragment manager restores (its screen re-created) has no configuration: it pops its
 * back-stack entry.
 */
public class PFLockScreenFragment extends Fragment {

    public interface OnPFLockScreenLoginListener {
        void onCodeInputSuccessful();
    }

    public interface OnPFLockScreenCodeCreateListener {
        void onCodeCreated(String encodedCode);
    }

    private PFFLockScreenConfiguration configuration;
    /** The encoded code that auth mode compares with. */
    private String encodedPinCode;
    private OnPFLockScreenLoginListener loginListener;
    private OnPFLockScreenCodeCreateListener codeCreateListener;

    private final StringBuilder code = new StringBuilder();
    private TextView titleView;
    private TextView codeView;

    public void setConfiguration(PFFLockScreenConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setEncodedPinCode(String encodedPinCode) {
        this.encodedPinCode = encodedPinCode;
    }

    public void setLoginListener(OnPFLockScreenLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setCodeCreateListener(OnPFLockScreenCodeCreateListener codeCreateListener) {
        this.codeCreateListener = codeCreateListener;
    }

    /** The stored form of a code: the hex SHA-256 of its digits. */
    public static String encode(String code) {
        // Here a code's encoded form is its plain hex SHA-256 digest, unlike PFLockScreen, which
        // encodes codes with a key held in the Android keystore, so the two forms are not
        // interchangeable.
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // restored by the fragment manager on a re-created screen: without its configuration and
        // listeners it leaves with its back-stack entry (a protected screen asks anew on resume)
        if (configuration == null) {
            getParentFragmentManager().popBackStack();
            return null;
        }
        Context context = requireContext();
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        FrameLayout root = new FrameLayout(context);
        root.setBackground(theme.getDrawable(0));
        // swallows touches, so the protected screen below can't be reached
        root.setClickable(true);
        if (configuration.backgroundLayout != 0) inflater.inflate(configuration.backgroundLayout, root, true);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackground(theme.getDrawable(0));
        theme.recycle();
        panel.setPadding(32, 32, 32, 32);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setText(configuration.title != null ? configuration.title : configuration.mode == PFFLockScreenConfiguration.MODE_CREATE ? "Set a PIN" : "Enter PIN");
        codeView = new TextView(context);
        codeView.setTextSize(28);
        panel.addView(titleView);
        panel.addView(codeView);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                String key = keys[row * 3 + col];
                Button button = new Button(context);
                button.setText(key);
                button.setVisibility(key.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                button.setOnClickListener(v -> press(key));
                line.addView(button);
            }
            panel.addView(line);
        }
        root.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showCode();
        return root;
    }

    private void press(String key) {
        if (key.equals("DEL")) {
            if (code.length() > 0) code.setLength(code.length() - 1);
        } else if (code.length() < configuration.codeLength) {
            code.append(key);
        }
        showCode();
        if (key.equals("DEL") || code.length() < configuration.codeLength) return;
        String encoded = encode(code.toString());
        if (configuration.mode == PFFLockScreenConfiguration.MODE_CREATE) {
            if (codeCreateListener != null) codeCreateListener.onCodeCreated(encoded);
        } else if (encoded.equals(encodedPinCode)) {
            if (loginListener != null) loginListener.onCodeInputSuccessful();
        } else {
            titleView.setText("Wrong PIN");
            if (configuration.clearCodeOnError) code.setLength(0);
            showCode();
        }
    }

    private void showCode() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < configuration.codeLength; i++) dots.append(i < code.length() ? '\u25CF' : '\u25CB');
        codeView.setText(dots);
    }
}
