package jp.co.welrirel.xmdf.xmdfng;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.alvelio.app.ContentsInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer.BrowserViewerView;

@RunWith(RobolectricTestRunner.class)
public class XmdfUIActivityJobsTest {

    /** The intent OpenContents.buildViewerIntent builds for a book without download info. */
    private static Intent viewerIntent(String mime, File book) {
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("C0001");
        info.setMimeType(mime);
        info.setTitle("book");
        info.setContenstsFilepath(book.getPath());
        // MainActivity.showViewerActivity sets the shelf's pid before it starts the viewer
        org.robolectric.shadows.ShadowProcess.setPid(4321);
        XmdfUIActivity.pid = android.os.Process.myPid();
        return new Intent(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClassName(RuntimeEnvironment.getApplication(), XmdfUIActivity.class.getName())
                .putExtra("ContentInfo", info)
                .putExtra("EnableScrapbook", false);
    }

    private static File book() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.bvf");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            out.write(new byte[4 * 1024]);
        }
        return f;
    }

    /** Starts the viewer as the shelf does and lets it lay out and open the book. */
    private static ActivityController<XmdfUIActivity> open(String mime) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityController<XmdfUIActivity> c = Robolectric.buildActivity(XmdfUIActivity.class,
                viewerIntent(mime, book())).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return c;
    }

    // job 2: open a book; the content view is picked by MIME type and the reader menu is created
    @Test
    public void opensAnXmdfBookInXmdfBookView() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.XMDF_MIME).get();
        assertTrue(activity.mContentView instanceof XmdfBookView);
    }

    @Test
    public void opensABrowserViewerBookInBrowserViewerView() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.BROWSER_VIEWER_MIME).get();
        assertTrue(activity.mContentView instanceof BrowserViewerView);
    }

    // job 3: back key with no history closes the viewer and returns to the shelf (MainActivity)
    @Test
    public void backKeyReturnsToTheShelf() throws Exception {
        ActivityController<XmdfUIActivity> c = open(ContentsManager.XMDF_MIME);
        c.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        Intent shelf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(shelf);
        assertEquals("com.alvelio.doly.bookreader.controller.MainActivity", shelf.getComponent().getClassName());
        assertEquals("C0001", shelf.getStringExtra("contentsCode"));
    }

    // job 5: a web link in a book opens the browser
    @Test
    public void webLinkStartsTheBrowser() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.XMDF_MIME).get();
        activity.startWebBrowser("http://www.shop.example/item");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.shop.example/item", view.getDataString());
    }

    // job 7: the SD card going away closes the content and raises error 79013
    @Test
    public void sdCardRemovalEndsTheViewer() throws Exception {
        XmdfUIActivity activity = open(ContentsManager.XMDF_MIME).get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
                android.net.Uri.parse("file:///sdcard")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.mContentView == null || activity.isFinishing());
    }
}
