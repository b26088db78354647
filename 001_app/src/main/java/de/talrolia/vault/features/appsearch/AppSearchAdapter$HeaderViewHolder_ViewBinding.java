/*
 * Fills HeaderViewHolder.headerTitle from R.id.category_header when the binding is created, and
 * clears it again in unbind.
 */
package de.talrolia.vault.features.appsearch;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import de.talrolia.vault.R;

import butterknife.internal.Utils;

public class AppSearchAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private AppSearchAdapter.HeaderViewHolder target;

    public AppSearchAdapter$HeaderViewHolder_ViewBinding(AppSearchAdapter.HeaderViewHolder target, View source) {
        this.target = target;
        // Throws when the layout lacks that id.
        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.category_header, "field 'headerTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        target.headerTitle = null;
        target = null;
    }
}
