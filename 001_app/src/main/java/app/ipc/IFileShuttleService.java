/*
 * Binder interface through which one profile's copy lists, reads, creates and deletes documents in
 * its shared storage for the other profile's documents provider. Stub unpacks incoming
 * transactions and calls the abstract methods, while Proxy packs the same arguments in the same
 * order and reads the reply. Document rows travel as untyped maps and lists, written with writeMap
 * and writeList and read back with the proxy's class loader. File handles travel as
 * ParcelFileDescriptor behind a 0/1 marker. Both sides must agree on the descriptor token, the
 * transaction numbering and the argument order.
 */
package app.ipc;

import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * The files of one profile's shared storage, served to the other profile's documents provider.
 * Documents are described by maps keyed by DocumentsContract.Document's column names.
 */
public interface IFileShuttleService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IFileShuttleService {
        private static final String DESCRIPTOR = "de.talrolia.vault.services.IFileShuttleService";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, e.g. listFiles is
         * FIRST_CALL_TRANSACTION + 1; onTransact range-checks them using ping as the first and
         * isChildDocument as the last.
         */
        static final int TRANSACTION_ping = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_listFiles = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getMetadata = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_openFile = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_openThumbnail = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_createDocument = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_deleteDocument = (IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * Appending a call means adding its code after this one and widening the range check in
         * onTransact, which assumes isChildDocument is the last.
         */
        static final int TRANSACTION_isChildDocument = (IBinder.FIRST_CALL_TRANSACTION + 7);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IFileShuttleService interface,
         * generating a proxy if needed.
         */
        public static IFileShuttleService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this process yields the Stub itself, so local calls bypass parcels
            // entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFileShuttleService))) {
                return ((IFileShuttleService) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handled before the range check, since INTERFACE_TRANSACTION lies outside the call
            // codes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this range reach Binder before any token check, so system transactions
            // keep working.
            if (code < TRANSACTION_ping || code > TRANSACTION_isChildDocument) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked once here for all eight calls; a parcel with another interface token is
            // rejected before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_ping:
                    // A successful ping writes only the no-exception header.
                    this.ping();
                    reply.writeNoException();
                    break;
                case TRANSACTION_listFiles: {
                    List<Map<String, Object>> result = this.listFiles(data.readString());
                    reply.writeNoException();
                    // writeList carries each map as a generic value, so map values must be types
                    // Parcel can write, such as strings and numbers.
                    reply.writeList(result);
                    break;
                }
                case TRANSACTION_getMetadata: {
                    Map<String, Object> result = this.getMetadata(data.readString());
                    reply.writeNoException();
                    // A null map from getMetadata is written as a null marker and read back as
                    // null.
                    reply.writeMap(result);
                    break;
                }
                case TRANSACTION_openFile: {
                    // Arguments are read in the proxy's write order: document id, then mode.
                    ParcelFileDescriptor result = this.openFile(data.readString(), data.readString());
                    reply.writeNoException();
                    writeDescriptor(reply, result);
                    break;
                }
                case TRANSACTION_openThumbnail: {
                    String documentId = data.readString();
                    // The size hint has its own 0/1 marker, so a null Point is allowed.
                    Point sizeHint = data.readInt() != 0 ? Point.CREATOR.createFromParcel(data) : null;
                    ParcelFileDescriptor result = this.openThumbnail(documentId, sizeHint);
                    reply.writeNoException();
                    writeDescriptor(reply, result);
                    break;
                }
                case TRANSACTION_createDocument: {
                    // Reads parent id, MIME type and display name, the order in which
                    // Proxy.createDocument writes them.
                    String result = this.createDocument(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_deleteDocument: {
                    String result = this.deleteDocument(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                default: {
                    // Only isChildDocument can reach default, since the range check above excludes
                    // every other code.
                    boolean result = this.isChildDocument(data.readString(), data.readString());
                    reply.writeNoException();
                    // A boolean goes over the wire as 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                }
            }
            // Returning true tells Binder the code was handled.
            return true;
        }

        /**
         * A null descriptor travels as 0, the descriptor itself after a 1.
         */
        static void writeDescriptor(Parcel reply, ParcelFileDescriptor descriptor) {
            if (descriptor != null) {
                reply.writeInt(1);
                // This flag closes the local descriptor once it has been written; the receiving
                // side holds its own duplicate.
                descriptor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        public static class Proxy implements IFileShuttleService {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends the interface token and the string arguments; the reply is ready to read.
             */
            private Parcel call(int code, Parcel data, Parcel reply, String... args) throws RemoteException {
                // The token goes first because Stub's enforceInterface reads it before any
                // argument.
                data.writeInterfaceToken(DESCRIPTOR);
                // Strings are written in the order given, which must match the order Stub reads
                // them; a null string is allowed.
                for (String arg : args) {
                    data.writeString(arg);
                }
                mRemote.transact(code, data, reply, 0);
                // Rethrows an exception the Stub side reported, so results are only read after a
                // successful call.
                reply.readException();
                return reply;
            }

            @Override
            public void ping() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The reply holds only the header; a failure surfaces as the rethrown
                    // exception.
                    call(Stub.TRANSACTION_ping, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public List<Map<String, Object>> listFiles(String documentId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The list is fully read before finally recycles the reply; the unchecked cast
                    // trusts the stub to send maps.
                    return call(Stub.TRANSACTION_listFiles, data, reply, documentId).readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public Map<String, Object> getMetadata(String documentId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // readHashMap uses this class's loader to rebuild any non-framework values in
                    // the map.
                    return call(Stub.TRANSACTION_getMetadata, data, reply, documentId).readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor openFile(String documentId, String mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // call writes the token and both strings; the descriptor marker is read
                    // afterwards.
                    call(Stub.TRANSACTION_openFile, data, reply, documentId, mode);
                    // Matches writeDescriptor: a 0 marker gives null, and a 1 is followed by the
                    // descriptor.
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor openThumbnail(String documentId, Point sizeHint) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Written by hand instead of through call because the Point argument needs its
                    // own marker after the id.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(documentId);
                    if (sizeHint != null) {
                        data.writeInt(1);
                        // Point's fields follow the 1 marker; flag 0 means no special handling.
                        sizeHint.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_openThumbnail, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Parcels are recycled in every case, including when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String createDocument(String parentDocumentId, String mimeType, String displayName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The argument order of parent, type and name matches Stub's reads; the reply
                    // is the new document's id.
                    return call(Stub.TRANSACTION_createDocument, data, reply, parentDocumentId, mimeType, displayName).readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String deleteDocument(String documentId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    return call(Stub.TRANSACTION_deleteDocument, data, reply, documentId).readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isChildDocument(String parentDocumentId, String documentId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Any non-zero reply counts as true, though Stub only writes 0 or 1.
                    return call(Stub.TRANSACTION_isChildDocument, data, reply, parentDocumentId, documentId).readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /** Answers while the shuttle is alive. */
    void ping() throws RemoteException;

    /** The folder's children, or null when it is no folder. */
    List<Map<String, Object>> listFiles(String documentId) throws RemoteException;

    /** The document's columns, or null when it does not exist. */
    Map<String, Object> getMetadata(String documentId) throws RemoteException;

    /**
     * Opens the document in the given mode; a null result reaches the proxy as null through the 0
     * marker.
     */
    ParcelFileDescriptor openFile(String documentId, String mode) throws RemoteException;

    /** A small picture of an image document, or null for other documents. */
    ParcelFileDescriptor openThumbnail(String documentId, Point sizeHint) throws RemoteException;

    /** Creates a document (a folder for Document.MIME_TYPE_DIR) in the folder; its id. */
    String createDocument(String parentDocumentId, String mimeType, String displayName) throws RemoteException;

    /** Deletes the document; the id of the folder that held it. */
    String deleteDocument(String documentId) throws RemoteException;

    /** The document lies inside the folder. */
    boolean isChildDocument(String parentDocumentId, String documentId) throws RemoteException;
}
