/*
 * Exposes the other profile's files as a documents provider. Each document call first makes sure a
 * service proxy from the other side is in hand, then forwards the request over IPC and turns the
 * answers into cursors, descriptors or change notifications. The proxy is fetched by sending an
 * intent carrying a callback binder to the other profile, and the calling thread waits on
 * connectionLock until the callback stores the proxy or the timeout ends. Every use pushes back a
 * main-thread task that drops the cached proxy 5 seconds later, so fileShuttle is written by
 * connect, by the callback and by that task.
 */
package de.talrolia.vault.util;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MatrixCursor.RowBuilder;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import shared.util.BinaryXmlUtils;

import de.talrolia.vault.R;

import app.ipc.IFileShuttleService;
import app.ipc.IFileShuttleServiceCallback;

import java.util.List;
import java.util.Map;

public class CrossProfileDocumentsProvider extends DocumentsProvider {
    /**
     * Default columns for queryRoots when the caller passes no projection.
     */
    public static final String[] ROOT_PROJECTION = new String[]{
            Root.COLUMN_ROOT_ID,
            Root.COLUMN_DOCUMENT_ID,
            Root.COLUMN_ICON,
            Root.COLUMN_TITLE,
            Root.COLUMN_FLAGS,
    };
    /**
     * Default document columns; addRow also walks these keys to fill each row from a remote
     * metadata map.
     */
    public static final String[] DOCUMENT_PROJECTION = new String[]{
            Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_FLAGS,
            Document.COLUMN_MIME_TYPE,
            Document.COLUMN_SIZE,
            Document.COLUMN_LAST_MODIFIED,
    };

    /**
     * Cached proxy to the service in the other profile; null until a connect succeeds and again
     * after onDisconnect runs.
     */
    public IFileShuttleService fileShuttle = null;
    /**
     * Handler on the main looper, so the delayed release always runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks can cancel the release posted earlier; a new method
     * reference each time would not match it.
     */
    public Runnable disconnectRunnable = this::onDisconnect;

    /**
     * Monitor that connect waits on and the callback notifies.
     */
    public Object connectionLock = new Object();
    /**
     * Upper bound, in ms, for connect to wait for the callback.
     */
    public static final long CONNECT_TIMEOUT = 10000;

    /**
     * Reuses the cached service only if a ping succeeds. A RemoteException there means the
     * remote side is gone, so control falls through to a fresh connect.
     */
    public final void ensureConnected() {
        IFileShuttleService cached = fileShuttle;
        if (cached != null) {
            try {
                cached.ping();
                // Push back the release of the cached service by another 5 seconds
                handler.removeCallbacks(disconnectRunnable);
                handler.postDelayed(disconnectRunnable, 5000);
                return;
            } catch (RemoteException ignored) {

            }
        }

        // Reached with no cached proxy or a dead one; the release timer is armed even if connect
        // timed out and fileShuttle is still null.
        connect();
        handler.removeCallbacks(disconnectRunnable);
        handler.postDelayed(disconnectRunnable, 5000);
    }

    /**
     * Asks the other profile to start the shuttle, then blocks the calling thread until the
     * callback hands over the service, at most CONNECT_TIMEOUT ms.
     */
    public final void connect() {
        // Cleared first so the wait loop below ends only on a proxy stored after this point, or on
        // the timeout.
        fileShuttle = null;
        Intent intent = new Intent("de.talrolia.vault.action.START_FILE_SHUTTLE");
        Bundle extra = new Bundle();
        // The callback binder travels inside a Bundle extra. onShuttleStarted stores the service
        // before waking the waiter, so fileShuttle is set once connect returns.
        extra.putBinder("callback", new IFileShuttleServiceCallback.Stub() {
            @Override
            public void onShuttleStarted(IFileShuttleService service) {
                fileShuttle = service;
                synchronized (connectionLock) {
                    connectionLock.notifyAll();
                }
            }
        });
        // The Bundle goes in as the extra named "extra", so the receiving side must take the
        // binder out of it under that key.
        intent.putExtra("extra", extra);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If forwarding throws IllegalStateException, the same intent is forwarded again under the
        // second action name.
        try {
            BinaryXmlUtils.forwardIntentToProfile(intent);
        } catch (IllegalStateException ex) {
            intent.setAction("de.talrolia.vault.action.START_FILE_SHUTTLE_2");
            BinaryXmlUtils.forwardIntentToProfile(intent);
        }
        // FLAG_ACTIVITY_NEW_TASK set above is needed because the provider's context is not an
        // activity.
        getContext().startActivity(intent);

        // Block until the callback hands over the service (it may have done so already)
        long end = SystemClock.uptimeMillis() + CONNECT_TIMEOUT;
        synchronized (connectionLock) {
            try {
                // The loop absorbs spurious wakeups and recomputes the time left each round;
                // Math.max(1, …) keeps the argument above zero, since wait(0) would wait without
                // limit. With 3 ms left it calls wait(3), and once the clock passes end the loop
                // exits. An interrupt also ends the wait, possibly with fileShuttle still null.
                while (fileShuttle == null && SystemClock.uptimeMillis() < end) {
                    connectionLock.wait(Math.max(1, end - SystemClock.uptimeMillis()));
                }
            } catch (InterruptedException ignored) { }
        }
    }

    /**
     * Keys missing from the map put null in their column, and RowBuilder.add skips any key the
     * cursor's projection does not contain, so a narrower caller projection keeps only its own
     * columns.
     */
    public final void addRow(MatrixCursor c, Map<String, Object> map) {
        RowBuilder builder = c.newRow();
        for (String key : DOCUMENT_PROJECTION) {
            builder.add(key, map.get(key));
        }
    }

    @Override
    public String createDocument(String documentId, String mimeType, String displayName) {
        ensureConnected();

        try {
            // The change is announced on the parent folder's URI so open listings of that folder
            // refresh; a RemoteException yields null.
            String result = fileShuttle.createDocument(documentId, mimeType, displayName);
            getContext().getContentResolver()
                    .notifyChange(DocumentsContract.buildDocumentUri(BinaryXmlUtils.buildAuthority("documents"), documentId), null);
            return result;
        } catch (RemoteException ignored) {
            return null;
        }
    }

    /**
     * Run by the handler 5 s after the last use; it only drops the reference, so the next call
     * reconnects.
     */
    public final void onDisconnect() {
        this.fileShuttle = null;
    }

    @Override
    public void deleteDocument(String documentId) {
        ensureConnected();

        try {
            // The notification URI is built from the folder id the remote side returns. A remote
            // failure reaches the caller.
            String result = fileShuttle.deleteDocument(documentId);
            getContext().getContentResolver()
                    .notifyChange(DocumentsContract.buildDocumentUri(BinaryXmlUtils.buildAuthority("documents"), result), null);
        } catch (RemoteException e) {
            // Wrapped because deleteDocument cannot throw the checked RemoteException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        ensureConnected();

        try {
            // A remote failure reads as "not a child".
            return fileShuttle.isChildDocument(parentDocumentId, documentId);
        } catch (RemoteException ex) {
            return false;
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here; the connection is made on the first document call.
        return true;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode,
                                             CancellationSignal cancellationSignal) {
        ensureConnected();

        try {
            // A remote failure returns null instead of a descriptor.
            return fileShuttle.openFile(documentId, mode);
        } catch (RemoteException ex) {
            return null;
        }
    }

    @Override
    public AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint,
                                                     CancellationSignal cancellationSignal) {
        ensureConnected();

        try {
            ParcelFileDescriptor thumbnail = fileShuttle.openThumbnail(documentId, sizeHint);
            // Wraps the whole descriptor from offset 0 with unknown length.
            return thumbnail == null ? null : new AssetFileDescriptor(thumbnail, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (RemoteException ex) {
            return null;
        }
    }

    @Override
    public Cursor queryChildDocuments(String documentId, String[] projection,
                                      String sortOrder) {
        ensureConnected();

        List<Map<String, Object>> list;
        try {
            list = fileShuttle.listFiles(documentId);
        } catch (RemoteException ex) {
            return null;
        }

        // The notification URI matches the one createDocument notifies for this folder, so this
        // cursor is told when a file is created in it.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        cursor.setNotificationUri(getContext().getContentResolver(),
                DocumentsContract.buildDocumentUri(BinaryXmlUtils.buildAuthority("documents"), documentId));
        // A null list gives an empty cursor, while a RemoteException above gives null.
        if (list == null) {
            return cursor;
        }
        for (Map<String, Object> map : list) {
            addRow(cursor, map);
        }

        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        ensureConnected();

        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        Map<String, Object> map = null;
        try {
            map = fileShuttle.getMetadata(documentId);
        } catch (RemoteException ex) {
            return null;
        }
        // An unknown document (null map) gives an empty cursor rather than null.
        if (map != null) {
            addRow(cursor, map);
        }

        return cursor;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // No connection is needed: the single root is built locally.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT_PROJECTION);

        RowBuilder builder = cursor.newRow();

        // The root id doubles as the top folder's document id, so the first queryChildDocuments
        // asks the remote side to list this id.
        String id = "/shelter_storage_root/";
        builder.add(Root.COLUMN_ROOT_ID, id);
        builder.add(Root.COLUMN_DOCUMENT_ID, id);
        builder.add(Root.COLUMN_ICON, R.mipmap.ic_launcher);
        // The title names the other profile: inside the work profile the root takes the
        // main-profile string, otherwise the work-profile string.
        builder.add(Root.COLUMN_TITLE,
                BinaryXmlUtils.isWorkProfile() ? getContext().getString(R.string.fragment_profile_main)
                        : getContext().getString(R.string.fragment_profile_work));
        builder.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD | Root.FLAG_LOCAL_ONLY);

        return cursor;
    }
}
