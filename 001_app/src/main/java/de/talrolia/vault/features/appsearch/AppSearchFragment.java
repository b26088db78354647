/*
 * Base screen for searching apps. It binds the views of the subclass's layout, places the
 * subclass's adapter in a three-column grid, and passes refresh, search and activity results to
 * abstract hooks. Swipe-to-refresh calls refreshApps, and so does onResume once
 * FileDialogLauncher's instance is ready. Every query change runs filterApps, which narrows
 * adapter.items from adapter.filteredItems and shows or hides the empty message. The downloading
 * set and the refreshing flag survive recreation through the saved-state bundle.
 */
package de.talrolia.vault.features.appsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.arlib.floatingsearchview.FloatingSearchView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.customview.SwipeRefreshLayoutWithScrollview;

import app.search.ui.SearchFragmentListener;
import app.ui.base.BaseFragment;
import app.ipc.FileDialogLauncher;
import app.ui.appsearch.AppEntry;
import app.contacts.PackageEntry;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class AppSearchFragment extends BaseFragment {
    /**
     * Created in onCreateView by createAdapter; filterApps reads this adapter's lists and replaces
     * its items.
     */
    public AppSearchAdapter adapter;
    @BindView(R.id.relative_manage_fragment)
    public RelativeLayout relativeLayout;
    @BindView(R.id.rv_manage_fragment)
    public RecyclerView recyclerView;
    @BindView(R.id.apps_search)
    public FloatingSearchView appsSearch;
    @BindView(R.id.no_apps_found)
    public TextView noAppsFound;
    @BindView(R.id.manage_fragment_swipe_refresh)
    public SwipeRefreshLayoutWithScrollview swipeRefresh;

    public boolean refreshing;
    /**
     * Saved under "downloading" and restored in both onCreate and onActivityCreated.
     */
    public HashSet<String> downloadingPackages = new HashSet<>();
    public HashSet<String> workPackages = new HashSet<>();

    public abstract AppSearchAdapter createAdapter();

    public abstract void refreshApps();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState saved. If the bundle has no "downloading" entry,
            // downloadingPackages becomes null rather than an empty set.
            this.refreshing = savedInstanceState.getBoolean("refreshing", false);
            this.downloadingPackages = (HashSet<String>) savedInstanceState.getSerializable("downloading");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.downloadingPackages = (HashSet<String>) savedInstanceState.getSerializable("downloading");
        }

        // Activity results reach the abstract handleActivityResult through the base class's
        // listener list.
        activityResultListeners.add(this::handleActivityResult);
    }

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(getLayoutResId(), container, false);

        ButterKnife.bind(this, root);

        // Change animations are turned off so that rebinding a card in place does not crossfade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        this.adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // GridLayoutManager extends LinearLayoutManager, so the cast in hasMoreItemsBelow
        // succeeds.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                3));

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        swipeRefresh.setOnRefreshListener(this::refreshApps);

        appsSearch.setOnHomeActionClickListener(
                () -> getActivity().onBackPressed());
        noAppsFound.setVisibility(TextView.GONE);
        appsSearch.setOnQueryChangeListener((oldQuery, newQuery) -> {
            filterApps(adapter,
                    noAppsFound, oldQuery, newQuery);
        });
        appsSearch.setOnLeftMenuClickListener(new SearchFragmentListener(this));
        return root;
    }

    public abstract int getLayoutResId();

    /**
     * Returns an empty Optional when the fragment has no activity. type.cast throws
     * ClassCastException when the host is not of that type.
     */
    public static Optional getHostAs(
            AppSearchFragment fragment, Class type) {
        Activity host = fragment.getActivity();
        return Optional.ofNullable(type.cast(host));
    }

    /**
     * Example: with 10 items and the last fully visible one at position 7, the check 7 < 9 gives
     * true.
     */
    public boolean hasMoreItemsBelow() {
        boolean hasMoreItemsBelow = false;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (linearLayoutManager != null && adapter != null) {
            int bottomPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            hasMoreItemsBelow = bottomPosition < adapter.getItemCount() - 1;
        }
        return hasMoreItemsBelow;
    }

    /**
     * String.compareTo orders by UTF-16 values, so uppercase labels sort before lowercase ones.
     */
    public static int compareByTitle(PackageEntry one, PackageEntry other) {
        return one.label.compareTo(other.label);
    }

    /**
     * An empty query shows the full filteredItems list, headers included. Otherwise only app cards
     * whose label contains the query remain, with prefix matches first. Example: the query "Google
     * Maps" is searched as "googlemaps".
     */
    public static void filterApps(AppSearchAdapter adapter,
                                  TextView noAppsFound, String oldQuery, String newQuery) {
        List<AppEntry> newItems = adapter.filteredItems;
        if (!newQuery.isEmpty()) {
            newQuery = newQuery.replaceAll("\\s", "").toLowerCase();
            final String finalQuery = newQuery;

            newItems = newItems.stream()
                    .filter(AppSearchAdapter::isAppItem)
                    .filter(item -> AppSearchAdapter.matchesQuery(finalQuery, item))
                    .sorted((one, other) -> AppSearchAdapter.compareByQuery(finalQuery,
                            one, other)).collect(Collectors.toList());
        }

        adapter.notifyDataSetChanged();
        adapter.items = newItems;
        // Shows the message only when no row matches.
        noAppsFound.setVisibility(newItems.size() == 0 ? TextView.VISIBLE : TextView.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing is skipped until the launcher reports that it is ready.
        if (FileDialogLauncher.instance.isReady()) {
            refreshApps();
        }
    }

    /**
     * Keeps the saved flag in step with the visible spinner.
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
        this.refreshing = refreshing;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onActivityCreated and onCreate.
        outState.putSerializable("downloading", downloadingPackages);
        outState.putBoolean("refreshing", refreshing);
    }


}
