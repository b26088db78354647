/*
 * Moves the stored version name from the default preferences into VersionPrefs, on both the inside
 * and the outside copy.
 */
package lib.core.app.util.update;

import android.content.SharedPreferences;

import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.VersionPrefs;

import app.contacts.update.ProductUpdate;

/**
 * The stored version name moved from the default file (DefaultPrefs.version) to its own
 * "version" file (VersionPrefs). Each copy keeps its own.
 */
public class ProductUpdate_260 implements ProductUpdate {

    @Override
    public boolean isInside() {
        return true;
    }

    @Override
    public boolean isOutside() {
        return true;
    }

    @Override
    public void apply(int oldVersion, int newVersion) {
        SharedPreferences old = DefaultPrefs.instance().get();
        // Nothing happens when no version was stored, so a repeated run leaves VersionPrefs
        // untouched. The getString default is never returned here, because the key was just found.
        if (old.contains("version")) {
            VersionPrefs.getInstance().versionName(old.getString("version", ""));
            old.edit().remove("version").apply();
        }
    }
}
