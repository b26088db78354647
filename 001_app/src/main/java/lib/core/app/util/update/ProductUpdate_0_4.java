/*
 * Moves three boolean settings from the default preferences into Prefs. isInside and isOutside
 * both answer true, so the update is applied on the inside and the outside copy alike.
 */
package lib.core.app.util.update;

import android.content.SharedPreferences;

import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.Prefs;

import app.contacts.update.ProductUpdate;

/**
 * cameraProxy, crossProfileFileChooser and dontFreezeForeground moved from the default file
 * (DefaultPrefs) to the "prefs" file (Prefs), where they are read now. Each copy keeps its own.
 */
public class ProductUpdate_0_4 implements ProductUpdate {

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
        Prefs prefs = Prefs.openPreferences();
        // Only keys that were actually stored are copied, so an option that was never set keeps
        // Prefs' own default instead of becoming false.
        if (old.contains("cameraProxy")) {
            prefs.cameraProxy(old.getBoolean("cameraProxy", false));
        }
        if (old.contains("crossProfileFileChooser")) {
            prefs.crossProfileFileChooser(old.getBoolean("crossProfileFileChooser", false));
        }
        if (old.contains("dontFreezeForeground")) {
            prefs.dontFreezeForeground(old.getBoolean("dontFreezeForeground", false));
        }
        // The old keys are dropped only after their values have been copied. Removing an absent
        // key does nothing, so a second run changes nothing.
        old.edit().remove("cameraProxy").remove("crossProfileFileChooser").remove("dontFreezeForeground").apply();
    }
}
