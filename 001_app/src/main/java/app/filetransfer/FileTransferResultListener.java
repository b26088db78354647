/*
 * Handles the activity results for both directions of a transfer, for request codes 1 and 2, and
 * then removes itself from the fragment's listener list. Code 1 carries files picked to go into
 * the vault: it plays the into-vault AnimationFragment, whose FileToVaultCopyAnimationListener
 * carries the uris on. Code 2 carries the destination tree for files leaving the vault: one
 * document is created per stored entry, and a FileTransferTask copies each vault descriptor into
 * its document. Cancels and failures show a snackbar, and the shared selection is cleared
 * afterwards.
 */
package app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.talrolia.vault.util.VaultUtils;

import com.google.android.material.snackbar.Snackbar;

import de.talrolia.vault.App;
import de.talrolia.vault.R;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.util.Objects;

public class FileTransferResultListener implements BaseActivity.ActivityResultListener {

    public final BaseFragment fragment;
    public final TransferSelection pendingSelection;

    public FileTransferResultListener(TransferSelection pendingSelection, BaseFragment fragment) {
        this.pendingSelection = pendingSelection;
        this.fragment = fragment;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent resultData) {
        // Results of other requests are not this listener's: it stays for its own.
        if (requestCode != 1 && requestCode != 2) {
            return;
        }
        // if no activity exists, we can not interact anymore
        if (fragment.getView() != null && fragment.getActivity() != null) {
            View view = fragment.getView();
            Activity activity = fragment.getActivity();
            // extractUris may return null, which counts as a failure below even when resultCode is
            // RESULT_OK.
            Uri[] uris = TransferSelection.extractUris(resultData);
            // Shows the cancel or failure snackbar for both codes; the branches below act only on
            // success.
            if (requestCode == 1 || requestCode == 2) {
                int i;
                if (resultCode == Activity.RESULT_CANCELED) {
                    VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_canceled");
                    i = R.string.fileTransfer_canceled;
                    Snackbar.make(view, i, Snackbar.LENGTH_LONG).show();

                } else if (resultCode != Activity.RESULT_OK || uris == null) {
                    VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_failed");
                    i = R.string.fileTransfer_failed;
                    Snackbar.make(view, i, Snackbar.LENGTH_LONG).show();
                }
            }
            // request code 1: files picked to copy into the vault
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK && uris != null) {
                    FragmentManager fragmentManager = fragment.getParentFragmentManager();
                    Fragment animation = new AnimationFragment(true, new FileToVaultCopyAnimationListener(pendingSelection, fragmentManager, uris, view, activity));
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(android.R.id.content, animation, "animation");
                    transaction.commit();
                }
            // request code 2: destination directory for files copied out of the vault
            } else if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK && uris != null) {
                    // Only the first uri is used, taken as the tree picked with
                    // ACTION_OPEN_DOCUMENT_TREE.
                    DocumentFile documentRoot = DocumentFile.fromTreeUri(activity.getApplicationContext(), uris[0]);
                    // The loop runs over displayNames, so mimeTypes and descriptors need at least
                    // as many entries; e.g. three names create three files, each named and typed
                    // from the same index.
                    for (int i = 0; i < pendingSelection.displayNames.length; i++) {
                        // createFile returns the new document in the chosen tree, or null if it
                        // can't be created.
                        DocumentFile vaultRoot = documentRoot.createFile(pendingSelection.mimeTypes[i], pendingSelection.displayNames[i]);
                        ParcelFileDescriptor fd_write = null;
                        try {
                            fd_write = App.instance.getContentResolver().openFileDescriptor(vaultRoot.getUri(), "w");
                            FileTransferTask fileTransferTask = new FileTransferTask(activity);
                            fileTransferTask.execute(pendingSelection.descriptors[i], fd_write);
                            // Each entry gets its own task, and the success event is logged when
                            // the task starts, not when its copy ends.
                            VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_from_vault_successful");
                        } catch (FileNotFoundException e) {
                            // This entry's vault descriptor won't reach a task, so it is closed
                            // here, and the loop goes on with the next entry.
                            IOUtils.closeQuietly(pendingSelection.descriptors[i]);
                            Snackbar.make(Objects.requireNonNull(view), R.string.fileTransfer_failed, Snackbar.LENGTH_LONG).show();
                            VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_from_vault_copy_failed");
                        }
                    }
                } else {
                    // no destination: the vault's descriptors go to no task
                    IOUtils.closeQuietly(pendingSelection.descriptors);
                }
            }
            // Cleared for both codes once the result is handled; descriptors handed to tasks are
            // closed by those tasks' streams.
            pendingSelection.descriptors = null;
            pendingSelection.displayNames = null;
            pendingSelection.mimeTypes = null;
        }
        // Removal happens even when the fragment has no view or activity, so this listener doesn't
        // answer a later result.
        fragment.activityResultListeners.remove(this);
    }
}
