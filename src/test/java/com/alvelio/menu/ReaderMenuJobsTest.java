package com.alvelio.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.alvelio.app.ContentsInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;

/**
 * Issue 10: the reader menu of a book opened the way the shelf opens it (OpenContents' intent to
 * XmdfUIActivity), opened by the MENU key and driven through MenuCallbackAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<XmdfUIActivity> controller;
    private XmdfUIActivity activity;

    private ReaderMenuView openMenu() throws Exception {
        File book = folder.newFile("book.book");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(new byte[4 * 1024]);
        }
        // the extras OpenContents.buildViewerIntent gives a normal book
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("0001");
        info.setMimeType("application/x-sharp-xmdf");
        info.setTitle("book");
        info.setContenstsFilepath(book.getPath());
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("ContentInfo", info)
                .putExtra("EnableScrapbook", true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // the host's part: a visual activity context, a process id, and what MainActivity.showViewerActivity sets
        System.setProperty("robolectric.createActivityContexts", "true");
        ShadowProcess.setPid(4321);
        XmdfUIActivity.pid = android.os.Process.myPid();
        // the user grants what the viewer asks for
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        controller = (ActivityController) Robolectric.buildActivity(Probe.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        for (String f : new String[]{"mPermissionCheckState","mViewRectNextProcess","mCheckScrapDbResultBeforeOpen","mContentView","mBlankView"}) {
            java.lang.reflect.Field fl = null;
            for (Class<?> c = XmdfUIActivity.class; fl == null && c != null; c = c.getSuperclass()) {
                try { fl = c.getDeclaredField(f); } catch (NoSuchFieldException e) { }
            }
            if (fl == null) continue;
            fl.setAccessible(true);
            System.out.println("DBG " + f + "=" + fl.get(activity));
        }
        System.out.println("DBG finishing=" + activity.isFinishing()+" "+activity.getWindow().getDecorView().getWidth());
        System.out.println("DBG sup=" + MenuManager.getInstance().isSuppressed() + " open=" + MenuManager.getInstance().getDolyMenuListener().isScrapBookOpen()
            + " proc=" + call("isProcessing") + " dlg=" + call("isShownDialog"));
        key(KeyEvent.KEYCODE_MENU);
        System.out.println("DBG vis=" + MenuManager.getInstance().getMenu().getVisibility() + " parent=" + MenuManager.getInstance().getMenu().getParent());
        return MenuManager.getInstance().getMenu();
    }

    private Object call(String name) throws Exception {
        java.lang.reflect.Method m = XmdfUIActivity.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(activity);
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper();
    }

    public static class Probe extends XmdfUIActivity {
        @Override
        public void finish() {
            new Throwable("DBG finish").printStackTrace(System.out);
            super.finish();
        }
        @Override
        protected void onResumeProcessing() {
            new Throwable("DBG onResumeProcessing").printStackTrace(System.out);
            super.onResumeProcessing();
        }
        @Override
        protected void onResumeProcessingExec() {
            new Throwable("DBG onResumeProcessingExec").printStackTrace(System.out);
            super.onResumeProcessingExec();
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void overlayOpensAndClosesByBackKey() throws Exception {
        ReaderMenuView menu = openMenu();
        assertTrue(MenuManager.getInstance().isLoaded());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(MenuManager.getInstance().isLoaded());
    }
}
