package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvelio.app.ContentsInfo;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.util.DolyMenuItemView;
import com.alvelio.menu.view.NaviPalet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;

/**
 * Issue 6 job 4: the reader menu's actions, chosen in ReaderMenuView of an open book and carried
 * out by MenuCallbackAdapter on the activity or the content view.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private XmdfUIActivity activity;

    /** A four-page book opened with the intent OpenContents builds; then the MENU key. */
    @Before
    public void openBookAndMenu() throws Exception {
        File book = folder.newFile("book.book");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(new byte[4 * 1024]);
        }
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("0001");
        info.setMimeType("application/x-sharp-xmdf");
        info.setTitle("book");
        info.setContenstsFilepath(book.getPath());
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("ContentInfo", info)
                .putExtra("EnableScrapbook", true);
        // the host gives activities a display (Activity.getDisplay on API 30+)
        System.setProperty("robolectric.createActivityContexts", "true");
        // what MainActivity.showViewerActivity does before it starts the viewer
        ShadowProcess.setPid(4321);
        XmdfUIActivity.pid = android.os.Process.myPid();
        activity = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
    }

    private View menu() {
        return MenuManager.getInstance().getMenu();
    }

    private static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private <T extends View> T shown(Class<T> type) {
        for (T v : find(menu(), type, new ArrayList<T>())) {
            if (v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** A tap on the menu item with this code, in the panel that shows it. */
    private void tapItem(int code) {
        for (DolyMenuItemView item : find(menu(), DolyMenuItemView.class, new ArrayList<DolyMenuItemView>())) {
            if (item.menuId == code && item.isShown()) {
                assertTrue(item.isEnabled());
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + code);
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
