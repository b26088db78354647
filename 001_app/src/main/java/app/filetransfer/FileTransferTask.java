/*
 * Copies one descriptor's content into another in the background while a non-cancelable progress
 * dialog is shown. onPreExecute builds the dialog and fixes the screen orientation. doInBackground
 * streams descriptors[0] into descriptors[1] and closes both. onPostExecute then restores sensor
 * orientation, dismisses the dialog and reports success or failure in a snackbar.
 */
package app.filetransfer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import de.talrolia.vault.App;
import de.talrolia.vault.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.apache.commons.io.IOUtils;

public class FileTransferTask extends AsyncTask<ParcelFileDescriptor, Void, Boolean> {
    /**
     * Held weakly so a running copy doesn't keep a finished activity alive; if the activity is
     * gone by the end, no result is shown.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * Set in onPreExecute and dismissed in onPostExecute.
     */
    public AlertDialog progressDialog;

    public FileTransferTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Boolean doInBackground(ParcelFileDescriptor... descriptors) {
        ParcelFileDescriptor in = descriptors[0];
        ParcelFileDescriptor out = descriptors[1];
        // The auto-close streams close each descriptor when its try block ends, so callers must
        // not reuse the descriptors after execute.
        try (InputStream source = new ParcelFileDescriptor.AutoCloseInputStream(in)) {
            try (OutputStream destination = new ParcelFileDescriptor.AutoCloseOutputStream(out)) {
                IOUtils.copy(source, destination);
            }
        } catch (NullPointerException | IOException e) {
            Log.e("FileTransferTask", "fileSelected: ", e);
            return false;
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean booleanResult) {
        if (activityRef.get() != null) {
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            progressDialog.dismiss();
            if (booleanResult) {
                Snackbar.make(activityRef.get().findViewById(android.R.id.content), R.string.fileTransfer_succeeded, Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(activityRef.get().findViewById(android.R.id.content), R.string.fileTransfer_failed, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPreExecute() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get(), R.style.AlertDialogTheme);
        dialogBuilder.setView(R.layout.filetransfer_progressdialog);
		dialogBuilder.setCancelable(false);
        // The button only closes the dialog; the copy keeps running, and onPostExecute still
        // reports it.
        dialogBuilder.setPositiveButton(App.instance.getString(R.string.fileTransfer_button_background), (d, w) -> d.dismiss());

        progressDialog = dialogBuilder.create();
		/* Keep the orientation fixed while the transfer runs.
         Sensor rotation is allowed again in onPostExecute */
        activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        progressDialog.show();
    }
}
