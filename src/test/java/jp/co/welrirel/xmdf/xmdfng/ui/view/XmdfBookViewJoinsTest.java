/*
 * Opens an XMDF book in a full XmdfUIActivity through OpenedBook and checks what XmdfBookView
 * starts from user actions: the marker palette, link taps, a history jump undone by the back key,
 * and the offer of a synced auto bookmark. Every test first calls open(), which builds the shelf
 * intent, seeds the BookProperty singleton from the read field and keeps the OpenedBook for
 * close(). Helpers such as field, tap, text and clickMenuItem come from XmdfBookViewJobsTest.
 * close() clears the HistoryManager singleton as well, so a jump kept by one test cannot be taken
 * back in the next.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookViewJobsTest.field;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ContentsInfo;
import com.alvelio.app.FenroLorApi;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupH;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.HistoryManager;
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

    /**
     * Set by open() and released by close() after each test.
     */
    private OpenedBook book;

    /** The auto bookmark the shelf hands over with the book (OpenContents), none for a book never read. */
    private BookmarkProperty read;

    /**
     * Book bytes come from the start text, so a link placed at the start sits in the first cells
     * that tap(view, 10, 10) reaches. The contents id matches the one the last test puts on its
     * bookmark, and the author is what the series search sends.
     */
    private XmdfBookView open(String start) throws Exception {
        ContentsInfo info = OpenedBook.bookInfo(ContentsManager.XMDF_MIME, XmdfBookViewJobsTest.text(start));
        info.setContentsId("C0003");
        info.setAuthor("Author A");
        Intent intent = OpenedBook.shelfIntent(info);
        // Must run before the activity is built. JUnit makes a new instance per test, so read is
        // null here except in the test that sets it first.
        BookProperty.getInstance().currentBookmark = read;
        book = new OpenedBook(intent);
        // The XMDF mime makes the activity's content view an XmdfBookView, which this cast relies
        // on.
        return (XmdfBookView) book.activity.mContentView;
    }

    @After
    public void close() {
        // book stays null when open() threw before the activity was built.
        if (book != null) {
            book.close();
        }
        HistoryManager.getInstance().clear();
    }

    // "mark colour" on the char-select menu opens the marker palette (startMaker, showMarkWindow);
    // the colour picked there is the view's marking colour and is kept
    @Test
    public void markColourItemOpensThePaletteWhosePickMarksInThatColour() throws Exception {
        XmdfBookView view = open("Alpha Beta");
        // A selection is needed for the char-select menu, and with it the mark-colour item, to
        // exist.
        XmdfBookViewJobsTest.selectFirstFourChars(view);
        CharSelectLayout layout = (CharSelectLayout) field(view, "charSelectLayout");
        // The assertion requires the menu to hold an item with exactly that string.
        assertTrue(XmdfBookViewJobsTest.clickMenuItem(layout, book.activity.getString(jp.co.welrirel.util.R.string.char_select_menu_mark_color)));
        // Lets the posted palette show before it is looked up.
        OpenedBook.idle();
        ColorPalette palette = book.find(ColorPalette.class);
        assertNotNull(palette);
        assertTrue(palette.isShown());
        palette.findViewById(ConstantAliases.ViewIds.colorGold).performClick();
        assertEquals(16305224, (int) (Integer) field(view, "markColor"));
        // A new MarkerColorManager reads the same value, so the pick is kept beyond the view's own
        // field.
        assertEquals(16305224, new MarkerColorManager(book.activity).getColor());
    }

    // a "jump://series" link in the book searches the store for the book's author
    // (EBookUtil.sendSearchSeriesIntent)
    @Test
    public void seriesLinkSearchesTheStoreByTheAuthor() throws Exception {
        XmdfBookView view = open("jump://series?id=1");
        XmdfBookViewJobsTest.tap(view, 10, 10);
        // Pops the most recent activity intent that the tap started.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(sent);
        assertTrue(sent.getDataString(), sent.getDataString().startsWith("jump://storeapp?url=http://"));
        // The space in the author's name reaches the query encoded as %20.
        assertTrue(sent.getDataString(), sent.getDataString().contains("sw=Author%20A"));
    }

    // a store link in the book opens its store page in the browser (EBookUtil.handleSearchResult)
    @Test
    public void storeLinkOpensTheStorePage() throws Exception {
        // The link ends in a space that the expected URL below lacks.
        XmdfBookView view = open("jump://storeapp?url=http://store.example/vd/1 ");
        XmdfBookViewJobsTest.tap(view, 10, 10);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("http://store.example/vd/1", sent.getDataString());
    }

    // a jump from the menu keeps the position left in the history; the back key returns to it
    // through the history-jump colour effect, whose layer hides again, and the history is then empty
    @Test
    public void backKeyReturnsFromAMenuJump() throws Exception {
        XmdfBookView view = open("Alpha Beta");
        // A freshly opened book sits at offset 0.
        assertEquals(0, view.getBookMark().getOffset());
        BookmarkData target = new BookmarkData();
        target.setStartPage(0);
        target.setColor(2048);
        // The value given to setColor is expected back below as the view's offset once the jump
        // has run.
        view.openBookmarkAndJump(target);
        // Two seconds of looper time let the jump's effect finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2048, view.getBookMark().getOffset());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // true means the activity handled the key itself rather than treating it as leaving the
        // book.
        assertTrue(book.activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        EffectFrameLayout layer = (EffectFrameLayout) field(book.activity, "mPageZoomEffect");
        // The effect layer is shown as soon as the key is handled, before any looper time passes.
        assertEquals(View.VISIBLE, layer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, view.getBookMark().getOffset());
        assertEquals(View.GONE, layer.getVisibility());
        // The one history entry was used by the back key, so nothing is left to return to.
        assertNull(HistoryManager.getInstance().getLatest());
    }

    // the shelf's synced auto bookmark (FenroLorApi.updateBookmarks) is offered on the next page
    // shown: the move-auto-bookmark dialog; "move" closes it and jumps there, asked only once
    // (replaces the dialog's test on a bare Activity)
    @Test
    public void shelfAutoBookmarkIsOfferedAndMoveJumpsThere() throws Exception {
        // a book read before, so it has its own auto bookmark for the merge on close
        read = new BookmarkProperty();
        // Same contents id as open() gives the book, so this bookmark belongs to it.
        read.setContentsId("C0003");
        read.setBookmarkType(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK));
        XmdfBookView view = open("Alpha Beta");
        BookmarkData synced = new BookmarkData();
        synced.setStartPage(0);
        synced.setColor(2048);
        // Converted to a property and stamped with an update time, then handed to updateBookmarks
        // between two empty lists.
        BookmarkProperty shelf = BookmarkManager.toProperty(synced);
        shelf.setUpdateTime("2026/12/01 10:00:00");
        FenroLorApi.getInstance().updateBookmarks(new ArrayList<>(), shelf, new ArrayList<>(), 0, 0);
        // the page shown (as the activity reports it when a page move is ready; the engine
        // stand-in reports no final draw)
        view.postPageLoaded(true);
        // Runs the posted work that brings up the dialog.
        OpenedBook.idle();
        Dialog dialog = (Dialog) field(book.activity, "mMoveAutoBookmarkDialog");
        assertTrue(dialog.isShowing());

        dialog.findViewById(IntAliasGroupH.move_auto_bookmark_move_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        // The move lands on the synced bookmark's value, not on the start offset 0.
        assertEquals(2048, view.getBookMark().getOffset());
        // The pending synced bookmark is cleared once it has been moved to.
        assertNull(book.activity.getSyncAutoBookmark());
    }
}
