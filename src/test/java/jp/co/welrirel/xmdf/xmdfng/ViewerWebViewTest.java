package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ContentsInfo;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.view.DolyPageMoveMenuView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.menu.TitleBar;
import jp.co.welrirel.xmdf.xmdfng.ui.view.IndexTreeList;
import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

/**
 * Issue 7: a Neo XMDF content (a folder: kjroot.db's tbl_viewid lists its views, each view a
 * folder with an XMDF file) opened the way the shelf opens a book is shown by ViewerWebView.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerWebViewTest {

    private OpenedBook opened;

    /** Opens a content of two views (v1, then v2) with the intent OpenContents.buildViewerIntent builds. */
    private XmdfUIActivity open() throws Exception {
        File content = new File(RuntimeEnvironment.getApplication().getFilesDir(), "neo");
        content.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(content, "kjroot.db"), null);
        db.execSQL("CREATE TABLE tbl_viewid (view_id INTEGER PRIMARY KEY, view INTEGER, root_folder TEXT,"
                + " prev_id INTEGER, next_id INTEGER, effect INTEGER, binding INTEGER, caption TEXT,"
                + " volume_num INTEGER, version TEXT)");
        db.execSQL("CREATE TABLE tbl_thumbnail (thumbnail_id INTEGER PRIMARY KEY, view_id INTEGER, dsp_order INTEGER,"
                + " level INTEGER, width INTEGER, height INTEGER, bgcolor INTEGER, page_expression INTEGER,"
                + " file_type INTEGER, file_name TEXT, caption TEXT, link TEXT)");
        db.execSQL("CREATE TABLE tbl_contentlist (content_list_id TEXT, view_id INTEGER, caption TEXT, link TEXT,"
                + " hierarchy INTEGER)");
        db.execSQL("INSERT INTO tbl_thumbnail VALUES (1, 1, 1, 0, 90, 120, NULL, 1, 0, 't1.png', 'one', NULL)");
        db.execSQL("INSERT INTO tbl_contentlist VALUES ('1', 2, 'two', NULL, 1)");
        db.execSQL("INSERT INTO tbl_viewid VALUES (1, 0, 'v1', NULL, 2, 0, 0, 'one', 2, '1.0')");
        db.execSQL("INSERT INTO tbl_viewid VALUES (2, 0, 'v2', 1, NULL, 0, 0, 'two', 2, '1.0')");
        db.close();
        for (String v : new String[] {"v1", "v2"}) {
            File dir = new File(content, v);
            dir.mkdir();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "bvmrf.bvf"))) {
                out.write(new byte[2 * 1024]);
            }
        }
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("N0001");
        info.setMimeType(ContentsManager.NEO_XMDF_MIME);
        info.setTitle("neo");
        info.setContenstsFilepath(content.getPath());
        opened = new OpenedBook(OpenedBook.shelfIntent(info));
        idle();
        return opened.activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @After
    public void close() {
        if (opened != null) {
            opened.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A user's tap: only on a view that is shown and enabled. */
    private static void click(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        idle();
    }

    private static void press(XmdfUIActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    // job 3: the content opens through CmcSession and shows its first view; the page keys turn
    // its pages and go on from the last page into the next view and back; the reader menu's
    // state comes from the content (it has thumbnails)
    @Test
    public void opensNeoXmdfContentAndTurnsPagesAcrossItsViews() throws Exception {
        XmdfUIActivity activity = open();
        assertNull(ShadowDialog.getLatestDialog());
        ViewerWebView view = (ViewerWebView) activity.mContentView;
        assertTrue(view.isBookOpen());
        assertEquals(1, ViewerWebView.accessCurrentViewId(view));
        assertTrue(((XmdfBookView) view.getActiveView()).isBookOpen());
        press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(1, ViewerWebView.accessCurrentViewId(view));
        press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(2, ViewerWebView.accessCurrentViewId(view));
        press(activity, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(1, ViewerWebView.accessCurrentViewId(view));
        // issue 9 job 2: taps on the right edge turn the view's pages and go on from its last page
        // into the next view, through the page-turn renderer ViewerWebView hands the view
        View page = (View) view.getActiveView();
        for (int i = 0; i < 3; i++) {
            long down = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, page.getWidth() - 5, 300, 0);
                page.dispatchTouchEvent(e);
                e.recycle();
            }
            idle();
        }
        assertEquals(2, ViewerWebView.accessCurrentViewId(view));
        MenuState state = new MenuState();
        MenuManager.getInstance().getListener().setMenuListener(state);
        assertTrue(state.isSelected(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    // issue 29: the next-view jump goes on to the following view, the previous-view jump back
    @Test
    public void viewJumpsGoToTheNextAndThePreviousView() throws Exception {
        ViewerWebView view = (ViewerWebView) open().mContentView;
        assertTrue(view.jumpToNextView());
        idle();
        assertEquals(2, ViewerWebView.accessCurrentViewId(view));
        assertTrue(view.jumpToPreviousView());
        idle();
        assertEquals(1, ViewerWebView.accessCurrentViewId(view));
    }

    // job 3: the bookmark of the shown page names its view, the history jump returns to it, and
    // the back key closes the content, keeping where the reader stopped as the auto bookmark;
    // opened again with it (as the shelf hands it on), the content shows that view
    @Test
    public void bookmarksNameTheViewAndBackClosesTheContent() throws Exception {
        XmdfUIActivity activity = open();
        ViewerWebView view = (ViewerWebView) activity.mContentView;
        press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        BookmarkData mark = activity.mContentView.getBookMarkInfoCurPage();
        assertEquals(2, mark.getEndOffset());
        press(activity, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(1, ViewerWebView.accessCurrentViewId(view));
        assertTrue(activity.mContentView.jumpHistory(mark));
        idle();
        assertEquals(2, ViewerWebView.accessCurrentViewId(view));
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertFalse(view.isBookOpen());
        BookmarkProperty auto = BookPropertyUtil.getAutoBookmark();
        assertEquals("N0001", auto.getContentsId());
        assertEquals(2, auto.getViewId());
        android.content.Intent again = opened.controller.getIntent();
        opened.close();
        BookProperty.getInstance().currentBookmark = auto;
        opened = new OpenedBook(again);
        idle();
        assertEquals(2, ViewerWebView.accessCurrentViewId((ViewerWebView) opened.activity.mContentView));
        // moved on within that view and closed again, the new place is kept and shown next time
        press(opened.activity, KeyEvent.KEYCODE_PAGE_DOWN);
        int page = ((XmdfBookView) opened.activity.mContentView.getActiveView()).getCurrentRate();
        press(opened.activity, KeyEvent.KEYCODE_BACK);
        opened.close();
        BookProperty.getInstance().currentBookmark = BookPropertyUtil.getAutoBookmark();
        opened = new OpenedBook(again);
        idle();
        assertEquals(2, ViewerWebView.accessCurrentViewId((ViewerWebView) opened.activity.mContentView));
        assertEquals(page, ((XmdfBookView) opened.activity.mContentView.getActiveView()).getCurrentRate());
    }

    // issue 10 job 2: the title button opens the page-move menu; its index and thumbnails tabs
    // (on for a content with a contents list and thumbnails) list them, and a tap on a thumbnail
    // jumps to its view
    @Test
    public void thumbnailsTabOfThePageMoveMenuJumpsToTheView() throws Exception {
        XmdfUIActivity activity = open();
        ViewerWebView view = (ViewerWebView) activity.mContentView;
        press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(2, ViewerWebView.accessCurrentViewId(view));
        press(activity, KeyEvent.KEYCODE_MENU);
        // the title bar's last button, the title button
        ViewGroup bar = (ViewGroup) find(find(MenuManager.getInstance().getMenu(), TitleBar.class), Button.class).getParent();
        View titleButton = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            titleButton = bar.getChildAt(i) instanceof Button ? bar.getChildAt(i) : titleButton;
        }
        click(titleButton);
        DolyPageMoveMenuView pageMove = MenuManager.getInstance().getPageMoveMenuView();
        // the index tab (on for a content with a contents list) shows its entries
        click(pageMove.findViewById(ConstantAliases.IntAliasGroupH.MODE_INDEX_BUTTON));
        assertEquals(1, find(pageMove, IndexTreeList.class).getItemsCopy().size());
        click(pageMove.findViewById(ConstantAliases.IntAliasGroupH.MODE_THUMBNAIL_BUTTON));
        assertEquals(DolyPageMoveMenuView.MODE_THUMBNAIL, pageMove.getMode());
        RecyclerView list = find(pageMove, RecyclerView.class);
        assertEquals(1, list.getAdapter().getItemCount());
        // a tap on the middle of the thumbnail
        View thumb = list.getChildAt(0).findViewById(ConstantAliases.IntAliasGroupH.LEFT_BADGE_FRAME);
        int[] at = new int[2];
        thumb.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        float x = at[0] + thumb.getWidth() / 2f, y = at[1] + thumb.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertFalse(pageMove.isMenuShown());
        assertEquals(1, ViewerWebView.accessCurrentViewId(view));
    }
}
