package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.util.ConstantAliases;

/** The movie volume slider of the reader menu: it shows the music volume and sets it. */
@RunWith(RobolectricTestRunner.class)
public class VolumeAdjustmentPaletteTest {

    @Test
    public void sliderFollowsAndSetsTheMusicVolume() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the menu's context as a visual one (Robolectric's activity base context has no display)
        Context context = activity.createDisplayContext(activity.getWindowManager().getDefaultDisplay());
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        VolumeAdjustmentPalette palette = new VolumeAdjustmentPalette(context);
        activity.setContentView(palette);
        palette.reload();
        palette.show();
        SeekBar slider = palette.findViewById(ConstantAliases.Id.volumeSeekBar);
        assertEquals(slider.getMax(), slider.getProgress());

        slider.setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
