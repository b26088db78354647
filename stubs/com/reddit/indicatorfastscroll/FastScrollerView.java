// Stand-in for indicator-fast-scroll's FastScrollerView (com.reddit:indicator-fast-scroll, not served
// by any registry here): a column of the list's indicators beside a RecyclerView, one per distinct
// indicator in list order. Touching one scrolls the list to its first item and tells the callbacks
// (the thumb); lifting the finger tells them with a null indicator.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class FastScrollerView extends LinearLayout {

    public interface ItemIndicatorSelectedCallback {
        void onItemIndicatorSelected(FastScrollItemIndicator indicator, int indicatorCenterY, int itemPosition);
    }

    public final List<ItemIndicatorSelectedCallback> itemIndicatorSelectedCallbacks = new ArrayList<>();
    public final List<FastScrollItemIndicator> itemIndicators = new ArrayList<>();
    public final List<Integer> itemPositions = new ArrayList<>();
    private RecyclerView recyclerView;
    private Function<Integer, FastScrollItemIndicator> getItemIndicator;
    private int textAppearanceRes;

    public FastScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /** The indicators follow the list's items, read at each layout. */
    public void setupWithRecyclerView(RecyclerView recyclerView, Function<Integer, FastScrollItemIndicator> getItemIndicator) {
        this.recyclerView = recyclerView;
        this.getItemIndicator = getItemIndicator;
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateItemIndicators);
        updateItemIndicators();
    }

    public void setTextAppearanceRes(int textAppearanceRes) {
        this.textAppearanceRes = textAppearanceRes;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextAppearance(textAppearanceRes);
        }
    }

    public void updateItemIndicators() {
        List<FastScrollItemIndicator> indicators = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
            FastScrollItemIndicator indicator = getItemIndicator.apply(position);
            if (indicator != null && !indicators.contains(indicator)) {
                indicators.add(indicator);
                positions.add(position);
            }
        }
        if (!indicators.equals(itemIndicators)) {
            itemIndicators.clear();
            itemIndicators.addAll(indicators);
            removeAllViews();
            for (FastScrollItemIndicator indicator : indicators) {
                // In this stub each indicator becomes a TextView showing its toString(); the
                // library shows text indicators as text and icon indicators as images.
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setText(indicator.toString());
                if (textAppearanceRes != 0) {
                    view.setTextAppearance(textAppearanceRes);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        itemPositions.clear();
        itemPositions.addAll(positions);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            itemIndicatorSelectedCallbacks.forEach(callback -> callback.onItemIndicatorSelected(null, 0, -1));
            return true;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                int position = itemPositions.get(i);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                } else {
                    recyclerView.scrollToPosition(position);
                }
                FastScrollItemIndicator indicator = itemIndicators.get(i);
                int centerY = (child.getTop() + child.getBottom()) / 2;
                itemIndicatorSelectedCallbacks.forEach(callback -> callback.onItemIndicatorSelected(indicator, centerY, position));
            }
        }
        return true;
    }
}
