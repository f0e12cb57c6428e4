/*
 * Lays a black colour overlay from DelayedImageEffect over a FrameLayout in a real activity and
 * records the listener's calls in calls. The overlay is a child of the container while it runs,
 * and 500 ms of looper time must end it, remove that child and report the end.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The colour overlay ViewerWebView lays over its pages while a page changes. */
@RunWith(RobolectricTestRunner.class)
public class DelayedImageEffectTest {

    /**
     * Listener calls are appended in order so the final text shows which came last.
     */
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void colourOverlayEndsAndIsRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The effect is bound to the container it adds its overlay to.
        DelayedImageEffect effect = new DelayedImageEffect(container);

        effect.startColor(Color.BLACK, new EffectListener() {
            @Override
            public void onEffectStart() {
                calls.append("start ");
            }

            @Override
            public void onEffectEnd(int command) {
                calls.append("end:").append(command).append(' ');
            }
        });
        assertTrue(effect.isRunning());
        // The running overlay is the container's only child.
        assertEquals(1, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(effect.isRunning());
        assertEquals(0, container.getChildCount());
        // The end call comes last, with command -1 for a colour overlay.
        assertTrue(calls.toString(), calls.toString().endsWith("end:-1 "));
        // Called after the effect has ended and its child is gone.
        effect.release();
    }
}
