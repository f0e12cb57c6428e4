/*
 * Streams a 5000-byte file through LocalProxyServer running on its own thread and checks an HTTP
 * GET on the loopback URL returns status 200 and the same bytes. The server is closed in finally
 * so its thread is released even when an assertion fails.
 */
package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A movie of a book streamed to the player over 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LocalProxyServerTest {

    @Test
    public void streamsTheMovieOnLoopback() throws Exception {
        File movie = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps, so byte 255 is -1 and byte 256 is 0 again; the repeating 0 to 255
            // pattern makes a shifted or dropped block show up in the comparison.
            data[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(movie)) {
            out.write(data);
        }
        LocalProxyServer server = new LocalProxyServer(movie.getPath(), true, new DownloadStateListener(), false);
        // The server runs on its own thread; the test thread is the HTTP client.
        Thread worker = new Thread(server);
        worker.start();
        try {
            // The URL holds the loopback address and the port the server took.
            assertTrue(server.getUrl().startsWith("http://127.0.0.1:"));
            HttpURLConnection conn = (HttpURLConnection) new URL(server.getUrl()).openConnection();
            assertEquals(200, conn.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                // Reads until read returns -1 at end of stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            assertArrayEquals(data, body.toByteArray());
        } finally {
            server.close();
        }
    }
}
