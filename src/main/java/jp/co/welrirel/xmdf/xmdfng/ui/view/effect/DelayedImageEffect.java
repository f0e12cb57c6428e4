/*
 * Lays a full-size ImageView over a container, filled either with one colour pixel or with a
 * bitmap made from the caller's. finishRunnable ends the effect: it detaches the view, clears
 * running and recycles the bitmap. A start is ignored while running is true, so one instance shows
 * one overlay at a time. A normal start plays a 30 ms alpha animation whose end callback tells the
 * effect listener and, unless useAlpha was true, posts finishRunnable to the main looper; with
 * useAlpha the overlay stays until a finish method runs. release drops the handler, so later posts
 * do nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import app.error.ViewerException;

public class DelayedImageEffect extends AbstractEffect {
    /**
     * When true the overlay stays after the alpha animation ends; each start resets it before
     * applying the argument.
     */
    private boolean useAlpha = false;
    /**
     * Created once with from and to alpha both 0 and then reused, since createFadeAnimation only
     * reconfigures it; with fillAfter the image therefore stays at alpha 0 after the 30 ms.
     */
    private AlphaAnimation fadeAnimation;

    private ImageView imageView;

    private ViewGroup container;

    /**
     * Main-looper handler for the finish posts; it is null after release, which turns postFinish,
     * postFinishDelayed and the end callback into no-ops.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by a start and cleared only by finishRunnable while the container still exists; it
     * blocks a second start.
     */
    private boolean running = false;

    /**
     * One-shot listener: finishRunnable notifies it and then clears it.
     */
    private EffectListener pendingListener = null;
    private Bitmap overlayBitmap;

    /**
     * Runs either on the caller's thread or posted to the main looper. Detaching the view,
     * resetting running and notifying the pending listener happen only while container and
     * imageView exist; after release only the bitmap is recycled and running keeps its value.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (container != null && imageView != null) {
                container.removeView(imageView);
                imageView.setVisibility(View.GONE);
                running = false;
                if (pendingListener != null) {
                    pendingListener.onEffectEnd(-1);
                    pendingListener = null;
                }
            }
            recycleBitmap();
        }
    };

    public static final boolean FLAG_ON = true;
    public static final boolean FLAG_OFF = false;


    /**
     * The effect listener is called once and cleared, so a later animation end does not report
     * again.
     */
    private AnimationListener fadeListener = new AnimationListener() {
        public void onAnimationStart(Animation animation) {

        };

        public void onAnimationRepeat(Animation animation) {

        };

        public void onAnimationEnd(Animation animation) {
            if (mainHandler != null) {
                if (getEffectListener() != null) {
                    getEffectListener().onEffectEnd(-1);
                    DelayedImageEffect.this.setEffectListener(null);
                }

                // Without the alpha flag the overlay is removed once the fade has ended.
                if (!DelayedImageEffect.this.useAlpha) {
                    postFinish();
                }
            }
        };
    };

    /**
     * The ImageView uses the container's context but is not attached until a start.
     */
    public DelayedImageEffect(ViewGroup container) {
        this.container = container;

        this.imageView = new ImageView(container.getContext());
        fadeAnimation = new AlphaAnimation(0.0f, 0.0f);

    }

    /**
     * The view is removed and re-added on each start, so it is added last in the container, and
     * the container's own params are forced to MATCH_PARENT both ways, with new params if it has
     * none. With isShowFirst the view is shown without the animation and its listener, so only a
     * finish call removes it. If applyColor throws, the view is already attached, the listener is
     * already set and running stays false.
     */
    private void showColorEffect(int pixel, EffectListener effectListener, boolean useAlpha, boolean isShowFirst) throws ViewerException {
        if (!running) {

            if (imageView != null) {
                container.removeView(imageView);
                imageView.setVisibility(View.GONE);

                ViewGroup.LayoutParams params = container.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                container.setLayoutParams(params);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            super.setEffectListener(effectListener);

            this.useAlpha = false;
            if (useAlpha) {
                this.useAlpha = useAlpha;
            }

            applyColor(pixel);
            if (imageView != null) {
                running = true;
                if (isShowFirst) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    fadeAnimation = createFadeAnimation();

                    imageView.startAnimation(fadeAnimation);
                }
            }
        }
    }

    /**
     * Same steps as showColorEffect, with applyBitmap instead; a null bitmap leaves the attached
     * view with no image.
     */
    private void showBitmapEffect(Bitmap bitmap, EffectListener imageEffectListener, boolean useAlpha, boolean isShowFirst) throws ViewerException {
        if (!running) {

            if (imageView != null) {
                container.removeView(imageView);
                imageView.setVisibility(View.GONE);

                ViewGroup.LayoutParams params = container.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                container.setLayoutParams(params);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            super.setEffectListener(imageEffectListener);

            this.useAlpha = false;
            if (useAlpha) {
                this.useAlpha = useAlpha;
            }

            applyBitmap(bitmap);
            if (imageView != null) {
                running = true;
                if (isShowFirst) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    fadeAnimation = createFadeAnimation();

                    imageView.startAnimation(fadeAnimation);
                }
            }
        }
    }

    /**
     * Reconfigures the shared animation (30 ms, fillAfter, fadeListener), then shows the view and
     * brings it to front so the animation draws above its siblings.
     */
    private AlphaAnimation createFadeAnimation() {

        fadeAnimation.setDuration(30L);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(fadeListener);

        imageView.setVisibility(View.VISIBLE);
        imageView.bringToFront();
        return fadeAnimation;
    }

    /**
     * The bitmap from Bitmap.createBitmap(bitmap) becomes the one recycleBitmap later recycles.
     * Any Exception is wrapped in ViewerException, but an OutOfMemoryError is not an Exception and
     * passes through.
     */
    private void applyBitmap(Bitmap bitmap) throws ViewerException {
        recycleBitmap();
        if (bitmap != null) {
            try {
                this.overlayBitmap = Bitmap.createBitmap(bitmap);
            } catch (Exception e) {
                throw new ViewerException(76426, e);
            }
        }

        imageView.setImageBitmap(this.overlayBitmap);
        imageView.setScaleType(ScaleType.FIT_XY);
    }

    /**
     * Any ARGB int works here, because ARGB_8888 keeps its alpha byte, so a translucent colour
     * stays translucent over the whole view.
     */
    private void applyColor(int pixel) throws ViewerException {
        recycleBitmap();

        // A single pixel of the colour, stretched over the whole view by FIT_XY.
        int[] pixels = new int[1];
        pixels[0] = pixel;
        try {
            this.overlayBitmap = Bitmap.createBitmap(pixels, 1, 1, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            throw new ViewerException(76426, e);
        }

        imageView.setImageBitmap(this.overlayBitmap);
        imageView.setScaleType(ScaleType.FIT_XY);
    }

    /**
     * The image is unset before recycling so the view does not draw a recycled bitmap.
     */
    private void recycleBitmap() {
        if (overlayBitmap != null) {
            imageView.setImageBitmap(null);
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    /**
     * Runs the finish steps synchronously on the caller's thread, including any pending listener
     * set earlier.
     */
    public void finishNow() {
        this.finishRunnable.run();
    }

    /**
     * The listener is stored first so that this same call notifies it.
     */
    public void finishWithListener(EffectListener effectListener) {
        pendingListener = effectListener;
        finishRunnable.run();
    }

    /**
     * Starts with the animation and useAlpha false, so after the end callback the overlay removes
     * itself through postFinish.
     */
    public void startColor(int pixel, EffectListener effectListener) throws ViewerException {
        startColorEffect(pixel, effectListener, false);
    }

    public void startColorEffect(int pixel, EffectListener effectListener, boolean useAlpha) throws ViewerException {
       showColorEffect(pixel, effectListener, useAlpha, false);
    }

    public void startBitmapEffect(Bitmap bitmap, EffectListener effectListener, boolean useAlpha) throws ViewerException {
        showBitmapEffect(bitmap, effectListener, useAlpha, false);
    }

    /**
     * Switches the container for this and later calls. showColorEffect removes the view only from
     * the new container, so the view must no longer be attached to the previous one.
     */
    public void startColorInContainer(ViewGroup container, int pixel, EffectListener effectListener) throws ViewerException {
        this.container = container;
        this.startColor(pixel, effectListener);
    }

    public void startColorInContainerKeep(ViewGroup container, int pixel, EffectListener effectListener, boolean useAlpha) throws ViewerException {
        this.container = container;
        this.startColorEffect(pixel, effectListener, useAlpha);
    }

    /**
     * Shown at once, with no animation and no listener; it stays until a finish method runs.
     */
    public void startColorInContainerNoListener(ViewGroup container, int pixel) throws ViewerException {
        this.container = container;
        showColorEffect(pixel, null, false, true);
    }

    public void bringImageToFront() {
        if(imageView!=null){
            imageView.bringToFront();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Cancels a queued finish, drops the pending listener, recycles the bitmap and nulls the
     * handler and container; only the first call acts, and the view is not detached here.
     */
    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(finishRunnable);
            pendingListener = null;

            recycleBitmap();

            mainHandler = null;
            container = null;
        }
    }

    public void postFinish() {
        if (mainHandler != null) {
            mainHandler.post(finishRunnable);
        }
    }

    /**
     * The delay is in milliseconds; after release the call is ignored.
     */
    public void postFinishDelayed(int delayMillis) {
        if (mainHandler != null) {
            mainHandler.postDelayed(finishRunnable, delayMillis);
        }
    }

    /**
     * The listener is notified when the posted finishRunnable runs on the main looper.
     */
    public void finishWithListenerPosted(EffectListener effectListener) {
        pendingListener = effectListener;
        postFinish();
    }

}
