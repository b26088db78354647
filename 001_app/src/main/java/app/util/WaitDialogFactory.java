package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import d.b.k.g_2;

import de.talrolia.vault.R;

public class WaitDialogFactory {
	/**
	 * Inflated with a null parent, so the root is not attached here; the dialog is built around
	 * this view with the given message.
	 */
	public static g_2 createWaitDialog(Context context, String text) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wait_cube, null, false);
		TextView dialogWaitTextView = (TextView) dialogView.findViewById(R.id.dialog_wait_tv);
		dialogWaitTextView.setText(text);
		g_2.a waitDialogBuilder = new g_2.a(context);
		AlertController.b_2 param = waitDialogBuilder.a;
		param.u = dialogView;
		param.t = 0;
		param.v = false;
		param.m = false;
		return waitDialogBuilder.a();
	}
}
