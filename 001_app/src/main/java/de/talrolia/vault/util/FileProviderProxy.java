/*
 * Serves FileProvider URIs as usual, except that paths under /forward/ are answered by a remote
 * descriptor service while the static field holds one. The field is read once into a local per
 * call, so a later reset does not affect a call in progress.
 */
package de.talrolia.vault.util;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import app.contacts.FileDescriptorParcel;

import java.io.FileNotFoundException;

public class FileProviderProxy extends FileProvider {
    public static FileDescriptorParcel service = null;

    @Override
    public ParcelFileDescriptor openFile (Uri uri, String mode) throws FileNotFoundException {
        FileDescriptorParcel service = FileProviderProxy.service;
        // Paths under /forward/ are served by the remote side while it is set
        if (!uri.getPath().startsWith("/forward/") ||  service == null) {
            return super.openFile(uri, mode);
        }

        try {
            // A remote failure returns null instead of throwing FileNotFoundException.
            return service.service.openFile(mode);
        } catch (RemoteException e) {
            return null;
        }
    }
}
