/*
 * Lists main-profile apps that can be cloned into the work profile, and clones the one the user
 * picks. refreshApps asks the contact service for installed apps. WorkAppsCallback drops hidden
 * entries, marks work-profile ones and sorts by title, then asks the work-profile service for its
 * own apps. ExcludeCallback removes those already there, and updateApps builds the rows that
 * showApps displays on the UI thread. A click opens a confirm dialog, and confirming installs
 * directly or first requests unknown-sources permission, continuing in handleActivityResult.
 * Sticky DownloadStateEvents posted around each clone keep downloadingPackages and the row
 * spinners in step.
 */
package de.talrolia.vault.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import de.talrolia.vault.util.VaultUtils;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AlertDialog;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.features.appsearch.AppSearchAdapter;
import de.talrolia.vault.features.appsearch.AppSearchFragment;

import app.contacts.PackageEntry;
import app.event.AppClonedEvent;
import app.event.DownloadStateEvent;
import app.event.item.ManageItemClickEvent;
import app.ipc.AppsCallback;
import app.ipc.ContactService;
import app.ipc.FileDialogLauncher;
import app.ipc.IStatusListener;
import app.ui.appsearch.AppEntry;
import app.ui.appsearch.InstallResultCallback;
import app.ui.appsearch.InstalledAppsAdapter;
import app.util.WaitDialogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageFragment extends AppSearchFragment {

    @BindView(R.id.loadingPanel)
    public RelativeLayout loadingPanel;

    /**
     * Request code that ties the unknown-sources activity result back to handleActivityResult.
     */
    private static final int REQ_REQUEST_UNKNOWN_SOURCES = 4698;
    /**
     * Package waiting on the unknown-sources permission; installApp reads it once the request
     * activity returns.
     */
    public String latestInstallPackageName = "";
    /**
     * Set after the first list build, so the loading panel is shown only before the first load.
     */
    public boolean loadedOnce = false;
    /**
     * Stops repeated clicks from stacking clone dialogs; the dialog's cancel and dismiss listeners
     * clear it.
     */
    public boolean cloneDialogShowing = false;

    @Override
    public AppSearchAdapter createAdapter() {
        return new InstalledAppsAdapter(FileDialogLauncher.getContactService());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_manage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void refreshApps() {
        // Skips a refresh while one is in flight; the flag is cleared in showApps or on a failed
        // remote call.
        if (refreshing) {
            return;
        }
        setRefreshing(true);
        try {
            if (!loadedOnce) {
                Optional.ofNullable(getView()).ifPresent(v -> v.findViewById(R.id.loadingPanel)
                        .setVisibility(View.VISIBLE));
            }

            ContactService service = FileDialogLauncher.getContactService();
            WorkAppsCallback callback = new WorkAppsCallback();
            // Asynchronous: the list arrives in WorkAppsCallback.onAppsLoaded, which queries the
            // work profile before anything is shown.
            service.remote.getInstalledApps(callback);
            appsSearch.setSearchText("");

            noAppsFound.setVisibility(View.GONE);
        } catch (Exception e) {
            // Clearing the flag here lets a later refresh run after the remote call threw.
            setRefreshing(false);
            Log.e("ManageFragment", "refresh: failed", e);
        }
    }


    /**
     * Called from ExcludeCallback, so the display step is posted with runOnUi rather than run on
     * the calling thread.
     */
    public void updateApps(List<PackageEntry> apps) {
        List<AppEntry> listItems = new ArrayList<>();
        for (Iterator<PackageEntry> it = apps.iterator(); it.hasNext(); ) {
            PackageEntry e = it.next();
            // The Play Store package gets no row and is also removed from the passed-in list
            // through the iterator.
            if (!e.applicationInfo.packageName.equals("com.android.vending")) {
                // Carries an in-progress clone over to the rebuilt row so its spinner survives a
                // refresh.
                e.loading = downloadingPackages.contains(e.applicationInfo.packageName);
                // Type 1 marks an app row; the header row uses type 0.
                AppEntry appEntry = new AppEntry(1, e, "");
                listItems.add(appEntry);
            } else {
                it.remove();
            }
        }
        // The header row (type 0, no package) stands in for an empty list: every app is cloned.
        if (listItems.isEmpty()) {
            listItems.add(0, new AppEntry(0, null, App.instance.getString(R.string.header_manage_fragment_all_apps_cloned)));
        }
        runOnUi(() -> showApps(listItems));
        loadedOnce = true;
    }


    /**
     * Must run on the UI thread, because it touches the adapter, the recycler view and the loading
     * panel.
     */
    public void showApps(List<AppEntry> list) {
        setRefreshing(false);
        adapter.updateItems(list);
        Context context = getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_apps_refresh);
        recyclerView.setLayoutAnimation(controller);
        Optional.ofNullable(getView()).ifPresent(v ->
                v.findViewById(R.id.loadingPanel).setVisibility(View.GONE));
    }


    @Subscribe
    public void onItemClick(ManageItemClickEvent event) {
        if (cloneDialogShowing) {
            return;
        }
        // Set before building the dialog so a second click event arriving meanwhile returns early.
        cloneDialogShowing = true;
        AbstractDialog dialog = new MaterialDialog.Builder(requireActivity())
                .setTitle(getString(R.string.clone))
                .setMessage(String.format(getString(R.string.clone_app_question), event.appName))
                .setCancelable(true)
                .setPositiveButton(
                        getString(R.string.clone),
                        R.drawable.ic_fab_clone,
                        (d, i) -> onCloneConfirmed(event, d, i))

                .setNegativeButton(
                        getString(R.string.backup_progressdialog_cancel),
                        ManageFragment::dismissDialog)
                .build();
        dialog.setOnCancelListener(d -> cloneDialogShowing = false);
        dialog.setOnDismissListener(d -> cloneDialogShowing = false);
        dialog.show();
    }

    public void onCloneConfirmed(ManageItemClickEvent event, DialogInterface d, int i) {
        // The confirm dialog closes before the permission activity or the wait dialog appears.
        d.dismiss();

        installOrRequestPermission(event.packageName);
    }

    public static void dismissDialog(DialogInterface d, int i) {
        d.dismiss();
    }


    public final void installOrRequestPermission(String packageName) {
        // The check asks the work-profile service, so installing needs the permission inside that
        // profile.
        if (canInstallUnknownApps()) {
            installApp(packageName);
        } else {
            // Continued inside onActivityResult
            latestInstallPackageName = packageName;
            Intent requestUnknownSources = new Intent("de.talrolia.vault.action.REQUEST_UNKNOWN_SOURCES");
            requestUnknownSources.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            VaultUtils.prepareForOtherProfile(requestUnknownSources);
            startActivityForResult(requestUnknownSources, REQ_REQUEST_UNKNOWN_SOURCES);
        }
    }

    public final void installApp(String packageName) {
        // The wait dialog is captured by the status listener below and closed there.
        AlertDialog progressDialog = WaitDialogFactory.createWaitDialog(requireContext(), getString(R.string.installing_app));
        progressDialog.show();

        var callback = new IStatusListener.Stub() {
            @Override
            public void onStatus(int status) {
                // Clears the loading flag set before cloneApp; being sticky, a subscriber
                // registered later still gets the final state.
                App.instance.eventBus.postSticky(new DownloadStateEvent(packageName, false));

                // onStatus runs on a binder thread, so the dialog, the toast and the refresh are
                // posted to the UI.
                runOnUi(() -> {
                    progressDialog.dismiss();
                    new InstallResultCallback((MainActivity) requireActivity())
                            .onStatus(status == PackageInstaller.STATUS_SUCCESS ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                    refreshApps();
                });
            }
        };
        try {
            PackageManager pm = App.instance.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            PackageEntry pack = new PackageEntry(appInfo);
            // Posted before cloneApp, so the row spins while the work-profile service works;
            // onStatus posts the matching false event.
            App.instance.eventBus.postSticky(new DownloadStateEvent(packageName, true));
            FileDialogLauncher.getWorkProfileService().cloneApp(pack, callback);

            // Logged and announced once cloneApp returns, which may be before onStatus reports the
            // outcome.
            VaultUtils.logItemEvent("feature", "app_clone", "app_cloned_to_work_profile");
            App.instance.eventBus.post(new AppClonedEvent());
        } catch (PackageManager.NameNotFoundException | RemoteException e) {
            e.printStackTrace();
            // ends as a failed install does: the dialog closes, the spinner stops, the list reloads
            callback.onStatus(PackageInstaller.STATUS_FAILURE);
        }
    }


    /**
     * Being sticky, the last posted state is delivered when the fragment registers, so a clone
     * started earlier still shows.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDownloadState(DownloadStateEvent event) {
        // downloadingPackages is the set updateApps reads, so the state outlives a list rebuild.
        if (event.loading) {
            downloadingPackages.add(event.packageName);
        } else {
            downloadingPackages.remove(event.packageName);
        }
        // app rows only: the header row has no package
        adapter.items.stream().filter(AppSearchAdapter::isAppItem).map(AppEntry::getAppInfo)
                .filter(app -> AppSearchAdapter.hasPackageName(event.packageName, app))
                .forEach(app -> app.loading = event.loading);
        // Every row is redrawn because the matching rows are not tracked by position.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the unknown-sources request is handled; any other request code is ignored.
        switch (requestCode) {
            case REQ_REQUEST_UNKNOWN_SOURCES: {
                // The permission is checked again on the service instead of relying on resultCode.
                if (canInstallUnknownApps()) {
                    installApp(latestInstallPackageName);
                } else {
                    Snackbar.make(relativeLayout, R.string.permission_denied, Snackbar.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    public final boolean canInstallUnknownApps() {
        try {
            // Any failure reaching the work-profile service counts as not allowed, which sends the
            // user to the permission request.
            return FileDialogLauncher.getWorkProfileService().isUnknownSourcesAllowed();
        } catch (Exception e) {
            Log.w("ManageFragment", "canInstallUnknownApps: failed to check in profile");
            return false;
        }
    }

    /**
     * Second stage of a refresh: drops from the main-profile list every entry the work profile
     * reports as installed, then builds the rows.
     */
    public class ExcludeCallback extends AppsCallback.Stub {

        public final List<PackageEntry> apps;

        public ExcludeCallback(List<PackageEntry> apps) {
            this.apps = apps;
        }

        @Override
        public void onAppsLoaded(List<PackageEntry> excluded) {
            // Matching goes through List.contains, that is, PackageEntry equality.
            apps.removeIf(excluded::contains);
            updateApps(apps);
        }
    }

    public class WorkAppsCallback extends AppsCallback.Stub {

        /**
         * Entries flagged hidden are left out of the clone list.
         */
        public boolean isVisibleApp(PackageEntry entry) {
            return !entry.hidden;
        }

        public void markWorkProfile(PackageEntry entry) {
            // workPackages is read from the enclosing fragment, so an entry is marked when its
            // package name is in that set.
            entry.workProfile = workPackages.contains(entry.applicationInfo.packageName);
        }

        @Override
        public void onAppsLoaded(List<PackageEntry> apps) {
            Log.d("ManageFragment", "callback: called");
            // peek runs markWorkProfile on each entry that passes the filter, before the list is
            // sorted by title.
            List<PackageEntry> visibleApps = apps.stream()
                    .filter(this::isVisibleApp)
                    .peek(this::markWorkProfile)
                    .sorted(AppSearchFragment::compareByTitle)
                    .collect(Collectors.toList());

            // exclude apps already present in the work profile
            try {
                ExcludeCallback excludeCallback = new ExcludeCallback(visibleApps);
                FileDialogLauncher.getWorkProfileService().remote.getInstalledApps(excludeCallback);
            } catch (RemoteException e) {
                Log.e("ManageFragment", "callback: could not get work apps");
                // The chain stops here, so the refreshing flag and loading panel are reset on the
                // UI thread instead of through showApps.
                runOnUi(() -> {
                    setRefreshing(false);
                    Optional.ofNullable(getView()).ifPresent(v ->
                            v.findViewById(R.id.loadingPanel).setVisibility(View.GONE));
                });
            }
        }
    }
}
