/*
 * Adds nothing of its own and only passes the constructor through. The two-argument constructor
 * lets a layout file inflate it, and all pulling and refreshing is SwipeRefreshLayout's own.
 */
package de.talrolia.vault.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe to refresh around the app grid (its only child), pulled while the grid is at its top.
 */
public class SwipeRefreshLayoutWithScrollview extends SwipeRefreshLayout {

    public SwipeRefreshLayoutWithScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
