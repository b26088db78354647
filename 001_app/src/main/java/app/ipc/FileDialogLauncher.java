package app.ipc;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import common.app.core.ipc.ShelterBinder;

/**
 * The hub of the two copies' services (also named de.talrolia.vault.services.VaultServices): it
 * holds the main profile's and the work profile's service, whichever copy it runs in.
 */
public class FileDialogLauncher {

    public static final FileDialogLauncher instance = new FileDialogLauncher();

    /** The work profile copy's service. */
    public IShelterService service;
    /** The main profile copy's service. */
    public IShelterService mainService;
    /** Runs once both services are known. */
    public Runnable linkListener;

    public static FileDialogLauncher getInstance() {
        return instance;
    }

    public static FileDialogLauncher get() {
        return instance;
    }

    public static FileDialogLauncher connection() {
        return instance;
    }

    public static ContactService getWorkContacts() {
        return new ContactService(instance.service);
    }

    public static ContactService getMainContacts() {
        return new ContactService(instance.mainService);
    }

    public static ContactService getWorkProfileService() {
        return getWorkContacts();
    }

    public static ContactService getService() {
        return getWorkContacts();
    }

    public static ContactService getContactService() {
        return getMainContacts();
    }

    /**
     * This copy's own service.
     */
    public void register(ShelterBinder binder) {
        link(binder);
    }

    /**
     * Takes one copy's service, sorted by the side it reports.
     */
    public void link(IShelterService shelterService) {
        try {
            if (shelterService.isBusy()) {
                service = shelterService;
            } else {
                mainService = shelterService;
            }
        } catch (RemoteException e) {
            Log.w("VaultServices", "link: service died", e);
            return;
        }
        Runnable listener = linkListener;
        if (listener != null && isConnected()) {
            linkListener = null;
            listener.run();
        }
    }

    /**
     * Takes the service that ShelterService.createServiceData put in the bundle.
     */
    public void link(android.os.Bundle data) {
        IBinder binder = data == null ? null : data.containsKey("work") ? data.getBinder("work") : data.getBinder("main");
        if (binder != null) {
            link(IShelterService.Stub.asInterface(binder));
        }
    }

    /**
     * Both copies' services are known and alive.
     */
    public boolean isConnected() {
        return getWorkContacts().isConnected() && getMainContacts().isConnected();
    }

    public boolean isReady() {
        return service != null && service.isReady();
    }

    public boolean hasWorkProfile() {
        return service != null;
    }

    public boolean canInstallUnknownApps() throws RemoteException {
        return getWorkContacts().isUnknownSourcesAllowed();
    }
}
