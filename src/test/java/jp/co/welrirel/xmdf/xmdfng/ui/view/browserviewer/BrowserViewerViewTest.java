package jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alvelio.app.ContentsInfo;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.error.ViewerException;
import app.fenrolor.web.JsBridge;
import app.viewer.ViewerActivityControl;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;

/** The browser viewer as XmdfUIActivity builds it: the page's Android.noticeNative reaches the app and is answered. */
@RunWith(RobolectricTestRunner.class)
public class BrowserViewerViewTest {

    @After
    public void forgetTheBook() {
        ContentsManager.getInstance().setContentsInfo(null);
    }

    private final StringBuilder calls = new StringBuilder();

    private static BrowserViewerWebView find(View v) {
        if (v instanceof BrowserViewerWebView) {
            return (BrowserViewerWebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BrowserViewerWebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void pageCommandsReachTheAppAndAreAnswered() {
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("C0003");
        info.setMimeType("application/x-sharp-xmdf-browser-viewer");
        info.setTitle("Book");
        ContentsManager.getInstance().setContentsInfo(info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserViewerView view = new BrowserViewerView(activity);
        view.setContentEventListener((ViewerActivityControl) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ViewerActivityControl.class}, (p, m, args) -> {
                    calls.append(m.getName());
                    if (args != null && args[0] instanceof ViewerException) {
                        calls.append(':').append(((ViewerException) args[0]).getCode());
                    }
                    calls.append(' ');
                    return m.getReturnType() == boolean.class ? Boolean.FALSE
                            : m.getReturnType() == int.class ? 0 : null;
                }));
        activity.setContentView(view);
        BrowserViewerWebView web = find(view);

        view.open("file:///android_asset/viewer/index.html", null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                "file:///android_asset/viewer/index.html#title=Book&cid=C0003"));

        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("Android");
        bridge.noticeNative("{\"wv_command\":\"auth\",\"wv_id\":\"1\",\"body\":\"C0003\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(),
                shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:callbackFromNative({"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"auth\""));

        bridge.noticeNative("{\"wv_command\":\"close\",\"wv_id\":\"2\",\"isLastPageDialog\":true}");
        bridge.noticeNative("{\"wv_command\":\"error\",\"wv_id\":\"3\",\"errorCode\":500,\"errorDetail\":\"x\"}");
        bridge.noticeNative("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("showContentEnd onViewerException:500 onViewerException:10110002 ", calls.toString());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"wv_id\":\"3\""));
    }
}
