/*
 * Binder IPC contract that carries a list of PackageEntry objects from one side of a connection to
 * the other. A caller holding an IBinder gets an AppsCallback from asInterface: the local Stub
 * itself when both sides share a process, otherwise a Proxy that marshals the call. Stub
 * subclasses implement onAppsLoaded, and onTransact unpacks the parcel and hands them the list.
 * Proxy and Stub must write and read fields in the same order and under the same descriptor
 * string.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.contacts.PackageEntry;

public interface AppsCallback extends IInterface {
    abstract class Stub extends Binder implements AppsCallback {
        /**
         * Both sides must use this exact string: the Proxy writes it as the interface token and
         * enforceInterface on the Stub side rejects a parcel carrying any other token.
         */
        private static final String DESCRIPTOR = "de.talrolia.vault.services.IGetAppsCallback";
        static final int TRANSACTION_onAppsLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an AppsCallback interface,
         * generating a proxy if needed.
         */
        public static AppsCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In-process callers get the Stub object itself, so the call skips Parcel marshalling
            // entirely.
            if (((iin != null) && (iin instanceof AppsCallback))) {
                return ((AppsCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAppsLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<PackageEntry> apps;
                    // Reads back what writeTypedList wrote; a list sent as null arrives as null
                    // rather than empty.
                    apps = data.createTypedArrayList(PackageEntry.CREATOR);
                    this.onAppsLoaded(apps);
                    // Writing the no-exception marker lets the Proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements AppsCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAppsLoaded(java.util.List<PackageEntry> apps) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(apps);
                    // Flags of 0 make this a blocking call that waits for the other side's reply.
                    mRemote.transact(Stub.TRANSACTION_onAppsLoaded, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void onAppsLoaded(java.util.List<PackageEntry> apps) throws RemoteException;
}
