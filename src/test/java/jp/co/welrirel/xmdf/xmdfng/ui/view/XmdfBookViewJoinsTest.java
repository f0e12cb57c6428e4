package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ContentsInfo;
import com.alvelio.app.FenroLorApi;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupH;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.HistoryManager;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.ColorPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectFrameLayout;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;

/**
 * Entry points of the first commit that XmdfBookView starts: the marker palette, the series link,
 * the jump history, the move-auto-bookmark dialog. An XMDF book opened by XmdfUIActivity from the shelf's intent, on the engine
 * stand-in (a page shows its bytes as a grid of 32 px cells).
 */
@RunWith(RobolectricTestRunner.class)
public class XmdfBookViewJoinsTest {

    private OpenedBook book;

    /** The auto bookmark the shelf hands over with the book (OpenContents), none for a book never read. */
    private BookmarkProperty read;

    private XmdfBookView open(String start) throws Exception {
        byte[] body = new byte[4 * 1024];
        Arrays.fill(body, (byte) '.');
        System.arraycopy(start.getBytes("US-ASCII"), 0, body, 0, start.length());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.bvf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("C0003");
        info.setMimeType(ContentsManager.XMDF_MIME);
        info.setTitle("book");
        info.setAuthor("Author A");
        info.setContenstsFilepath(file.getPath());
        BookProperty.getInstance().bookmarks = new ArrayList<>();
        BookProperty.getInstance().currentBookmark = read;
        BookProperty.getInstance().scrapbooks = new ArrayList<>();
        book = new OpenedBook(new Intent(Intent.ACTION_MAIN).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClassName(RuntimeEnvironment.getApplication(), XmdfUIActivity.class.getName())
                .putExtra("ContentInfo", info).putExtra("EnableScrapbook", false));
        return (XmdfBookView) book.activity.mContentView;
    }

    @After
    public void close() {
        if (book != null) {
            book.close();
        }
        HistoryManager.getInstance().clear();
    }

    private static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (Arrays.stream(c.getDeclaredFields()).noneMatch(x -> x.getName().equals(name))) {
            c = c.getSuperclass();
        }
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void touch(View view, long down, int action, int x, int y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    // "mark colour" on the char-select menu opens the marker palette (startMaker, showMarkWindow);
    // the colour picked there is the view's marking colour and is kept
    @Test
    public void markColourItemOpensThePaletteWhosePickMarksInThatColour() throws Exception {
        XmdfBookView view = open("Alpha Beta");
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, down, MotionEvent.ACTION_MOVE, 100, 10);
        touch(view, down, MotionEvent.ACTION_UP, 100, 10);
        OpenedBook.idle();
        CharSelectLayout layout = (CharSelectLayout) field(view, "charSelectLayout");
        assertTrue(XmdfBookViewJobsTest.clickMenuItem(layout, book.activity.getString(jp.co.welrirel.util.R.string.char_select_menu_mark_color)));
        OpenedBook.idle();
        ColorPalette palette = book.find(ColorPalette.class);
        assertNotNull(palette);
        assertTrue(palette.isShown());
        palette.findViewById(ConstantAliases.ViewIds.colorGold).performClick();
        assertEquals(16305224, (int) (Integer) field(view, "markColor"));
        assertEquals(16305224, new MarkerColorManager(book.activity).getColor());
    }

    // a "jump://series" link in the book searches the store for the book's author
    // (EBookUtil.sendSearchSeriesIntent)
    @Test
    public void seriesLinkSearchesTheStoreByTheAuthor() throws Exception {
        XmdfBookView view = open("jump://series?id=1");
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, down, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(sent);
        assertTrue(sent.getDataString(), sent.getDataString().startsWith("jump://storeapp?url=http://"));
        assertTrue(sent.getDataString(), sent.getDataString().contains("sw=Author%20A"));
    }

    // a jump from the menu keeps the position left in the history; the back key returns to it
    // through the history-jump colour effect, whose layer hides again, and the history is then empty
    @Test
    public void backKeyReturnsFromAMenuJump() throws Exception {
        XmdfBookView view = open("Alpha Beta");
        assertEquals(0, view.getBookMark().getOffset());
        BookmarkData target = new BookmarkData();
        target.setStartPage(0);
        target.setColor(2048);
        view.openBookmarkAndJump(target);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2048, view.getBookMark().getOffset());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(book.activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        EffectFrameLayout layer = (EffectFrameLayout) field(book.activity, "mPageZoomEffect");
        assertEquals(View.VISIBLE, layer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, view.getBookMark().getOffset());
        assertEquals(View.GONE, layer.getVisibility());
        assertNull(HistoryManager.getInstance().getLatest());
    }

    // the shelf's synced auto bookmark (FenroLorApi.updateBookmarks) is offered on the next page
    // shown: the move-auto-bookmark dialog; "move" closes it and jumps there, asked only once
    // (replaces the dialog's test on a bare Activity)
    @Test
    public void shelfAutoBookmarkIsOfferedAndMoveJumpsThere() throws Exception {
        // a book read before, so it has its own auto bookmark for the merge on close
        read = new BookmarkProperty();
        read.setContentsId("C0003");
        read.setBookmarkType(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK));
        XmdfBookView view = open("Alpha Beta");
        BookmarkData synced = new BookmarkData();
        synced.setStartPage(0);
        synced.setColor(2048);
        BookmarkProperty shelf = BookmarkManager.toProperty(synced);
        shelf.setUpdateTime("2026/12/01 10:00:00");
        FenroLorApi.getInstance().updateBookmarks(new ArrayList<>(), shelf, new ArrayList<>(), 0, 0);
        // the page shown (as the activity reports it when a page move is ready; the engine
        // stand-in reports no final draw)
        view.postPageLoaded(true);
        OpenedBook.idle();
        Dialog dialog = (Dialog) field(book.activity, "mMoveAutoBookmarkDialog");
        assertTrue(dialog.isShowing());

        dialog.findViewById(IntAliasGroupH.move_auto_bookmark_move_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertEquals(2048, view.getBookMark().getOffset());
        assertNull(book.activity.getSyncAutoBookmark());
    }
}
