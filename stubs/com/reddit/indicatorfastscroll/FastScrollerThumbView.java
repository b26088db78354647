// Stand-in for indicator-fast-scroll's FastScrollerThumbView (com.reddit:indicator-fast-scroll, not
// served by any registry here): beside the fast scroller, shows the indicator being touched at its
// height, and hides when the finger is lifted.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class FastScrollerThumbView extends TextView implements FastScrollerView.ItemIndicatorSelectedCallback {

    public FastScrollerThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setupWithFastScroller(FastScrollerView fastScrollerView) {
        fastScrollerView.itemIndicatorSelectedCallbacks.add(this);
        setVisibility(View.INVISIBLE);
    }

    public void setTextAppearanceRes(int textAppearanceRes) {
        setTextAppearance(textAppearanceRes);
    }

    @Override
    public void onItemIndicatorSelected(FastScrollItemIndicator indicator, int indicatorCenterY, int itemPosition) {
        if (indicator == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        setText(indicator.toString());
        setTranslationY(indicatorCenterY - getHeight() / 2f);
        setVisibility(View.VISIBLE);
    }
}
