/*
 * Wires an AppSearchAdapter.CardViewHolder to its item view. It fills the holder's view fields
 * from required ids and attaches a touch listener to the card that turns raw touch events into the
 * holder's onTap and onLongPress. An unfrozen holder gets a simple quick-tap check. A frozen
 * holder must be held: runnables posted on the holder's handler show a progress ring after 100 ms
 * and call onLongPress at 1200 ms. unbind clears the fields and removes the listener.
 */
package de.talrolia.vault.features.appsearch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.github.ybq.android.spinkit.SpinKitView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.customview.FrozenStateCardView;

import butterknife.internal.Utils;

public class AppSearchAdapter$CardViewHolder_ViewBinding implements Unbinder {
    /**
     * Kept so that unbind can detach the touch listener.
     */
    public View cardView;
    private AppSearchAdapter.CardViewHolder target;

    @SuppressLint("ClickableViewAccessibility")
    public AppSearchAdapter$CardViewHolder_ViewBinding(AppSearchAdapter.CardViewHolder target, View source) {
        this.target = target;
        // findRequiredView throws when the id is missing, so the layout must contain R.id.card.
        View view = Utils.findRequiredView(source, R.id.card, "field 'card' and method 'onTouchCard'");
        target.card = Utils.castView(view,
            R.id.card, "field 'card'", FrozenStateCardView.class);
        cardView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // For an unfrozen card only a short tap counts, and there is no long press.
                if (!target.frozen) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            target.touchDownTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            // tap is only allowed if the touch up event is before Android's native tap timeout threshold
                            if (System.currentTimeMillis() - target.touchDownTime < ViewConfiguration.getTapTimeout()) {
                                target.onTap();
                            }
                            break;
                    }
                } else {
                    // While the long press is armed, each event tells the parent not to intercept,
                    // so scrolling does not cut the hold short.
                    if (target.longPressActive) {
                        target.card.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    CircularProgressBar progressBar = (CircularProgressBar)
                            target.card.findViewById(R.id.circularProgressBar);

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            target.touchDownTime = System.currentTimeMillis();
                            target.handler.postDelayed(target.showProgressRunnable, 100L); // 100 ms before showing progress bar
                            target.handler.postDelayed(target.cancelProgressRunnable, 1200L); // long press fires after 1.2 sec.
                            break;

                        // ACTION_UP has no break: after a possible tap it falls through into the
                        // reset below, which removes both runnables. A release after onLongPress
                        // has fired at 1200 ms finds nothing left to cancel, and because it is
                        // past the tap timeout it gives no tap.
                        case MotionEvent.ACTION_UP:
                            if (System.currentTimeMillis() - target.touchDownTime < ViewConfiguration.getTapTimeout()) {
                                target.onTap();
                            }
                        // Any other action, such as ACTION_CANCEL, hides the ring, drops the
                        // pending runnables and gives the gesture back to the parent.
                        default:
                            progressBar.setVisibility(View.GONE);
                            target.handler.removeCallbacks(target.showProgressRunnable);
                            target.handler.removeCallbacks(target.cancelProgressRunnable);
                            target.longPressActive = false;
                            target.card.getParent().requestDisallowInterceptTouchEvent(false);
                            break;

                        // A move keeps the timers running, so a hold still completes while the
                        // finger drifts.
                        case MotionEvent.ACTION_MOVE:
                            break;
                    }
                    // Every event is consumed in both branches, so the card's own click handling
                    // never receives them.
                    return true;
                }
                return true;
            }
        });
        target.appTitle = Utils.findRequiredViewAsType(source, R.id.list_app_title, "field 'appTitle'", TextView.class);
        target.appIcon = Utils.findRequiredViewAsType(source, R.id.list_app_icon, "field 'appIcon'", ImageView.class);
        target.frozenBadge = Utils.findRequiredViewAsType(source, R.id.frozenBadge, "field 'frozenBadge'", ImageView.class);
        target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'", SpinKitView.class);
    }

    @Override
    public void unbind() {
        target.card = null;
        target.appTitle = null;
        target.appIcon = null;
        target.frozenBadge = null;
        target.loadingBar = null;
        target = null;
        // Removing the listener stops the card from referring to the holder through it.
        cardView.setOnTouchListener(null);
        cardView = null;
    }
}
