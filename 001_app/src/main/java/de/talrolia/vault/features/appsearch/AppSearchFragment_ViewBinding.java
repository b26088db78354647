/*
 * Fills AppSearchFragment's five view fields from required ids in the given root view, and unbind
 * clears them again. Each lookup throws when its id is missing, so the fragment's layout must
 * contain all five.
 */
package de.talrolia.vault.features.appsearch;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.arlib.floatingsearchview.FloatingSearchView;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.customview.SwipeRefreshLayoutWithScrollview;

import butterknife.internal.Utils;

public class AppSearchFragment_ViewBinding implements Unbinder {
    private AppSearchFragment target;

    public AppSearchFragment_ViewBinding(AppSearchFragment target, View source) {
        this.target = target;
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relative_manage_fragment, "field 'relativeLayout'", RelativeLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_manage_fragment, "field 'recyclerView'", RecyclerView.class);
        target.appsSearch = Utils.findRequiredViewAsType(source, R.id.apps_search, "field 'appsSearch'", FloatingSearchView.class);
        target.noAppsFound = Utils.findRequiredViewAsType(source, R.id.no_apps_found, "field 'noAppsFound'", TextView.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.manage_fragment_swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayoutWithScrollview.class);
    }

    @Override
    public void unbind() {
        // Clears this binding's own reference first, then the fragment's view fields.
        AppSearchFragment target = this.target;
        this.target = null;
        target.relativeLayout = null;
        target.recyclerView = null;
        target.appsSearch = null;
        target.noAppsFound = null;
        target.swipeRefresh = null;
    }
}
