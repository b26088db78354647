/*
 * Shows the work profile's apps in a searchable list, with both the adapter and the app list
 * coming from the work-profile service that FileDialogLauncher hands out. refreshApps asks that
 * service over IPC for the installed apps, filters and sorts them on the callback's thread, and
 * posts showApps to the UI thread. The refreshing flag is set before the call and cleared either
 * in showApps or on a RemoteException.
 */
package de.talrolia.vault.ui.main;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import de.talrolia.vault.R;
import de.talrolia.vault.features.appsearch.AppSearchAdapter;
import de.talrolia.vault.features.appsearch.AppSearchFragment;

import app.contacts.PackageEntry;
import app.ipc.AppsCallback;
import app.ipc.FileDialogLauncher;
import app.ui.appsearch.AppEntry;
import app.ui.appsearch.VaultAppsAdapter;
import app.util.PackageFilters;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The vault: the apps of the work profile as the work copy's service lists them (those with a
 * launcher entry, frozen ones included, this app and its kind left out), sorted by name.
 */
public class VaultInsideFragment extends AppSearchFragment {

    @Override
    public AppSearchAdapter createAdapter() {
        return new VaultAppsAdapter(FileDialogLauncher.getWorkProfileService());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_vault;
    }

    @Override
    public void refreshApps() {
        // While a request is in flight, further calls return at once instead of sending a second
        // one.
        if (refreshing) {
            return;
        }
        setRefreshing(true);
        try {
            FileDialogLauncher.getWorkProfileService().remote.getInstalledApps(new AppsCallback.Stub() {
                @Override
                public void onAppsLoaded(List<PackageEntry> apps) {
                    // An app is kept when it is not hidden or is frozen, and PackageFilters does
                    // not exclude it; for example, hidden true with frozen false is dropped. Every
                    // kept app is wrapped with the same constant extra arguments.
                    List<AppEntry> items = apps.stream()
                            .filter(app -> (!app.hidden || app.frozen) && PackageFilters.isNotExcluded(app.applicationInfo))
                            .sorted(AppSearchFragment::compareByTitle)
                            .map(app -> new AppEntry(1, app, ""))
                            .collect(Collectors.toList());
                    // Binder callbacks may arrive off the main thread.
                    postRunnable(VaultInsideFragment.this, () -> showApps(items));
                }
            });
        } catch (RemoteException e) {
            // No callback will come after a failed call, so the flag is reset here or later
            // refreshes would stay blocked.
            setRefreshing(false);
            Log.e("VaultInsideFragment", "refresh: failed", e);
        }
    }

    /**
     * Reached through postRunnable on the UI thread. An empty list shows the noAppsFound view, and
     * any other list hides it.
     */
    public void showApps(List<AppEntry> items) {
        setRefreshing(false);
        adapter.updateItems(items);
        noAppsFound.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static void postRunnable(VaultInsideFragment fragment, Runnable runnable) {
        fragment.runOnUi(runnable);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // the vault starts nothing for a result
    }
}
