/*
 * Back-press handler for MainActivity. It chooses between leaving the app, opening the navigation
 * drawer and popping a fragment, based on the activity's drawer layout and the fragment tagged
 * "vaultFragment".
 */
package app.ui.appsearch;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.talrolia.vault.ui.main.MainActivity;

public class BackPressCallback extends OnBackPressedCallback {

    public final MainActivity activity;

    public BackPressCallback(MainActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }

    /**
     * Three outcomes in order: finish and remove the task, open the left menu, or pop the back
     * stack.
     */
    @Override
    public void handleOnBackPressed() {
        // When the start drawer is already open, back closes the activity and removes its task.
        if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            activity.finishAndRemoveTask();
        } else {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("vaultFragment");
            // The tag lookup can return null when that fragment was never added. A vault screen
            // that is present but hidden falls through to popping the back stack.
            if (f != null && f.isVisible()) {
                // The search's left-menu flag is set before the drawer opens, so both agree that
                // the menu is open.
                activity.vaultFragment.appsSearch.setLeftMenuOpen(true);
                activity.drawerLayout.openDrawer(GravityCompat.START);
            } else {
                FragmentManager manager = activity.getSupportFragmentManager();
                // If the back stack is empty, nothing is popped and the activity stays.
                manager.popBackStack();
            }

        }
    }
}
