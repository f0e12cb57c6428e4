/*
 * Drives the reader menu of an XMDF book opened through OpenedBook. Before each test, a four-page
 * book is opened with scrapbooks enabled and MENU is pressed. The test then taps menu items by
 * code through ScrapbookJobsTest.tapItem and checks the activity, the content view, ViewerDatabase
 * or the started intents. Bookmarks in handed are added to BookProperty before the book opens, so
 * a test that needs them fills handed and then calls close and openBookAndMenu again. close runs
 * after each test, so the next test opens a fresh activity.
 */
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ContentsInfo;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.view.MarkerListView;
import com.alvelio.menu.view.NaviPalet;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;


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

    /**
     * The open book; close ends it and openBookAndMenu replaces it.
     */
    private OpenedBook opened;

    /**
     * The opened book's activity, taken again on every reopen, so a test that reopens sees the new
     * one.
     */
    private XmdfUIActivity activity;

    /** What the shelf hands over with the book besides it (none unless a test adds some). */
    private final ArrayList<BookmarkProperty> handed = new ArrayList<>();

    /** A four-page book opened with the intent OpenContents builds; then the MENU key. */
    @Before
    public void openBookAndMenu() throws Exception {
        // The content is 4 * 1024 zero bytes under the XMDF MIME type.
        ContentsInfo info = OpenedBook.bookInfo("application/x-sharp-xmdf", new byte[4 * 1024]);
        info.setContentsId("0001");
        Intent intent = OpenedBook.shelfIntent(info).putExtra("EnableScrapbook", true);
        // Only what is already in handed is added, so a test fills handed before it reopens the
        // book.
        BookProperty.getInstance().bookmarks.addAll(handed);
        opened = new OpenedBook(intent);
        activity = opened.activity;
        // Only the key-up of MENU is dispatched; idling the main looper afterwards runs the menu's
        // posted work before a test looks for its views.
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
        // at receives the bar's screen x and y; only x is used, because the events carry y 0.
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        // the thumb is dragged to the middle of the bar, the middle of the book either way it reads
        float middle = at[0] + bar.getWidth() / 2f;
        // Down and up at the same x, 50 ms apart and with no move between them, make a tap on the
        // middle of the bar's on-screen span.
        long t = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, middle, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, middle, 0, 0));
        ShadowLooper.idleMainLooper();
        // A current rate other than 0 shows the tap moved the view.
        assertNotEquals(0, view.getCurrentRate());
    }

    // the lock is kept with the book: closed and opened again, the window asks for the locked
    // orientation
    @Test
    public void rotationLockItemLocksAndUnlocks() throws Exception {
        // With the display unrotated, the lock stores a non-zero rotation state and the window
        // asks for portrait.
        tapItem(24);
        assertNotEquals(0, ViewerDatabase.getInstance().getRotationState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The book is closed and reopened, so the second check reads the lock back from the
        // database and not from the old activity.
        close();
        openBookAndMenu();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The unlock clears the stored state to 0 and returns the window to sensor orientation.
        tapItem(25);
        assertEquals(0, ViewerDatabase.getInstance().getRotationState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    // an XMDF book offers the settings panel's orientation item (it answers isLandscapeLocked),
    // which stores the lock state (1 locked) as the rotation state: a lock in landscape becomes 1
    @Test
    public void orientationItemOfTheSettingsPanelStoresTheRotationState() {
        // A display turned 90 degrees makes the lock request landscape instead of portrait.
        shadowOf(activity.getDisplay()).setRotation(Surface.ROTATION_90);
        tapItem(24);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // tapItem finds only shown items, so the menu is shown again and its work run before the
        // next taps.
        MenuManager.getInstance().show();
        ShadowLooper.idleMainLooper();
        // Item 20 is tapped after 10001, because tapItem clicks only items that are shown.
        tapItem(10001);
        tapItem(20);
        assertEquals(1, ViewerDatabase.getInstance().getRotationState());
        // unlocked again, as item 25 leaves it, for the books opened after
        ViewerDatabase.getInstance().setRotationMode(0);
    }

    // a marker is listed in the page-move menu in its colour on the marker palette
    @Test
    public void markerListShowsTheMarkerInItsPaletteColour() throws Exception {
        BookmarkProperty marker = new BookmarkProperty();
        // A line marker with a palette colour, which the marker list draws as its icon.
        marker.setBookmarkType(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER));
        marker.lineMarkerColor = BookmarkProperty.LineMarkerColor.LINEMARKER_DEEPSKYBLUE;
        handed.add(marker);
        // Reopening lets handed reach BookProperty before the viewer reads the book's marks.
        close();
        openBookAndMenu();
        // Every shown button whose text is the pages title is clicked; a hidden button with the
        // same text is skipped.
        for (Button title : ScrapbookJobsTest.find(MenuManager.getInstance().getMenu(), Button.class, new ArrayList<>())) {
            if (title.isShown() && title.getText().toString().equals(activity.getString(R.string.title_pages))) {
                title.performClick();
            }
        }
        // the list loads after a delay, on a background task
        ListView marks = shown(MarkerListView.class).listView;
        // Waits at most 2 seconds for two rows, moving the main looper on 100 ms at a time and
        // sleeping 20 ms so the background task can post; row 1 is then read as the marker's row.
        for (long end = System.currentTimeMillis() + 2000; marks.getChildCount() < 2 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The icon is read as a bitmap through its BitmapDrawable so that one pixel can be
        // sampled.
        Bitmap icon = ((BitmapDrawable) ((ImageView) marks.getChildAt(1).findViewById(R.id.markIconId)).getDrawable()).getBitmap();
        // The centre pixel is compared, away from any edge of the icon.
        assertEquals(0xFF00BFFF, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    public void shareItemOffersTheBookToOtherApps() throws Exception {
        // an app on the device that takes shared text
        ComponentName app = new ComponentName("org.example.notes", "org.example.notes.Share");
        // The filter accepts a plain-text ACTION_SEND, so the package manager knows one app for
        // the send intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        tapItem(10001);
        tapItem(14);
        // getNextStartedActivity takes the first activity started since the last call, here the
        // chooser opened by the tap.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent names the package registered above.
        assertEquals("org.example.notes", send.getPackage());
    }

    @Test
    public void seriesItemOpensTheStorePage() {
        tapItem(10001);
        tapItem(13);
        // The store page opens as a VIEW intent on its address.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://www.shop.example/ec/books/index.html", store.getDataString());
    }
}
