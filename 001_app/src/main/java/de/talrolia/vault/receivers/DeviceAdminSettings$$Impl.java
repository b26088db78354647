/*
 * Holds the single-admin settings in the private "deviceAdminSettings" preferences file, with an
 * LruCache in front of the reads. Getters check the cache first and fill it from preferences on a
 * miss. Setters, remove, clearPreferences and clearAll drop the matching cache entries so the next
 * read goes back to preferences. A write made directly through get() skips the cache, and a cached
 * value can then be stale until resetCache is called.
 */
package de.talrolia.vault.receivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LruCache;

import de.alrador.esperandro.SharedPreferenceActions;

public class DeviceAdminSettings$$Impl implements DeviceAdminSettings, SharedPreferenceActions {

    public final SharedPreferences preferences;
    public final LruCache<String, Object> cache;


    public DeviceAdminSettings$$Impl(Context context) {
        // A size of two holds both keys, so neither one evicts the other.
        this(context, 2);
    }

    public DeviceAdminSettings$$Impl(Context context, int cacheSize) {
        preferences = context.getSharedPreferences("deviceAdminSettings", Context.MODE_PRIVATE);
        cache = new LruCache<>(cacheSize);
    }

    public String singleAdminComponent() {
        // A cache hit returns without touching preferences.
        String result = (String) cache.get("singleAdminComponent");
        if (result == null) {
            result = preferences.getString("singleAdminComponent", "");
            if (result != null)
                cache.put("singleAdminComponent", result);
        }
        return result;
    }

    public void singleAdminComponent(String value) {
        // The entry is evicted before the write so the next read picks up the new value instead of
        // the old cached one.
        cache.remove("singleAdminComponent");
        preferences.edit().putString("singleAdminComponent", value).apply();
    }

    public boolean singleAdminMode() {
        Boolean result = (Boolean) cache.get("singleAdminMode");
        if (result == null) {
            // Autoboxing makes the result non-null, so the value read is always cached.
            result = preferences.getBoolean("singleAdminMode", false);
            if (result != null)
                cache.put("singleAdminMode", result);
        }
        return result;
    }

    public void singleAdminMode(boolean value) {
        cache.remove("singleAdminMode");
        preferences.edit().putBoolean("singleAdminMode", value).apply();
    }


    @Override
    public void initDefaults() {
        SharedPreferences.Editor editor = preferences.edit();
        // The getters are called here, so this also fills the cache.
        editor.putString("singleAdminComponent", singleAdminComponent());
        editor.putBoolean("singleAdminMode", singleAdminMode());
        editor.commit();
    }

    public void clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("singleAdminComponent");
        editor.remove("singleAdminMode");
        cache.remove("singleAdminComponent");
        cache.remove("singleAdminMode");
        editor.apply();
    }

    @Override
    public void clearAll() {
        // Evicting all entries here keeps the cache from serving values that were just cleared.
        preferences.edit().clear().apply();
        cache.evictAll();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
        // Also drops a cached entry for any key removed this way.
        cache.remove(key);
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

    public <V> V getValue(Context context, int id) throws UnknownKeyException {
        String key = context.getString(id);

        if (key.equals("singleAdminComponent"))
            return (V) singleAdminComponent();
        else if (key.equals("singleAdminMode"))
            return (V) Boolean.valueOf(singleAdminMode());

        throw new UnknownKeyException(key);
    }

    public <V> void setValue(Context context, int id, V value) throws UnknownKeyException {
        String key = context.getString(id);

        if (key.equals("singleAdminComponent"))
            singleAdminComponent(((String) value));
        else if (key.equals("singleAdminMode"))
            singleAdminMode(((Boolean) value));
        else
            throw new UnknownKeyException(key);
    }

    /**
     * Use this after changing values through the raw SharedPreferences so the getters read them
     * again.
     */
    public void resetCache() {
        cache.evictAll();
    }
}
