package de.talrolia.vault.features.appsearch;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import de.talrolia.vault.R;

import e.b.c_2;

public class AppSearchAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    public AppSearchAdapter$HeaderViewHolder_ViewBinding(AppSearchAdapter.HeaderViewHolder target, View source) {
        target.headerTitle = c_2.d(source, R.id.category_header, "field 'headerTitle'", TextView.class);
    }

}
