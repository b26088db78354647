/*
 * Carries calls to a vault service across processes over Android Binder. A caller gets an
 * IShelterService from Stub.asInterface: it is either the serving object itself, when both ends
 * share a process, or a Proxy around the remote IBinder. Each Proxy method writes the interface
 * token and then its arguments, in a fixed order, into a pooled Parcel and sends them under a
 * numbered transaction code. Stub.onTransact checks the token, reads the arguments back in the
 * same order, calls the concrete implementation and writes a reply that starts with an exception
 * marker, followed by any result. Nothing in a Parcel labels its fields, so each Proxy method and
 * its Stub case must agree on order, types and code.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.contacts.Contact;
import app.contacts.PackageEntry;

import java.util.List;

/**
 * A concrete service extends Stub in the serving process, while callers elsewhere see Proxy. The
 * order of the declarations below has no effect on the wire, which depends only on the
 * TRANSACTION_ constants.
 */
public interface IShelterService extends IInterface {

    /**
     * Stub only decodes incoming Parcels and dispatches them; a subclass must supply the 27
     * operations declared at the bottom of this interface.
     */
    abstract class Stub extends Binder implements IShelterService {

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on this binder
            // return it, which is how asInterface skips the Proxy when caller and service share a
            // process.
            super.attachInterface(this, "de.talrolia.vault.services.IShelterService");
        }

        /**
         * Turns a raw IBinder, such as one handed to a ServiceConnection or read from a Parcel,
         * into a callable IShelterService.
         */
        public static IShelterService asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder gives a null interface, so callers must check the result before
                // use.
                return null;
            }
            IInterface localImpl = binder.queryLocalInterface("de.talrolia.vault.services.IShelterService");
            // When the binder belongs to this process, the service object is returned directly and
            // calls become plain Java calls with no Parcel in between.
            if (localImpl != null && localImpl instanceof IShelterService) {
                return (IShelterService) localImpl;
            }
            // Every other binder, including one whose local interface has a different type, is
            // wrapped in a new Proxy that marshals each call.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // Returning this lets a Stub be written into a Parcel with writeStrongBinder, as
            // Proxy.linkService does.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Returning true tells Binder the code was handled and that reply holds a valid
            // answer.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is the framework's own query for the descriptor, so it
                    // is answered without checking a token.
                    reply.writeString("de.talrolia.vault.services.IShelterService");
                    return true;
                }
                case TRANSACTION_connect: {
                    // enforceInterface consumes the token that the Proxy wrote first and throws
                    // SecurityException if it names another interface, so it must run before any
                    // argument is read.
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    connect();
                    // Every reply begins with this marker; Proxy's readException consumes it
                    // before it reads any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setContactsShared: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // Booleans travel as ints, and any nonzero value counts as true, not just 1.
                    setContactsShared(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInstalledApps: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // A null binder gives a null callback, which is passed to the implementation
                    // unchanged; a binder from another process becomes an AppsCallback proxy.
                    getInstalledApps(AppsCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_linkService: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // The incoming binder is wrapped by this interface's own asInterface, so a
                    // peer service in another process arrives as a Proxy and one in this process
                    // arrives as its Stub.
                    linkService(asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loadIcon: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    PackageEntry entry;
                    // A leading 1 means a PackageEntry follows and a 0 means null; this mirrors
                    // the flag that Proxy.loadIcon writes.
                    if (data.readInt() != 0) {
                        entry = PackageEntry.CREATOR.createFromParcel(data);
                    } else {
                        entry = null;
                    }
                    // The callback binder is read only after the parcelable, because the Proxy
                    // writes the entry first and reading out of order would misparse the Parcel.
                    IconCallback iconCallback = IconCallback.Stub.asInterface(data.readStrongBinder());
                    loadIcon(entry, iconCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cloneApp: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    PackageEntry entry;
                    if (data.readInt() != 0) {
                        entry = PackageEntry.CREATOR.createFromParcel(data);
                    } else {
                        entry = null;
                    }
                    // The read order is entry, then lock flag, then listener. Any change here must
                    // be matched in Proxy.cloneApp, or every later field is misread.
                    boolean lockFlag = data.readInt() != 0;
                    IStatusListener statusListener = IStatusListener.Stub.asInterface(data.readStrongBinder());
                    cloneApp(entry, lockFlag, statusListener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_lock: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    lock();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPassword: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // readString returns null when the Proxy wrote a null string, so the
                    // implementation can receive a null password.
                    setPassword(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteEntry: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // The entry name is passed through exactly as read; checking it is left to the
                    // implementation.
                    deleteEntry(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isLocked: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    boolean result = isLocked();
                    reply.writeNoException();
                    // The result is written after the no-exception marker, so Proxy.isLocked reads
                    // an int only once readException has passed.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setAutoLock: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // Same int-to-boolean rule as setContactsShared: a nonzero value turns
                    // auto-lock on.
                    setAutoLock(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_whitelistContact: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    Contact contact;
                    if (data.readInt() != 0) {
                        // Contact uses the same presence-flag scheme as PackageEntry; the four
                        // Contact operations here all decode it identically.
                        contact = Contact.CREATOR.createFromParcel(data);
                    } else {
                        contact = null;
                    }
                    whitelistContact(contact);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unwhitelistContact: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    Contact contact;
                    if (data.readInt() != 0) {
                        contact = Contact.CREATOR.createFromParcel(data);
                    } else {
                        contact = null;
                    }
                    unwhitelistContact(contact);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_moveItem: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    Contact contact;
                    if (data.readInt() != 0) {
                        contact = Contact.CREATOR.createFromParcel(data);
                    } else {
                        contact = null;
                    }
                    moveItem(contact);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateItem: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    Contact contact;
                    if (data.readInt() != 0) {
                        contact = Contact.CREATOR.createFromParcel(data);
                    } else {
                        contact = null;
                    }
                    updateItem(contact);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_listShelters: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    List<String> list = listShelters();
                    reply.writeNoException();
                    // A null list is written with a length of -1, and createStringArrayList on the
                    // Proxy side turns that back into null rather than an empty list.
                    reply.writeStringList(list);
                    return true;
                }
                case TRANSACTION_isUnknownSourcesAllowed: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    boolean result = isUnknownSourcesAllowed();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hasPermission: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    boolean result = hasPermission(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hasGrantedPolicy: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // The policy int is passed on unchanged; what each value means is left to the
                    // implementation.
                    boolean result = hasGrantedPolicy(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    boolean result = isReady();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_listEntries: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    List<String> list = listEntries();
                    reply.writeNoException();
                    reply.writeStringList(list);
                    return true;
                }
                case TRANSACTION_authenticate: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // Java evaluates arguments left to right, so the password is read before the
                    // flag, which matches the write order in Proxy.authenticate.
                    boolean result = authenticate(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_openImportFile: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // The path is read before the callback binder, again by left-to-right
                    // evaluation, to match Proxy.openImportFile.
                    ParcelFileDescriptor descriptor = openImportFile(data.readString(), FileTransferCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // A null descriptor is sent as a single 0 with no object after it, so the
                    // Proxy returns null.
                    if (descriptor != null) {
                        reply.writeInt(1);
                        // With PARCELABLE_WRITE_RETURN_VALUE, the ParcelFileDescriptor closes its
                        // descriptor in this process once it is written, and the caller receives
                        // its own duplicate.
                        descriptor.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isAppOpAllowed: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    boolean result = isAppOpAllowed(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isWorkProfile: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    boolean result = isWorkProfile();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_configure: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    // The first int read becomes saveAuth and the second keyStretching, matching
                    // the order in which Proxy.configure writes them.
                    configure(data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeWorkProfile: {
                    data.enforceInterface("de.talrolia.vault.services.IShelterService");
                    removeWorkProfile();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any code not listed goes to Binder's default handling, which serves
                    // framework codes such as ping and dump and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Marshals each call into a Parcel and runs it as a blocking transaction on the remote
         * binder.
         */
        public static class Proxy implements IShelterService {
            /**
             * The remote binder must be non-null; asInterface guarantees this because it returns
             * null before it would build a Proxy around a null binder.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder means that when a Proxy is passed as an argument,
                // the original binder is forwarded rather than wrapped again.
                return remote;
            }

            @Override
            public void connect() throws RemoteException {
                // Both Parcels come from a pool, and the finally block returns them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be the first thing written, because Stub reads it before any
                    // argument.
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    // Flags of 0 make this a two-way call: the calling thread blocks until the
                    // Stub has replied.
                    remote.transact(Stub.TRANSACTION_connect, data, reply, 0);
                    // If the remote implementation threw a supported exception, readException
                    // rethrows it here in the caller's thread.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setContactsShared(boolean shared) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    data.writeInt(shared ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_setContactsShared, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getInstalledApps(AppsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    // A null callback is sent as a null binder, which the Stub turns back into a
                    // null AppsCallback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_getInstalledApps, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void linkService(IShelterService shelterService) {
                // The interface declares no RemoteException for linkService, so the whole call is
                // wrapped and any failure is rethrown unchecked.
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                        // The linked service travels as its binder, so the receiving side can call
                        // back into it through its own asInterface.
                        data.writeStrongBinder(shelterService != null ? shelterService.asBinder() : null);
                        remote.transact(Stub.TRANSACTION_linkService, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable err) {
                    // The catch also covers RuntimeExceptions and Errors; they pass through
                    // rethrowUnchecked unchanged, so the caller sees the original throwable type.
                    throw rethrowUnchecked(err);
                }
            }

            @Override
            public void loadIcon(PackageEntry entry, IconCallback iconCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    // Writes the presence flag that the Stub tests before calling
                    // PackageEntry.CREATOR; the entry's own fields follow only when the flag is 1.
                    if (entry != null) {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(iconCallback != null ? iconCallback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_loadIcon, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cloneApp(PackageEntry entry, boolean lock, IStatusListener statusListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    if (entry != null) {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The lock flag sits between the entry and the listener binder, the same
                    // position the Stub reads it from.
                    data.writeInt(lock ? 1 : 0);
                    data.writeStrongBinder(statusListener != null ? statusListener.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_cloneApp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void lock() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    remote.transact(Stub.TRANSACTION_lock, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPassword(String password) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                        // The password goes into the Parcel as a plain string.
                        data.writeString(password);
                        remote.transact(Stub.TRANSACTION_setPassword, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable err) {
                    throw rethrowUnchecked(err);
                }
            }

            @Override
            public void deleteEntry(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    data.writeString(name);
                    remote.transact(Stub.TRANSACTION_deleteEntry, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLocked() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    remote.transact(Stub.TRANSACTION_isLocked, data, reply, 0);
                    reply.readException();
                    // If the remote side threw, readException throws first and this readInt is
                    // never reached.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAutoLock(boolean autoLock) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                        data.writeInt(autoLock ? 1 : 0);
                        remote.transact(Stub.TRANSACTION_setAutoLock, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable err) {
                    throw rethrowUnchecked(err);
                }
            }

            @Override
            public void whitelistContact(Contact contact) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    // Each Contact operation writes the same 1-then-object or 0 encoding, which
                    // the matching Stub case undoes.
                    if (contact != null) {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_whitelistContact, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unwhitelistContact(Contact contact) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    if (contact != null) {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_unwhitelistContact, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void moveItem(Contact contact) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    if (contact != null) {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_moveItem, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateItem(Contact contact) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    if (contact != null) {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_updateItem, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> listShelters() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    remote.transact(Stub.TRANSACTION_listShelters, data, reply, 0);
                    reply.readException();
                    // Returns null, not an empty list, when the implementation returned null.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isUnknownSourcesAllowed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    remote.transact(Stub.TRANSACTION_isUnknownSourcesAllowed, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasPermission(String permission) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                        data.writeString(permission);
                        remote.transact(Stub.TRANSACTION_hasPermission, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable err) {
                    throw rethrowUnchecked(err);
                }
            }

            @Override
            public boolean hasGrantedPolicy(int policy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    // The policy value is written as is, with no range check on this side.
                    data.writeInt(policy);
                    remote.transact(Stub.TRANSACTION_hasGrantedPolicy, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isReady() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                        remote.transact(Stub.TRANSACTION_isReady, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable err) {
                    throw rethrowUnchecked(err);
                }
            }

            @Override
            public List<String> listEntries() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    remote.transact(Stub.TRANSACTION_listEntries, data, reply, 0);
                    reply.readException();
                    // Same null rule as listShelters: a null list from the service arrives as
                    // null.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean authenticate(String password, boolean saveAuth) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    data.writeString(password);
                    // The flag follows the password, matching the Stub's left-to-right reads.
                    data.writeInt(saveAuth ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_authenticate, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor openImportFile(String path, FileTransferCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    data.writeString(path);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_openImportFile, data, reply, 0);
                    reply.readException();
                    // The caller receives an open descriptor and is responsible for closing it; a
                    // 0 flag means the service returned null.
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAppOpAllowed(String op) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    data.writeString(op);
                    remote.transact(Stub.TRANSACTION_isAppOpAllowed, data, reply, 0);
                    reply.readException();
                    // The op string is sent unchanged, and the reply is the usual int where any
                    // nonzero value means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isWorkProfile() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    remote.transact(Stub.TRANSACTION_isWorkProfile, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void configure(boolean saveAuth, boolean keyStretching) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    data.writeInt(saveAuth ? 1 : 0);
                    // The Stub reads these two ints positionally, so swapping the writes would
                    // silently swap the two settings.
                    data.writeInt(keyStretching ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_configure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeWorkProfile() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("de.talrolia.vault.services.IShelterService");
                    // Sends only the token; like the other void calls, it waits for the reply and
                    // surfaces remote exceptions through readException.
                    remote.transact(Stub.TRANSACTION_removeWorkProfile, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Rethrows any throwable, checked ones included, without declaring it.
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                // T is inferred as RuntimeException at each call site, so the compiler asks for no
                // throws clause, while erasure makes the cast a no-op and the original throwable
                // propagates unchanged. The method never returns; its RuntimeException return type
                // only lets callers write throw so the compiler sees the path end.
                throw (T) thrown;
            }
        }

        /**
         * Both processes must agree on these codes, because only the number travels with each
         * call. Renumbering any entry breaks peers built with the old numbering.
         * FIRST_CALL_TRANSACTION is 1: connect is 1, configure is 26 and removeWorkProfile is 27.
         */
        private static final int TRANSACTION_configure = FIRST_CALL_TRANSACTION + 25;
        private static final int TRANSACTION_isWorkProfile = FIRST_CALL_TRANSACTION + 24;
        private static final int TRANSACTION_isAppOpAllowed = FIRST_CALL_TRANSACTION + 23;
        private static final int TRANSACTION_openImportFile = FIRST_CALL_TRANSACTION + 22;
        private static final int TRANSACTION_authenticate = FIRST_CALL_TRANSACTION + 21;
        private static final int TRANSACTION_listEntries = FIRST_CALL_TRANSACTION + 20;
        private static final int TRANSACTION_isReady = FIRST_CALL_TRANSACTION + 19;
        private static final int TRANSACTION_hasGrantedPolicy = FIRST_CALL_TRANSACTION + 18;
        private static final int TRANSACTION_hasPermission = FIRST_CALL_TRANSACTION + 17;
        private static final int TRANSACTION_isUnknownSourcesAllowed = FIRST_CALL_TRANSACTION + 16;
        private static final int TRANSACTION_listShelters = FIRST_CALL_TRANSACTION + 15;
        private static final int TRANSACTION_updateItem = FIRST_CALL_TRANSACTION + 14;
        private static final int TRANSACTION_moveItem = FIRST_CALL_TRANSACTION + 13;
        private static final int TRANSACTION_unwhitelistContact = FIRST_CALL_TRANSACTION + 12;
        private static final int TRANSACTION_whitelistContact = FIRST_CALL_TRANSACTION + 11;
        private static final int TRANSACTION_setAutoLock = FIRST_CALL_TRANSACTION + 10;
        private static final int TRANSACTION_isLocked = FIRST_CALL_TRANSACTION + 9;
        private static final int TRANSACTION_deleteEntry = FIRST_CALL_TRANSACTION + 8;
        private static final int TRANSACTION_setPassword = FIRST_CALL_TRANSACTION + 7;
        private static final int TRANSACTION_lock = FIRST_CALL_TRANSACTION + 6;
        /**
         * Worked example: with FIRST_CALL_TRANSACTION at 1, cloneApp travels as code 6 in both
         * Proxy.cloneApp and the Stub switch.
         */
        private static final int TRANSACTION_cloneApp = FIRST_CALL_TRANSACTION + 5;
        private static final int TRANSACTION_loadIcon = FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_linkService = FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_getInstalledApps = FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_setContactsShared = FIRST_CALL_TRANSACTION + 1;
        /**
         * connect has offset 0, so its code equals FIRST_CALL_TRANSACTION; every other code is
         * counted from this base.
         */
        private static final int TRANSACTION_connect = FIRST_CALL_TRANSACTION;
        /**
         * removeWorkProfile is out of sequence but holds the highest offset, +26. A new method must
         * take +27 rather than reuse a gap or shift existing entries.
         */
        private static final int TRANSACTION_removeWorkProfile = FIRST_CALL_TRANSACTION + 26;
    }

    void whitelistContact(Contact contact) throws RemoteException;

    /**
     * The boolean result crosses the process boundary as an int, 1 for true and 0 for false.
     */
    boolean authenticate(String password, boolean saveAuth) throws RemoteException;

    void configure(boolean saveAuth, boolean keyStretching) throws RemoteException;

    boolean hasGrantedPolicy(int policy) throws RemoteException;

    void connect() throws RemoteException;

    void deleteEntry(String name) throws RemoteException;

    void removeWorkProfile() throws RemoteException;

    /**
     * Declares no RemoteException, so Proxy reports transport failures by throwing them unchecked.
     */
    boolean hasPermission(String permission);

    boolean isWorkProfile() throws RemoteException;

    boolean isAppOpAllowed(String op) throws RemoteException;

    /**
     * Also declared without RemoteException, with the same unchecked propagation in the Proxy.
     */
    boolean isReady();

    /**
     * Can return null across processes if the implementation returns null, because a null string
     * list survives the round trip.
     */
    List<String> listEntries() throws RemoteException;

    List<String> listShelters() throws RemoteException;

    void lock() throws RemoteException;

    void moveItem(Contact item) throws RemoteException;

    /**
     * May return null; otherwise the returned descriptor is a duplicate that the caller owns.
     */
    ParcelFileDescriptor openImportFile(String path, FileTransferCallback callback) throws RemoteException;

    void getInstalledApps(AppsCallback callback) throws RemoteException;

    void unwhitelistContact(Contact item) throws RemoteException;

    /**
     * Declared without RemoteException, like setPassword and linkService.
     */
    void setAutoLock(boolean autoLock);

    void setPassword(String password);

    void setContactsShared(boolean shared) throws RemoteException;

    /**
     * The Stub passes a null packageEntry or callback straight through, so implementations must
     * handle both.
     */
    void cloneApp(PackageEntry packageEntry, boolean lock, IStatusListener callback) throws RemoteException;

    void updateItem(Contact item) throws RemoteException;

    void loadIcon(PackageEntry entry, IconCallback callback) throws RemoteException;

    boolean isLocked() throws RemoteException;

    boolean isUnknownSourcesAllowed() throws RemoteException;

    /**
     * Receives another IShelterService as a binder; the Stub rebuilds it through asInterface,
     * giving a Proxy when the peer is in another process.
     */
    void linkService(IShelterService shelterService);
}
