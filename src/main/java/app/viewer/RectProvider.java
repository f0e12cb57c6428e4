/*
 * Exposes page rectangles, the page direction, the background colour, the zoom scale, page bitmaps
 * and two page-turn notifications through one interface.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Interface for classes that provide a rectangular area with drawing capabilities.
 */
public interface RectProvider {

    /**
     * Interface fields are implicitly public static final. The five KIND byte constants run from
     * 0x00 to 0x04 with no gaps.
     */
    byte KIND_0 = 0x00;

    byte KIND_1 = 0x01;

    byte KIND_2 = 0x02;

    byte KIND_3 = 0x03;

    byte KIND_4 = 0x04;

    Rect getPageRect();
    Rect getLeftPageRect();
    Rect getRightPageRect();
    int getPageDirection();
    int getBackgroundColor();
    float getZoomScale();
    boolean isSpread();
    boolean isPageTurnReady();
    boolean isAnimationEnabled();

    /**
     * Its two boolean parameters sit next to each other, so the compiler cannot detect them passed
     * in the wrong order.
     */
    void onPageTurned(boolean reset, boolean verticalFit);

    void onTurnCancelled();

    Bitmap getAdjacentBitmap(boolean forced);
    Bitmap getPageBitmap();
}
