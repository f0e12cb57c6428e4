/*
 * Robolectric tests of XmdfUIActivity opened by OpenedBook with the intent built from
 * bookInfo(mime, body), each covering one viewer job: choosing the content view, closing and
 * saving the auto bookmark, returning to the shelf, opening links, merging bookmarks, error codes,
 * system broadcasts, fold posture and movie streaming. A test fills body and reading before
 * calling open, because open passes body to bookInfo and installs reading as BookProperty's
 * bookmark list, with its first entry as the current bookmark. Activities the viewer starts are
 * taken one by one from the shadow application; tests drain that queue after opening, so the next
 * intent read is the one caused by the action under test. opened is closed after each test.
 */
package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.FenroLorApi;
import com.alvelio.menu.MenuManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer.BrowserViewerView;

/**
 * Issue 6: the viewer's jobs, with XmdfUIActivity started by the intent the shelf builds
 * (OpenContents.buildViewerIntent) for a book on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class XmdfUIActivityJobsTest {

    /**
     * The running book; close() ends it after each test.
     */
    private OpenedBook opened;

    /**
     * Kept so tests can pause the activity, which lets a finishing viewer start the shelf.
     */
    private ActivityController<XmdfUIActivity> controller;

    /** The book's bytes: the engine stand-in reads a page from them. */
    private final byte[] body = new byte[4 * 1024];

    /** The bookmarks the shelf opens the book with. */
    private final ArrayList<BookmarkProperty> reading = new ArrayList<>();

    /** Opens a four-page book as the shelf does and lets the viewer lay out and show it. */
    private XmdfUIActivity open(String mime) throws Exception {
        // Opens with no extra intent fields.
        return open(mime, new Intent());
    }

    private XmdfUIActivity open(String mime, Intent extras) throws Exception {
        // putExtras adds the given extras on top of the shelf intent's own, so download settings
        // reach the viewer as the shelf would send them.
        Intent intent = OpenedBook.shelfIntent(OpenedBook.bookInfo(mime, body)).putExtras(extras);
        BookProperty.getInstance().bookmarks = reading;
        // An empty list means no current bookmark: the book opens from its start.
        BookProperty.getInstance().currentBookmark = reading.isEmpty() ? null : reading.get(0);
        opened = new OpenedBook(intent);
        controller = opened.controller;
        return opened.activity;
    }

    /**
     * Runs only the tasks already due; tests that need delayed work done use idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes and returns the oldest started intent, or null when none is left, so the loops
     * calling it until null empty the queue.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @After
    public void close() {
        if (opened != null) {
            opened.close();
        }
    }

    // job 2: the content view is picked by MIME type and the reader menu gets MenuCallbackAdapter
    @Test
    public void opensAnXmdfBookInXmdfBookView() throws Exception {
        // The XMDF MIME type yields XmdfBookView, opened at rate 0, with MenuCallbackAdapter as
        // the menu listener.
        XmdfUIActivity activity = open(ContentsManager.XMDF_MIME);
        assertTrue(activity.mContentView instanceof XmdfBookView);
        assertTrue(((XmdfBookView) activity.mContentView).isBookOpen());
        assertEquals(0, ((XmdfBookView) activity.mContentView).getCurrentRate());
        assertTrue(MenuManager.getInstance().getListener() instanceof MenuCallbackAdapter);
    }

    @Test
    public void opensABrowserViewerBookInBrowserViewerView() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.BROWSER_VIEWER_MIME);
        assertTrue(activity.mContentView instanceof BrowserViewerView);
        // For a browser-viewer book the menu listener is the activity's own menu listener, not
        // MenuCallbackAdapter.
        assertSame(XmdfUIActivity.getOnDolyMenuListener(activity), MenuManager.getInstance().getListener());
    }

    // job 3: the back key closes the book, saving where the reader stopped as the auto bookmark,
    // and the viewer ends (back to the shelf beneath it)
    @Test
    public void backKeyClosesTheBookAndSavesTheAutoBookmark() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.XMDF_MIME);
        // Only the down event is sent; the page turn is taken on it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        // the page turn's effect ends before the next key is taken
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Turning a page alone writes no auto bookmark; only closing does.
        assertNull(BookPropertyUtil.getAutoBookmark());
        // Back needs down and up both, as a real key press gives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.isFinishing());
        BookmarkProperty auto = BookPropertyUtil.getAutoBookmark();
        assertNotNull(auto);
        // C0001 is the id bookInfo gives the book.
        assertEquals("C0001", auto.getContentsId());
    }

    // job 3: "back to library" in the reader menu starts the shelf with the return intent
    @Test
    public void backToLibraryStartsTheShelfWithTheReturnIntent() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.BROWSER_VIEWER_MIME);
        // Drains intents started while opening, so the next one read comes from the menu action.
        while (nextStarted() != null) { }
        // Item 10101 ends the viewer and comes back in the shelf intent as menuSelected.
        MenuManager.getInstance().getListener().setPageIndex(10101);
        idle();
        Intent shelf = nextStarted();
        assertEquals("com.alvelio.doly.bookreader.controller.MainActivity", shelf.getComponent().getClassName());
        assertEquals("C0001", shelf.getStringExtra("contentsCode"));
        assertEquals(0, shelf.getIntExtra("viewerEventType", -1));
        assertEquals(10101, shelf.getIntExtra("menuSelected", 0));
        assertTrue(activity.isFinishing());
    }

    // job 5: links in a book open the browser, the dialer and the mailer when tapped
    @Test
    public void linksStartTheBrowserTheDialerAndTheMailer() throws Exception {
        // Each link's ASCII bytes go into body at offsets 0, 40 and 80, with zeros between them.
        String[] links = {"http://www.shop.example/item", "tel:0123456789", "mailto:reader@example.com"};
        for (int i = 0; i < links.length; i++) {
            System.arraycopy(links[i].getBytes("US-ASCII"), 0, body, i * 40, links[i].length());
        }
        XmdfUIActivity activity = open(ContentsManager.XMDF_MIME);
        while (nextStarted() != null) { }
        XmdfBookView view = (XmdfBookView) activity.mContentView;
        String[] actions = {Intent.ACTION_VIEW, Intent.ACTION_DIAL, Intent.ACTION_SENDTO};
        for (int i = 0; i < links.length; i++) {
            // the engine stand-in shows a byte a 32 px cell: the link's third character
            int at = i * 40 + 2, columns = view.getWidth() / 32;
            long down = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                android.view.MotionEvent e = android.view.MotionEvent.obtain(down, down, action,
                        at % columns * 32 + 10, at / columns * 32 + 10, 0);
                view.dispatchTouchEvent(e);
                e.recycle();
            }
            // A second of looper time lets the tap's delayed handling run before the started
            // intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Intent started = nextStarted();
            // Each scheme gets its own action, http VIEW, tel DIAL and mailto SENDTO, with the
            // link unchanged as the data.
            assertEquals(actions[i], started.getAction());
            assertEquals(links[i], started.getDataString());
        }
    }

    // job 6: bookmarks the shelf sends while the book is open are merged when the viewer closes
    @Test
    public void bookmarksFromTheShelfAreMergedOnClose() throws Exception {
        // a book read before: the shelf hands over its auto bookmark
        BookmarkProperty auto = new BookmarkProperty();
        auto.setContentsId("C0001");
        // The auto bookmark goes into reading before open, so the viewer starts with it as the
        // current bookmark.
        auto.setBookmarkType(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK));
        reading.add(auto);
        XmdfUIActivity activity = open(ContentsManager.BROWSER_VIEWER_MIME);
        BookmarkProperty mark = new BookmarkProperty();
        mark.setContentsId("C0001");
        mark.setBookmarkType(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARK));
        ArrayList<BookmarkProperty> marks = new ArrayList<>();
        marks.add(mark);
        // CallbackService.notifyMessage passes the shelf's update on like this
        FenroLorApi.getInstance().updateBookmarks(marks, null, new ArrayList<>(), 0, 7);
        // Back, idle and pause carry the viewer through its close, where the merge happens.
        activity.onBackPressed();
        idle();
        controller.pause();
        // the merged list, where the shelf (CloseContentsHandler) reads it when the viewer returns
        assertEquals(1, BookProperty.getInstance().bookmarks.size());
        assertEquals(mark.getBookmarkType(), BookProperty.getInstance().bookmarks.get(0).getBookmarkType());
    }

    // job 6: a book on progressive download whose server answers 404 ends in error 80404, and OK
    // returns to the shelf with it
    @Test
    public void progressiveDownloadHttpErrorIsShownWithItsCode() throws Exception {
        // A loopback server on a free port (port 0) answering every path with 404 and no body
        // (length -1).
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            // the extras OpenContents.buildViewerIntent adds for a book with download info
            XmdfUIActivity activity = open(ContentsManager.XMDF_MIME, new Intent()
                    .putExtra("CustomerID", "U1")
                    .putExtra("ProgressiveDLUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/pdl")
                    .putExtra("ProgressiveDLHeader", "{}")
                    .putExtra("ProgressiveDLDirectory", RuntimeEnvironment.getApplication().getFilesDir() + "/pdl/contents")
                    .putExtra("ProgressiveDLContentDelete", true));
            while (nextStarted() != null) { }
            // The HTTP failure shows an alert; its OK button starts the return to the shelf.
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Pausing lets the finishing viewer start the shelf, whose intent carries the error
            // code.
            controller.pause();
            assertEquals(80404, nextStarted().getIntExtra("viewerErrorCode", 0));
        } finally {
            // The server stops even when an assertion fails.
            server.stop(0);
        }
    }

    // job 7: the SD card going away closes the book and shows error 79013; OK returns to the shelf
    @Test
    public void sdCardRemovalShowsTheErrorAndReturnsToTheShelf() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.BROWSER_VIEWER_MIME);
        while (nextStarted() != null) { }
        // An unmount of the SD card reaches the viewer as a broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The shelf is only started once the finishing activity is paused.
        controller.pause();
        Intent shelf = nextStarted();
        assertEquals("com.alvelio.doly.bookreader.controller.MainActivity", shelf.getComponent().getClassName());
        assertEquals(79013, shelf.getIntExtra("viewerErrorCode", 0));
    }

    // job 7: a shutdown closes the book
    @Test
    public void shutdownClosesTheBook() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.XMDF_MIME);
        XmdfBookView view = (XmdfBookView) activity.mContentView;
        // The shutdown broadcast alone closes the book; the activity is not finished here.
        activity.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        assertFalse(view.isBookOpen());
    }

    // job 7: entering split screen closes the book (onPause keeps it open under multi-window),
    // saving where the reader stopped while the bookmark callback is still set
    @Test
    public void enteringMultiWindowClosesTheBook() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.XMDF_MIME);
        XmdfBookView view = (XmdfBookView) activity.mContentView;
        // The shadow must report multi-window mode too, or the activity would see itself outside
        // it when the callback runs.
        shadowOf(activity).setInMultiWindowMode(true);
        activity.onMultiWindowModeChanged(true, activity.getResources().getConfiguration());
        idle();
        assertFalse(view.isBookOpen());
        assertEquals("C0001", BookPropertyUtil.getAutoBookmark().getContentsId());
    }

    // job 7: a table-top fold reported by androidx.window reaches the viewer and its book view
    @Test
    public void aTableTopFoldReachesTheBookView() throws Exception {
        // One fold: half-opened, separating, horizontal, across a 10 px band from y 230 to 240 on
        // a 320 px wide window.
        final WindowLayoutInfo folded = new WindowLayoutInfo(java.util.Collections.singletonList(new FoldingFeature() {
            public android.graphics.Rect getBounds() { return new android.graphics.Rect(0, 230, 320, 240); }
            public boolean isSeparating() { return true; }
            public FoldingFeature.OcclusionType getOcclusionType() { return FoldingFeature.OcclusionType.NONE; }
            public FoldingFeature.Orientation getOrientation() { return FoldingFeature.Orientation.HORIZONTAL; }
            public FoldingFeature.State getState() { return FoldingFeature.State.HALF_OPENED; }
        }));
        // the host's part: the device reports its posture through WindowInfoTracker
        WindowInfoTracker.overrideDecorator(tracker -> a -> kotlinx.coroutines.flow.FlowKt.flowOf(folded));
        try {
            XmdfUIActivity activity = open(ContentsManager.XMDF_MIME);
            // Both values are private fields, read by reflection.
            assertEquals(Boolean.TRUE, ReflectionHelpers.getField(activity, "mIsFoldSpreadEnabled"));
            assertEquals(Boolean.TRUE, ReflectionHelpers.getField(activity.mContentView, "foldFullyOpen"));
        } finally {
            // Resetting in finally gives later tests the normal tracker even when this one fails.
            WindowInfoTracker.reset();
        }
    }

    // job 8: a movie in the book, tapped, streams from LocalProxyServer on 127.0.0.1 to the movie view
    @Test
    public void aTappedMovieStreamsOnLoopback() throws Exception {
        // These header bytes are copied to the start of body before open; the rest stays zero.
        byte[] head = "\0\0\0\u0018ftypmp42".getBytes("US-ASCII");
        System.arraycopy(head, 0, body, 0, head.length);
        XmdfUIActivity activity = open(ContentsManager.XMDF_MIME);
        android.view.View page = (XmdfBookView) activity.mContentView;
        long down = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 200, 300, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_UP, 200, 300, 0));
        // A second of looper time lets the tap open the movie view.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.View decor = activity.getWindow().getDecorView();
        // The video view inside the window's decor holds the stream address in its private mUri.
        String url = ReflectionHelpers.getField(find(decor, jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyVideoView.class), "mUri").toString();
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // the host's part: the media player reads the stream
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (java.io.InputStream in = conn.getInputStream()) {
            assertTrue(java.util.Arrays.equals(body, in.readAllBytes()));
        }
        // back in the movie view ends the movie and its stream
        find(decor, jp.co.welrirel.xmdf.xmdfng.ui.view.BookMovieView.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Depth-first search for the first view of the type; unlike the search in ViewerWebViewTest it
     * does not require the view to be shown.
     */
    private static android.view.View find(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
