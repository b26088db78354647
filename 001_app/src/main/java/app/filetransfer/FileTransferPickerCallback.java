/*
 * Starts a copy out of the vault once the vault dialog returns the chosen files. onFilesSelected
 * moves the answer to the main thread. On RESULT_OK, showSelection stores the descriptors, names
 * and MIME types in the shared TransferSelection and plays the from-vault AnimationFragment. When
 * the animation ends, it opens the system directory picker with request code 2, and a
 * FileTransferResultListener waits for that result. Any other result ends the transfer with a
 * snackbar and a logged event.
 */
package app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.talrolia.vault.util.VaultUtils;

import com.google.android.material.snackbar.Snackbar;

import de.talrolia.vault.App;
import de.talrolia.vault.R;

import app.ipc.FileSelectionCallback;
import app.ui.base.BaseFragment;

import java.util.Objects;

public class FileTransferPickerCallback extends FileSelectionCallback.Stub {

    public final BaseFragment fragment;
    public final TransferSelection pendingSelection;

    /**
     * Uses the application context, so the toast doesn't need the fragment to be attached.
     */
    public static void showChooseDestToast() {
        Toast.makeText(App.instance, R.string.fileTransfer_chooseDest, Toast.LENGTH_LONG).show();
    }

    public FileTransferPickerCallback(TransferSelection pendingSelection, BaseFragment fragment) {
        super();
        this.pendingSelection = pendingSelection;
        this.fragment = fragment;
    }

    @Override
    public void onFilesSelected(ParcelFileDescriptor[] descriptors, String[] displayNames, String[] mimeTypes, int result) {
        // Called on a binder thread: the fragment and its views are used on the main thread.
        fragment.runOnUi(() -> showSelection(descriptors, displayNames, mimeTypes, result));
    }

    public void showSelection(ParcelFileDescriptor[] descriptors, String[] displayNames, String[] mimeTypes, int result) {
        // if no activity exists, we can not interact anymore
        if (fragment.getView() == null || fragment.getActivity() == null) {
            return;
        }
        View view = Objects.requireNonNull(fragment.getView());
        if (result == Activity.RESULT_OK) {
            // Kept in the shared TransferSelection because the descriptors are used only later,
            // when FileTransferResultListener gets the destination.
            pendingSelection.descriptors = descriptors;
            pendingSelection.displayNames = displayNames;
            pendingSelection.mimeTypes = mimeTypes;
            // Built now but started only after the animation ends, from the callback below.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

            // Posted to the main handler, so the toast appears after this method returns.
            App.mainHandler.post(FileTransferPickerCallback::showChooseDestToast);
            final FragmentManager fragmentManager = fragment.getParentFragmentManager();
            // false picks the from-vault animation; the callback finds the fragment by its
            // "animation" tag, so the tag given to add below must match.
            Fragment animation = new AnimationFragment(false, new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    Fragment animationFragment = fragmentManager.findFragmentByTag("animation");
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(animationFragment);
                    transaction.commit();
                    // The listener is registered before the picker starts, so it is in place when
                    // the result arrives.
                    fragment.activityResultListeners.add(new FileTransferResultListener(pendingSelection, fragment));
                    // request code 2: pick the destination directory outside the vault
                    fragment.startActivityForResult(intent, 2);
                }
            });
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Added over the whole activity content, on top of the current screen.
            transaction.add(android.R.id.content, animation, "animation");
            transaction.commit();
        } else {
            int snackbarTextId;
            // Any result other than RESULT_CANCELED, e.g. RESULT_FIRST_USER, counts as a failure.
            if (result == Activity.RESULT_CANCELED) {
                VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_from_vault_canceled");
                snackbarTextId = R.string.fileTransfer_canceled;
            } else {
                VaultUtils.logItemEvent("feature", "file_transfer", "file_transfer_from_vault_failed");
                snackbarTextId = R.string.fileTransfer_failed;
            }
            Snackbar.make(view, snackbarTextId, Snackbar.LENGTH_LONG).show();
        }
    }
}
