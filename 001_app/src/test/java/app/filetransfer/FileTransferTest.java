/*
 * Robolectric tests of copying files across the vault boundary, with both profiles played in one
 * process. setUp enables the app's documents provider, registers a provider for picked files, runs
 * AsyncTasks inline and opens a host activity holding a BaseFragment. Each test starts a transfer
 * and answers the picker and tree requests through answer(). It then lets the transition animation
 * finish and checks the bytes at the destination, the snackbar and that the animation fragment is
 * gone.
 */
package app.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.CrossProfileFileActivity;
import de.talrolia.vault.ui.OtherProfile;
import de.talrolia.vault.util.CrossProfileDocumentsProvider;
import de.talrolia.vault.util.FileProviderProxy;
import de.talrolia.vault.util.FileShuttle;

import app.ui.base.BaseFragment;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Files copied out of and into the vault: the files picked come from a file picker's provider,
 * the destination folders are documents of the app's own documents provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileTransferTest {
    /**
     * Authority of the documents provider; the tree URIs built on it use an absolute path as the
     * document id.
     */
    static final String AUTHORITY = "de.talrolia.vault.documents";
    /**
     * One binary and one text content, so a swapped or truncated copy fails assertArrayEquals.
     */
    static final byte[] FIRST = {1, 2, 3, 4, 5};
    static final byte[] SECOND = "second file".getBytes();

    Application app;
    ActivityController<Host> screen;
    Host host;
    BaseFragment fragment;
    File outside;
    File vault;

    /** The main screen as far as the transfer needs it: a BaseFragment in an activity. */
    public static class Host extends AppCompatActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat views the screen creates
            // pick it up.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment at once, so setUp can find it by the "vault" tag right
            // after setup().
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VaultFragment(), "vault").commitNow();
        }
    }

    public static class VaultFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File storage = app.getExternalCacheDir();
        // outside is not created here; tests that need it either make it or let
        // writeByteArrayToFile create the parent.
        outside = new File(storage, "outside");
        vault = new File(storage, "vault");
        vault.mkdirs();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, CrossProfileDocumentsProvider.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // setupContentProvider returns the provider instance, and its fileShuttle is then set
        // directly.
        Robolectric.setupContentProvider(CrossProfileDocumentsProvider.class).fileShuttle = new FileShuttle(app);
        Robolectric.setupContentProvider(OtherProfile.PickedFiles.class, "picked.files");
        // Clears the static service that an earlier test may have left.
        FileProviderProxy.service = null;
        OtherProfile.forwards("de.talrolia.vault.action.OPEN_FILE_DIALOG");
        // Runs every AsyncTask at once on the calling thread, so copies are finished by the time
        // the answering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Robolectric.buildActivity(Host.class).setup();
        host = screen.get();
        fragment = (BaseFragment) host.getSupportFragmentManager().findFragmentByTag("vault");
    }

    Intent picked(File... files) throws Exception {
        // The first file starts the ClipData and the rest are added as items, which is the shape
        // of a multi-select result; with no files the clip stays null.
        ClipData clip = null;
        for (File file : files) {
            Uri uri = OtherProfile.PickedFiles.uri(file);
            if (clip == null) {
                clip = ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        return result;
    }

    /**
     * Draws the screen once, as the display would (an animated vector runs once drawn), then lets
     * the transfer animation play to its end and what follows it run.
     */
    void playAnimation() {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = host.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out with a
        // non-zero width and height.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Advances the paused clock by 1500 ms for the animation, then runs what the end of the
        // animation posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's request for the action (Robolectric lists every start, app's too). */
    static void answer(Activity activity, String action, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request;
        do {
            // Skips starts made for other actions; if the action was never started, the list runs
            // out, request is null and the next line fails.
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (!action.equals(request.intent.getAction()));
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        // The result handlers post further work, which idle runs before the test reads the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String snackbar() {
        TextView text = host.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void copiesFilesOutOfTheVault() throws Exception {
        File first = new File(vault, "a.bin");
        File second = new File(vault, "b.txt");
        FileUtils.writeByteArrayToFile(first, FIRST);
        FileUtils.writeByteArrayToFile(second, SECOND);
        outside.mkdirs();

        // When copying out of the vault, the files are picked first in the other copy's dialog,
        // and the destination tree is picked in the host after the animation.
        TransferSelection.copyOutOfVault(fragment);
        CrossProfileFileActivity picker = OtherProfile.receive("de.talrolia.vault.action.OPEN_FILE_DIALOG");
        answer(picker, Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, picked(first, second));
        // The toast comes before the animation and asks for the destination.
        assertEquals(app.getString(R.string.fileTransfer_chooseDest), ShadowToast.getTextOfLatestToast());
        playAnimation();
        answer(host, Intent.ACTION_OPEN_DOCUMENT_TREE, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, outside.getAbsolutePath())));

        assertArrayEquals(FIRST, FileUtils.readFileToByteArray(new File(outside, "a.bin")));
        assertArrayEquals(SECOND, FileUtils.readFileToByteArray(new File(outside, "b.txt")));
        assertEquals(app.getString(R.string.fileTransfer_succeeded), snackbar());
        // The animation fragment removes itself once the copy is done.
        assertNull(fragment.getParentFragmentManager().findFragmentByTag("animation"));
    }

    @Test
    public void cancelledPickInTheVaultSaysSo() throws Exception {
        TransferSelection.copyOutOfVault(fragment);
        CrossProfileFileActivity picker = OtherProfile.receive("de.talrolia.vault.action.OPEN_FILE_DIALOG");
        answer(picker, Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_CANCELED, null);
        // A cancelled pick ends with the cancel snackbar and without starting the animation.
        assertEquals(app.getString(R.string.fileTransfer_canceled), snackbar());
        assertNull(fragment.getParentFragmentManager().findFragmentByTag("animation"));
    }

    @Test
    public void copiesEachFileIntoTheVaultAndForwardsTheFirst() throws Exception {
        File first = new File(outside, "photo.bin");
        File second = new File(outside, "doc.txt");
        FileUtils.writeByteArrayToFile(first, FIRST);
        FileUtils.writeByteArrayToFile(second, SECOND);

        // When copying into the vault the order is reversed: the host picks the files, and the
        // other copy's dialog picks the vault folder.
        TransferSelection.copyIntoVault(fragment);
        answer(host, Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, picked(first, second));
        playAnimation();
        CrossProfileFileActivity destination = OtherProfile.receive("de.talrolia.vault.action.OPEN_FILE_DIALOG");
        answer(destination, Intent.ACTION_OPEN_DOCUMENT_TREE, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, vault.getAbsolutePath())));

        assertArrayEquals(FIRST, FileUtils.readFileToByteArray(new File(vault, "photo.bin")));
        assertArrayEquals(SECOND, FileUtils.readFileToByteArray(new File(vault, "doc.txt")));
        assertEquals(app.getString(R.string.fileTransfer_succeeded), snackbar());
        // the vault's copy reaches the first file sent as a forwarded file of its own provider
        try (InputStream forwarded = app.getContentResolver().openInputStream(Uri.parse("content://de.talrolia.vault.fileprovider/forward/photo.bin"))) {
            assertArrayEquals(FIRST, IOUtils.toByteArray(forwarded));
        }
    }

    @Test
    public void aScreenReCreatedDuringTheAnimationDropsIt() throws Exception {
        File first = new File(outside, "photo.bin");
        FileUtils.writeByteArrayToFile(first, FIRST);
        TransferSelection.copyIntoVault(fragment);
        answer(host, Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, picked(first));
        // Right after the pick, the animation fragment is on screen.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("animation"));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity comes back without the animation fragment.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("animation"));
    }

    @Test
    public void otherResultsLeaveTheListenerWaiting() throws Exception {
        TransferSelection.copyIntoVault(fragment);
        // A result for another request code leaves the transfer's one listener registered.
        fragment.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(1, fragment.activityResultListeners.size());
        answer(host, Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_CANCELED, null);
        // The transfer's own result, even a cancel, removes the listener.
        assertEquals(0, fragment.activityResultListeners.size());
        assertEquals(app.getString(R.string.fileTransfer_canceled), snackbar());
    }
}
