/*
 * Opens a folder as content through CmcSession and reads its entries by relative path: listing,
 * size, whole-file reads, ranges and streamed reads through BvaInputStream. Each test writes its
 * own file under the app's files directory first, and open must return 0 before the other calls
 * are made. A path that does not exist is refused at open.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CmcSession over NativeEngine and the container stand-in, reading a content folder. */
@RunWith(RobolectricTestRunner.class)
public class CmcSessionTest {

    @Test
    public void readsEntriesOfAContent() throws Exception {
        File content = new File(RuntimeEnvironment.getApplication().getFilesDir(), "content1");
        new File(content, "img").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(content, "img/page1.txt"))) {
            out.write("hello page".getBytes());
        }
        // The session is built on the app's content resolver.
        CmcSession session = new CmcSession(RuntimeEnvironment.getApplication().getContentResolver());

        // open returns 0 for a folder that exists and nonzero for one that does not, as the last
        // test shows.
        assertEquals(0, session.open(content.getPath(), 1));
        // Listing by the prefix "img/" gives names relative to the content root, prefix included.
        assertTrue(session.listFiles("img/").contains("img/page1.txt"));
        // 10 is the byte length of "hello page".
        assertEquals(10, session.sizeOf("img/page1.txt"));
        assertArrayEquals("hello page".getBytes(), session.getFile("img/page1.txt").getData());
        // Reading from 6 to 10 gives the bytes of "page"; only the first four are compared, so the
        // returned data may be longer than the range.
        assertArrayEquals("page".getBytes(), java.util.Arrays.copyOf(session.readChunk("img/page1.txt", 6, 10).getData(), 4));
        // An unknown entry gives null rather than an exception.
        assertNull(session.getFile("missing.txt"));
    }

    @Test
    public void streamReadsAnEntryInParts() throws Exception {
        File content = new File(RuntimeEnvironment.getApplication().getFilesDir(), "content2");
        content.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(content, "page.txt"))) {
            out.write("hello page".getBytes());
        }
        CmcSession session = new CmcSession(RuntimeEnvironment.getApplication().getContentResolver());
        assertEquals(0, session.open(content.getPath(), 1));

        byte[] buf = new byte[10];
        // The stream reads the entry through the open session; reads of 6 and then 4 bytes return
        // exactly what was asked, since the entry holds 10, and together fill buf.
        BvaInputStream in = new BvaInputStream(session, "page.txt");
        assertEquals(6, in.read(buf, 0, 6));
        assertEquals(4, in.read(buf, 6, 4));
        assertArrayEquals("hello page".getBytes(), buf);
    }

    @Test
    public void missingContentDoesNotOpen() {
        CmcSession session = new CmcSession(RuntimeEnvironment.getApplication().getContentResolver());
        assertTrue(session.open("/no/such/content", 1) != 0);
    }
}
