/*
 * Stores a work-profile flag, a list of events and a backup date in the private "storage"
 * SharedPreferences file, and keeps values already read in an LruCache. Each getter checks the
 * cache first. On a miss it reads the file, deserializes with Esperandro's serializer where needed
 * and caches any non-null result. Each setter drops the cache entry before writing, so the next
 * read reloads from the file. Edits made through get() bypass the cache, so resetCache is needed
 * before getters can see them.
 */
package de.talrolia.vault.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LruCache;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.alrador.esperandro.serialization.Serializer;

import app.event.ContactWhitelistedEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SimpleStorage$$Impl implements SimpleStorage, SharedPreferenceActions {

    public final SharedPreferences preferences;
    /**
     * Keyed by preference key name. LruCache counts each entry as size 1 unless sizeOf is
     * overridden, so the default size of 3 holds all three values at once.
     */
    public final LruCache<String, Object> cache;

    public SimpleStorage$$Impl(Context context) {
        this(context, 3);
    }

    public SimpleStorage$$Impl(Context context, int cacheSize) {
        this.preferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        this.cache = new LruCache(cacheSize);
    }

    public List<ContactWhitelistedEvent> unprocessedEvents() {
        // On a hit, the cached list object itself is returned, so a caller that changes it also
        // changes what later reads return, even before anything is written.
        List<ContactWhitelistedEvent> value = (List<ContactWhitelistedEvent>) this.cache.get("unprocessedEvents");
        if (value == null) {
            Serializer serializer = Esperandro.getSerializer();
            SimpleStorage$$Impl.UnprocessedEvents defaultEvents = new SimpleStorage$$Impl.UnprocessedEvents();
            defaultEvents.value = new ArrayList<ContactWhitelistedEvent>();
            // If the key is absent, getString returns the serialized default wrapper, which gives
            // an empty list; only a non-null list is cached.
            SimpleStorage$$Impl.UnprocessedEvents events = serializer.deserialize(this.preferences.getString("unprocessedEvents", serializer.serialize(defaultEvents)), SimpleStorage$$Impl.UnprocessedEvents.class);
            value = events != null ? events.value : null;
            if (value != null) {
                this.cache.put("unprocessedEvents", value);
            }
        }

        return value;
    }


    public void unprocessedEvents(List<ContactWhitelistedEvent> unprocessedEventsList) {
        SimpleStorage$$Impl.UnprocessedEvents unprocessedEvents = new SimpleStorage$$Impl.UnprocessedEvents();
        unprocessedEvents.value = unprocessedEventsList;
        // Dropping the entry first makes the next getter reread the file. The file already holds
        // the new text, because apply() updates the in-memory preferences at once.
        this.cache.remove("unprocessedEvents");
        this.preferences.edit().putString("unprocessedEvents", Esperandro.getSerializer().serialize(unprocessedEvents)).apply();
    }

    /**
     * Reads the current list from the cache or the file, appends in place and writes the whole
     * list back; for example, two stored events become three. This relies on unprocessedEvents()
     * returning a non-null list.
     */
    public void unprocessedEvents$Add(ContactWhitelistedEvent event) {
        List<ContactWhitelistedEvent> events = unprocessedEvents();
        events.add(event);
        unprocessedEvents(events);
    }

    public boolean sentWorkProfileInfo() {
        Boolean value = (Boolean) this.cache.get("sentWorkProfileInfo");
        if (value == null) {
            // getBoolean falls back to false, so after the first read this value always stays
            // cached until it is evicted.
            value = this.preferences.getBoolean("sentWorkProfileInfo", false);
            if (value != null) {
                this.cache.put("sentWorkProfileInfo", value);
            }
        }

        return value;
    }

    public Date lastContactsBackup() {
        Date value = (Date) this.cache.get("lastContactsBackup");
        if (value == null) {
            Serializer serializer = Esperandro.getSerializer();
            // Null is the default, so with no stored date the serializer receives null. A null
            // result is not cached, so each such call rereads the file.
            value = serializer.deserialize(this.preferences.getString("lastContactsBackup", null), Date.class);
            if (value != null) {
                this.cache.put("lastContactsBackup", value);
            }
        }

        return value;
    }

    public void lastContactsBackup(Date date) {
        this.cache.remove("lastContactsBackup");
        this.preferences.edit().putString("lastContactsBackup", Esperandro.getSerializer().serialize(date)).apply();
    }

    public void sentWorkProfileInfo(boolean sentWorkProfileInfo) {
        this.cache.remove("sentWorkProfileInfo");
        this.preferences.edit().putBoolean("sentWorkProfileInfo", sentWorkProfileInfo).apply();
    }

    public void resetCache() {
        // Empties the cache without touching the file, so later reads come from the preferences;
        // this is needed after edits made through get().
        this.cache.evictAll();
    }

    public SharedPreferences get() {
        return this.preferences;
    }

    public void clearAll() {
        // Clears both the file and the cache, so no getter can return a value from before the
        // clear.
        this.preferences.edit().clear().apply();
        this.cache.evictAll();
    }

    public void clearPreferences() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove("sentWorkProfileInfo");
        editor.remove("unprocessedEvents");
        editor.remove("lastContactsBackup");
        this.cache.remove("sentWorkProfileInfo");
        this.cache.remove("unprocessedEvents");
        this.cache.remove("lastContactsBackup");
        editor.apply();
    }

    @Override
    public void initDefaults() {
        SharedPreferences.Editor editor = this.preferences.edit();
        // The getters run before the writes, so this also fills the cache. A missing date is
        // passed to serialize as null.
        editor.putBoolean("sentWorkProfileInfo", this.sentWorkProfileInfo());
        UnprocessedEvents events = new UnprocessedEvents();
        events.value = this.unprocessedEvents();
        editor.putString("unprocessedEvents", Esperandro.getSerializer().serialize(events));
        editor.putString("lastContactsBackup", Esperandro.getSerializer().serialize(this.lastContactsBackup()));
        editor.commit();
    }

    public <V> V getValue(Context context, int resId) throws UnknownKeyException {
        String keyName = context.getString(resId);
        if (keyName.equals("sentWorkProfileInfo")) {
            return (V) Boolean.valueOf(this.sentWorkProfileInfo());
        } else if (keyName.equals("unprocessedEvents")) {
            return (V) this.unprocessedEvents();
        } else if (keyName.equals("lastContactsBackup")) {
            return (V) this.lastContactsBackup();
        } else {
            throw new UnknownKeyException(keyName);
        }
    }

    public <V> void setValue(Context context, int resId, V value) throws UnknownKeyException {
        String keyName = context.getString(resId);
        if (keyName.equals("sentWorkProfileInfo")) {
            this.sentWorkProfileInfo((boolean) value);
        } else if (keyName.equals("unprocessedEvents")) {
            this.unprocessedEvents((List<ContactWhitelistedEvent>) value);
        } else if (keyName.equals("lastContactsBackup")) {
            this.lastContactsBackup((Date) value);
        } else {
            throw new UnknownKeyException(keyName);
        }
    }

    public boolean contains(String key) {
        return this.preferences.contains(key);
    }

    public void remove(String key) {
        this.preferences.edit().remove(key).apply();
        // The cache entry is dropped too, so this key's getter reloads and returns its default.
        this.cache.remove(key);
    }

    @Override
    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        this.preferences.registerOnSharedPreferenceChangeListener(onChangeListener);
    }

    @Override
    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onChangeListener) {
        this.preferences.unregisterOnSharedPreferenceChangeListener(onChangeListener);
    }

    public static class UnprocessedEvents implements Serializable {
        public long serialVersionUID = 1L;
        public List<ContactWhitelistedEvent> value;
    }
}
