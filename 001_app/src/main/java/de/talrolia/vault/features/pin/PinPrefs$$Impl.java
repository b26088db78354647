/*
 * Stores the PIN and lock settings in the app's default SharedPreferences, under keys named like
 * their accessors. Getters fall back to fixed defaults when a key is absent. Setters write with
 * apply, so the in-memory value changes at once while the disk write happens in the background.
 * initDefaults and clearPreferences act on the same eight keys as a group, and setValue and
 * getValue reach them by a string resource id holding the key name, casting the value to that
 * key's type.
 */
package de.talrolia.vault.features.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.alrador.esperandro.SharedPreferenceActions;

public class PinPrefs$$Impl implements PinPrefs, SharedPreferenceActions {
    /**
     * Default SharedPreferences of the given context; every accessor reads and writes here, and
     * get() hands it out as is.
     */
    public final android.content.SharedPreferences preferences;

    public PinPrefs$$Impl(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public long lastTime() {
        // -1 is returned while the key has never been written.
        return this.preferences.getLong("lastTime", (long) -1);
    }

    @Override
    public void lastTime(long value) {
        this.preferences.edit().putLong("lastTime", value).apply();
    }

    @Override
    public boolean useBiometric() {
        // Defaults to true, so biometrics count as on until false is stored.
        return this.preferences.getBoolean("useBiometric", true);
    }

    @Override
    public String savedPin() {
        return this.preferences.getString("savedPin", "");
    }

    @Override
    public void savedPin(String value) {
        this.preferences.edit().putString("savedPin", value).apply();
    }

    @Override
    public boolean usePin() {
        return this.preferences.getBoolean("usePin", false);
    }

    @Override
    public void usePin(boolean value) {
        this.preferences.edit().putBoolean("usePin", value).apply();
    }

    @Override
    public boolean pinManagement() {
        return this.preferences.getBoolean("pinManagement", false);
    }

    @Override
    public void pinManagement(boolean value) {
        this.preferences.edit().putBoolean("pinManagement", value).apply();
    }

    @Override
    public String lockTime() {
        // lockTime and pinLength are kept as Strings, with "120000" and "4" returned while unset.
        return this.preferences.getString("lockTime", "120000");
    }

    @Override
    public void lockTime(String value) {
        this.preferences.edit().putString("lockTime", value).apply();
    }

    @Override
    public String pinLength() {
        return this.preferences.getString("pinLength", "4");
    }

    @Override
    public void pinLength(String value) {
        this.preferences.edit().putString("pinLength", value).apply();
    }

    /**
     * Writes made through the returned object skip the typed setters, but the getters see them
     * under the same keys.
     */
    @Override
    public android.content.SharedPreferences get() {
        return this.preferences;
    }

    /**
     * SharedPreferences holds these listeners weakly, so the caller must keep its own reference or
     * the callbacks can stop.
     */
    @Override
    public void registerOnChangeListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        this.preferences.registerOnSharedPreferenceChangeListener(onChangeListener);
    }

    @Override
    public void unregisterOnChangeListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        this.preferences.unregisterOnSharedPreferenceChangeListener(onChangeListener);
    }

    public boolean contains(String key) {
        return this.preferences.contains(key);
    }

    /**
     * After removal, the matching getter returns its default again.
     */
    public void remove(String key) {
        this.preferences.edit().remove(key).apply();
    }

    /**
     * Wipes every key in the default preferences, not only the eight handled here.
     */
    @Override
    public void clearAll() {
        this.preferences.edit().clear().apply();
    }

    /**
     * Each getter returns the stored value or its default, so existing values stay and absent ones
     * get written. For example, on a fresh store lastTime becomes -1, useBiometric true and
     * pinLength "4". commit blocks until the write finishes, and its result is ignored.
     */
    @Override
    public void initDefaults() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("lastTime", this.lastTime());
        editor.putBoolean("useBiometric", this.useBiometric());
        editor.putBoolean("setPin", this.setPin());
        editor.putString("savedPin", this.savedPin());
        editor.putBoolean("usePin", this.usePin());
        editor.putBoolean("pinManagement", this.pinManagement());
        editor.putString("lockTime", this.lockTime());
        editor.putString("pinLength", this.pinLength());
        editor.commit();
    }

    /**
     * Removes exactly the eight keys that initDefaults writes, after which every getter returns
     * its default.
     */
    public void clearPreferences() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove("lastTime");
        editor.remove("useBiometric");
        editor.remove("setPin");
        editor.remove("savedPin");
        editor.remove("usePin");
        editor.remove("pinManagement");
        editor.remove("lockTime");
        editor.remove("pinLength");
        editor.apply();
    }

    /**
     * The resource string must equal one of the eight key names, or UnknownKeyException is thrown.
     * value must be the key's boxed type: an Integer for lastTime throws ClassCastException, and
     * null for a Boolean key throws NullPointerException on unboxing.
     */
    public <V> void setValue(Context context, int keyRedId, V value) throws UnknownKeyException {
        String key = context.getString(keyRedId);
        if (key.equals("lastTime")) {
            Long reducedValue = (Long) value;
            this.lastTime(reducedValue);
        } else if (key.equals("useBiometric")) {
            Boolean reducedValue = (Boolean) value;
            this.useBiometric(reducedValue);
        } else if (key.equals("setPin")) {
            Boolean reducedValue = (Boolean) value;
            this.setPin(reducedValue);
        } else if (key.equals("savedPin")) {
            String reducedValue = (String) value;
            this.savedPin(reducedValue);
        } else if (key.equals("usePin")) {
            Boolean reducedValue = (Boolean) value;
            this.usePin(reducedValue);
        } else if (key.equals("pinManagement")) {
            Boolean reducedValue = (Boolean) value;
            this.pinManagement(reducedValue);
        } else if (key.equals("lockTime")) {
            String reducedValue = (String) value;
            this.lockTime(reducedValue);
        } else if (key.equals("pinLength")) {
            String reducedValue = (String) value;
            this.pinLength(reducedValue);
        } else {
            throw new UnknownKeyException(key);
        }
    }

    /**
     * The cast to V is unchecked, so a wrong caller type fails only where the result is assigned.
     * For example, asking for usePin while it is unset yields Boolean.FALSE.
     */
    public <V> V getValue(Context context, int keyRedId) throws UnknownKeyException {
        String key = context.getString(keyRedId);
        if (key.equals("lastTime")) {
            return (V) Long.valueOf(this.lastTime());
        } else if (key.equals("useBiometric")) {
            return (V) Boolean.valueOf(this.useBiometric());
        } else if (key.equals("setPin")) {
            return (V) Boolean.valueOf(this.setPin());
        } else if (key.equals("savedPin")) {
            return (V) this.savedPin();
        } else if (key.equals("usePin")) {
            return (V) Boolean.valueOf(this.usePin());
        } else if (key.equals("pinManagement")) {
            return (V) Boolean.valueOf(this.pinManagement());
        } else if (key.equals("lockTime")) {
            return (V) this.lockTime();
        } else if (key.equals("pinLength")) {
            return (V) this.pinLength();
        } else {
            throw new UnknownKeyException(key);
        }
    }

    public void setPin(boolean value) {
        this.preferences.edit().putBoolean("setPin", value).apply();
    }

    public void useBiometric(boolean value) {
        this.preferences.edit().putBoolean("useBiometric", value).apply();
    }

    public boolean setPin() {
        return this.preferences.getBoolean("setPin", false);
    }
}
