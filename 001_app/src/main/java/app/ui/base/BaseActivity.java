/*
 * Base for the app's activities. It registers with the event bus while started, applies the saved
 * night-mode preference on creation, and passes activity and permission results on to listener
 * lists. Subclasses fill the public lists, and the final result overrides call each listener in
 * order. It also subscribes to PurchaseEvent and opens the purchase screen.
 */
package app.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatDelegate;

import de.talrolia.vault.App;
import de.talrolia.vault.features.darkmode.DarkModePrefs;
import de.talrolia.vault.features.purchase.PurchaseActivity;

import app.event.PurchaseEvent;
import app.pinlock.BasePinActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends BasePinActivity {

    /**
     * Listeners run in insertion order. A listener may add or remove entries during its callback,
     * because the list is copied before it is iterated.
     */
    public final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    public final List<PermissionResultListener> permissionResultListeners = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        // Matched by the unregister call in onStop. Keep the two calls paired across the start and
        // stop lifecycle.
        App.instance.eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.instance.eventBus.unregister(this);
    }

    /**
     * Empty event type, used only as the parameter of dummySubscribe.
     */
    public static class Subscriber {
    }



    @Subscribe
    public void dummySubscribe(Subscriber e){

    }

    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public interface PermissionResultListener {
        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference is stored as text and parsed into a night-mode constant. Non-numeric text
        // throws NumberFormatException.
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(DarkModePrefs.getInstance().darkMode()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // Same night-mode setup as the one-argument onCreate, for the persistable-state variant.
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(DarkModePrefs.getInstance().darkMode()));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Iterating over a copy avoids ConcurrentModificationException when a listener changes the
        // list.
        new ArrayList<>(activityResultListeners).forEach(r -> r.onResult(requestCode, resultCode, data));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each listener receives the same arrays, so a listener that changes them affects the
        // listeners after it.
        new ArrayList<>(permissionResultListeners).forEach(r -> r.onPermissionResult(requestCode, permissions, grantResults));
    }

    @Subscribe
    public void startPurchaseActivity(PurchaseEvent evt){
        Intent purchIntent = new Intent(this, PurchaseActivity.class);
        this.startActivity(purchIntent);
    }

}
