/*
 * Mixin that shows snackbars on the view returned by getView and does nothing when that view is
 * null. The three-argument form also limits the text lines and dismisses the snackbar on tap.
 */
package app.ui.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

import de.talrolia.vault.R;

public interface SnackbarHelper {
    View getView();

    default void showSnackbar(@StringRes int text, int duration) {
        if (getView() != null) {
            Snackbar.make(getView(), text, duration).show();
        }
    }

    default void showSnackbar(@StringRes int text, int duration, int maxLines){
        View view = getView();
        if(view != null){
            Snackbar snackbar = Snackbar.make(view, text, duration);
            View snackbarView = snackbar.getView();
            // Tapping anywhere on the snackbar dismisses it.
            snackbarView.setOnClickListener(v -> dismissOnClick(snackbar, v));
            ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setMaxLines(maxLines);
            snackbar.show();

        }
    }

    /**
     * Takes the tapped view only to match the click lambda. Only the snackbar is used.
     */
    static void dismissOnClick(Snackbar s, View view) {
        s.dismiss();

    }
}
