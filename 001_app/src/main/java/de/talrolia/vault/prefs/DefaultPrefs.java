/*
 * Declares the general app settings as typed accessors, where autoRedeactivateApp,
 * launchPhoneNumber and autoFreezeService can only be read through this type. instance() obtains
 * the Esperandro implementation using App.instance as the context.
 */
package de.talrolia.vault.prefs;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.talrolia.vault.App;

public interface DefaultPrefs extends SharedPreferenceActions {
	boolean openAppViaPhone();
	void openAppViaPhone(boolean openAppViaPhone);
	boolean hideAppIcon();
	void hideAppIcon(boolean hideAppIcon);
	boolean easterEggEnabled();
	void easterEggEnabled(boolean easterEggEnabled);
	boolean autoRedeactivateApp();
	boolean analyticsAllowed();
	void analyticsAllowed(boolean analyticsAllowed);
	String launchPhoneNumber();
	boolean enableContactManagement();
	void enableContactManagement(boolean enableContactManagement);
	String version();
	void version(String value);
    boolean autoFreezeService();

    static DefaultPrefs instance() {
		return Esperandro.getPreferences(DefaultPrefs.class, App.instance);
	}
}
