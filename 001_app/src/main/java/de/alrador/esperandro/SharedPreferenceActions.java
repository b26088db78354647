/*
 * Declares the operations on one preferences store: access to its SharedPreferences, writing
 * defaults, adding and removing change listeners and clearing every value. UnknownKeyException
 * carries only a detail message.
 */
package de.alrador.esperandro;

import android.content.SharedPreferences;

public interface SharedPreferenceActions {

    SharedPreferences get();

    void initDefaults();

    void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener);

    void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener);

    void clearAll();

    public static class UnknownKeyException extends Exception {
        public UnknownKeyException(String detailMessage) {
            super(detailMessage);
        }
    }
}
