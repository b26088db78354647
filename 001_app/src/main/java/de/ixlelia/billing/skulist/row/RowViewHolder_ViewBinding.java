package de.ixlelia.billing.skulist.row;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import modules.billing.core.R;

public class RowViewHolder_ViewBinding implements Unbinder {

    public RowViewHolder_ViewBinding(RowViewHolder target, View source) {
        // Fails fast if the layout has no R.id.title view, or if that view is not a TextView.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    }

    /**
     * Holders keep their views for their whole life: nothing to release.
     */
    @Override
    public void unbind() {
    }
}
