/*
 * Keeps app settings in the private "prefs" SharedPreferences file: three booleans, a string key
 * and a list of strings for work-profile auto-freeze. The booleans and the string are stored
 * directly. The list is wrapped in AutoFreezeInWorkProfile and stored as text from Esperandro's
 * serializer, so the getter and setter must use that same serializer. getValue and setValue take a
 * string resource whose text is the key name and pass the call to the matching typed accessor.
 */
package de.talrolia.vault.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.alrador.esperandro.serialization.Serializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Prefs$$Impl implements Prefs, SharedPreferenceActions {

    public final SharedPreferences preferences;

    public Prefs$$Impl(Context context) {
        this.preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public boolean cameraProxy() {
        return this.preferences.getBoolean("cameraProxy", false);
    }

    public void cameraProxy(boolean wizProxy) {
        this.preferences.edit().putBoolean("cameraProxy", wizProxy).apply();
    }


    public boolean crossProfileFileChooser() {
        return this.preferences.getBoolean("crossProfileFileChooser", false);
    }

    public void crossProfileFileChooser(boolean wizProxy) {
        this.preferences.edit().putBoolean("crossProfileFileChooser", wizProxy).apply();
    }


    /**
     * Not declared in Prefs, so callers that hold the interface type reach this value only through
     * getValue and setValue with the "authKey" resource.
     */
    public String authKey() {
        return this.preferences.getString("authKey", "");
    }

    public void authKey(String key) {
        this.preferences.edit().putString("authKey", key).apply();
    }

    public SharedPreferences get() {
        return this.preferences;
    }

    public void clearAll() {
        this.preferences.edit().clear().apply();
    }

    /**
     * Removes only these five keys, in one edit, and leaves any other key in the file; clearAll
     * empties the file instead.
     */
    public void clearPreferences() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove("cameraProxy");
        editor.remove("authKey");
        editor.remove("crossProfileFileChooser");
        editor.remove("autoFreezeInWorkProfile");
        editor.remove("dontFreezeForeground");
        editor.apply();
    }

    /**
     * Reads each current value and writes it back, so every key exists afterwards. The list is
     * wrapped and serialized the same way the setter does it, so a missing list is stored as the
     * serialized empty list. commit() makes the write synchronous.
     */
    @Override
    public void initDefaults() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("cameraProxy", this.cameraProxy());
        editor.putString("authKey", this.authKey());
        editor.putBoolean("crossProfileFileChooser", this.crossProfileFileChooser());
        AutoFreezeInWorkProfile autoFreeze = new AutoFreezeInWorkProfile();
        autoFreeze.value = this.autoFreezeInWorkProfile();
        editor.putString("autoFreezeInWorkProfile", Esperandro.getSerializer().serialize(autoFreeze));
        editor.putBoolean("dontFreezeForeground", this.dontFreezeForeground());
        editor.commit();
    }

    public <V> V getValue(Context context, int resId) throws UnknownKeyException {
        String keyName = context.getString(resId);
        if (keyName.equals("cameraProxy")) {
            return (V) Boolean.valueOf(this.cameraProxy());
        } else if (keyName.equals("authKey")) {
            return (V) this.authKey();
        } else if (keyName.equals("crossProfileFileChooser")) {
            return (V) Boolean.valueOf(this.crossProfileFileChooser());
        } else if (keyName.equals("autoFreezeInWorkProfile")) {
            // Returns the List itself rather than a Boolean, so the caller's V must be a list
            // type.
            return (V) this.autoFreezeInWorkProfile();
        } else if (keyName.equals("dontFreezeForeground")) {
            return (V) Boolean.valueOf(this.dontFreezeForeground());
        } else {
            throw new UnknownKeyException(keyName);
        }
    }

    public <V> void setValue(Context context, int resId, V value) throws UnknownKeyException {
        String keyName = context.getString(resId);
        if (keyName.equals("cameraProxy")) {
            this.cameraProxy((boolean) value);
        } else if (keyName.equals("authKey")) {
            this.authKey((String) value);
        } else if (keyName.equals("crossProfileFileChooser")) {
            this.crossProfileFileChooser((boolean) value);
        } else if (keyName.equals("autoFreezeInWorkProfile")) {
            // The raw List cast checks only that value is a List, not what types its elements
            // have.
            this.autoFreezeInWorkProfile((java.util.List) value);
        } else if (keyName.equals("dontFreezeForeground")) {
            this.dontFreezeForeground((boolean) value);
        } else {
            throw new UnknownKeyException(keyName);
        }
    }

    public boolean contains(String key) {
        return this.preferences.contains(key);
    }

    public void remove(String key) {
        // Takes the raw key name; for example, removing "autoFreezeInWorkProfile" makes its getter
        // return an empty list again.
        this.preferences.edit().remove(key).apply();
    }

    @Override
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        this.preferences.registerOnSharedPreferenceChangeListener(onChangeListener);
    }

    @Override
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        this.preferences.unregisterOnSharedPreferenceChangeListener(onChangeListener);
    }

    /**
     * If the key is absent, getString returns the serialized default wrapper, so deserializing
     * gives an empty list rather than null. Null comes back only when the serializer itself yields
     * null.
     */
    @Override
    public List<String> autoFreezeInWorkProfile() {
        Serializer serializer = Esperandro.getSerializer();
        Prefs$$Impl.AutoFreezeInWorkProfile defaultValue = new Prefs$$Impl.AutoFreezeInWorkProfile();
        defaultValue.value = new ArrayList<String>();
        Prefs$$Impl.AutoFreezeInWorkProfile value = serializer.deserialize(this.preferences.getString("autoFreezeInWorkProfile", serializer.serialize(defaultValue)), Prefs$$Impl.AutoFreezeInWorkProfile.class);
        return value == null ? null : value.value;
    }

    @Override
    public void autoFreezeInWorkProfile(List<String> autoFreezeInWorkProfile) {
        AutoFreezeInWorkProfile value = new AutoFreezeInWorkProfile();
        value.value = autoFreezeInWorkProfile;
        // Wraps the list so the stored text has the shape that the getter deserializes into
        // AutoFreezeInWorkProfile.
        this.preferences.edit().putString("autoFreezeInWorkProfile", Esperandro.getSerializer().serialize(value)).apply();
    }

    @Override
    public boolean dontFreezeForeground() {
        return this.preferences.getBoolean("dontFreezeForeground", false);
    }

    @Override
    public void dontFreezeForeground(boolean value) {
        this.preferences.edit().putBoolean("dontFreezeForeground", value).apply();
    }

    /**
     * deserialize is given a Class, and List<String> has no Class of its own after erasure, so the
     * list is kept in this typed field.
     */
    public static class AutoFreezeInWorkProfile implements Serializable {
        public long serialVersionUID = 1L;
        public List<String> value;
    }
}
