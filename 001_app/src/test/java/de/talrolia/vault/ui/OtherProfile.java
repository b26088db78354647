/*
 * Test helpers for playing the copy in the other profile inside one Robolectric process. forwards
 * registers the system forwarder component and gives it one intent filter per action, so the app's
 * sends resolve to it. receive then takes such a send off the application's started-activity
 * queue, round-trips it through a Parcel and starts CrossProfileFileActivity with it. PickedFiles
 * serves real files under a fixed authority, so a picked URI can be queried, typed and opened like
 * one from a document picker.
 */
package de.talrolia.vault.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The copy of the app in the other profile, as one Robolectric process plays it: the system's
 * cross-profile forwarder takes the app's actions, and what it forwards reaches this app's
 * handler after a trip through a parcel.
 */
public final class OtherProfile {
    /**
     * Files as a file picker hands them out: content://picked.files/<absolute path>, with their
     * names, readable and writable.
     */
    public static class PickedFiles extends ContentProvider {
        public static Uri uri(File file) {
            // The absolute path becomes the URI path unchanged, and query, getType and openFile
            // read it back with getPath.
            return Uri.parse("content://picked.files" + file.getAbsolutePath());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order are ignored; the cursor always has one row with
            // the file's name and its length in bytes, which File.length reports as 0 for a
            // missing file.
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only the .txt suffix decides the type; every other file is reported as generic
            // binary.
            return uri.getPath().endsWith(".txt") ? "text/plain" : "application/octet-stream";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns a mode string such as r or rw into open flags, so the same URI
            // serves both reads and writes.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Its package is android, which tests check to tell a cross-profile send from a local start.
     */
    public static final ComponentName FORWARDER = new ComponentName("android", "com.android.internal.app.IntentForwarderActivity");

    /** The forwarder answers these actions, as the profile's cross-profile filters make it. */
    public static void forwards(String... actions) {
        // addActivityIfNotPresent lets forwards be called more than once without adding the
        // component twice.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(FORWARDER);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            // Implicit activity starts carry CATEGORY_DEFAULT, and a filter without it would not
            // match them.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(FORWARDER, filter);
        }
    }

    /**
     * Waits (up to 5 s, the sender may be on another thread) for the action sent to the forwarder
     * and starts the other copy's handler with it.
     */
    public static CrossProfileFileActivity receive(String action) throws InterruptedException {
        Intent sent = null;
        // Polls every 10 ms until the deadline; started intents with another action are taken off
        // the queue and dropped, so later reads will not see them.
        for (long end = System.currentTimeMillis() + 5000; sent == null && System.currentTimeMillis() < end; ) {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            } else if (action.equals(next.getAction())) {
                sent = next;
            }
        }
        assertNotNull(action + " not sent", sent);
        // The send must have gone to the forwarder and not to any local activity.
        assertEquals(FORWARDER, sent.getComponent());
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back puts the extras through the same
        // serialization they would go through across processes.
        sent.writeToParcel(parcel, 0);
        // The read position must go back to the start before the intent is rebuilt.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The forwarder is swapped for this app's handler, as the other profile's copy would
        // receive the intent.
        received.setComponent(new ComponentName(app(), CrossProfileFileActivity.class));
        // Only create runs, so the test drives the later lifecycle and any results itself.
        return Robolectric.buildActivity(CrossProfileFileActivity.class, received).create().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
