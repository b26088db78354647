/*
 * Turns the freeze service component on or off when its preference changes, and supplies the
 * settings fragment's view for snackbars.
 */
package app.settings.freeze;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.preference.Preference;

import de.talrolia.vault.App;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.ui.SettingsFragment;

import app.ui.base.SnackbarHelper;

public class AutoFreezeToggleListener implements SnackbarHelper, Preference.OnPreferenceChangeListener {

	public final SettingsFragment settingsFragment;

	public AutoFreezeToggleListener(SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The state is read from the stored preference through DefaultPrefs, not from newValue;
		// true gives COMPONENT_ENABLED_STATE_DISABLED and false gives
		// COMPONENT_ENABLED_STATE_ENABLED.
		boolean newBooleanValue = DefaultPrefs.instance().autoFreezeService();
		ComponentName serviceComponent = new ComponentName(App.instance, "de.talrolia.vault.features.deactivation.FreezeService");
		int enableFlag = newBooleanValue ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		// DONT_KILL_APP keeps the app process running while the component state changes.
		App.instance.getPackageManager().setComponentEnabledSetting(serviceComponent, enableFlag, PackageManager.DONT_KILL_APP);
		// Returning true lets the preference store newValue.
		return true;
	}

	@Override
	public View getView() {
		return this.settingsFragment.getView();
	}
}
