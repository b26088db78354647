/*
 * Keeps subscription and trial state in the private "subscriptions" SharedPreferences file.
 * Booleans are stored as-is, and each Date is stored as a string made by Esperandro's global
 * serializer. Setters write with apply, which queues the disk write, and initDefaults writes with
 * commit, which blocks until it finishes. getValue and setValue turn an Android string resource id
 * into a key name and pass the call on to the matching typed accessor, so generic settings code
 * can reach every value through resource ids.
 */
package de.talrolia.vault.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;

import java.util.Date;

public class SubscriptionPrefs$$Impl implements SubscriptionPrefs, SharedPreferenceActions {

    /**
     * The single store behind every accessor; get() hands out this same instance.
     */
    public final SharedPreferences preferences;


    public SubscriptionPrefs$$Impl(Context context) {
        preferences = context.getSharedPreferences("subscriptions", Context.MODE_PRIVATE);
    }

    public boolean hasBusinessSubscription() {
        // A missing key reads as false, so a fresh install reports no subscription.
        return preferences.getBoolean("hasBusinessSubscription", false);
    }

    public void hasBusinessSubscription(boolean value) {
        // apply updates the in-memory map at once, so the next getter call sees the value before
        // the disk write completes.
        preferences.edit().putBoolean("hasBusinessSubscription", value).apply();
    }

    public boolean hasSubscribtionBeenSubscribed() {
        return preferences.getBoolean("hasSubscribtionBeenSubscribed", false);
    }

    public void hasSubscribtionBeenSubscribed(boolean value) {
        preferences.edit().putBoolean("hasSubscribtionBeenSubscribed", value).apply();
    }

    public boolean hasSimpleSubscription() {
        return preferences.getBoolean("hasSimpleSubscription", false);
    }

    public void hasSimpleSubscription(boolean value) {
        preferences.edit().putBoolean("hasSimpleSubscription", value).apply();
    }

    public Date subscriptionStarted() {
        // An unset date passes null to the deserializer, so what this returns for a missing key
        // depends on the serializer.
        return (Date) Esperandro.getSerializer().deserialize(preferences.getString("subscriptionStarted", null), Date.class);
    }

    public void subscriptionStarted(Date value) {
        // The string written here must be readable by the same serializer in the getter, so
        // changing the serializer can break dates already stored.
        preferences.edit().putString("subscriptionStarted", Esperandro.getSerializer().serialize(value)).apply();
    }

    public Date businessSubscriptionExpiryDate() {
        return (Date) Esperandro.getSerializer().deserialize(preferences.getString("businessSubscriptionExpiryDate", null), Date.class);
    }

    public void businessSubscriptionExpiryDate(Date value) {
        preferences.edit().putString("businessSubscriptionExpiryDate", Esperandro.getSerializer().serialize(value)).apply();
    }

    public Date simpleSubscriptionExpiryDate() {
        return (Date) Esperandro.getSerializer().deserialize(preferences.getString("simpleSubscriptionExpiryDate", null), Date.class);
    }

    public void simpleSubscriptionExpiryDate(Date value) {
        preferences.edit().putString("simpleSubscriptionExpiryDate", Esperandro.getSerializer().serialize(value)).apply();
    }

    public Date trialStarted() {
        return (Date) Esperandro.getSerializer().deserialize(preferences.getString("trialStarted", null), Date.class);
    }

    public void trialStarted(Date value) {
        preferences.edit().putString("trialStarted", Esperandro.getSerializer().serialize(value)).apply();
    }


    @Override
    public void initDefaults() {
        // Reads each current value, or its default when absent, and writes it back, so every key
        // exists afterwards; on a fresh file, for example, hasBusinessSubscription is written as
        // false.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasBusinessSubscription", hasBusinessSubscription());
        editor.putBoolean("hasSubscribtionBeenSubscribed", hasSubscribtionBeenSubscribed());
        editor.putBoolean("hasSimpleSubscription", hasSimpleSubscription());
        editor.putString("subscriptionStarted", Esperandro.getSerializer().serialize(subscriptionStarted()));
        editor.putString("businessSubscriptionExpiryDate", Esperandro.getSerializer().serialize(businessSubscriptionExpiryDate()));
        editor.putString("simpleSubscriptionExpiryDate", Esperandro.getSerializer().serialize(simpleSubscriptionExpiryDate()));
        editor.putString("trialStarted", Esperandro.getSerializer().serialize(trialStarted()));
        editor.commit();
    }

    /**
     * Removes only the seven keys declared here, while clearAll empties the whole file.
     */
    public void clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("hasBusinessSubscription");
        editor.remove("hasSubscribtionBeenSubscribed");
        editor.remove("hasSimpleSubscription");
        editor.remove("subscriptionStarted");
        editor.remove("businessSubscriptionExpiryDate");
        editor.remove("simpleSubscriptionExpiryDate");
        editor.remove("trialStarted");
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
     * The resource string must equal a key name exactly. The cast to V is unchecked, so a caller
     * asking for the wrong type only fails with ClassCastException where the result is assigned.
     * Booleans come back boxed.
     */
    public <V> V getValue(Context context, int id) throws UnknownKeyException {
        String key = context.getString(id);

        if (key.equals("hasBusinessSubscription"))
            return (V) Boolean.valueOf(hasBusinessSubscription());
        else if (key.equals("hasSubscribtionBeenSubscribed"))
            return (V) Boolean.valueOf(hasSubscribtionBeenSubscribed());
        else if (key.equals("hasSimpleSubscription"))
            return (V) Boolean.valueOf(hasSimpleSubscription());
        else if (key.equals("subscriptionStarted"))
            return (V) subscriptionStarted();
        else if (key.equals("businessSubscriptionExpiryDate"))
            return (V) businessSubscriptionExpiryDate();
        else if (key.equals("simpleSubscriptionExpiryDate"))
            return (V) simpleSubscriptionExpiryDate();
        else if (key.equals("trialStarted"))
            return (V) trialStarted();

        // Reached only when no key name matched.
        throw new UnknownKeyException(key);
    }

    /**
     * The value is cast to Boolean or Date, so a value of the wrong type throws
     * ClassCastException, and a null Boolean throws NullPointerException when it is unboxed.
     */
    public <V> void setValue(Context context, int id, V value) throws UnknownKeyException {
        String key = context.getString(id);

        if (key.equals("hasBusinessSubscription"))
            hasBusinessSubscription(((Boolean) value));
        else if (key.equals("hasSubscribtionBeenSubscribed"))
            hasSubscribtionBeenSubscribed(((Boolean) value));
        else if (key.equals("hasSimpleSubscription"))
            hasSimpleSubscription(((Boolean) value));
        else if (key.equals("subscriptionStarted"))
            subscriptionStarted(((Date) value));
        else if (key.equals("businessSubscriptionExpiryDate"))
            businessSubscriptionExpiryDate(((Date) value));
        else if (key.equals("simpleSubscriptionExpiryDate"))
            simpleSubscriptionExpiryDate(((Date) value));
        else if (key.equals("trialStarted"))
            trialStarted(((Date) value));
        else
            throw new UnknownKeyException(key);
    }
}
