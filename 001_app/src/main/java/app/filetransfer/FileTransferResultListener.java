package app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.fragment.app.Fragment;

import b.h.b.b.e.a.ax1;

import com.google.android.material.snackbar.Snackbar;

import d.m.a.b_2;
import d.q.d.a;
import d.q.d.r;

import de.talrolia.vault.App;
import de.talrolia.vault.R;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import java.io.FileNotFoundException;
import java.util.Objects;

/**
 * Handles request code 1 (files to copy into the vault) and request code 2 (destination outside
 * it), then unregisters itself.
 */
public class FileTransferResultListener implements BaseActivity.ActivityResultListener {

    public final BaseFragment fragment;
    public final TransferSelection pendingSelection;

    public FileTransferResultListener(TransferSelection pendingSelection, BaseFragment fragment) {
        this.pendingSelection = pendingSelection;
        this.fragment = fragment;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent resultData) {
        TransferSelection pendingSelection = this.pendingSelection;
        BaseFragment fragment = this.fragment;
        // if no activity exists, we can not interact anymore
        if (fragment.M != null && fragment.n() != null) {
            View view = fragment.M;
            Activity activity = fragment.n();
            Uri[] uris = TransferSelection.extractUris(resultData);
            // For either code, a canceled or failed result gets one snackbar here. The success
            // work follows separately for each code.
            if (requestCode == 1 || requestCode == 2) {
                int i;
                if (resultCode == Activity.RESULT_CANCELED) {
                    ax1.A1("feature", "file_transfer", "file_transfer_canceled");
                    i = R.string.fileTransfer_canceled;
                    Snackbar.make(view, i, 0).j();

                } else if (resultCode != Activity.RESULT_OK || uris == null) {
                    ax1.A1("feature", "file_transfer", "file_transfer_failed");
                    i = R.string.fileTransfer_failed;
                    Snackbar.make(view, i, 0).j();
                }
            }
            // request code 1: files picked to copy into the vault
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK && uris != null) {
                    r fragmentManager = fragment.x();
                    Fragment animation = new AnimationFragment(true, new FileToVaultCopyAnimationListener(pendingSelection, fragmentManager, uris, view, activity));
                    a transaction = new a(fragmentManager);
                    transaction.k(android.R.id.content, animation, "animation", 1);
                    transaction.f();
                }
            // request code 2: destination directory for files copied out of the vault
            } else if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK && uris != null) {
                    // The picked tree URI becomes a document URI for the tree root, so new files
                    // can be created inside it. Only the first URI is used.
                    b_2 documentRoot = new b_2(null, activity.getApplicationContext(), DocumentsContract.buildDocumentUriUsingTree(uris[0], DocumentsContract.getTreeDocumentId(uris[0])));
                    // displayNames, mimeTypes and descriptors are parallel arrays. Each index
                    // becomes one new file and one FileTransferTask.
                    for (int i = 0; i < pendingSelection.displayNames.length; i++) {
                        b_2 vaultRoot = (b_2) documentRoot.a(pendingSelection.mimeTypes[i], pendingSelection.displayNames[i]);
                        ParcelFileDescriptor fd_write = null;
                        try {
                            fd_write = App.instance.getContentResolver().openFileDescriptor(vaultRoot.b, "w");
                            FileTransferTask fileTransferTask = new FileTransferTask(activity);
                            fileTransferTask.execute(pendingSelection.descriptors[i], fd_write);
                            ax1.A1("feature", "file_transfer", "file_transfer_from_vault_successful");
                        } catch (FileNotFoundException e) {
                            Snackbar.make(Objects.requireNonNull(view), R.string.fileTransfer_failed, 0).j();
                            ax1.A1("feature", "file_transfer", "file_transfer_from_vault_copy_failed");
                        }
                    }
                }
            }
            // Cleared after every result. The tasks already hold their own descriptors, so
            // clearing does not affect copies in progress.
            pendingSelection.descriptors = null;
            pendingSelection.displayNames = null;
            pendingSelection.mimeTypes = null;
        }
        // Runs even when the fragment has no view or activity, so this listener never handles a
        // second result.
        fragment.activityResultListeners.remove(this);
    }
}
