/*
 * onCreate fills drawerEntries, so a drawer tap closes the drawer and runs the matching Runnable.
 * The vault list is added once under the tag "vaultFragment" and found again by that tag after
 * recreation. The event bus handlers turn sheet requests and vault item actions into
 * START_ACTIVITY_IN_PROFILE or FREEZE_APP intents. VaultUtils.prepareForOtherProfile readies these
 * intents for DummyActivity in the other profile.
 */
package de.talrolia.vault.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import de.talrolia.vault.util.VaultUtils;

import com.google.android.material.navigation.NavigationView;

import de.talrolia.vault.R;
import de.talrolia.vault.apps.WhatsAppBackupImporter;
import de.talrolia.vault.features.appsearch.AppSearchFragment;
import de.talrolia.vault.features.contacts.ContactsListActivity;
import de.talrolia.vault.features.donation.DonationActivity;
import de.talrolia.vault.features.howto.TutorialsActivity;
import de.talrolia.vault.features.purchase.PurchaseActivity;
import de.talrolia.vault.ui.SettingsActivity;

import app.contacts.PackageEntry;
import app.contacts.ProductAction;
import app.event.item.AppOptionEvent;
import app.event.item.VaultItemClickEvent;
import app.filetransfer.TransferSelection;
import app.sheet.BottomSheetFragment;
import app.ui.appsearch.BackPressCallback;
import app.ui.appsearch.VaultFragmentCallback;
import app.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * The app's main screen (the product's entry point after the launch gate): the vault list, and a
 * drawer with the app's other screens. Options picked for a vault app are carried out by the copy
 * in the work profile.
 */
public class MainActivity extends BaseActivity {

    public DrawerLayout drawerLayout;
    public VaultInsideFragment vaultFragment;
    /** The drawer's entries: menu item id -> what it opens. */
    public final Map<Integer, Runnable> drawerEntries = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);

        drawerEntries.put(R.id.nav_clone_apps, this::showManageFragment);
        // The lambda reads the vaultFragment field when it runs, not when it is stored, so it sees
        // the fragment assigned further down in onCreate.
        drawerEntries.put(R.id.nav_copy_out_of_vault, () -> TransferSelection.copyOutOfVault(vaultFragment));
        drawerEntries.put(R.id.nav_copy_into_vault, () -> TransferSelection.copyIntoVault(vaultFragment));
        // Starts the backup importer from this activity.
        drawerEntries.put(R.id.nav_backup_import, () -> WhatsAppBackupImporter.start(this));
        drawerEntries.put(R.id.nav_settings, () -> startActivity(new Intent(this, SettingsActivity.class)));
        drawerEntries.put(R.id.nav_contacts, () -> startActivity(new Intent(this, ContactsListActivity.class)));
        drawerEntries.put(R.id.nav_tutorials, () -> startActivity(new Intent(this, TutorialsActivity.class)));
        drawerEntries.put(R.id.nav_donation, () -> startActivity(new Intent(this, DonationActivity.class)));
        drawerEntries.put(R.id.nav_purchase, () -> startActivity(new Intent(this, PurchaseActivity.class).putExtra("created_from_drawer", true)));
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);
        // Closing the drawer resets the search fragment's left-menu flag, but only when that
        // fragment is the one shown.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
                if (shown instanceof AppSearchFragment) {
                    ((AppSearchFragment) shown).appsSearch.setLeftMenuOpen(false);
                }
            }
        });

        // After recreation the fragment manager has restored the fragment, so it is looked up
        // first; adding another would stack a second list in main_container.
        vaultFragment = (VaultInsideFragment) getSupportFragmentManager().findFragmentByTag("vaultFragment");
        if (vaultFragment == null) {
            vaultFragment = new VaultInsideFragment();
            // commitNow attaches the fragment before onCreate returns, rather than at a later pass
            // of the main thread.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, vaultFragment, "vaultFragment")
                    .commitNow();
        }
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, true));
    }

    public boolean onDrawerItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Runnable entry = drawerEntries.get(item.getItemId());
        if (entry != null) {
            entry.run();
        }
        // Returns true for every item, including ids with no entry, so the selection always counts
        // as handled.
        return true;
    }

    /** The main profile's apps that can be cloned into the vault, over the vault list. */
    public void showManageFragment() {
        // replace together with addToBackStack lets Back bring the vault list back, and
        // vaultFragment still holds it in the meantime.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new ManageFragment(), "manageFragment")
                .addToBackStack(null)
                .commit();
    }

    @Subscribe
    public void onAppOption(AppOptionEvent event) {
        new BottomSheetFragment(R.layout.fragment_vault_bottom_sheet, event.app.frozen, event.app, event.cardViewHolder)
                .show(getSupportFragmentManager(), "appOptions");
    }

    @Subscribe
    public void onVaultItemClick(VaultItemClickEvent event) {
        String packageName = event.packageName;
        switch (event.actionType) {
            case START:
                // A frozen app is unfrozen before it starts.
                PackageEntry app = vaultFragment.adapter.findByPackageName(packageName);
                // app is null for a package missing from the loaded list, and then the package is
                // started without an unfreeze.
                if (app != null && app.frozen) {
                    // The unfreeze and the start go out as two separate requests, one after the
                    // other, without waiting for the unfreeze callback.
                    setFrozenInProfile(packageName, false);
                }
                startInProfile(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName));
                break;
            case UNINSTALL:
                startInProfile(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
                break;
            case FREEZE:
            case UNFREEZE:
                // FREEZE gives true and UNFREEZE gives false.
                setFrozenInProfile(packageName, event.actionType == ProductAction.FREEZE);
                break;
        }
    }

    /** Starts the activity in the work profile, through the app's handler there. */
    public void startInProfile(Intent intent) {
        Intent wrap = new Intent("de.talrolia.vault.action.START_ACTIVITY_IN_PROFILE");
        // The flag goes on the inner intent, which DummyActivity starts unchanged in the other
        // profile.
        wrap.putExtra("intent", intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        VaultUtils.prepareForOtherProfile(wrap);
        startActivity(wrap);
    }

    /** Freezes or unfreezes the app in the work profile; the vault list reloads once it is done. */
    public void setFrozenInProfile(String packageName, boolean frozen) {
        Bundle extra = new Bundle();
        // The binder travels in a Bundle under "extra", where DummyActivity reads it for
        // FreezeService.
        extra.putBinder("callback", new VaultFragmentCallback(vaultFragment));
        Intent intent = new Intent("de.talrolia.vault.action.FREEZE_APP");
        intent.putExtra("package", packageName);
        // DummyActivity reads this extra with false as its default, so a missing value would mean
        // unfreeze.
        intent.putExtra("boolean", frozen);
        intent.putExtra("extra", extra);
        VaultUtils.prepareForOtherProfile(intent);
        startActivity(intent);
    }
}
