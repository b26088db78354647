/*
 * Stores purchase, subscription, survey, open-count and ad-usage values in the app's default
 * SharedPreferences, with one typed getter and setter per key. Each getter returns a fixed
 * fallback when its key is absent. Each setter writes through apply(), so the in-memory value
 * changes at once and the disk write happens later. getValue and setValue send a string resource's
 * text to those same accessors, and initDefaults writes every current value back so each key is
 * actually stored.
 */
package de.talrolia.vault.features.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.alrador.esperandro.SharedPreferenceActions;

public class PurchasePrefs$$Impl implements PurchasePrefs, SharedPreferenceActions
{
    
    public final SharedPreferences preferences;
    
    public PurchasePrefs$$Impl(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    public void adUsage(boolean usage)
    {
        preferences.edit().putBoolean("adUsage", usage).apply();
    }
    
    public boolean adUsage()
    {
        return preferences.getBoolean("adUsage", false);
    }
    
    public void clearAll()
    {
        // Empties the whole default preferences file, not only the keys below, so settings that
        // DefaultPrefs$$Impl keeps in the same file are wiped too; clearPreferences removes only
        // this class's six keys.
        preferences.edit().clear().apply();
    }
    
    public void clearPreferences()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("timesOpened");
        editor.remove("surveySent");
        editor.remove("subscribed");
        editor.remove("purchased");
        editor.remove("subscriptionStart");
        editor.remove("adUsage");
        editor.apply();
    }
    
    public boolean contains(String s)
    {
        return preferences.contains(s);
    }
    
    public SharedPreferences get()
    {
        return preferences;
    }
    
    public <V> V getValue(Context context, int i)
    throws UnknownKeyException
    {
        // The resource id is resolved to its text and compared with each key name; text matching
        // none of them raises UnknownKeyException. Primitive results are boxed, so an absent
        // subscriptionStart comes back as Long -1.
        String s = context.getString(i);
        
        if (s.equals("timesOpened"))
            return (V) Integer.valueOf(timesOpened());
        else if (s.equals("surveySent"))
            return (V) Boolean.valueOf(surveySent());
        else if (s.equals("subscribed"))
            return (V) Boolean.valueOf(subscribed());
        else if (s.equals("purchased"))
            return (V) Boolean.valueOf(purchased());
        else if (s.equals("subscriptionStart"))
            return (V) Long.valueOf(subscriptionStart());
        else if (s.equals("adUsage"))
            return (V) Boolean.valueOf(adUsage());
        else
            throw new UnknownKeyException(s);
    }
    
    public void initDefaults()
    {
        // Reads each value, stored or fallback, and writes it back in one batch, so on a fresh
        // store contains("timesOpened") becomes true with 0 written. commit() finishes the write
        // before returning, unlike the setters' apply().
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("timesOpened", timesOpened());
        editor.putBoolean("surveySent", surveySent());
        editor.putBoolean("subscribed", subscribed());
        editor.putBoolean("purchased", purchased());
        editor.putLong("subscriptionStart", subscriptionStart());
        editor.putBoolean("adUsage", adUsage());
        editor.commit();
    }
    
    public void purchased(boolean purchased)
    {
        preferences.edit().putBoolean("purchased", purchased).apply();
    }
    
    public boolean purchased()
    {
        return preferences.getBoolean("purchased", false);
    }
    
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onsharedpreferencechangelistener)
    {
        preferences.registerOnSharedPreferenceChangeListener(onsharedpreferencechangelistener);
    }
    
    public void remove(String s)
    {
        preferences.edit().remove(s).apply();
    }
    
    public <V> void setValue(Context context, int i, V v)
    throws UnknownKeyException
    {
        // v must already be the boxed type of its key: Long for subscriptionStart, Integer for
        // timesOpened and Boolean for the rest. Another type throws ClassCastException, and null
        // throws NullPointerException on unboxing.
        String s = context.getString(i);
        
        if (s.equals("timesOpened"))
            timesOpened(((Integer) v).intValue());
        else if (s.equals("surveySent"))
            surveySent(((Boolean) v).booleanValue());
        else if (s.equals("subscribed"))
            subscribed(((Boolean) v).booleanValue());
        else if (s.equals("purchased"))
            purchased(((Boolean) v).booleanValue());
        else if (s.equals("subscriptionStart"))
            subscriptionStart(((Long) v).longValue());
        else if (s.equals("adUsage"))
            adUsage(((Boolean) v).booleanValue());
        else
            throw new UnknownKeyException(s);
    }
    
    public void subscribed(boolean subscribed)
    {
        preferences.edit().putBoolean("subscribed", subscribed).apply();
    }
    
    public boolean subscribed()
    {
        return preferences.getBoolean("subscribed", false);
    }
    
    public long subscriptionStart()
    {
        // -1 comes back while no start has been stored, so an unset start can be told apart from
        // any stored time other than -1.
        return preferences.getLong("subscriptionStart", -1L);
    }
    
    public void subscriptionStart(long l)
    {
        preferences.edit().putLong("subscriptionStart", l).apply();
    }
    
    public void surveySent(boolean surveySent)
    {
        preferences.edit().putBoolean("surveySent", surveySent).apply();
    }
    
    public boolean surveySent()
    {
        return preferences.getBoolean("surveySent", false);
    }
    
    public int timesOpened()
    {
        // Counts from 0 when nothing is stored; the setter replaces the value, so raising the
        // count takes a read followed by a write.
        return preferences.getInt("timesOpened", 0);
    }
    
    public void timesOpened(int l)
    {
        preferences.edit().putInt("timesOpened", l).apply();
    }
    
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onsharedpreferencechangelistener)
    {
        preferences.unregisterOnSharedPreferenceChangeListener(onsharedpreferencechangelistener);
    }
}
