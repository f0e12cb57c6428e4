/*
 * Opens an XMDF book from the shelf, turns a page with the page-down key and checks that a sliding
 * ImageView overlay appears with an animation while EffectSupport marks an effect as running. One
 * second of looper time must end it: the flag clears and the overlay is removed from the view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;

/**
 * A page turned in the viewer of an XMDF book opened from the shelf: the page left behind slides
 * away over the new one (BitmapOverlayEffect), marked as a running effect in EffectSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class PageEffectsTest {

    private OpenedBook book;

    @After
    public void close() {
        book.close();
    }

    /**
     * Matches on the exact ImageView class, so subclasses among the view's children are skipped;
     * null when none is found.
     */
    private ImageView overlay(XmdfBookView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getClass() == ImageView.class) {
                return (ImageView) view.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void turnedPageSlidesAwayOverTheNextOne() throws Exception {
        book = new OpenedBook(ContentsManager.XMDF_MIME);
        XmdfBookView view = book.find(XmdfBookView.class);
        // Sent to the activity, so the key takes the activity's dispatch path to the view.
        book.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        assertTrue(EffectSupport.isEffectActive());
        assertNotNull(overlay(view));
        // The overlay moves by a view animation attached to it.
        assertNotNull(overlay(view).getAnimation());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(EffectSupport.isEffectActive());
        // After the effect the view has no plain ImageView child left.
        assertEquals(null, overlay(view));
    }
}
