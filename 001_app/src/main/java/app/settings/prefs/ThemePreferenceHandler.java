/*
 * Stores the chosen dark mode when the dark-mode list preference changes, and confirms it with a
 * short snackbar on the fragment's view.
 */
package app.settings.prefs;

import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.android.material.snackbar.Snackbar;

import androidx.preference.PreferenceFragmentCompat;

import de.talrolia.vault.R;
import de.talrolia.vault.features.darkmode.DarkModePrefs;

import app.ui.base.SnackbarHelper;

public class ThemePreferenceHandler implements SnackbarHelper, Preference.OnPreferenceChangeListener {

	public final PreferenceFragmentCompat fragment;
	/**
	 * Must be set to the ListPreference this handler listens to; while it is null, no change
	 * matches and each one is refused.
	 */
	public ListPreference darkModeList = null;

	public ThemePreferenceHandler(PreferenceFragmentCompat fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == darkModeList) {
			String darkMode = (String) newValue;
			DarkModePrefs.getInstance().darkMode(darkMode);
			showSnackbar(R.string.theme_notification, Snackbar.LENGTH_SHORT);
			return true;
		}
		// Other preferences are refused, so their new value isn't stored.
		return false;
	}

	@Override
	public View getView() {
		return fragment.getView();
	}

}
