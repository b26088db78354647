/*
 * The store keeps two string keys in the private "certificate" preferences file. Each getter reads
 * its key with an empty-string default, and each setter writes its one key with apply. The
 * SharedPreferenceActions methods work on the same file, so a listener registered here is told of
 * setter writes and of clearAll.
 */
package de.talrolia.vault.features.companion.apk;

import android.content.Context;
import android.content.SharedPreferences;

import de.alrador.esperandro.SharedPreferenceActions;

public class CertificateStore$$Impl implements CertificateStore, SharedPreferenceActions {

    public final SharedPreferences preferences;

    public CertificateStore$$Impl(Context context) {
        preferences = context.getSharedPreferences("certificate", Context.MODE_PRIVATE);
    }

    public String privateKey() {
        // An unset key reads as an empty string rather than null.
        return preferences.getString("privateKey", "");
    }

    public void privateKey(String value) {
        // apply writes to disk in the background, whereas initDefaults uses commit and blocks
        // until its write is done.
        preferences.edit().putString("privateKey", value).apply();
    }

    public String certificate() {
        return preferences.getString("certificate", "");
    }

    public void certificate(String value) {
        preferences.edit().putString("certificate", value).apply();
    }

    @Override
    public void initDefaults() {
        SharedPreferences.Editor editor = preferences.edit();
        // The current values are written back, so a key that was unset is stored as an empty
        // string and is present from then on.
        editor.putString("privateKey", privateKey());
        editor.putString("certificate", certificate());
        editor.commit();
    }

    @Override
    public void clearAll() {
        // Removes both keys, after which the getters give empty strings again.
        preferences.edit().clear().apply();
    }

    @Override
    public SharedPreferences get() {
        return preferences;
    }

    @Override
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        preferences.registerOnSharedPreferenceChangeListener(onChangeListener);
    }

    @Override
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(onChangeListener);
    }
}
