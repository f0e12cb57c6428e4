/*
 * One test: opens an XMDF book as the shelf would, sets the music stream to its maximum, selects
 * the menu's volume item and finds the palette shown. Its slider starts at its maximum, matching
 * the stream, and moving it to 0 sets the music volume to 0.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import com.alvelio.menu.MenuManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;

/** The reader menu's volume item in the viewer of a book opened from the shelf: the slider sets the music volume. */
@RunWith(RobolectricTestRunner.class)
public class VolumeAdjustmentPaletteTest {

    private OpenedBook book;

    @After
    public void close() {
        book.close();
    }

    @Test
    public void volumeItemShowsTheSliderThatSetsTheMusicVolume() throws Exception {
        book = new OpenedBook(ContentsManager.XMDF_MIME);
        AudioManager audio = (AudioManager) book.activity.getSystemService(Context.AUDIO_SERVICE);
        // Maximum volume means a slider that follows the stream must start full; flags 0 shows no
        // system UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // MenuCallbackAdapter's item 4 (volume)
        MenuManager.getInstance().getListener().setPageIndex(4);
        // Lets the menu's selection post and show the palette.
        OpenedBook.idle();
        VolumeAdjustmentPalette palette = book.find(VolumeAdjustmentPalette.class);
        assertEquals(View.VISIBLE, palette.getVisibility());
        SeekBar slider = palette.findViewById(ConstantAliases.Id.volumeSeekBar);
        assertEquals(slider.getMax(), slider.getProgress());

        // Setting progress from code still reaches the palette's change listener, which sets the
        // stream volume.
        slider.setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
