/*
 * Declares the single dark-mode string setting, and a static accessor that asks Esperandro for the
 * implementation bound to the app context.
 */
package de.talrolia.vault.features.darkmode;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.talrolia.vault.App;

public interface DarkModePrefs extends SharedPreferenceActions {

    public static DarkModePrefs getInstance() {
        return Esperandro.getPreferences(DarkModePrefs.class, App.instance);
    }

    String defaultValue = String.valueOf(1);

    void    darkMode(String value);
    String  darkMode();

}
