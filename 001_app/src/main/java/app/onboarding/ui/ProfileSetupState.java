/*
 * Bundles the flags, warnings and dialog texts that describe a profile setup step; every field is
 * public and final and is set straight from the constructor arguments.
 */
package app.onboarding.ui;

import java.util.List;

public class ProfileSetupState {
    public final boolean enabled;
    public final boolean privacyAccepted;
    public final boolean workProfileRequired;
    public final List<String> warnings;
    public final SetupInfo action;

    public ProfileSetupState(boolean termsAccepted, boolean privacyAccepted,
                      boolean workProfileRequired, List<String> warnings,
                      SetupInfo action) {
        // The termsAccepted argument is stored under the name enabled.
        this.enabled = termsAccepted;
        this.privacyAccepted = privacyAccepted;
        this.workProfileRequired = workProfileRequired;
        this.warnings = warnings;
        this.action = action;
    }

    /**
     * Holds six dialog strings in constructor order; none is checked, so null values are kept as
     * given.
     */
    public static class SetupInfo {
        public final String title, message, positiveLabel, negativeLabel, helpUrl, footer;

        public SetupInfo(String title, String message, String positiveLabel, String negativeLabel, String helpUrl, String footer) {
            this.title = title;
            this.message = message;
            this.positiveLabel = positiveLabel;
            this.negativeLabel = negativeLabel;
            this.helpUrl = helpUrl;
            this.footer = footer;
        }
    }

}
