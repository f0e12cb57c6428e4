package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.viewer.RectProvider;

/** The page-turn renderer as ViewerWebView drives it: a turn without animation reports the turned page at once. */
@RunWith(RobolectricTestRunner.class)
public class PageTurnControllerTest {

    private final StringBuilder calls = new StringBuilder();

    @Test
    public void tapTurnReportsTheTurnedPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View page = new View(activity);
        container.addView(page, new FrameLayout.LayoutParams(400, 600));
        container.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 400, 600);
        final Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        RectProvider provider = (RectProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RectProvider.class}, (p, m, args) -> {
                    if (m.getName().startsWith("onTurn") || m.getName().startsWith("onPage")) {
                        calls.append(m.getName()).append(java.util.Arrays.toString(args)).append(' ');
                    }
                    switch (m.getName()) {
                        case "getPageRect":
                        case "getLeftPageRect":
                        case "getRightPageRect":
                            return new Rect(0, 0, 400, 600);
                        case "getPageDirection":
                            return 1;
                        case "getBackgroundColor":
                            return -1;
                        case "getZoomScale":
                            return 1f;
                        case "isSpread":
                            return false;
                        case "isPageTurnReady":
                        case "isAnimationEnabled":
                            return true;
                        case "getAdjacentBitmap":
                        case "getPageBitmap":
                            return bitmap;
                        default:
                            return null;
                    }
                });

        PageTurnController controller = new PageTurnController(page, container);
        controller.attachView(page, provider, controller.createPageView(activity));
        controller.renderBitmap(bitmap);
        // a tap on the right of a right-to-left book turns forward at once (no animation)
        controller.setDirection(true, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onPageTurned[true, false] ", calls.toString());
        assertFalse(controller.isBusy());
        assertEquals(1, controller.getCurrentPage());
        controller.reset();
    }
}
