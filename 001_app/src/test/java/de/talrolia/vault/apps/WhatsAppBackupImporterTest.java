/*
 * setUp writes two files into WhatsAppBackupImporter.backupDirectory and points external storage
 * at a cache subfolder that stands for the work profile. It also swaps FileDialogLauncher's
 * service for a local ShelterBinder, and tearDown puts the old one back. One test runs the import
 * to the end by polling the main looper. The other queues the background work, destroys the screen
 * first, and then runs the queued work to check that the import is cancelled.
 */
package de.talrolia.vault.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import de.talrolia.vault.R;

import app.ipc.FileDialogLauncher;
import app.ipc.IShelterService;
import common.app.core.ipc.ShelterBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The backup folder of the main profile's storage imported through the work copy's service into
 * the work profile's storage (here another folder).
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppBackupImporterTest {
    /**
     * The two files have different contents, so comparing bytes shows that each file landed at its
     * own path.
     */
    static final byte[] DATABASE = {7, 7, 7};
    static final byte[] IMAGE = {1, 2, 3, 4};

    Application app;
    File vaultStorage;
    IShelterService workService;

    public static class Host extends AppCompatActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate, the point at which AppCompat applies it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File backup = WhatsAppBackupImporter.backupDirectory;
        // Removes leftovers, so only these two files exist; the progress bar's maximum of 2
        // depends on that.
        FileUtils.deleteQuietly(backup);
        FileUtils.writeByteArrayToFile(new File(backup, "Databases/msgstore.db.crypt14"), DATABASE);
        FileUtils.writeByteArrayToFile(new File(backup, "Media/WhatsApp Images/IMG-1.jpg"), IMAGE);
        vaultStorage = new File(app.getCacheDir(), "work-profile-storage");
        // The binder writes the imported files under this folder.
        ShadowEnvironment.setExternalStorageDirectory(vaultStorage.toPath());
        workService = FileDialogLauncher.instance.service;
        // The importer now calls the local binder directly.
        FileDialogLauncher.instance.service = new ShelterBinder(app);
    }

    @After
    public void tearDown() {
        FileDialogLauncher.instance.service = workService;
    }

    @Test
    public void importsEveryBackupFileIntoTheVault() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        WhatsAppBackupImporter importer = new WhatsAppBackupImporter(activity);
        importer.execute();
        // in the background; the work copy reports each file written on this (main) thread
        for (long end = System.currentTimeMillis() + 10000; importer.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        // Each file keeps its path relative to the backup folder, under "WhatsApp/".
        assertArrayEquals(DATABASE, FileUtils.readFileToByteArray(new File(vaultStorage, "WhatsApp/Databases/msgstore.db.crypt14")));
        assertArrayEquals(IMAGE, FileUtils.readFileToByteArray(new File(vaultStorage, "WhatsApp/Media/WhatsApp Images/IMG-1.jpg")));
        assertEquals(app.getString(R.string.whatsapp_backup_import_done), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's maximum is the file count, here 2.
        assertEquals(2, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.determinateBar)).getMax());
    }

    @Test
    public void closingTheScreenCancelsTheImport() {
        List<Runnable> queued = new ArrayList<>();
        // Background work is queued instead of run, so nothing has been copied when the screen
        // closes.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        WhatsAppBackupImporter importer = new WhatsAppBackupImporter(screen.get());
        importer.execute();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        screen.pause().stop().destroy();
        // Runs the queued work only after destroy, then idles so that the cancellation callbacks
        // run on the main looper.
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(importer.isCancelled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.whatsapp_backup_cancelled), ShadowToast.getTextOfLatestToast());
        // Cancelled before any copy, so the destination folder was never created.
        assertFalse(new File(vaultStorage, "WhatsApp").exists());
    }
}
