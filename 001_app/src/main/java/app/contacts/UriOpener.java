/*
 * Binder interface with one call that hands back a ParcelFileDescriptor for a given mode string.
 * Stub receives transactions in the serving process, and Proxy marshals calls from the client.
 * Both sides must agree on the descriptor token, the transaction code and the order of the parcel
 * contents.
 */
package app.contacts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Opens one content URI in the process that made it (see FileDescriptorParcel).
 */
public interface UriOpener extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements UriOpener {
        private static final String DESCRIPTOR = "de.talrolia.vault.services.IUriOpener";
        /**
         * The only call code; Proxy sends it and onTransact dispatches on it.
         */
        static final int TRANSACTION_openFile = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a UriOpener interface,
         * generating a proxy if needed.
         */
        public static UriOpener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder is the Stub itself, so it is returned directly and
            // calls skip marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof UriOpener))) {
                return ((UriOpener) iin);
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
                    // Answers the system's interface query with the descriptor token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_openFile: {
                    // Rejects parcels whose interface token differs from DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor result = this.openFile(data.readString());
                    reply.writeNoException();
                    // A null descriptor travels as 0, the descriptor itself after a 1.
                    if (result != null) {
                        reply.writeInt(1);
                        // With PARCELABLE_WRITE_RETURN_VALUE the descriptor is closed in this
                        // process once it is written; the caller gets its own copy.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which answers the standard system transactions
                    // or returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements UriOpener {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ParcelFileDescriptor openFile(String mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mode);
                    mRemote.transact(Stub.TRANSACTION_openFile, data, reply, 0);
                    // Rethrows an exception the other side wrote, before the result is read.
                    reply.readException();
                    // Reads the 0/1 marker written by onTransact, then the descriptor when the
                    // marker is 1.
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels go back to the pool whether the call succeeded or threw; by
                    // then the descriptor has already been built.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    ParcelFileDescriptor openFile(String mode) throws RemoteException;
}
