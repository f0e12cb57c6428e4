package jp.co.welrirel.xmdf.xmdfng.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import org.robolectric.RuntimeEnvironment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alvelio.app.ContentsInfo;
import com.alvelio.menu.MenuManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;

@RunWith(RobolectricTestRunner.class)
public class CentreTapMenuTest {
    public static class Probe extends XmdfUIActivity {
        @Override public void finish() { new Throwable("FINISH").printStackTrace(System.out); super.finish(); }
    }


    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void centreTapOpensTheReaderMenu() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        File book = folder.newFile("book.book");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(new byte[4 * 1024]);
        }
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("0001");
        info.setMimeType("application/x-sharp-xmdf");
        info.setTitle("book");
        info.setContenstsFilepath(book.getPath());
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("ContentInfo", info).putExtra("EnableScrapbook", false);
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        XmdfUIActivity activity = Robolectric.buildActivity(Probe.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("DBG finishing=" + activity.isFinishing() + " decor=" + root.getWidth() + "x" + root.getHeight() + " db=" + jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase.getInstance() + " contentGroup=" + activity.getContentViewGroup());
        System.out.println("DECOR " + root.getWidth() + "x" + root.getHeight() + " loaded=" + MenuManager.getInstance().isLoaded());
        assertFalse(MenuManager.getInstance().isLoaded());
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
        System.out.println("AFTER loaded=" + MenuManager.getInstance().isLoaded());
        assertTrue(MenuManager.getInstance().isLoaded());
    }
}
