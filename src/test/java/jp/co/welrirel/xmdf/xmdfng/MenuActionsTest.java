package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.alvelio.app.ContentsInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private XmdfUIActivity activity;

    private void openBook() throws Exception {
        ShadowLog.stream = System.out;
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
        org.robolectric.shadows.ShadowProcess.setPid(4321);
        XmdfUIActivity.pid = android.os.Process.myPid();
        activity = Robolectric.buildActivity(Probe.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    public static class Probe extends XmdfUIActivity {
        @Override
        public void finish() {
            new Throwable("DBG finish").printStackTrace(System.out);
            super.finish();
        }
    }

    static java.lang.reflect.Field findField(Class<?> c, String n) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try { return c.getDeclaredField(n); } catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(n);
    }

    @Test
    public void explore() throws Exception {
        openBook();
        for (String f : new String[]{"mPermissionCheckState","mCheckScrapDbResultBeforeOpen","mIsCheckScrapBeforeOpen","mContentView"}) {
            java.lang.reflect.Field fl = findField(activity.getClass(), f);
            fl.setAccessible(true);
            System.out.println("DBG " + f + "=" + fl.get(activity));
        }
        System.out.println("DBG menu=" + com.alvelio.menu.MenuManager.isCreated() + " finishing=" + activity.isFinishing()
            + " perms=" + org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission());
        assertNotNull(activity.mContentView);
    }
}
