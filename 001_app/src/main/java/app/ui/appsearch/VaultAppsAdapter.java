/*
 * Search-result adapter that reuses AppSearchAdapter but supplies its own card holder. The holder
 * shades frozen cards, folds the frozen and suspended flags into one state value, and turns taps
 * and long presses into event-bus posts.
 */
package app.ui.appsearch;

import android.view.View;

import butterknife.ButterKnife;

import de.talrolia.vault.App;
import de.talrolia.vault.features.appsearch.AppSearchAdapter;

import app.event.item.AppOptionEvent;
import app.event.item.VaultItemClickEvent;
import app.contacts.PackageEntry;
import app.contacts.ProductAction;
import app.ipc.ContactService;

public class VaultAppsAdapter extends AppSearchAdapter {

    public VaultAppsAdapter(ContactService contactService) {
        super(contactService);
    }

    @Override
    public CardViewHolder createCardViewHolder(View view) {
        // The superclass calls this for each card view, so every row in this adapter gets an
        // AppSearchCardViewHolder.
        return new AppSearchCardViewHolder(view);
    }

    public static class AppSearchCardViewHolder extends CardViewHolder {

        public AppSearchCardViewHolder(View root) {
            // Passes true where InstalledCardViewHolder passes false. ButterKnife binds view
            // fields after the superclass constructor has run.
            super(root, true);
            ButterKnife.bind(this, root);
        }

        @Override
        public void bindApp(PackageEntry app, int position) {
            // The colour follows only the frozen flag; a suspended app that isn't frozen is shown
            // through the state value alone.
            card.setFrozenColor(app.frozen);

            // Frozen takes precedence over suspended. Frozen gives 1, suspended but not frozen
            // gives 2, and neither gives 0.
            this.setFrozenState(app.frozen ? 1 : app.suspended ? 2 : 0);

        }

        @Override
        public void onTap() {
            // A tap requests START for the package and passes its getAdapterPosition() along.
            App.instance.eventBus.post(new VaultItemClickEvent(app.applicationInfo.packageName, ProductAction.START, getAdapterPosition()));
        }

        @Override
        public void onLongPress() {

            // The event carries the holder itself along with the app, so whoever handles it
            // receives this row as well as its entry.
            App.instance.eventBus.post(new AppOptionEvent(app, this));
        }
    }

}
