/*
 * Writes a 4 KiB zero-filled book with the word needle inside the third KiB, opens it in a bare
 * XmdfBookView and checks page turning by key, body search and a jump by rate. The order in
 * openBook matters: the database exists before the view is built, the draw view is switched to
 * image mode after initView creates it, and the view is laid out at 480 by 800 before the book
 * opens.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;

/**
 * Issue 8: XmdfBookView shows an XMDF book on the engine stand-in (one page per 1024 bytes).
 */
@RunWith(RobolectricTestRunner.class)
public class XmdfBookViewTest {

    private XmdfBookView view;

    @Before
    public void openBook() throws Exception {
        // setProperty returns the previous value; it is put back right after the activity is
        // built, or set to "false" when it was unset, so the flag does not carry into other tests.
        String asked = System.setProperty("robolectric.createActivityContexts", "true");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.setProperty("robolectric.createActivityContexts", asked == null ? "false" : asked);
        File book = new File(activity.getFilesDir(), "book.xmdf");
        byte[] body = new byte[4 * 1024];
        // The word starts at byte 2 * 1024 + 10 = 2058, past the first 1024 bytes, so finding it
        // has to move off the first page.
        System.arraycopy("needle".getBytes("US-ASCII"), 0, body, 2 * 1024 + 10, 6);
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(body);
        }
        ViewerDatabase.create(activity);
        view = new XmdfBookView(activity);
        view.initView();
        // Robolectric's SurfaceView has no surface: pages go through the draw view's ImageView
        Field f = XmdfBookView.class.getDeclaredField("drawView");
        f.setAccessible(true);
        ((XmdfDrawView) f.get(view)).setImageViewMode(true);
        view.layout(0, 0, 480, 800);
        // The second argument is passed as null.
        view.open(book.getPath(), null);
    }

    @Test
    public void bookOpensOnFirstPageTurnsByKeyAndKeepsThePositionOnClose() {
        assertTrue(view.isBookOpen());
        assertEquals(0, view.getCurrentRate());
        // true means the view consumed the page-down key.
        assertTrue(view.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN)));
        assertTrue(view.getCurrentRate() > 0);
        int page = view.getCurrentRate();
        // close() reports the position as a NamedValue whose index is the rate shown just before
        // closing.
        ViewerWebView.NamedValue position = view.close();
        assertEquals(page, position.getIndex());
        assertFalse(view.isBookOpen());
    }

    @Test
    public void bodySearchMovesToTheHit() {
        assertTrue(view.searchNext("needle", true));
        assertTrue(view.getCurrentRate() > 0);
        // A phrase absent from the book returns false.
        assertFalse(view.searchNext("not in this book", true));
    }

    @Test
    public void jumpByRateMovesThePage() {
        // Only the change from rate 0 is checked, not where the jump lands.
        view.gotoPageWithEffect(100);
        assertTrue(view.getCurrentRate() > 0);
    }
}
