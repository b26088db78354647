/*
 * onCreate branches on the action. OPEN_FILE_DIALOG opens a system picker and waits for
 * onActivityResult; every other action answers at once through IFileShuttleServiceCallback and
 * finishes. If the intent carries "uris", the answer holds descriptors opened for writing on new
 * files in the picked folder. Otherwise it holds descriptors opened for reading on the picked
 * documents, with their names and types. Each picker outcome, including a cancel or an open
 * failure, goes to answer before finish.
 */
package de.talrolia.vault.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import de.talrolia.vault.util.FileProviderProxy;
import de.talrolia.vault.util.FileShuttle;

import app.filetransfer.TransferSelection;
import app.ipc.FileSelectionCallback;
import app.ipc.IFileShuttleServiceCallback;

import java.io.FileNotFoundException;

/**
 * The file actions sent from the copy in the other profile: START_FILE_SHUTTLE (or _2) answers
 * with this profile's file shuttle; OPEN_FILE_DIALOG (FileDialogLauncher.launch) lets the user
 * pick files to hand out, or the folder that takes the files sent, and answers with their
 * descriptors. Both take the callback in the "extra" bundle under "callback".
 */
public class CrossProfileFileActivity extends Activity {
    public static final int REQUEST_FILES = 1;
    public static final int REQUEST_FOLDER = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has already acted on its intent, so it must not open a second
        // picker or answer a second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        if ("de.talrolia.vault.action.OPEN_FILE_DIALOG".equals(intent.getAction())) {
            if (intent.hasExtra("uris")) {
                FileProviderProxy.service = intent.getParcelableExtra("parcel");
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_FOLDER);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("*/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_FILES);
            }
            return;
        }
        try {
            // Every action other than OPEN_FILE_DIALOG lands here, so the intent must carry the
            // "extra" bundle with a "callback" binder, or this line throws.
            IFileShuttleServiceCallback.Stub.asInterface(intent.getBundleExtra("extra").getBinder("callback"))
                    .onShuttleStarted(new FileShuttle(getApplicationContext()));
        } catch (RemoteException e) {
            Log.w("CrossProfileFileActivity", "onCreate: the other copy is gone", e);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri[] picked = TransferSelection.extractUris(data);
        try {
            if (resultCode != RESULT_OK || picked == null) {
                // A cancel passes its own code on, while an OK result without URIs is reported as
                // RESULT_FIRST_USER, the same code as an open failure.
                answer(null, null, null, resultCode == RESULT_OK ? RESULT_FIRST_USER : resultCode);
            } else if (requestCode == REQUEST_FOLDER) {
                Intent intent = getIntent();
                Parcelable[] uris = intent.getParcelableArrayExtra("uris");
                String[] names = intent.getStringArrayExtra("names");
                String[] mimeTypes = intent.getStringArrayExtra("mimeTypes");
                // Only the first picked URI is used as the target folder.
                DocumentFile folder = DocumentFile.fromTreeUri(this, picked[0]);
                // uris, names and mimeTypes are read as parallel arrays by index, so names and
                // mimeTypes must be at least as long as uris.
                ParcelFileDescriptor[] descriptors = new ParcelFileDescriptor[uris.length];
                String[] uriStrings = new String[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    DocumentFile file = folder.createFile(mimeTypes[i], names[i]);
                    if (file == null) {
                        // A file the folder would not create fails the whole request through the
                        // catch below, which answers RESULT_FIRST_USER.
                        throw new FileNotFoundException(names[i]);
                    }
                    descriptors[i] = getContentResolver().openFileDescriptor(file.getUri(), "w");
                    // The caller's own URIs go back in the names slot, paired by index with the
                    // write descriptors.
                    uriStrings[i] = uris[i].toString();
                }
                answer(descriptors, uriStrings, mimeTypes, RESULT_OK);
            } else {
                ParcelFileDescriptor[] descriptors = new ParcelFileDescriptor[picked.length];
                String[] names = new String[picked.length];
                String[] mimeTypes = new String[picked.length];
                for (int i = 0; i < picked.length; i++) {
                    DocumentFile file = DocumentFile.fromSingleUri(this, picked[i]);
                    // Opened read-only; a document that cannot be opened throws
                    // FileNotFoundException and fails the whole selection.
                    descriptors[i] = getContentResolver().openFileDescriptor(picked[i], "r");
                    // DocumentFile.getName and getType can return null, so entries of names or
                    // mimeTypes may be null.
                    names[i] = file.getName();
                    mimeTypes[i] = file.getType();
                }
                answer(descriptors, names, mimeTypes, RESULT_OK);
            }
        } catch (FileNotFoundException e) {
            Log.e("CrossProfileFileActivity", "onActivityResult: cannot open", e);
            answer(null, null, null, RESULT_FIRST_USER);
        }
        finish();
    }

    /** Hands the dialog's result to the caller's FileSelectionCallback. */
    public void answer(ParcelFileDescriptor[] descriptors, String[] names, String[] mimeTypes, int result) {
        try {
            // The binder is read from the launching intent again, so the callback that came with
            // the request is the one answered in every picker case.
            FileSelectionCallback.Stub.asInterface(getIntent().getBundleExtra("extra").getBinder("callback"))
                    .onFilesSelected(descriptors, names, mimeTypes, result);
        } catch (RemoteException e) {
            // A dead caller is only logged; onActivityResult still finishes afterwards.
            Log.w("CrossProfileFileActivity", "answer: the other copy is gone", e);
        }
    }
}
