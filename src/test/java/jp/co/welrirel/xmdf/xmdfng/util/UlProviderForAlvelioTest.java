/*
 * Loads the native UL library once, writes a few bytes to a temp file opened through a handle in
 * the cache directory, then reads them back through the content resolver at CONTENT_URI plus the
 * handle. The second test asks for another path under the same authority and expects
 * FileNotFoundException.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A cached file handed to another reader through UlProviderForAlvelio by its keyed handle. */
@RunWith(RobolectricTestRunner.class)
public class UlProviderForAlvelioTest {

    /**
     * Runs once before both tests, since the provider path needs the library loaded.
     */
    @BeforeClass
    public static void loadLibrary() {
        // libUL is loaded by the shelf (JNIGetDataInfo) when the program starts.
        System.loadLibrary("UL");
    }

    @Test
    public void servesTheCachedFileByItsHandle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ObfuscatedFileHandle handle = new ObfuscatedFileHandle();
        // openTempFile creates the file in the given directory and returns an open descriptor for
        // writing.
        FileDescriptor fd = handle.openTempFile(context.getCacheDir().getPath());
        // Closing the stream also closes the descriptor before the read below.
        try (FileOutputStream out = new FileOutputStream(fd)) {
            out.write("movie data".getBytes());
        }
        // The handle's value is the last segment of the URI the provider serves.
        Uri uri = Uri.parse(ObfuscatedFileHandle.UlidContract.CONTENT_URI + "/" + handle.getHandle());

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buf = new byte[64];
            // Copies until read returns -1, so the whole file is compared.
            for (int n; (n = in.read(buf)) > 0; ) {
                read.write(buf, 0, n);
            }
        }
        assertArrayEquals("movie data".getBytes(), read.toByteArray());
    }

    @Test(expected = FileNotFoundException.class)
    public void otherUrisAreRefused() throws Exception {
        // A path other than the handle path under the same authority must throw rather than return
        // a stream.
        RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(Uri.parse("content://" + ObfuscatedFileHandle.AUTHORITY + "/other/1"));
    }
}
