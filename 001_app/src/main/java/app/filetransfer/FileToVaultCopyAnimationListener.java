/*
 * Carries a copy into the vault on once the into-vault animation ends. It removes the fragment
 * tagged "animation", tells the user to choose a destination, and launches the vault's file dialog
 * with the picked uris. The dialog's answer goes to a FileToVaultResultCallback, which does the
 * copying.
 */
package app.filetransfer;

import android.app.Activity;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.talrolia.vault.R;

import app.ipc.FileDialogLauncher;

import java.util.Objects;

public class FileToVaultCopyAnimationListener extends Animatable2.AnimationCallback {

	public final Activity activity;
	public final Uri[] uris;
	public final View view;
	public final FragmentManager fragmentManager;
	public final TransferSelection pendingSelection;

	public FileToVaultCopyAnimationListener(TransferSelection pendingSelection, FragmentManager fragmentManager, Uri[] uris, View view, Activity activity) {
		super();
		this.pendingSelection = pendingSelection;
		this.fragmentManager = fragmentManager;
		this.uris = uris;
		this.view = view;
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Drawable drawable) {
		super.onAnimationEnd(drawable);
		// The tag matches the one used when FileTransferResultListener added the
		// AnimationFragment.
		Fragment animationFragment = fragmentManager.findFragmentByTag("animation");
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(animationFragment);
		transaction.commit();
		// view must be non-null here; a null view throws before the dialog is launched.
		View snackbarView = Objects.requireNonNull(view);
		Toast.makeText(activity, R.string.fileTransfer_chooseDest, Toast.LENGTH_LONG).show();
		FileDialogLauncher.getInstance().launch(true, uris, new FileToVaultResultCallback(pendingSelection, activity, snackbarView));
	}
}
