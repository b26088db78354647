/*
 * Stores the onboarding flags as booleans in the private SharedPreferences file "onboarding", one
 * key per flag, and each getter returns false when its key is missing. Each setter writes only its
 * own key with apply(), while initDefaults, clearPreferences and clearAll act on the whole set.
 * getValue and setValue reach the same flags through a string resource whose text is the key name
 * and pass the call to the typed accessor. No value is cached here, so every getter reads the
 * current state of the file.
 */
package de.talrolia.vault.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.alrador.esperandro.SharedPreferenceActions;

public class OnBoardingPrefs$$Impl implements OnBoardingPrefs, SharedPreferenceActions {

    /**
     * This is public and also returned by get(), so outside code can edit the same file directly,
     * and every getter sees those edits.
     */
    public final SharedPreferences preferences;

    public OnBoardingPrefs$$Impl(Context context) {
        this.preferences = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE);
    }

    public boolean onBoardingCompleted() {
        return this.preferences.getBoolean("onBoardingCompleted", false);
    }

    public void onBoardingCompleted(boolean stop) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after this already returns the new value.
        this.preferences.edit().putBoolean("onBoardingCompleted", stop).apply();
    }

    public boolean workProfileSetup() {
        return this.preferences.getBoolean("workProfileSetup", false);
    }

    public void workProfileSetup(boolean stop) {
        this.preferences.edit().putBoolean("workProfileSetup", stop).apply();
    }

    public boolean termsAccepted() {
        return this.preferences.getBoolean("termsAccepted", false);
    }

    public void termsAccepted(boolean accepted) {
        this.preferences.edit().putBoolean("termsAccepted", accepted).apply();
    }

    public boolean workPermissionsGranted() {
        return this.preferences.getBoolean("workPermissionsGranted", false);
    }

    public void workPermissionsGranted(boolean granted) {
        this.preferences.edit().putBoolean("workPermissionsGranted", granted).apply();
    }

    public boolean welcomeFinished() {
        return this.preferences.getBoolean("welcomeFinished", false);
    }

    public void welcomeFinished(boolean finished) {
        this.preferences.edit().putBoolean("welcomeFinished", finished).apply();
    }

    public boolean isDeviceAdmin() {
        return this.preferences.getBoolean("isDeviceAdmin", false);
    }

    public void isDeviceAdmin(boolean isDeviceAdmin) {
        this.preferences.edit().putBoolean("isDeviceAdmin", isDeviceAdmin).apply();
    }

    public boolean privacyPolicyAccepted() {
        return this.preferences.getBoolean("privacyPolicyAccepted", false);
    }

    public void privacyPolicyAccepted(boolean accepted) {
        this.preferences.edit().putBoolean("privacyPolicyAccepted", accepted).apply();
    }

    public SharedPreferences get() {
        return this.preferences;
    }

    public void clearAll() {
        // Empties the whole "onboarding" file, including keys that are not among the seven flags,
        // whereas clearPreferences removes only those seven.
        this.preferences.edit().clear().apply();
    }

    public void clearPreferences() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove("onBoardingCompleted");
        editor.remove("workProfileSetup");
        editor.remove("termsAccepted");
        editor.remove("workPermissionsGranted");
        editor.remove("welcomeFinished");
        editor.remove("isDeviceAdmin");
        editor.remove("privacyPolicyAccepted");
        // All seven removals are applied as a single edit rather than one apply() per key.
        editor.apply();
    }

    /**
     * Reads each flag, which is the stored value or false, and writes it back, so afterwards all
     * seven keys exist and contains() is true for each.
     */
    public void initDefaults() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("onBoardingCompleted", this.onBoardingCompleted());
        editor.putBoolean("workProfileSetup", this.workProfileSetup());
        editor.putBoolean("termsAccepted", this.termsAccepted());
        editor.putBoolean("workPermissionsGranted", this.workPermissionsGranted());
        editor.putBoolean("welcomeFinished", this.welcomeFinished());
        editor.putBoolean("isDeviceAdmin", this.isDeviceAdmin());
        editor.putBoolean("privacyPolicyAccepted", this.privacyPolicyAccepted());
        // commit() writes synchronously, unlike the setters' apply(), so the defaults are on disk
        // before this method returns.
        editor.commit();
    }

    /**
     * Resolves resId to its text and compares that text with each key name. For example, a
     * resource whose text is "termsAccepted" returns Boolean.valueOf(termsAccepted()), and any
     * other text throws UnknownKeyException. The cast to V is unchecked, so a wrong target type
     * fails only where the caller uses the result.
     */
    public <V> V getValue(Context context, int resId) throws SharedPreferenceActions.UnknownKeyException {
        String keyName = context.getString(resId);
        if (keyName.equals("onBoardingCompleted")) {
            return (V) Boolean.valueOf(onBoardingCompleted());
        } else if (keyName.equals("workProfileSetup")) {
            return (V) Boolean.valueOf(workProfileSetup());
        } else if (keyName.equals("termsAccepted")) {
            return (V) Boolean.valueOf(termsAccepted());
        } else if (keyName.equals("workPermissionsGranted")) {
            return (V) Boolean.valueOf(workPermissionsGranted());
        } else if (keyName.equals("welcomeFinished")) {
            return (V) Boolean.valueOf(welcomeFinished());
        } else if (keyName.equals("isDeviceAdmin")) {
            return (V) Boolean.valueOf(isDeviceAdmin());
        } else if (keyName.equals("privacyPolicyAccepted")) {
            return (V) Boolean.valueOf(privacyPolicyAccepted());
        } else {
            throw new UnknownKeyException(keyName);
        }
    }

    /**
     * Uses the same lookup as getValue. The (boolean) cast unboxes value, so null throws
     * NullPointerException and a non-Boolean throws ClassCastException before anything is written.
     */
    public <V> void setValue(Context context, int resId, V value) throws SharedPreferenceActions.UnknownKeyException {
        String keyName = context.getString(resId);
        if (keyName.equals("onBoardingCompleted")) {
            onBoardingCompleted((boolean) value);
        } else if (keyName.equals("workProfileSetup")) {
            workProfileSetup((boolean) value);
        } else if (keyName.equals("termsAccepted")) {
            termsAccepted((boolean) value);
        } else if (keyName.equals("workPermissionsGranted")) {
            workPermissionsGranted((boolean) value);
        } else if (keyName.equals("welcomeFinished")) {
            welcomeFinished((boolean) value);
        } else if (keyName.equals("isDeviceAdmin")) {
            isDeviceAdmin((boolean) value);
        } else if (keyName.equals("privacyPolicyAccepted")) {
            privacyPolicyAccepted((boolean) value);
        } else {
            throw new UnknownKeyException(keyName);
        }
    }

    /**
     * Checks the raw key in the file, so it is false for a flag that was never written, even
     * though that flag's getter returns false.
     */
    public boolean contains(String key) {
        return this.preferences.contains(key);
    }

    /**
     * Takes a raw key name without matching it against the flags; after removal, that flag's
     * getter falls back to false.
     */
    public void remove(String key) {
        this.preferences.edit().remove(key).apply();
    }

    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        this.preferences.registerOnSharedPreferenceChangeListener(onChangeListener);
    }

    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        this.preferences.unregisterOnSharedPreferenceChangeListener(onChangeListener);
    }
}
