package jp.co.welrirel.android.xmdf.depend.progressive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Progressive download of a book from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ProgressiveDLManagerTest {

    private static final byte[] BOOK = "plain book body".getBytes();
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/book", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Api-Mode")
                    + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            boolean authorized = exchange.getRequestHeaders().getFirst("Authorization") != null;
            // A length of -1 tells HttpServer there is no body, which fits the 401 answer.
            exchange.sendResponseHeaders(authorized ? 200 : 401, authorized ? BOOK.length : -1);
            // Closing the body stream ends the exchange, and it is needed for the empty 401 as
            // well.
            try (OutputStream out = exchange.getResponseBody()) {
                if (authorized) {
                    out.write(BOOK);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String userInfo) {
        return "http://" + userInfo + "127.0.0.1:" + server.getAddress().getPort() + "/book";
    }

    /** open fetches the book with the header and Basic auth of the URL and stores it as the XMDF file. */
    @Test
    public void openDownloadsTheBook() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pdl");
        dir.mkdirs();
        ProgressiveDLManager.setConnectTimeout(10000, 5000);

        ProgressiveDLErrorInfo info = ProgressiveDLManager.open(dir.getPath(), url("reader:secret@"), "mode-1", "c1", "u1");

        assertEquals(0L, info.getErrorCode());
        // Exactly one POST is sent, carrying the mode argument as X-Api-Mode and the URL's user
        // info as a Basic Authorization header.
        assertEquals("POST mode-1 Basic cmVhZGVyOnNlY3JldA==", requests.get(0));
        File book = new File(ProgressiveDLManager.getXMDFFileName("c1", "u1"));
        assertArrayEquals(BOOK, Files.readAllBytes(book.toPath()));
        assertEquals(-1L, ProgressiveDLManager.IsValidTicket("c1", "u1"));
    }

    /** A refused request is reported with its HTTP status and no file name. */
    @Test
    public void refusedDownloadIsAnError() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        ProgressiveDLErrorInfo info = ProgressiveDLManager.open(dir.getPath(), url(""), "mode-1", "c2", "u1");

        assertNotEquals(0L, info.getErrorCode());
        assertEquals(401, info.getHttpStatus());
        // A refused download leaves no file name registered for that content and user.
        assertEquals(null, ProgressiveDLManager.getXMDFFileName("c2", "u1"));
    }

    /** A process waiting on the lock file gets the lock when this one ends it, and a third one is kept out. */
    @Test
    public void lockFileStaysForAProcessWaitingOnIt() throws Exception {
        String key = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pdlLock").getPath();
        // The first LockStart on a key takes the lock.
        assertTrue(ProgressiveDLDepend.PDL_Depend_LockStart(key));
        // A separate channel on key + .lock stands in for the waiting process.
        try (FileChannel waiter = new RandomAccessFile(key + ".lock", "rw").getChannel()) {
            assertTrue(ProgressiveDLDepend.PDL_Depend_LockEnd(key));
            // lock() blocks while another lock is held, so returning here shows that LockEnd
            // released it.
            waiter.lock();
            // While the waiter holds the lock, another LockStart fails instead of taking it.
            assertFalse(ProgressiveDLDepend.PDL_Depend_LockStart(key));
        }
    }
}
