/*
 * App-search adapter variant whose cards stand for installed apps. Taps and long presses are not
 * handled here; they are posted as events on the app-wide event bus.
 */
package app.ui.appsearch;

import android.view.View;

import de.talrolia.vault.App;
import de.talrolia.vault.features.appsearch.AppSearchAdapter;

import app.event.item.AppOptionEvent;
import app.event.item.ManageItemClickEvent;
import app.contacts.PackageEntry;
import app.contacts.ProductAction;
import app.ipc.ContactService;

public class InstalledAppsAdapter extends AppSearchAdapter {


    public InstalledAppsAdapter(ContactService contactService) {
        super(contactService);
    }

    @Override
    public CardViewHolder createCardViewHolder(View view) {
        return new InstalledCardViewHolder(view);
    }

    /**
     * Holder created for every row by createCardViewHolder. It passes false to the base holder.
     */
    public static class InstalledCardViewHolder extends CardViewHolder {

        public InstalledCardViewHolder(View view) {
            super(view, false);
        }

        @Override
        public void bindApp(PackageEntry info, int position) {
            // Only the frozen colour is cleared. info and position are not used.
            card.setFrozenColor(false);
        }

        @Override
        public void onTap() {
                	// The app field comes from the base holder. The event carries that app's
                	// package name and label together with the INSTALL action.
                	App.instance.eventBus.post(new ManageItemClickEvent(app.applicationInfo.packageName, app.label, ProductAction.INSTALL));
        }

        @Override
        public void onLongPress() {
            // Hands the app and this holder to whichever subscriber handles AppOptionEvent.
            App.instance.eventBus.post(new AppOptionEvent(app, this));
        }
    }

}
