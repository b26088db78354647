/*
 * Stores the versionName and versionCode values in the private "version" SharedPreferences file.
 * The typed getters fall back to defaults when a key is missing. getValue and setValue map a
 * string resource id to one of the two keys.
 */
package de.talrolia.vault.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.alrador.esperandro.SharedPreferenceActions;

public class VersionPrefs$$Impl implements VersionPrefs, SharedPreferenceActions {

    public final SharedPreferences preferences;


    public VersionPrefs$$Impl(Context context) {
        preferences = context.getSharedPreferences("version", Context.MODE_PRIVATE);
    }

    public String versionName() {
        // An absent name reads as the empty string.
        return preferences.getString("versionName", "");
    }

    public void versionName(String value) {
        preferences.edit().putString("versionName", value).apply();
    }

    public int versionCode() {
        // -1 marks that no version code has been stored yet.
        return preferences.getInt("versionCode", -1);
    }

    public void versionCode(int value) {
        preferences.edit().putInt("versionCode", value).apply();
    }


    @Override
    public void initDefaults() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("versionName", versionName());
        editor.putInt("versionCode", versionCode());
        editor.commit();
    }

    /**
     * Removes only these two keys and keeps anything else in the file.
     */
    public void clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("versionName");
        editor.remove("versionCode");
        editor.apply();
    }

    @Override
    public void clearAll() {
        preferences.edit().clear().apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public SharedPreferences get() {
        return preferences;
    }

    @Override
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * versionCode comes back boxed as an Integer, and the cast to V is unchecked.
     */
    public <V> V getValue(Context context, int id) throws UnknownKeyException {
        String key = context.getString(id);

        if (key.equals("versionName"))
            return (V) versionName();
        else if (key.equals("versionCode"))
            return (V) Integer.valueOf(versionCode());

        throw new UnknownKeyException(key);
    }

    /**
     * A null Integer throws NullPointerException when it is unboxed for versionCode.
     */
    public <V> void setValue(Context context, int id, V value) throws UnknownKeyException {
        String key = context.getString(id);

        if (key.equals("versionName"))
            versionName(((String) value));
        else if (key.equals("versionCode"))
            versionCode(((Integer) value));
        else
            throw new UnknownKeyException(key);
    }
}
