/*
 * Ties the left menu button of the floating search bar to the navigation drawer of the main
 * activity, opening or closing the drawer at its start edge as the menu toggles.
 */
package app.search.ui;

import androidx.core.view.GravityCompat;

import com.arlib.floatingsearchview.FloatingSearchView;

import de.talrolia.vault.features.appsearch.AppSearchFragment;
import de.talrolia.vault.ui.main.MainActivity;

public class SearchFragmentListener implements FloatingSearchView.OnLeftMenuClickListener {
	public final AppSearchFragment fragment;

	public SearchFragmentListener(AppSearchFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/** The search bar's menu button opens the main screen's drawer. */
	@Override
	public void onMenuOpened() {
		// When getHostAs yields no host, the click does nothing.
		AppSearchFragment.getHostAs(fragment, MainActivity.class)
				.ifPresent(host -> ((MainActivity) host).drawerLayout.openDrawer(GravityCompat.START));
	}

	@Override
	public void onMenuClosed() {
		AppSearchFragment.getHostAs(fragment, MainActivity.class)
				.ifPresent(host -> ((MainActivity) host).drawerLayout.closeDrawer(GravityCompat.START));
	}
}
