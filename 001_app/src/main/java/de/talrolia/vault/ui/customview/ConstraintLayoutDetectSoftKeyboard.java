/*
 * Every layout pass measures the keyboard state again, and the listener is called only when that
 * state flips, so repeated layouts with the keyboard open give a single call. keyboardShown starts
 * false, so a first layout with the keyboard already open reports true once. A listener set later
 * is not told the current state until it changes.
 */
package de.talrolia.vault.ui.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that tells its listener when the soft keyboard shows or hides: at each layout
 * it compares the window's visible part with the whole window; a keyboard covers more than 15%.
 */
public class ConstraintLayoutDetectSoftKeyboard extends ConstraintLayout {

    public interface SoftKeyboardListener {
        void onSoftKeyboardShown(boolean shown);
    }

    private SoftKeyboardListener listener;
    private boolean keyboardShown;

    public ConstraintLayoutDetectSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int windowHeight = getRootView().getHeight();
        // For example, a 2000 px window whose visible frame ends at 1200 has 800 px covered, above
        // the 300 px threshold, so shown is true. A 100 px bottom gap stays below the threshold
        // and gives false.
        boolean shown = windowHeight - visible.bottom > windowHeight * 0.15;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                listener.onSoftKeyboardShown(shown);
            }
        }
    }
}
