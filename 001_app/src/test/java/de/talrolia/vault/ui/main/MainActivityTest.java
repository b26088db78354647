/*
 * Robolectric tests of the main screen: the vault list, the drawer entries, and the card actions
 * that are forwarded to the work profile and carried out there. Setup installs one fake app and
 * links both copies' services through MainScreenFixture before MainActivity is built, so the vault
 * list can load it. Actions meant for the work profile come back as intents to the "android"
 * forwarder. nextForwarded takes them from the started-activity queue, and carryOutInProfile
 * replays them in a handler activity, whose own system intents then land in the same queue. The
 * main looper is idled after each step so posted loads and fragment transactions finish.
 */
package de.talrolia.vault.ui.main;

import static de.talrolia.vault.ui.main.MainScreenFixture.ADMIN;
import static de.talrolia.vault.ui.main.MainScreenFixture.carryOutInProfile;
import static de.talrolia.vault.ui.main.MainScreenFixture.dpm;
import static de.talrolia.vault.ui.main.MainScreenFixture.nextForwarded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.features.appsearch.AppSearchAdapter;
import de.talrolia.vault.features.contacts.ContactsListActivity;
import de.talrolia.vault.features.deactivation.FreezeService;
import de.talrolia.vault.features.donation.DonationActivity;
import de.talrolia.vault.features.howto.TutorialsActivity;
import de.talrolia.vault.features.purchase.PurchaseActivity;
import de.talrolia.vault.ui.SettingsActivity;

import app.event.PurchaseEvent;
import app.ipc.TwoCopies;
import common.app.core.ipc.ShelterBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Installed by setUp as a non-system app with a launcher activity.
     */
    static final String NOTES = "com.example.notes";

    MainActivity activity;

    @Before
    public void setUp() {
        MainScreenFixture.installApp(NOTES, "Notes", false);
        MainScreenFixture.linkServices(new ShelterBinder(App.instance));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The vault list fills after setup, so idling here comes before any test reads the
        // adapter.
        idle();
    }

    static void idle() {
        // idleFor runs tasks scheduled within the next two seconds of simulated time, which a
        // plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The drawer slides in draw passes, which the host runs none of: one pass, after its time. */
    void settleDrawer() {
        idle();
        // Called between the idles so the drawer's scroller, whose time has passed, jumps to its
        // final position.
        activity.drawerLayout.computeScroll();
        idle();
    }

    AppSearchAdapter.CardViewHolder card(String packageName) {
        AppSearchAdapter adapter = activity.vaultFragment.adapter;
        // findFirst().get() throws if the app is not listed, and findViewHolderForAdapterPosition
        // gives null if the card is not laid out, which the cast lets through to the caller.
        int position = adapter.items.indexOf(adapter.items.stream()
                .filter(e -> e.appInfo.applicationInfo.packageName.equals(packageName)).findFirst().get());
        return (AppSearchAdapter.CardViewHolder) activity.vaultFragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Long press on the app's card, then the sheet's option with the given id. */
    void sheetOption(int optionId) {
        card(NOTES).onLongPress();
        idle();
        // The long press shows a sheet fragment tagged appOptions; requireView fails unless the
        // idle above let it appear.
        activity.getSupportFragmentManager().findFragmentByTag("appOptions").requireView().findViewById(optionId).performClick();
        idle();
    }

    @Test
    public void opensWithTheVaultListAndTheDrawerEntries() {
        assertTrue(activity.vaultFragment.isVisible());
        assertEquals("vaultFragment", activity.vaultFragment.getTag());
        assertTrue(activity.vaultFragment.adapter.items.stream()
                .map(e -> e.appInfo.applicationInfo.packageName).collect(Collectors.toList()).contains(NOTES));
        // this app itself is not listed in its own vault
        assertTrue(activity.vaultFragment.adapter.items.stream()
                .noneMatch(e -> e.appInfo.applicationInfo.packageName.equals(activity.getPackageName())));

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs the drawer's item handler as if the entry were tapped.
        menu.performIdentifierAction(R.id.nav_clone_apps, 0);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ManageFragment);
        // The copy-out action is registered with TwoCopies only here, just before its entry is
        // tapped and checked as forwarded.
        TwoCopies.addOtherProfile("de.talrolia.vault.action.OPEN_FILE_DIALOG");
        menu.performIdentifierAction(R.id.nav_copy_out_of_vault, 0);
        assertEquals("de.talrolia.vault.action.OPEN_FILE_DIALOG", nextForwarded().getAction());
        menu.performIdentifierAction(R.id.nav_copy_into_vault, 0);
        // Copying into the vault opens the system document picker in this profile, with no
        // forwarding.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(App.instance).getNextStartedActivity().getAction());
        menu.performIdentifierAction(R.id.nav_backup_import, 0);
        // Backup import first asks for permission to read storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Parallel arrays: each drawer entry must start the screen at the same index.
        int[] entries = {R.id.nav_settings, R.id.nav_contacts, R.id.nav_tutorials, R.id.nav_donation};
        Class<?>[] screens = {SettingsActivity.class, ContactsListActivity.class, TutorialsActivity.class, DonationActivity.class};
        for (int i = 0; i < entries.length; i++) {
            menu.performIdentifierAction(entries[i], 0);
            assertEquals(screens[i].getName(), shadowOf(App.instance).getNextStartedActivity().getComponent().getClassName());
        }
        menu.performIdentifierAction(R.id.nav_purchase, 0);
        Intent purchase = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The purchase screen learns it was opened from the drawer through a boolean extra.
        assertTrue(purchase.getBooleanExtra("created_from_drawer", false));
    }

    @Test
    public void tapStartsTheAppInTheWorkProfile() {
        // A tap starts nothing in this profile; only replaying the forwarded intent in the profile
        // gives the launcher intent for the app.
        card(NOTES).onTap();
        Intent forwarded = nextForwarded();
        assertEquals("de.talrolia.vault.action.START_ACTIVITY_IN_PROFILE", forwarded.getAction());
        carryOutInProfile(forwarded);
        Intent started = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(NOTES, started.getPackage());
    }

    @Test
    public void sheetOptionsAreCarriedOutInTheWorkProfile() {
        // The first press freezes: replaying it hides the package through the device policy
        // manager under the work admin.
        sheetOption(R.id.un_freeze_button);
        carryOutInProfile(nextForwarded());
        assertTrue(dpm().isApplicationHidden(ADMIN, NOTES));
        // the vault reloaded on the status: the app shows as frozen
        assertTrue(activity.vaultFragment.adapter.findByPackageName(NOTES).frozen);

        // The same button now unfreezes, so the package is shown again and the card no longer
        // shows it frozen.
        sheetOption(R.id.un_freeze_button);
        carryOutInProfile(nextForwarded());
        assertFalse(dpm().isApplicationHidden(ADMIN, NOTES));
        assertFalse(activity.vaultFragment.adapter.findByPackageName(NOTES).frozen);
        // automatic freezing is on: the app waits in the queue of the started freeze service
        assertTrue(FreezeService.isFrozen(NOTES));
        assertEquals(FreezeService.class.getName(), shadowOf(App.instance).getNextStartedService().getComponent().getClassName());

        // Uninstall is carried out in the profile too and ends in the system's delete intent with
        // a package: URI.
        sheetOption(R.id.un_install_button);
        carryOutInProfile(nextForwarded());
        Intent uninstall = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + NOTES, uninstall.getDataString());
    }

    @Test
    public void purchaseEventOpensThePurchaseScreen() {
        // Posting on the app's bus is enough for the activity to open the purchase screen.
        App.instance.eventBus.post(new PurchaseEvent());
        assertEquals(PurchaseActivity.class.getName(), shadowOf(App.instance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchBarMenuButtonOpensTheDrawer() {
        activity.vaultFragment.appsSearch.leftAction.performClick();
        settleDrawer();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backOpensTheDrawerThenEndsTheTask() {
        // The first back opens the drawer instead of leaving; the second, with the drawer open,
        // finishes the activity.
        activity.onBackPressed();
        settleDrawer();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheCloneListReturnsToTheVault() {
        // From the clone list, back returns to the vault fragment and leaves the drawer closed.
        activity.showManageFragment();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("manageFragment"));
        activity.onBackPressed();
        idle();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VaultInsideFragment);
    }
}
