/*
 * Binder IPC contract that hands a single Bitmap, which may be null, from one side to the other.
 * asInterface gives back the local Stub for in-process binders and wraps remote ones in a Proxy.
 * The Proxy writes the interface token, then a presence marker followed by the bitmap only when it
 * is not null, and waits for the reply. Stub.onTransact reads the marker first and unpacks a
 * bitmap only when the marker is nonzero, so null survives the trip. The marker and the bitmap
 * must stay in this order on both sides.
 */
package app.ipc;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IconCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IconCallback {
        /**
         * Must match on both ends; the Proxy sends it as the token and enforceInterface checks it.
         */
        private static final String DESCRIPTOR = "de.talrolia.vault.services.ILoadIconCallback";
        static final int TRANSACTION_onIconLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Cast an IBinder object into an IconCallback interface,
         * generating a proxy if needed.
         */
        public static IconCallback asInterface(IBinder obj) {
            // A null binder yields null.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the Stub itself and skip marshalling.
            if (((iin != null) && (iin instanceof IconCallback))) {
                return ((IconCallback) iin);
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
                case TRANSACTION_onIconLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap icon;
                    // The presence marker precedes the bitmap: 1 means a bitmap follows, 0 means
                    // the icon is null and nothing else is read.
                    if ((0 != data.readInt())) {
                        icon = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        icon = null;
                    }
                    this.onIconLoaded(icon);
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

        public static class Proxy implements IconCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onIconLoaded(Bitmap icon) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null icon is sent as marker 0 with no bitmap data; a non-null one as
                    // marker 1 followed by the bitmap.
                    if ((icon != null)) {
                        data.writeInt(1);
                        icon.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call until the receiver returns.
                    mRemote.transact(Stub.TRANSACTION_onIconLoaded, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onIconLoaded(Bitmap icon) throws RemoteException;
}
