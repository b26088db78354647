package app.ui.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

import de.talrolia.vault.R;

import app.contacts.ui.ContactPermissionPrefController;

public interface SnackbarHelper {
    View getView();

    default void showSnackbar(@StringRes int text, int duration) {
        // Nothing is shown when getView() returns null.
        if (getView() != null) {
            Snackbar.make(getView(), text, duration).j();
        }
    }

    default void showSnackbar(@StringRes int text, int duration, int maxLines){
        // Unlike the other overload, this ignores getView(). The implementer must be a
        // ContactPermissionPrefController, or the cast throws ClassCastException.
        View view = ((ContactPermissionPrefController)this).fragment.M;
        if(view != null){
            Snackbar snackbar = Snackbar.make(view, text, duration);
            View snackbarView = snackbar.c;
            snackbarView.setOnClickListener(v -> dismissOnClick(snackbar, v));
            ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setMaxLines(maxLines);
            snackbar.j();

        }
    }

    static void dismissOnClick(Snackbar s, View view) {
        s.a(3);

    }
}
