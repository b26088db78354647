package de.talrolia.vault.features.appsearch;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.arlib.floatingsearchview.FloatingSearchView;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.customview.SwipeRefreshLayoutWithScrollview;

import e.b.c_2;

public class AppSearchFragment_ViewBinding implements Unbinder {

    public AppSearchFragment_ViewBinding(AppSearchFragment target, View source) {
        target.relativeLayout = c_2.d(source, R.id.relative_manage_fragment, "field 'relativeLayout'", RelativeLayout.class);
        target.recyclerView = c_2.d(source, R.id.rv_manage_fragment, "field 'recyclerView'", RecyclerView.class);
        target.appsSearch = c_2.d(source, R.id.apps_search, "field 'appsSearch'", FloatingSearchView.class);
        target.noAppsFound = c_2.d(source, R.id.no_apps_found, "field 'noAppsFound'", TextView.class);
        target.swipeRefresh = c_2.d(source, R.id.manage_fragment_swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayoutWithScrollview.class);
    }

}
