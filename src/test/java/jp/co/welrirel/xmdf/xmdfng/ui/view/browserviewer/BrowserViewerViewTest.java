/*
 * Opens a browser-viewer book and replays, in one test and in order, what the page would send over
 * the JsBridge registered under "Android": auth, a bookmark report, a window-insets change,
 * malformed input and a final close. Replies are read back as the last JavaScript evaluated on the
 * BrowserViewerWebView. Each step depends on the earlier ones, since the error dialog is dismissed
 * before the close step and the close reads started activities after earlier ones are drained.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Insets;
import android.view.WindowInsets;

import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fenrolor.web.JsBridge;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;

/**
 * A browser-viewer book opened from the shelf: XmdfUIActivity shows it in BrowserViewerView, the
 * page's Android.noticeNative commands reach the viewer and are answered through callbackFromNative.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserViewerViewTest {

    /**
     * Built by the test and released after it.
     */
    private OpenedBook book;

    @After
    public void close() {
        book.close();
    }

    @Test
    public void pageCommandsReachTheViewerAndAreAnswered() throws Exception {
        book = new OpenedBook(ContentsManager.BROWSER_VIEWER_MIME);
        BrowserViewerWebView web = book.find(BrowserViewerWebView.class);
        // The loaded URL carries the title and the contents id in its fragment.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith("https://viewer.example/bv/#title=book&cid=C0001"));

        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("Android");
        // The wv_id sent with a command is expected back in the reply, with the command name.
        bridge.noticeNative("{\"wv_command\":\"auth\",\"wv_id\":\"1\",\"body\":\"C0001\"}");
        OpenedBook.idle();
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:callbackFromNative({")
                && answer.contains("\"wv_id\":\"1\"") && answer.contains("\"auth\""));

        // the page reports where the reader is: the viewer keeps it as the auto bookmark
        bridge.noticeNative("{\"wv_command\":\"bookmark\",\"wv_id\":\"4\",\"currentPosition\":\"C0001,p:12:1\",\"pageNumber\":\"12\"}");
        OpenedBook.idle();
        BookmarkProperty auto = BookPropertyUtil.getAutoBookmark();
        assertEquals("C0001,p:12:1", auto.getCurrentPosition());
        assertEquals("12", auto.getPageNumber());

        // the system bars' insets are passed to the page (edge to edge)
        book.activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 60, 0, 0)).build());
        OpenedBook.idle();
        String insets = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(insets, insets.startsWith("javascript:noticeWebView({") && insets.contains("setInsets")
                && insets.contains(":60"));

        // Input that is not JSON brings up an AlertDialog whose message holds the code 10110002.
        bridge.noticeNative("not json");
        OpenedBook.idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(error).getMessage().toString(), shadowOf(error).getMessage().toString().contains("10110002"));
        error.dismiss();

        // the page reports its last page: the viewer ends and returns to the shelf
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        // Activities started earlier are drained in the loop above, so the next one read is the
        // shelf started by this close.
        bridge.noticeNative("{\"wv_command\":\"close\",\"wv_id\":\"2\",\"isLastPageDialog\":true}");
        OpenedBook.idle();
        Intent shelf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The close returns to the shelf's main activity, with viewerEventType 1 in its extras.
        assertEquals("com.alvelio.doly.bookreader.controller.MainActivity", shelf.getComponent().getClassName());
        assertEquals(1, shelf.getIntExtra("viewerEventType", -1));
        assertTrue(book.activity.isFinishing());
    }
}
