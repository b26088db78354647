/*
 * Tests a reader and writer of Android's compiled binary XML on entries of the resource APK named
 * in test_config.properties. A file is parsed by the NortaDex constructor and serialized through
 * document.write onto a LittleEndianWriter. The result is checked byte for byte, as text via
 * toString, or by Android itself: PackageManager reads an edited manifest zipped with the original
 * resources.arsc, and the hidden XmlBlock reads an edited layout. Two more tests check that an
 * unknown chunk is kept raw and that skipTo past the end of the stream throws EOFException.
 */
package nortadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.PackageInfo;
import android.content.res.XmlResourceParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Round trips on compiled XML files that the build's aapt wrote into target/resources.ap_. */
@RunWith(RobolectricTestRunner.class)
public class NortaDexTest {

    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String MANIFEST = "AndroidManifest.xml";
    /** A compiled layout whose string pool is UTF-8 (the manifest's is UTF-16). */
    static final String UTF8_LAYOUT = "res/layout/abc_tooltip.xml";
    /** Over 127 chars and, with the umlauts, far more UTF-8 bytes than chars. */
    static final String LONG_TEXT = "Ein langer Name, länger als 127 Zeichen: " + "äöü".repeat(40);

    /**
     * If test_config.properties is not on the class path, in is null and load fails with a
     * NullPointerException before any test work.
     */
    static File resourceApk() throws IOException {
        Properties config = new Properties();
        try (InputStream in = NortaDexTest.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return new File(config.getProperty("android_resource_apk"));
    }

    /**
     * Opens the APK anew for each call and reads one entry whole. A missing entry gives null from
     * getEntry, and getInputStream then throws.
     */
    static byte[] entry(String name) throws IOException {
        try (ZipFile apk = new ZipFile(resourceApk())) {
            return apk.getInputStream(apk.getEntry(name)).readAllBytes();
        }
    }

    /**
     * Serializes only the document tree into memory, so tests can compare the bytes or parse them
     * again.
     */
    static byte[] write(NortaDex xml) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xml.document.write(new LittleEndianWriter(out));
        return out.toByteArray();
    }

    @Test
    public void unchangedFilesWriteBackByteForByte() throws IOException {
        // Covers both pool encodings, the manifest's UTF-16 pool and the layout's UTF-8 pool. Each
        // must survive a parse and a write with no byte changed.
        for (String name : new String[] {MANIFEST, UTF8_LAYOUT}) {
            byte[] original = entry(name);
            assertArrayEquals(name, original, write(new NortaDex(new ByteArrayInputStream(original))));
        }
    }

    @Test
    public void editedManifestReadsBackTheSameAndAndroidReadsIt() throws Exception {
        NortaDex manifest = new NortaDex(new ByteArrayInputStream(entry(MANIFEST)));
        // toString renders the tree as XML text, with the root first and each child on a new line
        // indented by a tab.
        assertTrue(manifest.toString().startsWith("<manifest "));
        assertTrue(manifest.toString().contains("\n\t<application "));
        XmlElement application = manifest.findElement("application");
        // over 0x7FFF chars, a UTF-16 length takes 4 bytes; the label's new string comes after it
        application.setStringAttribute(ANDROID, "description", android.R.attr.description, "x".repeat(0x8000));
        // an existing attribute gets a new (long) string; a new int attribute is added with its id
        application.setStringAttribute(ANDROID, "label", android.R.attr.label, LONG_TEXT);
        // Adds installLocation on the root element. It is later read back from
        // PackageInfo.installLocation.
        manifest.findElement("manifest").setIntAttribute(ANDROID, "installLocation", android.R.attr.installLocation,
                PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        byte[] written = write(manifest);

        // Compares text forms, because the new strings make the written bytes differ from the
        // input.
        assertTrue("reads back the same",
                manifest.toString().equals(new NortaDex(new ByteArrayInputStream(written)).toString()));

        // The temporary APK holds only the edited manifest and the original resources.arsc, and
        // every assertion below reads its values from these two entries.
        File apk = File.createTempFile("edited", ".apk");
        try (ZipFile original = new ZipFile(resourceApk());
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry(MANIFEST));
            out.write(written);
            out.putNextEntry(new ZipEntry("resources.arsc"));
            original.getInputStream(original.getEntry("resources.arsc")).transferTo(out);
        }
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageArchiveInfo(apk.getPath(), 0);
        assertEquals("de.talrolia.vault", info.packageName);
        // The label arrives as nonLocalizedLabel because it was set as a plain string, not as a
        // resource reference.
        assertEquals(LONG_TEXT, info.applicationInfo.nonLocalizedLabel.toString());
        assertEquals(PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, info.installLocation);
    }

    @Test
    public void longStringInUtf8PoolReadsBackAndAndroidReadsIt() throws Exception {
        NortaDex layout = new NortaDex(new ByteArrayInputStream(entry(UTF8_LAYOUT)));
        // Confirms the test's premise. Without a UTF-8 pool, the long string below would not test
        // UTF-8 length fields.
        assertTrue(layout.document.pool.isUtf8());
        XmlElement textView = layout.findElement("TextView");
        // LONG_TEXT is 161 chars: 41 with one ä, plus 120 umlauts. That makes 42 + 240 = 282 UTF-8
        // bytes, so in this pool both its char count and its byte count need the two-byte length
        // form.
        textView.setStringAttribute(ANDROID, "text", android.R.attr.text, LONG_TEXT);
        // a string after the long one: Android finds it by the offset the long one's size gives
        textView.setStringAttribute(ANDROID, "contentDescription", android.R.attr.contentDescription, "kurz");
        byte[] written = write(layout);

        NortaDex readBack = new NortaDex(new ByteArrayInputStream(written));
        assertEquals(layout.toString(), readBack.toString());
        // The size parsed from the rewritten header must equal the number of bytes written, so the
        // writer must have updated the sizes for the longer strings.
        assertEquals(written.length, readBack.document.size);

        // Android's own parser (the hidden XmlBlock behind every compiled layout)
        Class<?> xmlBlock = Class.forName("android.content.res.XmlBlock");
        // XmlBlock is not public API, so reflection and setAccessible reach its byte[] constructor
        // and newParser on Robolectric's Android classes.
        Constructor<?> create = xmlBlock.getDeclaredConstructor(byte[].class);
        create.setAccessible(true);
        Method newParser = xmlBlock.getDeclaredMethod("newParser");
        newParser.setAccessible(true);
        XmlResourceParser parser = (XmlResourceParser) newParser.invoke(create.newInstance((Object) written));
        // Advances event by event to the first TextView start tag. All the work is done in the
        // condition.
        while (parser.next() != XmlResourceParser.START_TAG || !parser.getName().equals("TextView")) {
        }
        // Lookup by namespace and name checks that Android resolves the new pool indices,
        // including the short string placed after the long one.
        assertEquals(LONG_TEXT, parser.getAttributeValue(ANDROID, "text"));
        assertEquals("kurz", parser.getAttributeValue(ANDROID, "contentDescription"));
    }

    @Test
    public void unknownChunkIsKeptRaw() throws IOException {
        byte[] original = entry(MANIFEST);
        // an unknown 12-byte chunk (type 0x0200) after the root chunk's 8-byte header
        byte[] unknown = {0x00, 0x02, 0x08, 0x00, 0x0c, 0x00, 0x00, 0x00, 1, 2, 3, 4};
        ByteArrayOutputStream withUnknown = new ByteArrayOutputStream();
        // Copies the chunk type and header size (bytes 0 to 3). It then writes a total size grown
        // by 12, inserts the chunk, and appends the rest unchanged from offset 8.
        withUnknown.write(original, 0, 4);
        new LittleEndianWriter(withUnknown).writeInt(original.length + unknown.length);
        withUnknown.write(unknown);
        withUnknown.write(original, 8, original.length - 8);

        NortaDex xml = new NortaDex(new ByteArrayInputStream(withUnknown.toByteArray()));
        // The inserted chunk comes first among the root's children, ahead of the string pool.
        RawChunk raw = (RawChunk) xml.document.chunks.get(0);
        assertEquals(0x0200, raw.typeCode());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, raw.data);
        // The file must write back byte for byte, so RawChunk has to keep the chunk's type, header
        // and data exactly as read.
        assertArrayEquals(withUnknown.toByteArray(), write(xml));
    }

    @Test
    public void skippingPastTheEndOfTheStreamFailsInsteadOfSpinning() throws Exception {
        // Runs skipTo on its own thread, so a reader that never returns makes the test time out
        // instead of hanging it.
        FutureTask<Void> skip = new FutureTask<>(() -> {
            // Only 4 bytes are available but the target is offset 10, so the skip must reach the
            // end of the stream.
            new LittleEndianReader(new ByteArrayInputStream(new byte[4])).skipTo(10);
            return null;
        });
        Thread thread = new Thread(skip);
        thread.setDaemon(true); // a spinning reader must not keep the test run alive
        thread.start();
        try {
            // A timeout escapes as TimeoutException and a normal return reaches fail(). Only an
            // ExecutionException caused by EOFException passes.
            skip.get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof EOFException);
        }
    }
}
