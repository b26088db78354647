/*
 * Starts file transfers between the vault and this profile in either direction. It holds the
 * picked files as parallel arrays, where index i of each array describes the same file.
 */
package app.filetransfer;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.ipc.FileDialogLauncher;
import app.ui.base.BaseFragment;

/**
 * The files picked in the vault and waiting for their destination: parallel arrays, one index a
 * file.
 */
public class TransferSelection {

    public ParcelFileDescriptor[] descriptors;
    public String[] displayNames;
    public String[] mimeTypes;

    /**
     * The URIs of a document picker's result: all of a multiple selection, else the one picked;
     * null when there are none.
     */
    public static Uri[] extractUris(Intent resultData) {
        // A null result gives null, not an empty array.
        if (resultData == null) {
            return null;
        }
        ClipData clipData = resultData.getClipData();
        // A multiple selection arrives as ClipData, e.g. three picked files give a three-element
        // array; a single pick comes only in getData.
        if (clipData != null) {
            Uri[] uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }
        return resultData.getData() == null ? null : new Uri[]{resultData.getData()};
    }

    /**
     * Copy out of the vault (the main screen's drawer): the work copy lets the user pick files,
     * then the fragment asks for their destination.
     */
    public static void copyOutOfVault(BaseFragment fragment) {
        // Going out, no URIs are sent; the new selection and the fragment go to the callback.
        FileDialogLauncher.getInstance().launch(false, null, new FileTransferPickerCallback(new TransferSelection(), fragment));
    }

    /**
     * Copy into the vault (the main screen's drawer): the user picks files here (request 1), then
     * the work copy picks their destination.
     */
    public static void copyIntoVault(BaseFragment fragment) {
        // The listener is added before the picker starts, so it is in place when the result for
        // request 1 comes back.
        fragment.activityResultListeners.add(new FileTransferResultListener(new TransferSelection(), fragment));
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        fragment.startActivityForResult(intent, 1);
    }
}
