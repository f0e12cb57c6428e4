/*
 * One test of LoupeLayout placed as the whole content of a plain Activity: a listener that always
 * enables the loupe, never auto-moves, returns a 600 by 800 page bitmap and fails the test on any
 * reported error feeds it. A finger down makes the lens visible, the controller's onBitmapReady
 * puts a bitmap into the lens's image, and a finger up hides the lens again. The lens is the
 * layout's first child, and its image is found by a depth-first search.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The magnifier XmdfUIActivity lays over the page: shown while a finger is down, fed by the page bitmap. */
@RunWith(RobolectricTestRunner.class)
public class LoupeLayoutTest {

    /**
     * Returns the first ImageView in depth-first order, or null when the tree has none.
     */
    private static ImageView imageIn(View v) {
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ImageView found = imageIn(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loupeFollowsTheFingerAndShowsThePage() throws Exception {
        // setup() takes the activity to resumed, so views can be shown in it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        LoupeLayout loupe = new LoupeLayout(activity);
        activity.setContentView(loupe, new FrameLayout.LayoutParams(-1, -1));
        loupe.setOnLoupeViewListener(new LoupeView.LoupeListener() {
            @Override
            public void onError(Exception ex) {
                // Any error the loupe reports fails the test at once.
                throw new AssertionError(ex);
            }

            @Override
            public boolean isLoupeEnabled() {
                return true;
            }

            @Override
            public boolean isAutoMove() {
                return false;
            }

            @Override
            public Bitmap getSourceBitmap() {
                return page;
            }
        });
        LoupeLayout.LoupeController controller = loupe.getLoupeController();
        controller.setLoupeEnabled(true);
        // Before any touch the lens is hidden.
        View lens = loupe.getChildAt(0);
        assertEquals(View.INVISIBLE, lens.getVisibility());

        long now = SystemClock.uptimeMillis();
        loupe.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 400, 0));
        assertEquals(View.VISIBLE, lens.getVisibility());
        // A manual layout gives the lens a 200 by 200 size without waiting for a layout pass.
        lens.layout(0, 0, 200, 200);
        controller.onBitmapReady(page, true);
        assertNotNull(((BitmapDrawable) imageIn(lens).getDrawable()).getBitmap());

        // The up event goes in through onTouchAction, not onTouchEvent.
        loupe.onTouchAction(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 300, 400, 0));
        assertEquals(View.INVISIBLE, lens.getVisibility());
        loupe.release();
    }
}
