/*
 * Declares the onboarding flags that OnBoardingPrefs$$Impl implements, plus openPreferences, which
 * obtains an instance through Esperandro with App.instance as the context.
 */
package de.talrolia.vault.prefs;

import de.alrador.esperandro.Esperandro;
import de.talrolia.vault.App;

public interface OnBoardingPrefs {
    boolean onBoardingCompleted();

    boolean workProfileSetup();

    void workProfileSetup(boolean stop);

    boolean termsAccepted();

    void termsAccepted(boolean accepted);

    boolean workPermissionsGranted();

    void workPermissionsGranted(boolean granted);

    boolean welcomeFinished();

    void welcomeFinished(boolean finished);


    boolean isDeviceAdmin();

    void isDeviceAdmin(boolean isDeviceAdmin);

    boolean privacyPolicyAccepted();

    void privacyPolicyAccepted(boolean accepted);

    static OnBoardingPrefs openPreferences() {
        // App.instance must already be assigned when this runs, because it is passed as the
        // Context for opening the preferences.
        return Esperandro.getPreferences(OnBoardingPrefs.class, App.instance);
    }
}
