/*
 * Binder plumbing for a one-method callback that hands an IFileShuttleService back to the caller.
 * Proxy.onShuttleStarted writes the interface token and the service's binder, then blocks on
 * transact. Stub.onTransact checks the token, rewraps the binder with
 * IFileShuttleService.Stub.asInterface and calls onShuttleStarted. asInterface chooses between the
 * two, so callers in the same process skip parceling.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answer of the copy in the other profile to START_FILE_SHUTTLE: its file shuttle.
 */
public interface IFileShuttleServiceCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IFileShuttleServiceCallback {
        /**
         * Both ends must agree on this token; enforceInterface rejects a parcel whose token
         * differs.
         */
        private static final String DESCRIPTOR = "de.talrolia.vault.services.IFileShuttleServiceCallback";
        /**
         * Codes below FIRST_CALL_TRANSACTION are reserved by the system, for example
         * INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_onShuttleStarted = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IFileShuttleServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IFileShuttleServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder in this process returns the stub itself here, so the call goes straight to
            // the object; a remote one returns null and gets a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFileShuttleServiceCallback))) {
                return ((IFileShuttleServiceCallback) iin);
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
                case TRANSACTION_onShuttleStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder in the parcel reaches onShuttleStarted as null, since
                    // asInterface maps null to null.
                    this.onShuttleStarted(IFileShuttleService.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IFileShuttleServiceCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onShuttleStarted(IFileShuttleService service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null service goes out as a null binder, which the receiving stub turns
                    // back into null.
                    data.writeStrongBinder(service == null ? null : service.asBinder());
                    // Flags 0 make this a two-way call, so it waits until the remote
                    // onShuttleStarted returns.
                    mRemote.transact(Stub.TRANSACTION_onShuttleStarted, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally, so the pooled parcels go back even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onShuttleStarted(IFileShuttleService service) throws RemoteException;
}
