/*
 * Drives XmdfUIBase directly, with a bare Activity and no viewer around it. Before each test,
 * openBook writes a 2100-byte book of 'a' with the word at offset 2090 and builds an XmdfDrawView.
 * It then initializes the core, registers a draw listener that counts frames, and opens the book.
 * Tests call page, search, mark, font, zoom and bookmark methods and check the cell number, the
 * view status and the frame count. closeActivity destroys the core before the activity.
 */
package jp.co.welrirel.android.xmdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.ZoomInfo;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;

/** XmdfUIBase on the plain engine stand-in: a 2100-byte book has three pages, "needle" on the third. */
@RunWith(RobolectricTestRunner.class)
public class XmdfUIBaseTest {

    private ActivityController<Activity> activity;
    private XmdfUIBase base;
    private XmdfDrawView view;
    /**
     * Counts postXmdfDraw calls. Opening the book adds one, so the tests read this as the number
     * of draws since open.
     */
    private int frames;
    private File book;

    @Before
    public void openBook() throws Exception {
        // the viewer builds the draw view with its activity, whose display gives the dpi; Robolectric
        // gives an activity its own (display) context only when asked
        String asked = System.setProperty("robolectric.createActivityContexts", "true");
        activity = Robolectric.buildActivity(Activity.class).setup();
        System.setProperty("robolectric.createActivityContexts", asked == null ? "false" : asked);
        Context context = activity.get();
        book = new File(context.getFilesDir(), "book.xmdf");
        byte[] body = new byte[2100];
        Arrays.fill(body, (byte) 'a');
        System.arraycopy("needle".getBytes("US-ASCII"), 0, body, 2090, 6);
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(body);
        }
        view = new XmdfDrawView(context);
        // Lays the view out at 480x800, the same rectangle that bookOpen gets below.
        view.layout(0, 0, 480, 800);
        // Robolectric's SurfaceView has no surface (its holder's frame is null): show pages through
        // the draw view's ImageView instead
        view.setImageViewMode(true);
        base = new XmdfUIBase(view, null);
        // The core is initialized and the listener set before bookOpen, so the draw made by
        // opening is counted.
        base.initializeXmdfCore();
        base.setXMDFDrawListener(new XmdfDraw.XMDFDrawListener() {
            // Every query answers false and the block weight 1; only postXmdfDraw records
            // anything.
            public boolean isBackDrawing() { return false; }
            public boolean isPlainText() { return false; }
            public boolean isLvfOpened() { return false; }
            public boolean isNeedBitmapFilter() { return false; }
            public int getBlockWeitht() { return 1; }
            public void onBigHitDraw() { }
            public void postXmdfDraw(int completedCode, boolean doSkipChars, boolean noBlank, boolean centering2) {
                frames++;
            }
        });
        // The fourth argument is the bookmark to open at. null opens at the first page, and
        // bookmarkStringReturnsToItsPage passes a saved bookmark there.
        base.bookOpen(book.getPath(), null, null, null, new FontInfo(), new Rect(0, 0, 480, 800), 0, 1);
    }

    @After
    public void closeActivity() {
        // destroyAll runs before the activity is destroyed, while the draw view still has its
        // context.
        base.destroyAll();
        activity.destroy();
    }

    /** Opening draws the first page and the frame reaches the draw view through completed(). */
    @Test
    public void openShowsTheFirstPage() {
        assertEquals(1, frames);
        // Status 1 while the book is open, 0 after bookClose.
        assertEquals(1, base.getBookViewStatus());
        assertEquals(3, base.getAllCellCount());
        assertEquals(0, base.getCurrentCellNumber());
        assertTrue(base.isBookTop());
        Bitmap shown = view.getBitmap();
        assertNotNull(shown);
        assertNotNull(base.bookClose());
        assertEquals(0, base.getBookViewStatus());
    }

    /** A close after the core is destroyed gives the bookmark the book was closed at. */
    @Test
    public void closeAfterDestroyGivesTheLastBookmark() {
        BookMark closed = base.destroyAll();
        assertNotNull(closed);
        // A second close gives back the very BookMark object that destroyAll returned.
        assertSame(closed, base.bookClose());
    }

    /** Keys, jumps and the history move between pages; the book's ends stop the keys. */
    @Test
    public void pageControlMovesBetweenPages() {
        // A forward line key turns one page, from cell 0 to 1.
        assertTrue(base.pressLineKey(true, false, false));
        assertEquals(1, base.getCurrentCellNumber());
        base.getPageController().jumpToEnd();
        assertTrue(base.isBookEnd());
        assertFalse(base.isEnableTurnNextPage());
        // At the last cell the forward key returns false and does not draw.
        assertFalse(base.pressLineKey(true, false, false));
        // prevHistory returns to cell 1, the page before the jump to the end.
        base.getPageController().prevHistory();
        assertEquals(1, base.getCurrentCellNumber());
        base.jumpToTop();
        assertEquals(0, base.getCurrentCellNumber());
        // Five frames: one from opening plus one each for the line key, jumpToEnd, prevHistory and
        // jumpToTop; the refused key adds none.
        assertEquals(5, frames);
    }

    /** A font size and a landscape window lay the page out again with spread columns; the zoom rate
     *  reaches the engine clamped to 10..800 percent. */
    @Test
    public void fontColumnAndZoomSettings() throws Exception {
        FontInfo font = base.getFontInfo();
        font.setBaseFontSize(40);
        base.setIsEnableAutoSetColumnCenterSpread(true);
        // An 800x480 rectangle is a landscape window; with auto spread on, the font info gets
        // column center spread.
        base.SetFontWindowRect(font, new Rect(0, 0, 800, 480));
        assertTrue(font.getColumnCenterSpread());
        assertEquals(40, base.getFontInfo().getBaseFontSize());
        // Two frames: the one from opening and one from laying the page out again.
        assertEquals(2, frames);

        // Asks for 1000 percent; the engine's zoom info holds 800, the upper clamp.
        base.setZoomRate(1000, new PointF(5, 5), false);
        ZoomInfo zoom = base.mBookView.getZoomInfo();
        assertEquals(800, zoom.getZoomRateNumerator());
    }

    /** The body search shows the page of the hit; a marker set there is found on that page. */
    @Test
    public void searchAndMarkers() {
        // Searching forward from cell 0 lands on cell 2. A second search from there finds no later
        // hit and returns false.
        assertTrue(base.searchBodyNextPrev("needle", true, false, 0));
        assertEquals(2, base.getCurrentCellNumber());
        assertFalse(base.searchBodyNextPrev("needle", true, false, 0));

        XmdfMarkInfo mark = new XmdfMarkInfo(1, 2048, 2096, 0, 0xFFFF0000, "needle", 0);
        // setUserMark returns the mark it was given. A hit test at (10, 10) on the current page
        // finds it, but finds nothing after jumping to the top, so marks are matched per page.
        assertSame(mark, base.setUserMark(mark));
        assertSame(mark, base.getMarkInfoByXYPos(10, 10));
        base.jumpToTop();
        assertNull(base.getMarkInfoByXYPos(10, 10));

        BookMark here = base.getBookMark();
        assertEquals(0, here.getBlockNo());
    }

    /** A bookmark kept as Convert's string brings the book back to its page, by a jump and on reopening. */
    @Test
    public void bookmarkStringReturnsToItsPage() {
        base.getPageController().jumpToEnd();
        // The bookmark is saved at the last cell and turned into a string, then back into a
        // bookmark for the jump and for the reopen.
        String saved = Convert.bookMarkToString(base.getBookMark());
        base.jumpToTop();
        base.jumpToBookMark(Convert.stringToBookMark(saved));
        assertEquals(2, base.getCurrentCellNumber());

        base.bookClose();
        // Reopening with the restored bookmark as the fourth argument lands on cell 2 without any
        // jump.
        base.bookOpen(book.getPath(), null, null, Convert.stringToBookMark(saved), new FontInfo(),
                new Rect(0, 0, 480, 800), 0, 1);
        assertEquals(2, base.getCurrentCellNumber());
    }
}
