package app.ui.appsearch;

import androidx.fragment.app.Fragment;

import d.a.b_2;
import d.q.d.r;

import de.talrolia.vault.ui.main.MainActivity;
import de.talrolia.vault.ui.main.VaultInsideFragment;

public class BackPressCallback extends b_2 {

    public final MainActivity activity;

    public BackPressCallback(MainActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }

    /**
     * Three outcomes in order: finish and remove the task, open the left menu, or pass a g_2
     * request to the fragment manager.
     */
    @Override
    public void a() {
        if (activity.drawerLayout.o(8388611)) {
            activity.finishAndRemoveTask();
        } else {
            // Casting null succeeds, so a missing fragment falls through to the last branch.
            Fragment f = ((VaultInsideFragment) activity.r()
                            .I("vaultFragment"));
            if (f != null && f.L()) {
                activity.vaultFragment.appsSearch.setLeftMenuOpen(true);
                activity.drawerLayout.t(8388611);
            } else {
                r manager = activity.r();
                manager.A(manager.new g_2(null, -1, 0), false);
            }

        }
    }
}
