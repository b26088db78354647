/*
 * Builds a modal wait dialog showing the given message from the wait layout; the caller has to
 * show it and dismiss it.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.talrolia.vault.R;

public class WaitDialogFactory {
	public static AlertDialog createWaitDialog(Context context, String text) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wait_cube, null, false);
		TextView dialogWaitTextView = dialogView.findViewById(R.id.dialog_wait_tv);
		dialogWaitTextView.setText(text);
		AlertDialog.Builder waitDialogBuilder = new AlertDialog.Builder(context);
		waitDialogBuilder.setView(dialogView);
		// A non-cancelable dialog ignores back presses and outside taps, so it stays open until
		// code dismisses it.
		waitDialogBuilder.setCancelable(false);
		return waitDialogBuilder.create();
	}
}
