/*
 * Replaces Robolectric's SurfaceView shadow so that every SurfaceView has a holder whose surface
 * frame is the view's current size and whose lockCanvas returns a canvas. getHolder and
 * getFakeSurfaceHolder return the same holder, so the callbacks a view registers are the ones
 * ShadowVideoFrame later fires.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's SurfaceView (robolectric.properties names it for every test): on Android a
 * SurfaceView's holder always has a surface frame (empty until the surface exists, then the
 * view's size), which XmdfSurface.draw compares with the view; Robolectric's holder answers null.
 * This one answers the view's size, and lockCanvas gives a canvas, as a created surface does (Robolectric's gives null, so a page turn that draws on its surface would
 * wait for one forever).
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceFrame extends ShadowSurfaceView {

    /**
     * The SurfaceView this shadow belongs to, read each time the frame is asked for.
     */
    @RealObject
    private SurfaceView view;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Rect getSurfaceFrame() {
            // A new Rect on every call, so a caller that changes it cannot alter later answers;
            // before layout the frame is 0 by 0.
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public Canvas lockCanvas() {
            // The host composes no surface, so the locked canvas has no pixels behind it: what the
            // page-turn renderer draws on it goes nowhere.
            return new Canvas();
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored and the whole canvas is given.
            return lockCanvas();
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
