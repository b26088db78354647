package app.search.ui;

import com.arlib.floatingsearchview.FloatingSearchView;

import de.talrolia.vault.features.appsearch.AppSearchFragment;

public class SearchFragmentListener implements FloatingSearchView.j_2 {
	public final AppSearchFragment fragment;

	/**
	 * Keeps the fragment it was created for and stores nothing else.
	 */
	public SearchFragmentListener(AppSearchFragment AppSearchFragment) {
		super();
		this.fragment = AppSearchFragment;
	}
}
