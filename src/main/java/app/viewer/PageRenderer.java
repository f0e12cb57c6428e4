/*
 * Contract for a page-drawing component that is attached to a target View, a RectProvider and a
 * SurfaceView. It takes layout, rotation, scale, direction, scroll, fling and touch-move input,
 * and its three bitmap-rendering methods may throw ViewerException. Lifecycle calls include reset,
 * recycle and release. The integer and byte constant families carry no behaviour of their own;
 * their meaning is set by implementers and callers.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;

import app.error.ViewerException;

public interface PageRenderer {
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * usable as switch labels. TYPE_0 to TYPE_7 are all present, but their declarations are not in
     * numeric order.
     */
    int TYPE_0 = 0;
    int TYPE_1 = 1;
    int TYPE_3 = 3;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;

    int LEVEL_4 = 4;
    /**
     * FLAG_1, FLAG_2 and FLAG_4 share no bits, so ORing them yields distinct values, e.g. 1 | 4 =
     * 5 and 1 | 2 | 4 = 7.
     */
    int FLAG_0 = 0;
    int FLAG_1 = 1;
    int FLAG_2 = 2;
    int FLAG_4 = 4;
    int COUNT_15 = 15;
    int COUNT_8 = 8;

    int COUNT_50 = 50;

    int COUNT_10 = 10;

    /**
     * Same value as COUNT_10, so one switch cannot use both as case labels.
     */
    int ALT_COUNT_10 = 10;

    int COUNT_6 = 6;
    /**
     * MODE_ and KIND_ are declared byte, so they can be passed to a byte parameter such as
     * setRotation's without a cast.
     */
    byte MODE_0 = 0;
    byte MODE_1 = 1;
    byte MODE_2 = 2;
    byte MODE_3 = 3;

    byte MODE_4 = 4;
    byte KIND_0 = 0;
    byte KIND_1 = 1;
    byte KIND_2 = 2;
    // Opaque black (0xFF000000)
    int COLOR_BLACK = -16777216;
    int TYPE_7 = 7;
    int TYPE_2 = 2;
    int TYPE_4 = 4;
    int TYPE_5 = 5;
    int TYPE_6 = 6;
    /**
     * STATE_0 to STATE_25 run without gaps, so an int v matches a named state exactly when 0 <= v
     * <= 25.
     */
    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int STATE_4 = 4;
    int STATE_5 = 5;
    int STATE_6 = 6;
    int STATE_7 = 7;
    int STATE_8 = 8;
    int STATE_9 = 9;

    int STATE_10 = 10;
    int STATE_11 = 11;
    int STATE_12 = 12;
    int STATE_13 = 13;
    int STATE_14 = 14;
    int STATE_15 = 15;
    int STATE_16 = 16;
    int STATE_17 = 17;
    int STATE_18 = 18;
    int STATE_19 = 19;
    int STATE_20 = 20;
    int STATE_21 = 21;
    int STATE_22 = 22;
    int STATE_23 = 23;
    int STATE_24 = 24;
    int STATE_25 = 25;
    int LEVEL_1 = 1;
    void attachView(View target, RectProvider provider, SurfaceView surfaceView);

    void setColors(int color, int rotation, View view);

    void onLayout();

    void setRotation(byte rotation);

    void onScaleChanged(float scale, View view);

    void setDirection(boolean isRightToLeft, int direction);

    void setVisible(boolean visible);

    int getPageCount();

    void finishRender();

    boolean hasPage();

    boolean canZoomOut();

    void drawOverlay(Canvas canvas, View view);

    void startDrawing();

    void renderBitmap(Bitmap bitmap) throws ViewerException;

    void stopDrawing();

    void scrollBy(float dx, float dy);

    void fling(boolean vertical, int velocityX, float velocityY, float velocityZ);

    void onTouchMove(boolean vertical, float dx, float dy);

    /**
     * renderPage and renderThumbnail take a target Bitmap plus x and y, while renderBitmap takes
     * only the Bitmap; all three declare ViewerException.
     */
    void renderPage(Bitmap bitmap, int x, int y) throws ViewerException;

    void invalidateView();

    void reset();

    boolean isRunning();

    boolean isBusy();

    int getCurrentPage();

    void renderThumbnail(Bitmap bitmap, int x, int y) throws ViewerException;

    void recycle();

    void release();
}
