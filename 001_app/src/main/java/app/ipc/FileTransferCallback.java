/*
 * Binder IPC contract for a single boolean signal named finished. asInterface returns the local
 * Stub when the binder is in the same process and wraps a remote binder in a Proxy otherwise. The
 * Proxy encodes the boolean as an int, sends it with a blocking transact and rethrows any
 * exception the other side reports. Stub.onTransact checks the interface token, decodes the int
 * and calls the subclass's onTransferStateChanged. Both sides must agree on the descriptor string
 * and the transaction code.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FileTransferCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements FileTransferCallback {
        /**
         * Sent as the interface token by the Proxy and checked by enforceInterface; a mismatch
         * makes the receiver reject the call.
         */
        private static final String DESCRIPTOR = "de.talrolia.vault.services.IFileTransferCallback";
        /**
         * The first and only method of this interface takes the first user transaction code.
         */
        static final int TRANSACTION_onTransferStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Cast an IBinder object into a FileTransferCallback interface,
         * generating a proxy if needed.
         */
        public static FileTransferCallback asInterface(IBinder obj) {
            // A null binder yields null.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers receive the Stub directly, so no parcel is built.
            if (((iin != null) && (iin instanceof FileTransferCallback))) {
                return ((FileTransferCallback) iin);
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
                case TRANSACTION_onTransferStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean finished;
                    // Any nonzero int counts as true, so only an exact 0 means false.
                    finished = (0 != data.readInt());
                    this.onTransferStateChanged(finished);
                    // Marks a normal return so the Proxy's readException succeeds.
                    reply.writeNoException();
                    return true;
                }
                default: {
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

        public static class Proxy implements FileTransferCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onTransferStateChanged(boolean finished) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A boolean travels as 1 or 0; the receiver turns it back into a boolean.
                    data.writeInt(((finished) ? (1) : (0)));
                    // Flags 0 make the call wait for the receiver to finish.
                    mRemote.transact(Stub.TRANSACTION_onTransferStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels are recycled in finally, so they are released even if transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onTransferStateChanged(boolean finished) throws RemoteException;
}
