package jp.co.welrirel.android.xmdf.depend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Window;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.co.welrirel.android.xmdf.VibrationRequestInfo;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/** The vibration and backlight listeners the viewer gives the engine. */
@RunWith(RobolectricTestRunner.class)
public class VibrationListenerImplTest {

    /** A request of the book runs the device vibrator for its length; a stop cancels it. */
    @Test
    public void requestRunsTheVibrator() {
        Vibrator vibrator = ViewerUtils.getVibrator(RuntimeEnvironment.getApplication());
        VibrationListenerImpl listener = new VibrationListenerImpl(vibrator);

        assertEquals(0, listener.start(300, new VibrationRequestInfo()));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300L, shadowOf(vibrator).getMilliseconds());
        listener.stop(new VibrationRequestInfo());
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    /**
     * A backlight request keeps the window lit for its on time and dim for its off time; a second
     * request while it blinks starts the blink over, and its one flash ends it.
     */
    @Test
    public void backLightIsLitForTheOnTimeAndDimForTheOffTime() {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        float normal = window.getAttributes().screenBrightness;
        BackLightListenerImpl light = new BackLightListenerImpl(window, window.getAttributes(),
                new Handler(Looper.getMainLooper()), null, null);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2; i++) {
            light.start(100, 300, 1, null);
            looper.idle();
            assertEquals(1f, window.getAttributes().screenBrightness, 0f);
            looper.idleFor(Duration.ofMillis(100));
            assertEquals(0.1f, window.getAttributes().screenBrightness, 0f);
        }
        looper.idleFor(Duration.ofMillis(299));
        assertEquals(0.1f, window.getAttributes().screenBrightness, 0f);
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(normal, window.getAttributes().screenBrightness, 0f);
    }
}
