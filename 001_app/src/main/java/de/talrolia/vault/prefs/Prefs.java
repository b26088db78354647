/*
 * Declares the typed settings that Prefs$$Impl implements and, by extending
 * SharedPreferenceActions, the key-based access as well; openPreferences obtains an instance
 * through Esperandro with App.instance as the context.
 */
package de.talrolia.vault.prefs;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.talrolia.vault.App;

import java.util.List;

public interface Prefs extends SharedPreferenceActions {
    public boolean cameraProxy();

    public void cameraProxy(boolean wizProxy);

    public boolean crossProfileFileChooser();

    public void crossProfileFileChooser(boolean wizProxy);

    List<String> autoFreezeInWorkProfile();

    void autoFreezeInWorkProfile(List<String> autoFreezeInWorkProfile);

    boolean dontFreezeForeground();

    void dontFreezeForeground(boolean value);

    static Prefs openPreferences() {
        return Esperandro.getPreferences(Prefs.class, App.instance);
    }
}
