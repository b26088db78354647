/*
 * Keeps two review-prompt values, lastPrompt and randFactor, in a private preferences file named
 * "review", apart from the default store. When nothing is stored the getters return -1 and 0, and
 * the setters write through apply(). getValue and setValue send a string resource's text to these
 * accessors, and initDefaults stores the current values so both keys exist.
 */
package de.talrolia.vault.features.review;

import android.content.Context;
import android.content.SharedPreferences;

import de.alrador.esperandro.SharedPreferenceActions;

public class ReviewPrefs$$Impl implements ReviewPrefs, SharedPreferenceActions
{
    
    public final SharedPreferences preferences;
    
    public ReviewPrefs$$Impl(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE; the "review" file holds only these two keys, so clearAll
        // here leaves the other stores untouched.
        preferences = context.getSharedPreferences("review", 0);
    }
    
    public void clearAll()
    {
        preferences.edit().clear().apply();
    }
    
    public void clearPreferences()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("lastPrompt");
        editor.remove("randFactor");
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
        // The first match returns, so the second if sees only other text; text matching neither
        // key throws UnknownKeyException.
        String s = context.getString(i);
        
        if (s.equals("lastPrompt"))
            return (V) Long.valueOf(lastPrompt());
        if (s.equals("randFactor"))
            return (V) Integer.valueOf(randFactor());
        else
            throw new UnknownKeyException(s);
    }
    
    public void initDefaults()
    {
        SharedPreferences.Editor editor = preferences.edit();
        // On a fresh store this writes -1 and 0, after which contains() is true for both keys;
        // commit() writes synchronously.
        editor.putLong("lastPrompt", lastPrompt());
        editor.putInt("randFactor", randFactor());
        editor.commit();
    }
    
    public long lastPrompt()
    {
        return preferences.getLong("lastPrompt", -1L);
    }
    
    public void lastPrompt(long l)
    {
        preferences.edit().putLong("lastPrompt", l).apply();
    }
    
    public int randFactor()
    {
        return preferences.getInt("randFactor", 0);
    }
    
    public void randFactor(int l)
    {
        preferences.edit().putInt("randFactor", l).apply();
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
        // v must be a Long for lastPrompt and an Integer for randFactor; an Integer passed for
        // lastPrompt throws ClassCastException even though its value would fit.
        String s = context.getString(i);
    
        if (s.equals("lastPrompt"))
            lastPrompt(((Long) v).longValue());
        else if (s.equals("randFactor"))
            randFactor(((Integer) v).intValue());
        else
            throw new UnknownKeyException(s);
    
    }
    
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onsharedpreferencechangelistener)
    {
        preferences.unregisterOnSharedPreferenceChangeListener(onsharedpreferencechangelistener);
    }
}
