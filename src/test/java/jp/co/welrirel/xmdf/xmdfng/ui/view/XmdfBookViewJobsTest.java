package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.ContentsInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import jp.co.welrirel.android.xmdf.BackLightRequestListener;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.ShadowVideoFrame;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeView;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.VideoStreamController;

/**
 * Issue 8 jobs 2, 5, 6 (issue 5 jobs 3, 8): an XMDF book opened by XmdfUIActivity from the shelf's
 * intent, on the engine stand-in (a page shows its bytes as a grid of 32 px cells).
 */
@RunWith(RobolectricTestRunner.class)
public class XmdfBookViewJobsTest {

    private OpenedBook opened;

    private XmdfBookView open(byte[] body) throws Exception {
        ContentsInfo info = OpenedBook.bookInfo(ContentsManager.XMDF_MIME, body);
        info.setContentsId("C0002");
        opened = new OpenedBook(OpenedBook.shelfIntent(info));
        return (XmdfBookView) opened.activity.mContentView;
    }

    static byte[] text(String start) throws Exception {
        byte[] body = new byte[4 * 1024];
        java.util.Arrays.fill(body, (byte) '.');
        byte[] head = start.getBytes("US-ASCII");
        System.arraycopy(head, 0, body, 0, head.length);
        return body;
    }

    @After
    public void close() {
        if (opened != null) {
            opened.close();
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(x -> x.getName().equals(name))) {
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

    /** A long press at the first cell, a drag to the fourth and the release select four characters. */
    static void selectFirstFourChars(XmdfBookView view) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, down, MotionEvent.ACTION_MOVE, 100, 10);
        touch(view, down, MotionEvent.ACTION_UP, 100, 10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            touch(view, down, MotionEvent.ACTION_DOWN, 200, 300);
            touch(view, down, MotionEvent.ACTION_UP, 200, 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the char-select menu item that shows the label. */
    static boolean clickMenuItem(View root, String label) {
        View item = menuItem(root, label);
        return item != null && item.performClick();
    }

    /** The clickable view of the menu item that shows the label. */
    static View menuItem(View root, String label) {
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View item = menuItem(((ViewGroup) root).getChildAt(i), label);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /** A finger's tap at the middle of the view, dispatched to the window where the view is shown. */
    static void tapOnWindow(android.app.Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            activity.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // issue 8 job 2: a long press starts the selection, the release shows the char-select menu,
    // "copy" puts the selected text on the clipboard
    @Test
    public void longPressSelectsTextAndTheMenuCopiesIt() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        view.setEnableCopyCharNum(100);
        selectFirstFourChars(view);
        CharSelectLayout layout = (CharSelectLayout) field(view, "charSelectLayout");
        assertNotNull(layout.getCharSelStartPointRect());
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(clickMenuItem(layout, context.getString(jp.co.welrirel.util.R.string.char_select_menu_copy)));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Alph", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // issue 8 job 2: "mark" puts a marker in the palette's colour over the selection and keeps it
    // with the book's markers; a selection over it offers "delete", which takes both away
    @Test
    public void theMenuMarksTheSelectionInThePaletteColour() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        // the colour picked on the marker palette
        ((MarkerColorManager) field(opened.activity, "mMarkerManager")).colorListener.onColorChanged(0xFF0000);
        selectFirstFourChars(view);
        CharSelectLayout layout = (CharSelectLayout) field(view, "charSelectLayout");
        Context context = RuntimeEnvironment.getApplication();
        int markers = BookPropertyUtil.lineMarkerArray.size();
        assertTrue(clickMenuItem(layout, context.getString(jp.co.welrirel.util.R.string.char_select_menu_mark)));
        assertEquals(markers + 1, BookPropertyUtil.lineMarkerArray.size());
        XmdfUIBase uiBase = (XmdfUIBase) field(view, "uiBase");
        XmdfMarkInfo mark = uiBase.getMarkInfoByXYPos(10, 10);
        assertNotNull(mark);
        assertEquals("Alph", mark.getMarker());
        assertEquals(0, mark.getStartOffset());
        assertEquals(4, mark.getEndOffset());
        assertEquals(0xFF0000, mark.getMarkColor());
        assertEquals(1, uiBase.getBookViewStatus());
        assertTrue(view.hasMarks());
        // the marker covers its four characters only
        assertNull(uiBase.getMarkInfoByXYPos(200, 10));
        // a selection over the mark offers "delete"
        selectFirstFourChars(view);
        assertTrue(clickMenuItem(layout, context.getString(jp.co.welrirel.util.R.string.char_select_menu_mark_delete)));
        assertNull(uiBase.getMarkInfoByXYPos(10, 10));
        assertEquals(markers, BookPropertyUtil.lineMarkerArray.size());
    }

    // issue 18 job 2: "marker colour" opens the colour palette over the page; a tap outside its
    // colours and the back key close it (the viewer stays open), and so does a colour tapped,
    // which the next mark takes
    @Test
    public void theMarkerColourPaletteClosesByOutsideTapBackKeyAndColour() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        Context context = RuntimeEnvironment.getApplication();
        CharSelectLayout layout = (CharSelectLayout) field(view, "charSelectLayout");
        String colour = context.getString(jp.co.welrirel.util.R.string.char_select_menu_mark_color);
        for (int close = 0; close < 3; close++) {
            selectFirstFourChars(view);
            tapOnWindow(opened.activity, menuItem(layout, colour));
            jp.co.welrirel.xmdf.xmdfng.ui.palet.ColorPalette palette = opened.find(jp.co.welrirel.xmdf.xmdfng.ui.palet.ColorPalette.class);
            assertTrue(palette.isShown());
            if (close == 0) {
                tap(opened.activity.getWindow().getDecorView(), view.getWidth() / 2, view.getHeight() - 20);
            } else if (close == 1) {
                opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                tapOnWindow(opened.activity, palette.findViewById(jp.co.welrirel.util.ConstantAliases.ViewIds.colorSkyBlue));
            }
            assertFalse(palette.isShown());
        }
        assertFalse(opened.activity.isFinishing());
        selectFirstFourChars(view);
        tapOnWindow(opened.activity, menuItem(layout, context.getString(jp.co.welrirel.util.R.string.char_select_menu_mark)));
        assertEquals(9501936, ((XmdfUIBase) field(view, "uiBase")).getMarkInfoByXYPos(10, 10).getMarkColor());
    }

    // the back key while selecting ends the selection, and the engine leaves select mode
    @Test
    public void backKeyCancelsTheSelection() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        XmdfUIBase uiBase = (XmdfUIBase) field(view, "uiBase");
        assertEquals(6, uiBase.getBookViewStatus());
        opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, uiBase.getBookViewStatus());
        assertFalse(opened.activity.isFinishing());
        // taps turn pages again
        long tap = SystemClock.uptimeMillis();
        touch(view, tap, MotionEvent.ACTION_DOWN, view.getWidth() - 5, 300);
        touch(view, tap, MotionEvent.ACTION_UP, view.getWidth() - 5, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.getCurrentRate() > 0);
    }

    static void tap(View view, int x, int y) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // issue 9 jobs 2 and 4: on the first page the page-move icons show that only the next side
    // turns; taps on the edges turn the page both ways through GestureHandler2 and the page-turn
    // renderer (in the page effect the settings give), except before the first page, and so does
    // the volume key when the settings allow it; the middle opens the menu
    @Test
    public void edgeTapsTurnPagesThroughThePageTurnRenderer() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View icons = (View) field(opened.activity, "mPageMoveIconView");
        assertEquals(View.VISIBLE, icons.getVisibility());
        assertEquals(View.VISIBLE, ((View) field(icons, "rightPanel")).getVisibility());
        assertEquals(View.INVISIBLE, ((View) field(icons, "leftPanel")).getVisibility());
        // a tap on the left edge of the first page turns nothing
        tap(view, 5, 300);
        assertEquals(0, view.getCurrentRate());
        tap(view, view.getWidth() - 5, 300);
        assertEquals(1, view.getCurrentRate());
        tap(view, 5, 300);
        assertEquals(0, view.getCurrentRate());
        // with the volume-key setting on, volume down turns to the next page
        BookProperty.getInstance().setVolumeKeyEnabled(true);
        new BookViewSettings(opened.activity);
        opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        BookProperty.getInstance().setVolumeKeyEnabled(false);
        new BookViewSettings(opened.activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, view.getCurrentRate());
        assertFalse(com.alvelio.menu.MenuManager.getInstance().isLoaded());
        tap(view, view.getWidth() / 2, 300);
        assertTrue(com.alvelio.menu.MenuManager.getInstance().isLoaded());
    }

    // a tap on the next side of the last page ends the reading: the viewer closes for the shelf
    @Test
    public void aTapPastTheLastPageClosesTheViewer() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        for (int i = 0; i < 4; i++) {
            tap(view, view.getWidth() - 5, 300);
        }
        assertEquals(4, view.getCurrentRate());
        assertFalse(opened.activity.isFinishing());
        tap(view, view.getWidth() - 5, 300);
        assertTrue(opened.activity.isFinishing());
    }

    // issue 8 job 5 / issue 5 job 3: the font size the shelf hands over reaches the engine's
    // FontInfo; a double tap zooms the page in and out; the loupe shows the page while selecting
    @Test
    public void fontSizeZoomAndLoupe() throws Exception {
        int size = 24;
        BookProperty.getInstance().setFontSize(size);
        XmdfBookView view = open(text("Alpha Beta"));
        XmdfUIBase uiBase = (XmdfUIBase) field(view, "uiBase");
        assertEquals(size, uiBase.getFontInfo().getCharSizeIndex());

        doubleTap(view);
        assertEquals(200, uiBase.getBigImgCurrentRate());
        doubleTap(view);
        assertEquals(100, uiBase.getBigImgCurrentRate());

        touch(view, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LoupeView.LoupeListener loupe =
                (LoupeView.LoupeListener) field(field(opened.activity, "mLoupeViewManager"), "moveListener");
        assertTrue(loupe.isLoupeEnabled());
        assertNotNull(loupe.getSourceBitmap());
    }

    // issue 8 job 6 / issue 5 job 8: a book that holds a sound plays it through MediaManager when
    // its page is tapped, read from the book's container
    @Test
    public void tappingASoundBookPlaysIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // the host's part: free space and the cache folder on the data partition; the shelf
        // loaded the native libraries (libUL for the media cache) before it opened the book
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Class.forName("com.alvelio.doly.dataservice.JNIGetDataInfo");
        Context context = RuntimeEnvironment.getApplication();
        new File(context.getDir("dummy", Context.MODE_PRIVATE).getParent(), "cache").mkdirs();
        byte[] wave = text("RIFF\0\0\0\0WAVEfmt ");
        XmdfBookView view = open(wave);
        tap(view, 200, 300);
        Object media = field(view, "mediaManager");
        Object played = null;
        for (int i = 0; i < 20 && played == null; i++) {
            Thread.sleep(100);
            played = field(media, "mSoundFDInfo");
        }
        assertNotNull(played);
        assertEquals("book.bvf", ((VideoStreamController) played).getFileName());
    }

    // the engine's backlight request (issue 5 job 8) blinks the viewer's window; stop restores it
    @Test
    public void backlightRequestBlinksTheWindow() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        BackLightRequestListener light = (BackLightRequestListener) field(field(view, "uiBase"), "mBackLightListener");
        Window window = opened.activity.getWindow();
        float normal = window.getAttributes().screenBrightness;
        light.start(100, 100, 3, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, window.getAttributes().screenBrightness, 0f);
        light.stop(null);
        assertEquals(normal, window.getAttributes().screenBrightness, 0f);
    }

    // hasBookmark: a bookmark lies on the shown page (from its first to its last character)
    @Test
    public void aBookmarkIsOnTheShownPageUntilThePageTurns() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        BookmarkData mark = new BookmarkData();
        // flow 0, offset 1000: as toBookMark reads a saved bookmark
        mark.setStartPage(0);
        mark.setColor(1000);
        assertTrue(view.hasBookmark(mark));
        opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(view.hasBookmark(mark));
    }

    // a book that holds a movie opens BookMovieView over the page when tapped
    @Test
    public void tappingAMovieBookOpensTheMovieView() throws Exception {
        XmdfBookView view = open(text("\0\0\0\u0018ftypmp42"));
        tap(view, 200, 300);
        assertNotNull(opened.find(BookMovieView.class));
    }

    // BACK while the movie shows ends the movie (BookMovieView.dispatchKeyEvent, reached through
    // the focused video) and not the book. Until the player knows the movie's size the streaming
    // progress dialog holds the keys; the host's part: the video's surface is created and the
    // player reports the size
    @Test
    public void backKeyEndsTheMovie() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        XmdfBookView view = open(text("\0\0\0\u0018ftypmp42"));
        tap(view, 200, 300);
        VideoView video = opened.find(VideoView.class);
        ShadowVideoFrame.show(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowVideoFrame.show(video);
        opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(opened.find(BookMovieView.class));
        assertFalse(opened.activity.isFinishing());
    }

    // the navigation bar of the reader menu counts pages as the view does: after two page turns
    // its thumb stands on the third of five pages, half way from the first to the last, labelled
    // with its percent
    @Test
    public void theNavigationBarShowsThePageTurnedTo() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        for (int i = 0; i < 2; i++) {
            opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        com.alvelio.menu.view.NaviPalet navi = opened.find(com.alvelio.menu.view.NaviPalet.class);
        assertEquals(4, field(navi, "progressMax"));
        assertEquals(2, field(navi, "progress"));
        assertEquals("50%", ((TextView) navi.findViewById(jp.co.welrirel.util.R.id.navi_label2)).getText().toString());
    }

    // issue 18 job 1: on the first page the navigation palette's first button is off; its last
    // button goes to the last page, where it is off and the first button is on and goes back to
    // the first page, where it is off again
    @Test
    public void theNavigationButtonsGoToTheLastAndTheFirstPage() throws Exception {
        XmdfBookView view = open(text("Alpha Beta"));
        opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        com.alvelio.menu.view.NaviPalet navi = opened.find(com.alvelio.menu.view.NaviPalet.class);
        View first = navi.findViewById(jp.co.welrirel.util.R.id.navi_first);
        View last = navi.findViewById(jp.co.welrirel.util.R.id.navi_last);
        assertFalse(first.isEnabled());
        tapOnWindow(opened.activity, last);
        assertEquals(4, view.getCurrentRate());
        assertTrue(first.isEnabled());
        assertFalse(last.isEnabled());
        tapOnWindow(opened.activity, first);
        assertEquals(0, view.getCurrentRate());
        assertFalse(first.isEnabled());
    }

    // closing the book while its movie plays closes the movie view and its streaming proxy
    @Test
    public void closingTheBookClosesItsMovie() throws Exception {
        XmdfBookView view = open(text("\0\0\0\u0018ftypmp42"));
        tap(view, 200, 300);
        View movie = opened.find(BookMovieView.class);
        jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyServer proxy =
                (jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyServer) field(field(movie, "movieSource"), "proxyServer");
        assertFalse(proxy.isClosed());
        opened.close();
        assertTrue(proxy.isClosed());
        assertNull(opened.find(BookMovieView.class));
    }

    // the book's movie handed to a media player as a stream: the player gets the URL of the
    // proxy that serves it, started for it as for a video view
    @Test
    public void aStreamedMovieGivesThePlayerItsProxy() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        XmdfBookView view = open(text("\0\0\0\u0018ftypmp42"));
        tap(view, 200, 300);
        VideoStreamController movie = (VideoStreamController) field(opened.find(BookMovieView.class), "movieSource");
        VideoStreamController source =
                new VideoStreamController(movie.getFileName(), movie.getContentManager(), null, null, true);
        MediaPlayer player = new MediaPlayer();
        source.setDataSource(player);
        jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyServer proxy =
                (jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyServer) field(source, "proxyServer");
        assertEquals(DataSource.toDataSource(proxy.getUrl()), shadowOf(player).getDataSource());
        source.release();
    }
}
