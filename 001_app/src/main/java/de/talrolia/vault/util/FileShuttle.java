/*
 * Serves this profile's external storage to another profile over a binder interface. Each method
 * maps a document id to a File with file(), works on the disk, and answers with describe() column
 * maps, ids or file descriptors. Ids are absolute paths, except the storage root, which travels as
 * ROOT_ID; file() and documentId() translate between the two. The context's only use is its cache
 * directory, which holds thumbnail files. Failures come back as null or false, except in
 * deleteDocument, which throws.
 */
package de.talrolia.vault.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import app.ipc.IFileShuttleService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * This profile's shared storage, served to the documents provider of the copy in the other
 * profile. A document's id is its absolute path; the storage itself is the root document.
 */
public class FileShuttle extends IFileShuttleService.Stub {
    public static final String ROOT_ID = "/shelter_storage_root/";

    public final Context context;

    public FileShuttle(Context context) {
        this.context = context;
    }

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    public static File file(String documentId) {
        // Any id other than ROOT_ID is taken as a path exactly as given.
        return ROOT_ID.equals(documentId) ? root() : new File(documentId);
    }

    public static String documentId(File file) {
        // File.equals compares path names, so only a path identical to the external storage
        // directory is reported as ROOT_ID.
        return file.equals(root()) ? ROOT_ID : file.getAbsolutePath();
    }

    public static String mimeType(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        // The lookup uses the lower-cased extension, so "IMG.JPG" and "img.jpg" get the same type.
        // An extension the map does not know falls back to application/octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName()).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    /**
     * The document's columns: files can be written, folders take new documents, all but the root
     * can be deleted, images have thumbnails.
     */
    public static Map<String, Object> describe(File file) {
        String mimeType = mimeType(file);
        // Directories get only create and files get only write; for example, a .png file ends with
        // write, delete and thumbnail.
        int flags = file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE;
        if (!file.equals(root())) {
            flags |= Document.FLAG_SUPPORTS_DELETE;
        }
        if (mimeType.startsWith("image/")) {
            flags |= Document.FLAG_SUPPORTS_THUMBNAIL;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(Document.COLUMN_DOCUMENT_ID, documentId(file));
        map.put(Document.COLUMN_DISPLAY_NAME, file.getName());
        map.put(Document.COLUMN_FLAGS, flags);
        map.put(Document.COLUMN_MIME_TYPE, mimeType);
        // Size and date come straight from File, and both read 0 for a file that is missing.
        map.put(Document.COLUMN_SIZE, file.length());
        map.put(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        return map;
    }

    @Override
    public void ping() {
        // The call answering at all shows that this copy is still there.
    }

    @Override
    public List<Map<String, Object>> listFiles(String documentId) {
        File[] children = file(documentId).listFiles();
        // A path that is not a readable directory answers null rather than an empty list, so the
        // caller can tell it from an empty folder.
        if (children == null) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (File child : children) {
            list.add(describe(child));
        }
        return list;
    }

    @Override
    public Map<String, Object> getMetadata(String documentId) {
        File file = file(documentId);
        return file.exists() ? describe(file) : null;
    }

    @Override
    public ParcelFileDescriptor openFile(String documentId, String mode) {
        try {
            // The mode string, such as "r" or "rw", goes through parseMode; an IOException while
            // opening yields null.
            return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openThumbnail(String documentId, Point sizeHint) {
        String path = file(documentId).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth stays at zero or below when the file does not decode as an image, and without a
        // size hint there is nothing to scale to.
        if (options.outWidth <= 0 || sizeHint == null) {
            return null;
        }
        // For example, a 4000x3000 image with a 256x256 hint gets 8 and decodes at 500x375,
        // because 16 would give 250, below the hint.
        options.inSampleSize = VaultUtils.sampleSizeFor(options, sizeHint.x, sizeHint.y);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        try {
            // Read through the descriptor after the file is gone.
            File thumbnail = File.createTempFile("thumbnail", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(thumbnail)) {
                // Always JPEG at quality 90, whatever the source format. A failed decode leaves
                // bitmap null, and the NullPointerException thrown here is caught below, giving
                // null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY);
            thumbnail.delete();
            return descriptor;
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) {
        File file = new File(file(parentDocumentId), displayName);
        try {
            // mkdir and createNewFile both return false when the name already exists, so a
            // duplicate name yields null and the existing entry is left untouched.
            boolean made = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            return made ? documentId(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String deleteDocument(String documentId) {
        File file = file(documentId);
        try {
            // A directory is deleted together with everything inside it.
            FileUtils.forceDelete(file);
        } catch (IOException e) {
            throw new IllegalStateException("cannot delete " + documentId, e);
        }
        // Returns the parent's id so the caller knows which folder changed; for an entry directly
        // in the storage root this is ROOT_ID.
        return documentId(file.getParentFile());
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        try {
            // Any exception directoryContains raises for these paths counts as "not a child".
            return FileUtils.directoryContains(file(parentDocumentId), file(documentId));
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
