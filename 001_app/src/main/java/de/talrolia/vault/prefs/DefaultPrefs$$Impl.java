/*
 * Holds the app's general settings, mostly booleans plus two strings, in the default
 * SharedPreferences that PurchasePrefs$$Impl also uses. Each key has a getter with a fixed
 * fallback, and a setter that writes through apply(). The fallback is false for most flags but
 * true for autoFreezeService and autoRedeactivateApp. getValue and setValue turn a string
 * resource's text into a call on those accessors and throw UnknownKeyException for any other text.
 * initDefaults writes every current value back with commit(), and clearPreferences removes exactly
 * the twelve keys listed there.
 */
package de.talrolia.vault.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.alrador.esperandro.SharedPreferenceActions;

public class DefaultPrefs$$Impl implements DefaultPrefs, SharedPreferenceActions
{
    
    public final SharedPreferences preferences;
    
    public DefaultPrefs$$Impl(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    public void analyticsAllowed(boolean analyticsAllowed)
    {
        preferences.edit().putBoolean("analyticsAllowed", analyticsAllowed).apply();
    }
    
    public boolean analyticsAllowed()
    {
        return preferences.getBoolean("analyticsAllowed", false);
    }
    
    public void autoFreezeService(boolean value)
    {
        preferences.edit().putBoolean("autoFreezeService", value).apply();
    }
    
    public boolean autoFreezeService()
    {
        // Reads true while unset, so a fresh install reports this as on until false is stored,
        // even though contains("autoFreezeService") stays false until a write or initDefaults.
        return preferences.getBoolean("autoFreezeService", true);
    }
    
    public void autoRedeactivateApp(boolean b)
    {
        preferences.edit().putBoolean("autoRedeactivateApp", b).apply();
    }
    
    public boolean autoRedeactivateApp()
    {
        // Also true by default, unlike the remaining flags; initDefaults stores that true
        // explicitly.
        return preferences.getBoolean("autoRedeactivateApp", true);
    }
    
    public void cameraProxy(boolean cameraProxy)
    {
        preferences.edit().putBoolean("cameraProxy", cameraProxy).apply();
    }
    
    public boolean cameraProxy()
    {
        return preferences.getBoolean("cameraProxy", false);
    }
    
    public void clearAll()
    {
        // Clears the whole default preferences file, which also erases the purchase keys that
        // PurchasePrefs$$Impl keeps there; clearPreferences limits removal to this class's keys.
        preferences.edit().clear().apply();
    }
    
    public void clearPreferences()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("openAppViaPhone");
        editor.remove("cameraProxy");
        editor.remove("hideAppIcon");
        editor.remove("easterEggEnabled");
        editor.remove("autoRedeactivateApp");
        editor.remove("crossProfileFileChooser");
        editor.remove("analyticsAllowed");
        editor.remove("launchPhoneNumber");
        editor.remove("dontFreezeForeground");
        editor.remove("enableContactManagement");
        editor.remove("version");
        editor.remove("autoFreezeService");
        editor.apply();
    }
    
    public boolean contains(String s)
    {
        return preferences.contains(s);
    }
    
    public void crossProfileFileChooser(boolean crossProfileFileChooser)
    {
        preferences.edit().putBoolean("crossProfileFileChooser", crossProfileFileChooser).apply();
    }
    
    public boolean crossProfileFileChooser()
    {
        return preferences.getBoolean("crossProfileFileChooser", false);
    }
    
    public void dontFreezeForeground(boolean dontFreezeForeground)
    {
        preferences.edit().putBoolean("dontFreezeForeground", dontFreezeForeground).apply();
    }
    
    public boolean dontFreezeForeground()
    {
        return preferences.getBoolean("dontFreezeForeground", false);
    }
    
    public void easterEggEnabled(boolean easterEggEnabled)
    {
        preferences.edit().putBoolean("easterEggEnabled", easterEggEnabled).apply();
    }
    
    public boolean easterEggEnabled()
    {
        return preferences.getBoolean("easterEggEnabled", false);
    }
    
    public void enableContactManagement(boolean enableContactManagement)
    {
        preferences.edit().putBoolean("enableContactManagement", enableContactManagement).apply();
    }
    
    public boolean enableContactManagement()
    {
        return preferences.getBoolean("enableContactManagement", false);
    }
    
    /**
     * Exposes the raw store, through which any key in the default file, including the purchase
     * keys, can be read or written without the typed accessors.
     */
    public SharedPreferences get()
    {
        return preferences;
    }
    
    public <V> V getValue(Context context, int i)
    throws UnknownKeyException
    {
        // The boolean keys only set flag and fall through to a single boxing return at the end,
        // while launchPhoneNumber and version return their String at once. For example, the text
        // "autoFreezeService" on a fresh store yields Boolean.TRUE, and "version" yields the
        // stored String.
        String s = context.getString(i);
        boolean flag;
        
        if (s.equals("openAppViaPhone"))
            flag = openAppViaPhone();
        else if (s.equals("cameraProxy"))
            flag = cameraProxy();
        else if (s.equals("hideAppIcon"))
            flag = hideAppIcon();
        else if (s.equals("easterEggEnabled"))
            flag = easterEggEnabled();
        else if (s.equals("autoRedeactivateApp"))
            flag = autoRedeactivateApp();
        else if (s.equals("crossProfileFileChooser"))
            flag = crossProfileFileChooser();
        else if (s.equals("analyticsAllowed"))
            flag = analyticsAllowed();
        else if (s.equals("launchPhoneNumber"))
            return (V) launchPhoneNumber();
        else if (s.equals("dontFreezeForeground"))
            flag = dontFreezeForeground();
        else if (s.equals("enableContactManagement"))
            flag = enableContactManagement();
        else if (s.equals("version"))
            return (V) version();
        else if (s.equals("autoFreezeService"))
            flag = autoFreezeService();
        else
            throw new UnknownKeyException(s);
        
        return (V) Boolean.valueOf(flag);
    }
    
    public void hideAppIcon(boolean hideAppIcon)
    {
        preferences.edit().putBoolean("hideAppIcon", hideAppIcon).apply();
    }
    
    public boolean hideAppIcon()
    {
        return preferences.getBoolean("hideAppIcon", false);
    }
    
    public void initDefaults()
    {
        // All puts land in one commit, so their order does not matter. On a fresh store this
        // writes true for autoRedeactivateApp and autoFreezeService, false for the other flags and
        // the fallback strings for the two text keys, so every key becomes present.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("openAppViaPhone", openAppViaPhone());
        editor.putBoolean("cameraProxy", cameraProxy());
        editor.putBoolean("hideAppIcon", hideAppIcon());
        editor.putBoolean("easterEggEnabled", easterEggEnabled());
        editor.putBoolean("autoRedeactivateApp", autoRedeactivateApp());
        editor.putBoolean("crossProfileFileChooser", crossProfileFileChooser());
        editor.putBoolean("analyticsAllowed", analyticsAllowed());
        editor.putString("launchPhoneNumber", launchPhoneNumber());
        editor.putBoolean("dontFreezeForeground", dontFreezeForeground());
        editor.putBoolean("enableContactManagement", enableContactManagement());
        editor.putString("version", version());
        editor.putBoolean("autoFreezeService", autoFreezeService());
        editor.commit();
    }
    
    public String launchPhoneNumber()
    {
        return preferences.getString("launchPhoneNumber", "");
    }
    
    public void launchPhoneNumber(String s)
    {
        preferences.edit().putString("launchPhoneNumber", s).apply();
    }
    
    public void openAppViaPhone(boolean openAppViaPhone)
    {
        preferences.edit().putBoolean("openAppViaPhone", openAppViaPhone).apply();
    }
    
    public boolean openAppViaPhone()
    {
        return preferences.getBoolean("openAppViaPhone", false);
    }
    
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onsharedpreferencechangelistener)
    {
        // The listener fires for any key changed in the default file, including those
        // PurchasePrefs$$Impl writes, so the key argument tells which setting changed.
        preferences.registerOnSharedPreferenceChangeListener(onsharedpreferencechangelistener);
    }
    
    public void remove(String s)
    {
        // After removal the getter returns its fallback again; for example autoFreezeService reads
        // true once its key is removed.
        preferences.edit().remove(s).apply();
    }
    
    public <V> void setValue(Context context, int i, V v)
    throws UnknownKeyException
    {
        // v must match the key's type: Boolean for the flags and String for launchPhoneNumber and
        // version. A mismatched object throws ClassCastException, a null Boolean throws
        // NullPointerException, and a null String is passed on to putString unchanged.
        String s = context.getString(i);
        
        if (s.equals("openAppViaPhone"))
            openAppViaPhone(((Boolean) v).booleanValue());
        else if (s.equals("cameraProxy"))
            cameraProxy(((Boolean) v).booleanValue());
        else if (s.equals("hideAppIcon"))
            hideAppIcon(((Boolean) v).booleanValue());
        else if (s.equals("easterEggEnabled"))
            easterEggEnabled(((Boolean) v).booleanValue());
        else if (s.equals("autoRedeactivateApp"))
            autoRedeactivateApp(((Boolean) v).booleanValue());
        else if (s.equals("crossProfileFileChooser"))
            crossProfileFileChooser(((Boolean) v).booleanValue());
        else if (s.equals("analyticsAllowed"))
            analyticsAllowed(((Boolean) v).booleanValue());
        else if (s.equals("launchPhoneNumber"))
            launchPhoneNumber((String) v);
        else if (s.equals("dontFreezeForeground"))
            dontFreezeForeground(((Boolean) v).booleanValue());
        else if (s.equals("enableContactManagement"))
            enableContactManagement(((Boolean) v).booleanValue());
        else if (s.equals("version"))
            version((String) v);
        else if (s.equals("autoFreezeService"))
            autoFreezeService(((Boolean) v).booleanValue());
        else
            throw new UnknownKeyException(s);
    }
    
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onsharedpreferencechangelistener)
    {
        preferences.unregisterOnSharedPreferenceChangeListener(onsharedpreferencechangelistener);
    }
    
    public String version()
    {
        return preferences.getString("version", "");
    }
    
    public void version(String s)
    {
        // apply() updates the in-memory value at once, so version() called right afterwards
        // returns s even before the disk write finishes.
        preferences.edit().putString("version", s).apply();
    }
}
