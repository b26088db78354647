/*
 * Turns stored preferences into platform state: two methods read a boolean from the
 * Esperandro-backed Prefs and enable or disable a named component of this package to match, and
 * the third passes a preference name and value on by starting an activity. The constructor must
 * run first, because all three methods use the context it stores.
 */
package app.contacts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import de.talrolia.vault.util.VaultUtils;

import de.alrador.esperandro.Esperandro;
import de.talrolia.vault.prefs.Prefs;

public class ComponentController {

    public Context context;
    public Prefs prefs;

    public static ComponentController instance;

    public ComponentController(Context context) {
        this.context = context;
        this.prefs = Esperandro.getPreferences(Prefs.class, context);
    }

    public void applyCameraProxyState() {
        boolean enabled = this.prefs.cameraProxy();
        // DONT_KILL_APP changes the component state without stopping the running process; nothing
        // here reacts to preference changes, so this must be called again after the camera proxy
        // preference changes.
        this.context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(this.context, "de.talrolia.vault.ui.CameraProxyActivity"),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void applyCrossProfileChooserState() {
        boolean enabled = this.prefs.crossProfileFileChooser();
        // Same pattern as the camera proxy: a true preference enables the provider class named by
        // the string, false disables it.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(this.context, "de.talrolia.vault.util.CrossProfileDocumentsProvider"),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public final void sendSyncBroadcast(String name, boolean enabled) {
        Intent intent = new Intent("de.talrolia.vault.action.SYNCHRONIZE_PREFERENCE");
        intent.putExtra("name", name);
        intent.putExtra("boolean", enabled);
        // NEW_TASK is needed because the stored context may not be an activity, and starting an
        // activity from a non-activity context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras and flags are set before this call, so prepareForOtherProfile receives the
        // finished intent.
        VaultUtils.prepareForOtherProfile(intent);
        this.context.startActivity(intent);
    }
}
