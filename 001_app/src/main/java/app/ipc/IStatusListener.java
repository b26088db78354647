/*
 * Binder interface that carries one int status to a listener that may live in another process.
 * Proxy.onStatus writes the token and the int, then transacts synchronously. Stub.onTransact
 * checks the token, reads the int back and calls onStatus. ShelterBinder reports PackageInstaller
 * statuses through it.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStatusListener extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IStatusListener {
        /**
         * Both sides must use this same token, or enforceInterface throws SecurityException.
         */
        private static final String DESCRIPTOR = "de.talrolia.vault.services.IStatusListener";
        static final int TRANSACTION_onStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IStatusListener interface,
         * generating a proxy if needed.
         */
        public static IStatusListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the stub when obj lives in this process, so the listener is called directly
            // without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IStatusListener))) {
                return ((IStatusListener) iin);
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
                case TRANSACTION_onStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read at the same position where the proxy wrote it, right after
                    // the token.
                    this.onStatus(data.readInt());
                    // Tells the proxy side that no exception happened, so its readException
                    // returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IStatusListener {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStatus(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // Blocks until the listener returns, because flag 0 asks for a two-way call
                    // rather than FLAG_ONEWAY.
                    mRemote.transact(Stub.TRANSACTION_onStatus, data, reply, 0);
                    // Rethrows on the caller's side any exception that the listener's stub
                    // recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onStatus(int status) throws RemoteException;
}
