/*
 * Keeps one list of strings under the key "hiddenSystemApps" in the private "profileStorage"
 * SharedPreferences. The list is wrapped in HiddenSystemApps and stored as text through
 * Esperandro's serializer. Reads first check a small LruCache that holds the deserialized list.
 * Writes drop the cache entry and save the new text, so the next read deserializes again. Add and
 * remove are read-modify-write steps built on the getter and setter. The resource-based getValue
 * and setValue map a string resource to this single key and reject any other key.
 */
package de.talrolia.vault.util.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LruCache;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.alrador.esperandro.serialization.Serializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileStorage$$Impl implements ProfileStorage, SharedPreferenceActions {

  public final SharedPreferences preferences;
  public final LruCache<String, Object> cache;

  public ProfileStorage$$Impl(Context context) {
    // A cache size of one entry is enough, since only one key is ever cached.
    this(context, 1);
  }

  public ProfileStorage$$Impl(Context context, int maxCacheSize) {
    preferences = context.getSharedPreferences("profileStorage", Context.MODE_PRIVATE);
    cache = new LruCache<String, Object>(maxCacheSize);
  }

  /**
   * Wrapper that lets the serializer handle the list as a single object.
   */
  public static class HiddenSystemApps implements Serializable {
    public long serialVersionUID = 1L;
    public List<String> value;
  }

  @Override
  public void clearAll() {
    preferences.edit().clear().apply();
    // The cache is emptied along with the file. Otherwise reads would keep returning the old list.
    cache.evictAll();
  }

  /**
   * Unlike clearAll, this removes only the hiddenSystemApps key and its cache entry, and leaves
   * any other stored keys in place.
   */
  public void clearPreferences() {
    SharedPreferences.Editor editor = preferences.edit();
    editor.remove("hiddenSystemApps");
    cache.remove("hiddenSystemApps");
    editor.apply();
  }

  public boolean contains(String preferenceKey) {
    return preferences.contains(preferenceKey);
  }

  @Override
  public SharedPreferences get() {
    return preferences;
  }

  @SuppressWarnings("unchecked")
  public <V> V getValue(Context ctx, int prefRes) throws SharedPreferenceActions.UnknownKeyException {
    String string = ctx.getString(prefRes);
    // Any resource whose text is not "hiddenSystemApps" throws UnknownKeyException.
    switch (string) {
      case "hiddenSystemApps": return (V) hiddenSystemApps();
      default: throw new SharedPreferenceActions.UnknownKeyException(string);
    }
  }

  @Override
  public void initDefaults() {
    SharedPreferences.Editor editor = preferences.edit();
    HiddenSystemApps wrapper = new HiddenSystemApps();
    // Reads the current value, or an empty list if none is stored, and writes it back. This stores
    // the default explicitly. commit writes synchronously, so the value is saved before the method
    // returns.
    wrapper.value = hiddenSystemApps();
    editor.putString("hiddenSystemApps", Esperandro.getSerializer().serialize(wrapper));
    editor.commit();
  }

  @Override
  public void registerOnChangeListener(
      SharedPreferences.OnSharedPreferenceChangeListener listener) {
    preferences.registerOnSharedPreferenceChangeListener(listener);
  }

  public void remove(String preferenceKey) {
    preferences.edit().remove(preferenceKey).apply();
    cache.remove(preferenceKey);
  }

  public void resetCache() {
    cache.evictAll();
  }

  @SuppressWarnings("unchecked")
  public <V> void setValue(Context ctx, int prefRes, V value) throws SharedPreferenceActions.UnknownKeyException {
    String string = ctx.getString(prefRes);
    switch (string) {
      // The value is cast to List<String> without a check.
      case "hiddenSystemApps": hiddenSystemApps((List<String>) value); break;
      default: throw new SharedPreferenceActions.UnknownKeyException(string);
    }
  }

  @Override
  public void unregisterOnChangeListener(
      SharedPreferences.OnSharedPreferenceChangeListener listener) {
    preferences.unregisterOnSharedPreferenceChangeListener(listener);
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<String> hiddenSystemApps() {
    List<String> value = (List<String>) cache.get("hiddenSystemApps");
    if (value == null) {
      Serializer serializer = Esperandro.getSerializer();
      HiddenSystemApps wrapper = new HiddenSystemApps();
      wrapper.value = new ArrayList<String>();
      // A missing key falls back to a serialized empty wrapper. A fresh store therefore yields an
      // empty list rather than null.
      HiddenSystemApps stored = serializer.deserialize(preferences.getString("hiddenSystemApps", serializer.serialize(wrapper)), HiddenSystemApps.class);
      value = stored != null ? stored.value : null;
      // Only non-null results are cached. A null result is looked up again on the next call.
      if (value != null) {
        cache.put("hiddenSystemApps", value);
      }
    }
    return value;
  }

  public void hiddenSystemApps(List<String> value) {
    HiddenSystemApps wrapper = new HiddenSystemApps();
    wrapper.value = value;
    // Drops the cache entry before the asynchronous apply, so the next read deserializes the new
    // text instead of using the old list.
    cache.remove("hiddenSystemApps");
    preferences.edit().putString("hiddenSystemApps", Esperandro.getSerializer().serialize(wrapper)).apply();
  }

  @Override
  public void hiddenSystemApps$Add(String value) {
    List<String> values = hiddenSystemApps();
    // List.add allows duplicates. Adding the same string twice stores it twice.
    values.add(value);
    hiddenSystemApps(values);
  }

  @Override
  public void hiddenSystemApps$Remove(String value) {
    List<String> values = hiddenSystemApps();
    // Removes only the first matching entry. If the string is absent, the same list is written
    // back unchanged.
    values.remove(value);
    hiddenSystemApps(values);
  }
}
