/*
 * Declares the stored hidden-system-apps list with add and remove operations, and obtains its
 * Esperandro-backed implementation for the app instance.
 */
package de.talrolia.vault.util.profile;

import de.alrador.esperandro.Esperandro;
import de.talrolia.vault.App;

import java.util.List;

public interface ProfileStorage {

    List<String> hiddenSystemApps();

    void hiddenSystemApps$Add(String value);

    void hiddenSystemApps$Remove(String value);

    static ProfileStorage getInstance() {
        return Esperandro.getPreferences(ProfileStorage.class, App.instance);
    }

}
