/*
 * Declares the whitelist preferences: a populated flag, the number set with a whole-set writer and
 * single add and remove helpers, and instance(), which fetches the implementation through
 * Esperandro.
 */
package de.talrolia.vault.prefs;

import de.alrador.esperandro.Esperandro;
import de.talrolia.vault.App;

import java.util.HashSet;
import java.util.Set;

public interface ContactWhitelist {
	Set<String> EMPTY_NUMBERS = new HashSet<>();

	boolean whitelistPopulated();

	void whitelistPopulated(boolean populated);

	Set<String> whitelistedPhoneNumbers();

	boolean whitelistedPhoneNumbers(Set<String> numbers);
	void whitelistedPhoneNumbers$Add(String value);
	void whitelistedPhoneNumbers$Remove(String value);

	static ContactWhitelist instance() {
		return Esperandro.getPreferences(ContactWhitelist.class, App.instance);
	}
}
