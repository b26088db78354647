/*
 * Persists a set of whitelisted phone numbers, and a flag for whether that set has been filled, in
 * a private "contactWhitelist" preferences file. The set is stored as a string set, and reads fall
 * back to the shared EMPTY_NUMBERS instance. The add and remove helpers copy the current set,
 * change the copy and write it back with commit(). getValue and setValue reach both keys through a
 * string resource's text, and initDefaults writes both back so they are stored.
 */
package de.talrolia.vault.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.alrador.esperandro.SharedPreferenceActions;

import java.util.HashSet;
import java.util.Set;

public class ContactWhitelist$$Impl implements ContactWhitelist, SharedPreferenceActions
{
    
    public final SharedPreferences preferences;
    
    public ContactWhitelist$$Impl(Context context)
    {
        preferences = context.getSharedPreferences("contactWhitelist", 0);
    }
    
    public void clearAll()
    {
        preferences.edit().clear().apply();
    }
    
    public void clearPreferences()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("whitelistedPhoneNumbers");
        editor.remove("whitelistPopulated");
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
        String s = context.getString(i);
        
        if (s.equals("whitelistedPhoneNumbers"))
            return (V) whitelistedPhoneNumbers();
        else if (s.equals("whitelistPopulated"))
            return (V) Boolean.valueOf(whitelistPopulated());
        else
            throw new UnknownKeyException(s);
    }
    
    public void initDefaults()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("whitelistedPhoneNumbers", whitelistedPhoneNumbers());
        editor.putBoolean("whitelistPopulated", whitelistPopulated());
        editor.commit();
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
        String s = context.getString(i);
        
        if (s.equals("whitelistedPhoneNumbers"))
            whitelistedPhoneNumbers((Set) v);
        else if (s.equals("whitelistPopulated"))
            whitelistPopulated(((Boolean) v).booleanValue());
        else
            throw new UnknownKeyException(s);
    }
    
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onsharedpreferencechangelistener)
    {
        preferences.unregisterOnSharedPreferenceChangeListener(onsharedpreferencechangelistener);
    }
    
    public void whitelistPopulated(boolean populated)
    {
        preferences.edit().putBoolean("whitelistPopulated", populated).apply();
    }
    
    public boolean whitelistPopulated()
    {
        return preferences.getBoolean("whitelistPopulated", false);
    }
    
    public Set<String> whitelistedPhoneNumbers()
    {
        // With no stored set this returns EMPTY_NUMBERS itself, and otherwise the store's own set
        // object, so the result is not changed in place; the writers below build a new set
        // instead.
        return preferences.getStringSet("whitelistedPhoneNumbers", ContactWhitelist.EMPTY_NUMBERS);
    }
    
    public boolean whitelistedPhoneNumbers(Set<String> set)
    {
        // Unlike the other setters this commits synchronously and returns whether the write
        // reached disk.
        return preferences.edit().putStringSet("whitelistedPhoneNumbers", set).commit();
    }
    
    public void whitelistedPhoneNumbers$Add(String value)
    {
        Set<String> currentData = whitelistedPhoneNumbers();
        // The copy keeps the add from touching the returned set, which may be EMPTY_NUMBERS or the
        // store's own set. Adding a number that is already present leaves the contents equal, but
        // the set is still rewritten.
        Set<String> newData = new HashSet<>(currentData);
        newData.add(value);
        whitelistedPhoneNumbers(newData);
    }
    
    public void whitelistedPhoneNumbers$Remove(String value)
    {
        Set<String> currentData = whitelistedPhoneNumbers();
        // Removing a number that is not present writes an unchanged copy without failing.
        Set<String> newData = new HashSet<>(currentData);
        newData.remove(value);
        whitelistedPhoneNumbers(newData);
    }
}
