/*
 * Process-wide singleton that holds the binders of both profile copies' services, sorted into
 * service (work) and mainService (main) by what each reports. o binds this copy's own service,
 * while s and connect launch the other profile's copy with the main binder in the intent. Each
 * link call stores a binder and runs the pending linkListener once both sides answer. launch opens
 * the other copy's file dialog, handing it a callback binder and, going into the vault, the files'
 * names and types.
 */
package app.ipc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import de.talrolia.vault.util.VaultUtils;

import de.talrolia.vault.App;
import de.talrolia.vault.services.KillerService;
import de.talrolia.vault.services.ShelterService;

import app.contacts.FileDescriptorParcel;
import app.contacts.ui.ContactsRepository;
import app.util.profile.aspect.OnlyOutside;
import common.app.core.ipc.ShelterBinder;

/**
 * The hub of the two copies' services (also named de.talrolia.vault.services.VaultServices): it
 * holds the main profile's and the work profile's service, whichever copy it runs in.
 */
public class FileDialogLauncher {

    /**
     * The static accessors below all return this same object.
     */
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
        // Returns a fresh wrapper on each call, reading the field at that moment; the wrapper may
        // hold null.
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
     * startMain: binds this copy's own service (in the foreground); the listener runs once it is
     * there. The app's task begins here, so KillerService is started to end the work with it.
     */
    @OnlyOutside
    public void o(Runnable successListener) {
        KillerService.launch();
        App.instance.rebindService(new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null binder leaves everything as it was, and the listener is not run.
                if (binder != null) {
                    // link sorts the binder by the side it reports before successListener runs, so
                    // the listener can use the stored field.
                    link(IShelterService.Stub.asInterface(binder));
                    successListener.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the main reference is cleared; a stored work service stays.
                mainService = null;
            }
        }, true);
    }

    /**
     * startWork: starts the work profile's copy for a result (request code) with this copy's
     * service in the intent; that copy links its service back, then the listener runs. False when
     * there is no work profile to reach.
     */
    @OnlyOutside
    public boolean s(Activity caller, int requestCode, Runnable successListener) {
        Intent intent = startWorkIntent();
        if (intent == null) {
            return false;
        }
        // Stored for link to run once the other copy sends its binder back and both binders are
        // alive.
        linkListener = successListener;
        caller.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Links both copies, binding this copy's service first when needed; the listener runs when
     * they are linked.
     */
    public void connect(Runnable successListener) {
        // There are three cases: if already linked, the listener runs at once; with no main
        // service, it is bound first and the call retried; otherwise the other profile's copy is
        // started.
        if (isConnected()) {
            successListener.run();
        } else if (mainService == null) {
            o(() -> {
                // Retries only if binding stored a main service; otherwise the chain stops and
                // successListener is never run.
                if (mainService != null) {
                    connect(successListener);
                }
            });
        } else {
            Intent intent = startWorkIntent();
            // Without a work profile the intent is null and successListener is dropped.
            if (intent != null) {
                linkListener = successListener;
                // Started from the application context, hence NEW_TASK.
                App.instance.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    /** TRY_START_SERVICE for the other profile, carrying the main service; null without one. */
    public Intent startWorkIntent() {
        // The intent carries the main binder, so there is nothing to send before o has run.
        if (mainService == null) {
            return null;
        }
        Intent intent = ShelterService.createServiceData(mainService.asBinder());
        intent.setAction("de.talrolia.vault.action.TRY_START_SERVICE");
        try {
            // Throws IllegalStateException when there is no other profile, which is turned into
            // null here.
            VaultUtils.prepareForOtherProfile(intent);
        } catch (IllegalStateException e) {
            Log.w("VaultServices", "startWork: no work profile", e);
            return null;
        }
        return intent;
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
            // This is a remote call; if the service has died it throws, and nothing is stored or
            // run.
            if (shelterService.isWorkProfile()) {
                service = shelterService;
            } else {
                mainService = shelterService;
            }
        } catch (RemoteException e) {
            Log.w("VaultServices", "link: service died", e);
            return;
        }
        // contact whitelist changes made while the copies were apart go out once they are linked
        ContactsRepository.sendUnprocessedEvents();
        // Read into a local and cleared before running, so a listener runs at most once even if
        // link is reached again from inside it.
        Runnable listener = linkListener;
        // A listener stays pending until both services are alive; for example, a first link that
        // stores only mainService keeps it waiting for the second.
        if (listener != null && isConnected()) {
            linkListener = null;
            listener.run();
        }
    }

    /**
     * Takes the service that ShelterService.createServiceData put in the bundle.
     */
    public void link(android.os.Bundle data) {
        // "work" is preferred when both keys are present; a null bundle or a missing binder does
        // nothing.
        IBinder binder = data == null ? null : data.containsKey("work") ? data.getBinder("work") : data.getBinder("main");
        if (binder != null) {
            link(IShelterService.Stub.asInterface(binder));
        }
    }

    /**
     * Both copies' services are known and alive.
     */
    public boolean isConnected() {
        // Needs both binders present and alive; each check wraps the current field value.
        return getWorkContacts().isConnected() && getMainContacts().isConnected();
    }

    public boolean isReady() {
        return service != null && service.isReady();
    }

    public boolean hasWorkProfile() {
        // Only says a work binder was stored, not that it is alive.
        return service != null;
    }

    public boolean canInstallUnknownApps() throws RemoteException {
        return getWorkContacts().isUnknownSourcesAllowed();
    }

    /**
     * Opens the file dialog of the copy in the other profile; the callback gets its answer. Into
     * the vault, that copy picks the folder for the given files and answers with writable
     * descriptors of new files named as they are, beside the given URIs; out of it, that copy
     * picks files and answers with readable descriptors, their names and types. The first file
     * sent is reachable there as a forwarded file (FileProviderProxy).
     */
    public void launch(boolean intoVault, Uri[] uris, FileSelectionCallback callback) {
        Intent intent = new Intent("de.talrolia.vault.action.OPEN_FILE_DIALOG");
        Bundle extra = new Bundle();
        extra.putBinder("callback", callback.asBinder());
        intent.putExtra("extra", extra);
        // Going into the vault, uris must be non-null and non-empty, since uris[0] is read.
        if (intoVault) {
            String[] names = new String[uris.length];
            String[] mimeTypes = new String[uris.length];
            for (int i = 0; i < uris.length; i++) {
                // Each URI is looked up here for its display name and MIME type, and either may be
                // null.
                DocumentFile source = DocumentFile.fromSingleUri(App.instance, uris[i]);
                names[i] = source.getName();
                mimeTypes[i] = source.getType();
            }
            intent.putExtra("uris", uris).putExtra("names", names).putExtra("mimeTypes", mimeTypes);
            // Only the first URI is wrapped as a FileDescriptorParcel.
            intent.putExtra("parcel", new FileDescriptorParcel(App.instance, uris[0]));
        }
        // Retargets the intent at the other profile; unlike in startWorkIntent, an
        // IllegalStateException is not caught here.
        VaultUtils.prepareForOtherProfile(intent);
        App.instance.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
