/*
 * Declares the single-admin settings. Because it extends SharedPreferenceActions, the instance
 * returned by getInstance also offers clear, remove and listener methods.
 */
package de.talrolia.vault.receivers;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.talrolia.vault.App;

public interface DeviceAdminSettings extends SharedPreferenceActions {
	static DeviceAdminSettings getInstance () {
		return Esperandro.getPreferences (DeviceAdminSettings.class, App.instance);
	}

	String singleAdminComponent ();

	void singleAdminComponent (String singleAdminComponent);

	boolean singleAdminMode ();

	void singleAdminMode (boolean singleAdminMode);
}
