package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static jp.co.welrirel.xmdf.xmdfng.ScrapbookJobsTest.shown;
import static jp.co.welrirel.xmdf.xmdfng.ScrapbookJobsTest.tapItem;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvelio.app.ContentsInfo;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.view.NaviPalet;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;

/**
 * Issue 6 job 4: the reader menu's actions, chosen in ReaderMenuView of an open book and carried
 * out by MenuCallbackAdapter on the activity or the content view.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

    private OpenedBook opened;

    private XmdfUIActivity activity;

    /** A four-page book opened with the intent OpenContents builds; then the MENU key. */
    @Before
    public void openBookAndMenu() throws Exception {
        ContentsInfo info = OpenedBook.bookInfo("application/x-sharp-xmdf", new byte[4 * 1024]);
        info.setContentsId("0001");
        opened = new OpenedBook(OpenedBook.shelfIntent(info).putExtra("EnableScrapbook", true));
        activity = opened.activity;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() {
        opened.close();
    }

    @Test
    public void seekBarJumpMovesThePage() {
        XmdfBookView view = (XmdfBookView) activity.mContentView;
        NaviPalet navi = shown(NaviPalet.class);
        View thumb = navi.findViewById(R.id.thumb_bar);
        View bar = navi.findViewById(R.id.seek_bar);
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        // the thumb is dragged to the middle of the bar, the middle of the book either way it reads
        float middle = at[0] + bar.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, middle, 0, 0));
        ShadowLooper.idleMainLooper();
        assertNotEquals(0, view.getCurrentRate());
    }

    @Test
    public void rotationLockItemLocksAndUnlocks() {
        tapItem(24);
        assertNotEquals(0, ViewerDatabase.getInstance().getRotationState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        MenuManager.getInstance().show();
        ShadowLooper.idleMainLooper();
        tapItem(25);
        assertEquals(0, ViewerDatabase.getInstance().getRotationState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    // an XMDF book offers the settings panel's orientation item (it answers isLandscapeLocked),
    // which keeps the rotation state
    @Test
    public void orientationItemOfTheSettingsPanelKeepsTheRotationState() {
        tapItem(10001);
        tapItem(20);
        assertEquals(0, ViewerDatabase.getInstance().getRotationState());
    }

    @Test
    public void shareItemOffersTheBookToOtherApps() throws Exception {
        // an app on the device that takes shared text
        ComponentName app = new ComponentName("org.example.notes", "org.example.notes.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        tapItem(10001);
        tapItem(14);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("org.example.notes", send.getPackage());
    }

    @Test
    public void seriesItemOpensTheStorePage() {
        tapItem(10001);
        tapItem(13);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://www.shop.example/ec/books/index.html", store.getDataString());
    }
}
