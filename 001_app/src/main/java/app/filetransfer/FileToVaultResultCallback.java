/*
 * Handles the vault dialog's answer when files go into the vault. On RESULT_OK each uriStrings
 * entry is opened for reading and paired with the descriptor at the same index, and the copy runs
 * as a FileTransferTask started on the main thread. A cancel or any other result only shows a
 * snackbar and logs an event.
 */
package app.filetransfer;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import de.talrolia.vault.util.VaultUtils;

import com.google.android.material.snackbar.Snackbar;

import de.talrolia.vault.App;
import de.talrolia.vault.R;

import app.ipc.FileSelectionCallback;

import java.io.FileNotFoundException;

/**
 * Receives the destination chosen in the vault and copies each picked source file into it.
 */
public class FileToVaultResultCallback extends FileSelectionCallback.Stub {

    public final Activity activity;
    public final View view;

    public FileToVaultResultCallback(TransferSelection pendingSelection, Activity activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onFilesSelected(ParcelFileDescriptor[] descriptors, String[] uriStrings, String[] mimeTypes, int result) {
        if (result == Activity.RESULT_OK) {
            try {
                // Each entry is copied: uriStrings[i] is a source, opened for reading, and
                // descriptors[i] receives its content.
                for (int i = 0; i < descriptors.length; i++) {
                    // uriStrings must hold at least as many entries as descriptors, or the index
                    // runs past its end.
                    Uri sourceUri = Uri.parse(uriStrings[i]);
                    ParcelFileDescriptor source = App.instance.getContentResolver().openFileDescriptor(sourceUri, "r");
                    ParcelFileDescriptor target = descriptors[i];
                    // AsyncTask.execute must be called on the main thread, so the start is posted
                    // through App.mainHandler.
                    App.mainHandler.post(() -> {
                        FileTransferTask fileTransferTask = new FileTransferTask(activity);
                        fileTransferTask.execute(source, target);
                    });
                }
                // Logged once the tasks are posted, before any copy has finished; a task's own
                // failure is shown by FileTransferTask.
                VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_to_vault_successful");
            } catch (FileNotFoundException e) {
                // A source that can't be opened ends the loop, but tasks already posted for
                // earlier entries still run.
                Log.e("FileTransferUtils", "fileSelected: ", e);
                Snackbar.make(view, R.string.fileTransfer_failed, Snackbar.LENGTH_LONG).show();
                VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_to_vault_copy_failed");
            }
        } else if (result == Activity.RESULT_CANCELED) {
            Snackbar.make(view, R.string.fileTransfer_canceled, Snackbar.LENGTH_LONG).show();
            VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_to_vault_canceled");
        } else {
            Snackbar.make(view, R.string.fileTransfer_failed, Snackbar.LENGTH_LONG).show();
            VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_to_vault_copy_failed");
        }

    }
}
