/*
 * Checks that VibrationListenerImpl, built around the vibrator ViewerUtils returns for the
 * application, starts that vibrator for the requested time and cancels it on stop. Both effects
 * are read through Robolectric's vibrator shadow.
 */
package jp.co.welrirel.android.xmdf.depend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.android.xmdf.VibrationRequestInfo;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/** The vibration listener the viewer gives the engine. */
@RunWith(RobolectricTestRunner.class)
public class VibrationListenerImplTest {

    /** A request of the book runs the device vibrator for its length; a stop cancels it. */
    @Test
    public void requestRunsTheVibrator() {
        Vibrator vibrator = ViewerUtils.getVibrator(RuntimeEnvironment.getApplication());
        VibrationListenerImpl listener = new VibrationListenerImpl(vibrator);

        // start returns 0, and the 300 it was given comes back from the shadow as the vibration
        // length in milliseconds.
        assertEquals(0, listener.start(300, new VibrationRequestInfo()));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300L, shadowOf(vibrator).getMilliseconds());
        // A fresh VibrationRequestInfo is enough for stop to cancel the running vibration.
        listener.stop(new VibrationRequestInfo());
        assertTrue(shadowOf(vibrator).isCancelled());
    }
}
