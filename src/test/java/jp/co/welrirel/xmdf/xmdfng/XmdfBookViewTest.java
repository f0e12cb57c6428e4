package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.alvelio.app.ContentsInfo;
import com.alvelio.menu.ScrapMenuController;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;

/**
 * Issue 8: an XMDF book opened the way the shelf opens it (OpenContents' intent to XmdfUIActivity)
 * is shown by XmdfBookView on the engine stand-in (one page per 1024 bytes of the file).
 */
@RunWith(RobolectricTestRunner.class)
public class XmdfBookViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private XmdfUIActivity activity;

    /** A book of four pages; "needle" stands on the third. */
    private XmdfBookView openBook(String mimeType) throws Exception {
        File book = folder.newFile("book.book");
        byte[] data = new byte[4 * 1024];
        System.arraycopy("needle".getBytes("UTF-8"), 0, data, 2 * 1024 + 10, 6);
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(data);
        }
        // the extras OpenContents.buildViewerIntent gives a normal book
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("0001");
        info.setMimeType(mimeType);
        info.setTitle("book");
        info.setContenstsFilepath(book.getPath());
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("ContentInfo", info)
                .putExtra("EnableScrapbook", false);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (XmdfBookView) activity.mContentView;
    }

    private ScrapMenuController menu() {
        return XmdfUIActivity.getOnDolyMenuListener(activity);
    }

    @Test
    public void bookOpensOnFirstPageTurnsByKeyAndKeepsThePositionOnClose() throws Exception {
        XmdfBookView view = openBook("application/x-sharp-xmdf");
        assertTrue(view.isBookOpen());
        assertTrue(view.isInitialState());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        assertFalse(view.isInitialState());
        ViewerWebView.NamedValue position = view.close();
        assertEquals(view.getCurrentRate(), position.getIndex());
        assertFalse(view.isBookOpen());
    }

    @Test
    public void longPressStartsTextSelection() throws Exception {
        XmdfBookView view = openBook("application/x-sharp-xmdf");
        long t = SystemClock.uptimeMillis();
        menu().onViewerTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(view.isSelecting());
    }

    @Test
    public void bodySearchMovesToTheHit() throws Exception {
        XmdfBookView view = openBook("application/x-sharp-xmdf");
        assertTrue(menu().canDelete("needle", true));
        assertEquals("3", view.getPageLabel(view.getCurrentRate()));
        assertFalse(menu().canDelete("not in this book", true));
    }

    @Test
    public void jumpByRateMovesThePage() throws Exception {
        XmdfBookView view = openBook("application/x-sharp-xmdf");
        menu().jumpByRate(100);
        assertFalse(view.isInitialState());
    }

    @Test
    public void fontSizeSettingIsAppliedOnRefresh() throws Exception {
        XmdfBookView view = openBook("application/x-sharp-xmdf");
        ViewerDatabase.getInstance().setFontSize(5);
        view.refresh();
        assertTrue(view.isBookOpen());
        assertNotNull(view.getBookMark());
    }
}
