/*
 * Robolectric tests for the activity that answers image-capture requests by letting the user pick
 * an existing image instead. The pick helper drives every successful case. It writes a real PNG
 * and starts the proxy with a capture intent. It then checks that the proxy asked for an image
 * document and feeds the picked file back as the result. Native graphics mode makes the bitmaps
 * really encode, decode and scale, which the size check and the JPEG header check depend on.
 */
package de.talrolia.vault.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraProxyActivityTest {

    /** Starts the proxy with the given capture intent and answers its picker with a 512x384 image. */
    static Activity pick(Intent capture) throws Exception {
        // Written into the app's cache on each call, so a file left by an earlier test is
        // overwritten before the proxy reads it.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(CameraProxyActivity.class, capture).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // setup() runs the proxy through resume; by then it has started the picker for a result,
        // which this reads back.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Delivering RESULT_OK with the file URI runs the proxy's result handling at once, so it
        // is already finishing on the next line.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void returnsDownSampledImageWithoutOutput() throws Exception {
        Activity activity = pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With no EXTRA_OUTPUT, the image comes back inline as a Bitmap under the data extra.
        Bitmap data = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        // 128x128 asked: 512x384 halves once (a second halving would make the height 96)
        assertEquals(256, data.getWidth());
        assertEquals(192, data.getHeight());
    }

    @Test
    public void writesFullJpegToAnotherAppsOutput() throws Exception {
        // Installs a package that owns the output's authority, so the output URI belongs to
        // another app's provider.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.camera.files";
        provider.packageName = "com.example.camera";
        provider.name = "com.example.camera.Files";
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.camera";
        info.providers = new ProviderInfo[]{provider};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Uri output = Uri.parse("content://com.example.camera.files/photo.jpg");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Captures whatever the proxy writes to the output URI, for the header check below.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(output, written);

        Activity activity = pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] jpeg = written.toByteArray();
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the output was written as JPEG even
        // though the picked file was PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void cancelledPickCancels() {
        Activity activity = Robolectric.buildActivity(CameraProxyActivity.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled picker with no data must end the proxy as cancelled and with no result
        // intent.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
