/*
 * Declares the stored version name and code, and gets its implementation from Esperandro through
 * App.instance.
 */
package de.talrolia.vault.prefs;

import de.alrador.esperandro.Esperandro;
import de.talrolia.vault.App;

public interface VersionPrefs {
	static VersionPrefs getInstance () {
		return Esperandro.getPreferences (VersionPrefs.class, App.instance);
	}

	String versionName ();

	void versionName (String versionName);

	int versionCode ();

	void versionCode (int versionCode);
}
