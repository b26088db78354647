/*
 * Stands in for a camera app. When started with the image-capture action it opens the system
 * document picker and hands the picked image back as if it had been photographed. onCreate checks
 * the action and keeps the caller's output URI only when another package's content provider serves
 * it. onActivityResult then decodes a small thumbnail for the "data" extra and, if an output URI
 * was kept, writes a full-size JPEG there.
 */
package de.talrolia.vault.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import de.talrolia.vault.util.VaultUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

public class CameraProxyActivity extends Activity {

    /**
     * Request code linking the picker started in onCreate to the branch handled in
     * onActivityResult.
     */
    private static final int RESULT_SCAN_PHOTO = 1001;

    /**
     * Set at most once, in onCreate. It stays null when the caller gave no output or one that
     * fails isExternalContentUri, and then only the thumbnail is returned.
     */
    public Uri outputUri = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_SCAN_PHOTO && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri,"r")) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image dimensions into options, so the sample size
                // can be chosen before any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                // Downscale factor computed from the measured size and a 128 by 128 target.
                options.inSampleSize = VaultUtils.sampleSizeFor(options, 128, 128);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

                if (outputUri != null) {
                    // Store the original image
                    Bitmap fullBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                    // The full-size image goes to the caller's output URI as a JPEG at quality
                    // 100.
                    try (OutputStream stream = getContentResolver().openOutputStream(outputUri)) {
                        fullBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                    }
                }
                parcelFileDescriptor.close();

                Intent intent = new Intent();
                // Callers of the image-capture action read the thumbnail bitmap from the "data"
                // extra.
                intent.putExtra("data", bitmap);
                setResult(RESULT_OK, intent);
                finish();
                return;
            } catch (IOException e) {
            }
        } else {
            // Results for other request codes still reach the superclass, but the activity then
            // cancels and finishes as well.
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Reached on a cancelled or empty pick, an IOException, or a foreign request code.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the image-capture action is served; any other start closes at once without a
        // result.
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction())) {
            finish();
            return;
        }

        if (getIntent().hasExtra(MediaStore.EXTRA_OUTPUT)) {
            Uri requestedOutput = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (requestedOutput != null && isExternalContentUri(requestedOutput)) {
                outputUri = requestedOutput;
            }
        }

        // The picker is limited to openable documents of any image type.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        startActivityForResult(intent, RESULT_SCAN_PHOTO);
    }

    // accepts only content URIs served by providers of other packages
    private boolean isExternalContentUri(Uri uri) {
        // Non-content schemes and URIs without an authority fail before the package manager is
        // asked.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || uri.getAuthority() == null) {
            return false;
        }
        ProviderInfo info = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        // An authority that no installed provider resolves gives null info and fails too.
        return info != null && !getPackageName().equals(info.packageName);
    }

}
