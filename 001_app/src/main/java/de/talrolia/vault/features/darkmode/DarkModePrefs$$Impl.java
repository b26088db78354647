/*
 * Stores one string setting, under the key "darkMode", in the app's default SharedPreferences
 * behind the DarkModePrefs interface. Reads fall back to DarkModePrefs.defaultValue when the key
 * is absent, and the setter writes with apply, so the change reaches disk asynchronously. getValue
 * and setValue turn a string resource id into a key and accept only "darkMode", throwing
 * UnknownKeyException for any other key.
 */
package de.talrolia.vault.features.darkmode;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.alrador.esperandro.SharedPreferenceActions;

public class DarkModePrefs$$Impl implements DarkModePrefs, SharedPreferenceActions {
    /**
     * Every method reads or edits this one default preferences file, so clearAll removes every key
     * in that file, not only darkMode, while clearPreferences removes just darkMode.
     */
    public final SharedPreferences preferences;

    public DarkModePrefs$$Impl(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public SharedPreferences get() {
        return preferences;
    }

    @Override
    public void initDefaults() {
        // Writes back the current value, which is the default when unset, and uses commit so the
        // write is finished before the method returns.
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("darkMode", this.darkMode());
        editor.commit();
    }

    @Override
    public void clearAll() {
        preferences.edit().clear().apply();
    }

    public void clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove("darkMode");

        editor.apply();
    }

    @Override
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public String darkMode() {
        // With nothing stored this returns defaultValue, the string "1".
        return preferences.getString("darkMode", DarkModePrefs.defaultValue);

    }

    @Override
    public void darkMode(String value) {
        preferences.edit().putString("darkMode", value).apply();

    }

    /**
     * The resource id is resolved to its string before comparing; the result is cast unchecked to
     * V, so a caller expecting a type other than String gets a ClassCastException where it uses
     * the value.
     */
    public <V> V getValue(Context context, int keyRes) throws UnknownKeyException {
        String key = context.getString(keyRes);
        if(key.equals("darkMode")) {
            return (V) darkMode();
        } else {
            throw new UnknownKeyException(key);
        }
    }

    public <V> void setValue(Context context, int keyRes, V value) throws UnknownKeyException {
        String key = context.getString(keyRes);
        if(key.equals("darkMode")) {
            // A non-String value throws ClassCastException here, before anything is written.
            darkMode((String) value);
        } else {
            throw new UnknownKeyException(key);
        }
    }
}
