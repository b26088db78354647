/*
 * Copies every file under the WhatsApp folder on external storage to ContactService's remote
 * openImportFile, one file at a time on a background thread, and keeps each file's path relative
 * to that folder. start first gets the read-storage permission and then executes the task.
 * onPreExecute counts the files and shows a determinate progress dialog, importFiles streams each
 * file and publishes its outcome, onProgressUpdate moves the bar on and shows a toast for a failed
 * file, and onPostExecute reports the overall result. From onPreExecute on, the task observes the
 * activity's lifecycle, so destroying the screen cancels it and dismisses the dialog.
 */
package de.talrolia.vault.apps;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import de.talrolia.vault.App;
import de.talrolia.vault.R;

import app.ipc.ContactService;
import app.ipc.FileDialogLauncher;
import app.ui.base.BaseActivity;
import app.util.ImportCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class WhatsAppBackupImporter extends AsyncTask<Void, Boolean, Boolean>
        implements DefaultLifecycleObserver {

    /**
     * Root of the imported tree. sendToWorkService strips this directory's absolute path from each
     * file to build the relative name it sends to the service.
     */
    public static final File backupDirectory = new File(
            Environment.getExternalStorageDirectory(), "WhatsApp");

    /**
     * Request code that links the permission request in start to its result in the listener.
     */
    public static final int REQUEST_STORAGE = 3;

    public final AppCompatActivity activity;
    /**
     * Created in onPreExecute and dismissed by either onDestroy or onPostExecute.
     */
    public AlertDialog progressDialog;
    /**
     * Number of files counted in onPreExecute, used as the bar's maximum.
     */
    public int totalCount;
    /**
     * Bar position. It starts at 1 and grows by one for each file reported through
     * onProgressUpdate.
     */
    public int progress;

    public WhatsAppBackupImporter(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The import as the main screen's drawer starts it: with the storage permission (asked for
     * when missing), then in the background with its progress dialog.
     */
    public static void start(BaseActivity activity) {
        // If the permission is already granted, the task runs at once. Otherwise a one-shot
        // listener is registered and the permission is requested; a denial ends the import without
        // starting the task.
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new WhatsAppBackupImporter(activity).execute();
            return;
        }
        activity.permissionResultListeners.add(new BaseActivity.PermissionResultListener() {
            @Override
            public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode == REQUEST_STORAGE) {
                    // The listener removes itself so that later results cannot start a second
                    // import.
                    activity.permissionResultListeners.remove(this);
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new WhatsAppBackupImporter(activity).execute();
                    }
                }
            }
        });
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        Log.d("WhatsAppBackupImporter", "onDestroy: ");
        // cancel(true) also interrupts the worker, so a pending await in sendToWorkService throws
        // InterruptedException. AsyncTask does not call onPostExecute after a cancel, so the
        // dialog must be dismissed here.
        cancel(true);
        progressDialog.dismiss();
        Toast.makeText(App.instance, R.string.whatsapp_backup_cancelled,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public Boolean doInBackground(Void... o) {
        // Runs on the worker thread and returns whether every file succeeded.
        return importFiles();
    }

    @Override
    public void onPreExecute() {
        // The TrueFileFilter directory filter walks every subdirectory, so this counts the same
        // tree that importFiles later lists.
        totalCount = FileUtils.listFiles(backupDirectory, FileFilterUtils.makeFileOnly(null),
                TrueFileFilter.INSTANCE).size();
        progress = 1;
        // The dialog is not cancelable, so only onDestroy or onPostExecute can close it while
        // files are copied.
        progressDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.whatsapp_backup_import_title)
                .setView(R.layout.progress_dialog_determinate)
                .setCancelable(false)
                .show();
        // Called after show() so that the dialog's views exist.
        updateProgressBar();
        // Destroying the screen cancels the import.
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public void onProgressUpdate(Boolean[] values) {
        // Called once per file through publishProgress; values[0] holds that file's outcome.
        progress++;
        updateProgressBar();
        if (!values[0]) {
            Toast.makeText(App.instance,
                    App.instance.getString(R.string.whatsapp_backup_import_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPostExecute(Boolean success) {
        // Runs only when the task was not cancelled. Removing the observer stops a later
        // destruction of the screen from triggering onDestroy's cancel and toast.
        activity.getLifecycle().removeObserver(this);
        progressDialog.dismiss();
        Toast.makeText(App.instance, success ? R.string.whatsapp_backup_import_done : R.string.whatsapp_backup_import_failed,
                Toast.LENGTH_LONG).show();
    }

    public final void updateProgressBar() {
        // findViewById on the dialog returns null when the layout has no such bar, and the update
        // is then skipped.
        ProgressBar progressBar = progressDialog.findViewById(R.id.determinateBar);
        if(progressBar != null) {
            progressBar.setMax(totalCount);
            progressBar.setProgress(progress);
        }


    }

    /**
     * Runs on the worker thread and handles files in list order. A failed file does not stop the
     * loop, but one failure makes the result false. If the task is cancelled, the method returns
     * false before the next file.
     */
    public Boolean importFiles() {

        // The service is fetched once and reused for every file.
        ContactService contactService = FileDialogLauncher.getService();

        List<Uri> uris = FileUtils
                .listFiles(backupDirectory, TrueFileFilter.INSTANCE,
                        TrueFileFilter.INSTANCE)
                .stream().filter(f -> !f.isDirectory())
                .map(Uri::fromFile).filter(
                        Objects::nonNull).collect(Collectors.toList());

        boolean result = true;
        for (Uri uri : uris) {
            if (isCancelled()) {
                Log.d("WhatsAppBackupImporter", "doInBackground: cancelled");
                return false;
            }
            boolean fileImport = sendToWorkService(uri, App.instance, contactService);
            publishProgress(fileImport);
            result &= fileImport;
        }
        return result;
    }

    /**
     * Copies one file to the service, then blocks until the callback's latch is released. It
     * returns the value in succeeded, which stays false unless the callback, which is given the
     * array, sets it.
     */
    private boolean sendToWorkService(Uri sourceFileUri,
                                      Application app, ContactService contactService) {
        // A one-element array, so the callback can write a result that this method reads after
        // await.
        final boolean[] succeeded = {false};

        String rootDirectory = "WhatsApp";


        // Example: with backupDirectory at /sdcard/WhatsApp, the file /sdcard/WhatsApp/Media/a.jpg
        // becomes WhatsApp/Media/a.jpg.
        String relativeFilePath =
                rootDirectory + sourceFileUri.getPath().substring(backupDirectory.getAbsolutePath().length());

        Log.d("WhatsAppBackupImporter", "sendToWorkService: relativeFilePath=" + relativeFilePath);
        InputStream inputStream;
        CountDownLatch countDownLatch;
        try {
            inputStream = app.getContentResolver().openInputStream(sourceFileUri);
            countDownLatch = new CountDownLatch(1);
            ImportCallback callback = new ImportCallback(this, countDownLatch, succeeded);
            ParcelFileDescriptor pfd = contactService.remote.openImportFile(relativeFilePath,
                    callback);

            // If either end cannot be opened, only this file fails and the caller moves on to the
            // next one (onProgressUpdate tells the user, on the main thread).
            if (inputStream == null || pfd == null) {
                Log.d("WhatsAppBackupImporter", "sendToWorkService: ParcelFileDescriptor pfd=null");
                IOUtils.closeQuietly(inputStream, pfd);
                return false;
            }
            // Both streams close at the end of this block, which also closes pfd, so the copy is
            // complete before this thread starts waiting.
            try (InputStream input = inputStream;
                 OutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {
                IOUtils.copy(input, outputStream);
            }
            // Waits with no timeout. Only the callback's countdown or an interrupt from
            // cancel(true) ends the wait.
            countDownLatch.await();


        } catch (RemoteException | IOException | InterruptedException e) {
            // A failure to open, copy or wait counts as this one file failing, and importFiles
            // goes on to the next file.
            Log.e("WhatsAppBackupImporter", "sendToWorkService: ", e);
            return false;
        }


        return succeeded[0];
    }
}
