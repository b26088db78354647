/*
 * Only the options above exist here; PFLockScreen's own builder offers more, such as setLeftButton
 * and setNewCodeValidation.
 */
package com.beautycoder.pflockscreen;

import android.content.Context;

/**
 * Stand-in for PFLockScreen's configuration (not served by any registry here): built by its
 * {@link Builder} and handed to the PIN fragment
 * {@link com.beautycoder.pflockscreen.fragments.PFLockScreenFragment}.
 */
public class PFFLockScreenConfiguration {
    /** Mode: the user creates a code. */
    public static final int MODE_CREATE = 0;
    /** Mode: the user types the code to unlock. */
    public static final int MODE_AUTH = 1;

    public final boolean useFingerprint;
    public final boolean autoShowFingerprint;
    public final int backgroundLayout;
    public final String title;
    public final int mode;
    public final int codeLength;
    public final boolean clearCodeOnError;

    PFFLockScreenConfiguration(Builder builder) {
        useFingerprint = builder.useFingerprint;
        autoShowFingerprint = builder.autoShowFingerprint;
        backgroundLayout = builder.backgroundLayout;
        title = builder.title;
        mode = builder.mode;
        codeLength = builder.codeLength;
        clearCodeOnError = builder.clearCodeOnError;
    }

    public static class Builder {
        private boolean useFingerprint;
        private boolean autoShowFingerprint;
        private int backgroundLayout;
        private String title;
        private int mode;
        private int codeLength = 4;
        private boolean clearCodeOnError;

        public Builder(Context context) {
        }

        /** Offer fingerprint login. */
        public Builder setUseFingerprint(boolean useFingerprint) {
            this.useFingerprint = useFingerprint;
            return this;
        }

        /** Show the fingerprint prompt at once. */
        public Builder setAutoShowFingerprint(boolean autoShowFingerprint) {
            this.autoShowFingerprint = autoShowFingerprint;
            return this;
        }

        /** Layout shown behind the keypad, 0 for none. */
        public Builder setBackgroundLayout(int backgroundLayout) {
            this.backgroundLayout = backgroundLayout;
            return this;
        }

        /** Title above the code, null for the default one. */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** {@link #MODE_CREATE} or {@link #MODE_AUTH}. */
        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /** Number of digits in a code. */
        public Builder setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        /** Clear the digits after a wrong code. */
        public Builder setClearCodeOnError(boolean clearCodeOnError) {
            this.clearCodeOnError = clearCodeOnError;
            return this;
        }

        public PFFLockScreenConfiguration build() {
            return new PFFLockScreenConfiguration(this);
        }
    }
}
