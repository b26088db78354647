/*
 * Declares the PIN and lock settings as typed accessors; getInstance asks Esperandro for the
 * implementation tied to App.instance, so callers need no Context of their own.
 */
package de.talrolia.vault.features.pin;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.talrolia.vault.App;

public interface PinPrefs extends SharedPreferenceActions {

	static PinPrefs getInstance() {
		return Esperandro.getPreferences(PinPrefs.class, App.instance);
	}

	long lastTime();

	void lastTime(long lastTime);

	boolean useBiometric();

	String savedPin();

	void savedPin(String pin);


	/* Settings */
	boolean usePin();

	void usePin(boolean usePin);

	boolean pinManagement();

	void pinManagement(boolean pinManagement);

	String lockTime();

	void lockTime(String lockTime);

	String pinLength();

	void pinLength(String pinLength);
}
