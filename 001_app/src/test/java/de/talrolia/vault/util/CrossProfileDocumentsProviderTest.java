/*
 * Exercises CrossProfileDocumentsProvider, a documents provider that serves another profile's
 * shared storage through a file shuttle. setUp points external storage at a folder in the cache
 * dir that holds Documents/note.txt with "hello", enables the provider component and sets up the
 * provider. Picker calls run on their own thread through fromPicker: each waits there until this
 * thread, playing the other copy, receives the forwarded shuttle action through
 * OtherProfile.receive. Document ids are absolute paths, and ROOT is the id of the single root.
 */
package de.talrolia.vault.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import de.talrolia.vault.ui.OtherProfile;

import app.ipc.IFileShuttleService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrossProfileDocumentsProviderTest {
    static final String AUTHORITY = "de.talrolia.vault.documents";
    /**
     * Listing ROOT gives the storage's top-level entries: here only the Documents folder.
     */
    static final String ROOT = "/shelter_storage_root/";

    Application app;
    ContentResolver resolver;
    CrossProfileDocumentsProvider provider;
    /** The other profile's shared storage. */
    File storage;
    File note;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        storage = new File(app.getCacheDir(), "other-profile-storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        note = new File(storage, "Documents/note.txt");
        FileUtils.writeStringToFile(note, "hello", StandardCharsets.UTF_8);
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, CrossProfileDocumentsProvider.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        provider = Robolectric.setupContentProvider(CrossProfileDocumentsProvider.class);
        resolver = app.getContentResolver();
    }

    /** A call of the system's file picker: on a binder thread, while this thread plays the other copy. */
    static <T> FutureTask<T> fromPicker(Callable<T> call) {
        // The task runs on a new thread. The tests read it with a 5 s timeout, so a shuttle that
        // never answers fails the test instead of hanging it.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    static Uri document(String documentId) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, documentId);
    }

    @Test
    public void servesTheOtherProfilesFilesThroughItsShuttle() throws Exception {
        OtherProfile.forwards("de.talrolia.vault.action.START_FILE_SHUTTLE");
        // The roots query is answered on this thread without the shuttle: one root titled "Vault"
        // whose document id is ROOT.
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, (Bundle) null, null)) {
            roots.moveToFirst();
            assertEquals("Vault", roots.getString(roots.getColumnIndex(Root.COLUMN_TITLE)));
            assertEquals(ROOT, roots.getString(roots.getColumnIndex(Root.COLUMN_DOCUMENT_ID)));
        }

        FutureTask<Cursor> listing = fromPicker(() -> resolver.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, ROOT), null, (Bundle) null, null));
        // Only after this does the waiting listing get its answer. The order of query then receive
        // is what the provider has to handle.
        OtherProfile.receive("de.talrolia.vault.action.START_FILE_SHUTTLE");
        String folder = new File(storage, "Documents").getAbsolutePath();
        try (Cursor children = listing.get(5, TimeUnit.SECONDS)) {
            assertEquals(1, children.getCount());
            children.moveToFirst();
            assertEquals(folder, children.getString(children.getColumnIndex(Document.COLUMN_DOCUMENT_ID)));
            assertEquals(Document.MIME_TYPE_DIR, children.getString(children.getColumnIndex(Document.COLUMN_MIME_TYPE)));
            // Changes to a listing are reported under the URI of the folder's own document, here
            // ROOT.
            assertEquals(document(ROOT), children.getNotificationUri());
        }

        // the shuttle stays connected for the calls that follow
        FutureTask<Void> rest = fromPicker(() -> {
            try (Cursor metadata = resolver.query(document(note.getAbsolutePath()), null, (Bundle) null, null)) {
                metadata.moveToFirst();
                assertEquals("note.txt", metadata.getString(metadata.getColumnIndex(Document.COLUMN_DISPLAY_NAME)));
                // 5 is the byte length of "hello".
                assertEquals(5, metadata.getLong(metadata.getColumnIndex(Document.COLUMN_SIZE)));
            }
            try (ParcelFileDescriptor read = resolver.openFileDescriptor(document(note.getAbsolutePath()), "r")) {
                assertEquals("hello", IOUtils.toString(new FileInputStream(read.getFileDescriptor()), StandardCharsets.UTF_8));
            }
            // "wt" truncates, so the 7-byte "changed" leaves no trailing bytes of the old text.
            try (ParcelFileDescriptor write = resolver.openFileDescriptor(document(note.getAbsolutePath()), "wt")) {
                new FileOutputStream(write.getFileDescriptor()).write("changed".getBytes(StandardCharsets.UTF_8));
            }

            Uri created = DocumentsContract.createDocument(resolver, document(folder), "text/plain", "new.txt");
            // A created document's id is the folder path joined with the display name.
            assertEquals(document(new File(folder, "new.txt").getAbsolutePath()), created);
            assertTrue(new File(folder, "new.txt").isFile());
            assertTrue(provider.isChildDocument(folder, note.getAbsolutePath()));
            assertTrue(provider.isChildDocument(ROOT, note.getAbsolutePath()));
            // The storage folder is the parent of Documents, so it does not count as its child.
            assertFalse(provider.isChildDocument(folder, storage.getAbsolutePath()));

            assertTrue(DocumentsContract.deleteDocument(resolver, created));
            assertFalse(new File(folder, "new.txt").exists());
            return null;
        });
        rest.get(5, TimeUnit.SECONDS);
        assertEquals("changed", FileUtils.readFileToString(note, StandardCharsets.UTF_8));
        // created and deleted: the folder's listing is told to refresh, under the provider's authority
        assertEquals(2, shadowOf(resolver).getNotifiedUris().stream().filter(n -> n.uri.equals(document(folder))).count());

        // unused for 5 s, the shuttle is let go
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(provider.fileShuttle);
    }

    @Test
    public void missingThingsGiveEmptyAnswers() throws Exception {
        // Setting the shuttle directly lets these calls skip the cross-profile start-up.
        provider.fileShuttle = new FileShuttle(app);
        try (Cursor missing = provider.queryDocument(new File(storage, "gone.txt").getAbsolutePath(), null)) {
            assertEquals(0, missing.getCount());
        }
        try (Cursor notAFolder = provider.queryChildDocuments(note.getAbsolutePath(), null, (String) null)) {
            assertEquals(0, notAFolder.getCount());
        }
        assertNull(provider.openDocumentThumbnail(note.getAbsolutePath(), new Point(64, 64), null));
        // Creating a name that already exists in the folder gives null.
        assertNull(provider.createDocument(new File(storage, "Documents").getAbsolutePath(), "text/plain", "note.txt"));
    }

    @Test
    public void fallsBackToTheSecondActionWhenTheFirstIsNotForwarded() throws Exception {
        // Only the second action is forwarded. The provider still reaches the shuttle through it,
        // and the listing returns the Documents folder.
        OtherProfile.forwards("de.talrolia.vault.action.START_FILE_SHUTTLE_2");
        FutureTask<Cursor> listing = fromPicker(() -> provider.queryChildDocuments(ROOT, null, (String) null));
        OtherProfile.receive("de.talrolia.vault.action.START_FILE_SHUTTLE_2");
        try (Cursor children = listing.get(5, TimeUnit.SECONDS)) {
            assertEquals(1, children.getCount());
        }
    }

    @Test
    public void shuttleAnswersSurviveTheBinder() throws Exception {
        // The proxy sends every call through the binder's parceling, so the map values must come
        // back with their types: the size as a Long, the flags as the combined int.
        IFileShuttleService remote = new IFileShuttleService.Stub.Proxy(new FileShuttle(app));
        String folder = new File(storage, "Documents").getAbsolutePath();
        List<Map<String, Object>> children = remote.listFiles(folder);
        assertEquals(1, children.size());
        assertEquals("text/plain", children.get(0).get(Document.COLUMN_MIME_TYPE));
        assertEquals(5L, children.get(0).get(Document.COLUMN_SIZE));
        assertEquals(Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE, children.get(0).get(Document.COLUMN_FLAGS));
        // Listing a file, or asking about a missing path, gives null rather than an empty answer.
        assertNull(remote.listFiles(note.getAbsolutePath()));
        assertNull(remote.getMetadata(folder + "/gone.txt"));
        assertNull(remote.openFile(folder + "/gone.txt", "r"));
        try (ParcelFileDescriptor read = remote.openFile(note.getAbsolutePath(), "r")) {
            assertEquals("hello", IOUtils.toString(new FileInputStream(read.getFileDescriptor()), StandardCharsets.UTF_8));
        }
        // Creating with the directory MIME type under ROOT makes a folder and returns its absolute
        // path.
        String made = remote.createDocument(ROOT, Document.MIME_TYPE_DIR, "Made");
        assertTrue(new File(made).isDirectory());
        assertTrue(remote.isChildDocument(ROOT, made));
        // Deleting returns the parent's id, which is ROOT for an entry directly in the storage.
        assertEquals(ROOT, remote.deleteDocument(made));
        assertFalse(new File(made).exists());
    }
}
