package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page zoom effect layer XmdfUIActivity adds over its content: a colour fade that hides itself. */
@RunWith(RobolectricTestRunner.class)
public class EffectFrameLayoutTest {

    private final StringBuilder calls = new StringBuilder();

    private final EffectListener listener = new EffectListener() {
        @Override
        public void onEffectStart() {
            calls.append("start ");
        }

        @Override
        public void onEffectEnd(int command) {
            calls.append("end:").append(command).append(' ');
        }
    };

    @Test
    public void colourEffectFadesAndTheLayerHidesAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EffectFrameLayout layer = new EffectFrameLayout(activity.getApplicationContext());
        activity.addContentView(layer, new FrameLayout.LayoutParams(-1, -1));
        layer.setEffectListener(listener);
        layer.setEffectRemoveBgListener(listener);

        layer.showColorEffect(Color.WHITE);
        assertEquals(View.VISIBLE, layer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("start end:-1 ", calls.toString());

        layer.postHide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals("start end:-1 end:-1 ", calls.toString());
    }
}
