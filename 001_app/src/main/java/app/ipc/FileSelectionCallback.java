/*
 * Binder IPC contract for reporting a selection of files: an array of ParcelFileDescriptor, two
 * string arrays named namespace and dir, and an int flag. asInterface gives back the local Stub
 * when the binder lives in the same process, otherwise a Proxy. The Proxy writes the interface
 * token and the four fields, then waits for the reply. Stub.onTransact checks the token, reads the
 * same four fields in the same order and passes them to the subclass's onFilesSelected. Any new
 * field has to be added at the same position on both sides, or every later value is read from the
 * wrong bytes.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface FileSelectionCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements FileSelectionCallback {
        /**
         * Must match on both ends; it is sent as the interface token and checked by
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "de.talrolia.vault.services.IRemoteFileSelectionCallback";
        static final int TRANSACTION_onFilesSelected = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Cast an IBinder object into a FileSelectionCallback
         * interface,
         * generating a proxy if needed.
         */
        public static FileSelectionCallback asInterface(IBinder obj) {
            // A null binder yields null, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the Stub itself and bypass marshalling.
            if (((iin != null) && (iin instanceof FileSelectionCallback))) {
                return ((FileSelectionCallback) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFilesSelected: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor[] file;
                    // The read order here (descriptors, namespace, dir, int) mirrors the write
                    // order in Proxy.onFilesSelected.
                    file = data.createTypedArray(ParcelFileDescriptor.CREATOR);
                    String[] namespace;
                    namespace = data.createStringArray();
                    String[] dir;
                    dir = data.createStringArray();
                    int isDirectory;
                    // The int is passed through unchanged; no boolean conversion is done on either
                    // side.
                    isDirectory = data.readInt();
                    this.onFilesSelected(file, namespace, dir, isDirectory);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes other than the ones above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static class Proxy implements FileSelectionCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFilesSelected(ParcelFileDescriptor[] file, String[] namespace, String[] dir, int is_directory) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With parcelable flags 0, writing the descriptors does not close them on the
                    // sending side.
                    data.writeTypedArray(file, 0);
                    data.writeStringArray(namespace);
                    data.writeStringArray(dir);
                    data.writeInt(is_directory);
                    // Flags 0 make this a blocking call until the receiver returns.
                    mRemote.transact(Stub.TRANSACTION_onFilesSelected, data, reply, 0);
                    // Rethrows on this side any exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even if the call fails.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onFilesSelected(ParcelFileDescriptor[] file, String[] namespace, String[] dir,
                         int is_directory
    ) throws RemoteException;
}
