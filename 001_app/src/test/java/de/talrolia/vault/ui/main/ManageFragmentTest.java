/*
 * Robolectric tests of the clone list, which shows main-profile apps not yet in the work profile
 * and clones one on a confirmed tap. WorkCopy stands in for the work copy's service: its installed
 * list is what getInstalledApps reports, cloneApp adds to it, and gone makes the listing throw.
 * Setup installs two system apps, links WorkCopy, registers the test on the event bus for
 * AppClonedEvent and opens the manage fragment. Tests then clone with the unknown-sources
 * permission allowed, granted late or refused, and check the reloaded list, the toast, the event
 * and the dialog.
 */
package de.talrolia.vault.ui.main;

import static de.talrolia.vault.ui.main.MainScreenFixture.nextForwarded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.features.appsearch.AppSearchAdapter;

import app.contacts.PackageEntry;
import app.event.AppClonedEvent;
import app.event.DownloadStateEvent;
import app.ipc.AppsCallback;
import app.ipc.IStatusListener;
import app.ui.appsearch.AppEntry;
import common.app.core.ipc.ShelterBinder;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ManageFragmentTest {

    static final String MAPS = "com.example.maps";

    /**
     * The work copy's service. The host has one package list for both profiles, so this copy
     * lists only what it holds: this app, and the apps cloned into it.
     */
    public static class WorkCopy extends ShelterBinder {
        public final List<String> installed = new ArrayList<>();
        public boolean gone;

        public WorkCopy() {
            super(App.instance);
            // Starts with only this app, so a first listing reports every other package as not
            // cloned.
            installed.add(App.instance.getPackageName());
        }

        @Override
        public void getInstalledApps(AppsCallback callback) throws RemoteException {
            if (gone) {
                // Lets a test see how a refresh copes with losing the work copy.
                throw new RemoteException("work copy gone");
            }
            List<PackageEntry> apps = new ArrayList<>();
            for (String packageName : installed) {
                ApplicationInfo info = new ApplicationInfo();
                info.packageName = packageName;
                apps.add(new PackageEntry(info));
            }
            callback.onAppsLoaded(apps);
        }

        @Override
        public void cloneApp(PackageEntry entry, boolean lock, IStatusListener callback) throws RemoteException {
            // Recorded before the base clone runs, so the next listing reports the app as cloned
            // even if that call fails.
            installed.add(entry.applicationInfo.packageName);
            super.cloneApp(entry, lock, callback);
        }
    }

    /**
     * One instance per test, handed to the fixture by setUp and read by the assertions.
     */
    final WorkCopy work = new WorkCopy();
    /**
     * Filled by onCloned, which the bus calls because setUp registers this test object.
     */
    final List<AppClonedEvent> cloned = new ArrayList<>();
    MainActivity activity;
    ManageFragment manage;

    @Subscribe
    public void onCloned(AppClonedEvent event) {
        cloned.add(event);
    }

    @Before
    public void setUp() {
        MainScreenFixture.installApp(MAPS, "Maps", true);
        MainScreenFixture.installApp("com.android.vending", "Play Store", true);
        MainScreenFixture.linkServices(work);
        App.instance.eventBus.register(this);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showManageFragment();
        idle();
        manage = (ManageFragment) activity.getSupportFragmentManager().findFragmentByTag("manageFragment");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    List<String> listed() {
        // isAppItem drops header entries, so only the listed apps' package names remain.
        return manage.adapter.items.stream().filter(AppSearchAdapter::isAppItem)
                .map(e -> e.appInfo.applicationInfo.packageName).collect(Collectors.toList());
    }

    AppSearchAdapter.CardViewHolder mapsCard() {
        return (AppSearchAdapter.CardViewHolder) manage.recyclerView.findViewHolderForAdapterPosition(listed().indexOf(MAPS));
    }

    /** Taps the app's card and confirms the clone dialog. */
    void cloneMaps() {
        mapsCard().onTap();
        idle();
        // The positive button of the latest dialog confirms the clone.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        idle();
    }

    void assertClonedAndGone() {
        // The clone went through WorkCopy.cloneApp, exactly one AppClonedEvent was posted, the
        // success toast was shown and the dialog closed.
        assertTrue(work.installed.contains(MAPS));
        assertEquals(App.instance.getString(R.string.install_app_to_profile_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cloned.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the list reloaded: the clone dropped out, and the header tells that every app is cloned
        AppEntry header = manage.adapter.items.get(0);
        // Only the header remains: one item, whose name is the all-cloned message.
        assertEquals(1, manage.adapter.items.size());
        assertEquals(App.instance.getString(R.string.header_manage_fragment_all_apps_cloned), header.appName);
    }

    @Test
    public void clonesWhenTheProfileAllowsUnknownSources() {
        // With installs from unknown sources allowed, the clone goes straight through.
        shadowOf(App.instance.getPackageManager()).setCanRequestPackageInstalls(true);
        // the main profile's apps not yet in the work profile, the Play Store left out
        assertEquals(List.of(MAPS), listed());
        cloneMaps();
        assertClonedAndGone();
    }

    @Test
    public void asksTheProfileForUnknownSourcesFirst() {
        // Disallowed first: confirming the clone forwards a request to the profile and clones
        // nothing yet.
        shadowOf(App.instance.getPackageManager()).setCanRequestPackageInstalls(false);
        cloneMaps();
        Intent request = nextForwarded();
        assertEquals("de.talrolia.vault.action.REQUEST_UNKNOWN_SOURCES", request.getAction());
        assertFalse(work.installed.contains(MAPS));

        // allowed in the profile's settings
        shadowOf(App.instance.getPackageManager()).setCanRequestPackageInstalls(true);
        // Delivers RESULT_OK for the forwarded request to the activity, after the permission was
        // switched on, so the held clone goes ahead.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertClonedAndGone();
    }

    @Test
    public void refusedUnknownSourcesLeavesTheAppOut() {
        shadowOf(App.instance.getPackageManager()).setCanRequestPackageInstalls(false);
        cloneMaps();
        // A cancelled answer leaves nothing cloned, posts no event and shows the permission-denied
        // message.
        shadowOf(activity).receiveResult(nextForwarded(), Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(work.installed.contains(MAPS));
        assertTrue(cloned.isEmpty());
        assertTrue(shows(activity.getWindow().getDecorView(), App.instance.getString(R.string.permission_denied)));
    }

    @Test
    public void aRefreshThatLostTheWorkCopyLetsTheNextOneRun() {
        work.gone = true;
        // The listing throws here; refreshing must still end up false so the following refreshApps
        // is not held back by the failed one.
        manage.refreshApps();
        idle();
        assertFalse(manage.refreshing);
        // the work copy is back and holds the app now: the next refresh drops it
        work.gone = false;
        work.installed.add(MAPS);
        manage.refreshApps();
        idle();
        // MAPS now counts as cloned and the com.android.vending package stays excluded, so no apps
        // are listed.
        assertEquals(List.of(), listed());
    }

    @Test
    public void anAppBeingInstalledShowsItsSpinner() {
        // Sticky events are kept on the bus and delivered to later subscribers too; true marks
        // MAPS as downloading.
        App.instance.eventBus.postSticky(new DownloadStateEvent(MAPS, true));
        idle();
        assertEquals(View.VISIBLE, mapsCard().loadingBar.getVisibility());
        // While downloading, the card shows its spinner, cannot be tapped, and its package is in
        // downloadingPackages.
        assertFalse(mapsCard().card.isClickable());
        assertTrue(manage.downloadingPackages.contains(MAPS));

        App.instance.eventBus.postSticky(new DownloadStateEvent(MAPS, false));
        idle();
        assertEquals(View.GONE, mapsCard().loadingBar.getVisibility());
        assertFalse(manage.downloadingPackages.contains(MAPS));
    }

    static boolean shows(View view, String text) {
        // contentEquals compares with the CharSequence itself, so styled text matches without
        // toString.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
