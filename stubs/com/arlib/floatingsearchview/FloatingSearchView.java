// Stand-in for FloatingSearchView (com.github.arimorty:floatingsearchview). The served 2.1.1 is built
// on the pre-AndroidX support library (android.support.v7 CardView/RecyclerView, v4 DrawerLayout in its
// classes and layouts), which this AndroidX build does not carry. A search bar: a left menu button and a
// query field (hint from android:hint), with the listeners the app sets.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnLeftMenuClickListener {
        void onMenuOpened();

        void onMenuClosed();
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public final TextView leftAction;
    public final EditText searchInput;
    private boolean menuOpen;
    private String oldQuery = "";
    private OnQueryChangeListener queryChangeListener;
    private OnLeftMenuClickListener leftMenuClickListener;
    private OnHomeActionClickListener homeActionClickListener;

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftAction = new TextView(context);
        leftAction.setText("\u2630");
        leftAction.setTextSize(24);
        leftAction.setPadding(24, 0, 24, 0);
        leftAction.setOnClickListener(v -> onLeftActionClick());
        addView(leftAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchInput = new EditText(context);
        searchInput.setSingleLine(true);
        // Reads only a resource id from android:hint, so a literal hint string is dropped. The
        // library takes its hint from its own floatingSearch_searchHint attribute.
        int hint = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0);
        if (hint != 0) {
            searchInput.setHint(hint);
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (queryChangeListener != null && !newQuery.equals(oldQuery)) {
                    queryChangeListener.onSearchTextChanged(oldQuery, newQuery);
                }
                oldQuery = newQuery;
            }
        });
        addView(searchInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The menu button opens or closes the menu; without a menu listener it is the home action. */
    private void onLeftActionClick() {
        if (leftMenuClickListener != null) {
            setLeftMenuOpen(!menuOpen);
            if (menuOpen) {
                leftMenuClickListener.onMenuOpened();
            } else {
                leftMenuClickListener.onMenuClosed();
            }
        } else if (homeActionClickListener != null) {
            homeActionClickListener.onHomeClicked();
        }
    }

    public void setSearchText(CharSequence text) {
        searchInput.setText(text);
    }

    /** Shows the menu button as open (an arrow) or closed, without calling the listener. */
    public void setLeftMenuOpen(boolean open) {
        menuOpen = open;
        leftAction.setText(open ? "\u2190" : "\u2630");
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnLeftMenuClickListener(OnLeftMenuClickListener listener) {
        leftMenuClickListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        homeActionClickListener = listener;
    }
}
