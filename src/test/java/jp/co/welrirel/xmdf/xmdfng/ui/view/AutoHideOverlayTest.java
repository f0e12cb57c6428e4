/*
 * Checks that AutoHideOverlay, once shown, stays visible for just under three seconds and then
 * goes invisible. Time moves only when Robolectric's paused main looper is idled, so each idle
 * call sets the exact moment that is checked.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The page-move icon overlay: shown on request, hidden again after three seconds. */
@RunWith(RobolectricTestRunner.class)
public class AutoHideOverlayTest {

    @Test
    public void shownPanelsHideAfterThreeSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoHideOverlay overlay = new AutoHideOverlay(activity);
        // The overlay fills the activity (-1 is MATCH_PARENT in both directions), so it is
        // attached before show is called.
        activity.setContentView(overlay, new FrameLayout.LayoutParams(-1, -1));

        overlay.show(true, false, false, false, false, true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The 2900 ms idle and then the further 200 ms idle bracket the hide: at 2.9 s the overlay
        // must still show and at 3.1 s it must be gone. A timer clearly shorter or longer than
        // three seconds fails one of the two asserts.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }
}
