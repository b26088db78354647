/*
 * Thin wrapper over one copy's IShelterService that forwards contact and app calls and reports
 * whether the binder can be reached.
 */
package app.ipc;

import android.os.RemoteException;

import app.contacts.PackageEntry;

import java.util.List;

/**
 * One copy's service (the main profile's or the work profile's), as the other classes reach it.
 */
public class ContactService {

    public final IShelterService remote;

    public ContactService(IShelterService remote) {
        this.remote = remote;
    }

    /**
     * The copy's service is known and answers.
     */
    public boolean isAvailable() throws RemoteException {
        // pingBinder makes a round trip to the other process; the result is false when no remote
        // was given.
        return remote != null && remote.asBinder().pingBinder();
    }

    public boolean isConnected() {
        // Checks the binder's liveness locally, without a call to the other side.
        return remote != null && remote.asBinder().isBinderAlive();
    }

    /**
     * The whitelisted phone numbers kept by this copy, in their keypad-digit form.
     */
    public List<String> getAllowedNumbers() throws RemoteException {
        // Requires a non-null remote; call isAvailable first when it may be missing.
        return remote.listEntries();
    }

    /**
     * Installs the app into this copy's profile; the status arrives at the listener.
     */
    public void cloneApp(PackageEntry entry, IStatusListener listener) throws RemoteException {
        remote.cloneApp(entry, false, listener);
    }

    public boolean isUnknownSourcesAllowed() throws RemoteException {
        return remote.isUnknownSourcesAllowed();
    }
}
