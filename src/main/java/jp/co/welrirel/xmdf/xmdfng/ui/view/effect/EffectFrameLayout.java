/*
 * A FrameLayout that plays a 200 ms alpha animation on one of four views chosen per call: its own
 * ImageView showing a bitmap, a caller's background view, a caller's target view painted a colour,
 * or the layout itself painted a colour. The shared animationListener reports the end once,
 * recycles the bitmap and hides the layer. If markBitmapPending or a colour start has set a flag,
 * it clears that flag and leaves the layer shown. hideRunnable, run directly or posted, is the
 * explicit hide path and tells the remove-background listener. resetView tears everything down,
 * after which postHide and runHide do nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TableRow;
import app.error.ViewerException;

public class EffectFrameLayout extends FrameLayout {
    /**
     * The view the last animation started on; hideRunnable compares it with targetView.
     */
    private View currentView = null;
    private ImageView effectImageView = null;

    /**
     * Bitmap made by setBitmapCopy; clearState recycles it.
     */
    private Bitmap bitmapCopy = null;
    private View backgroundView = null;
    private Animation fadeIn = null;
    private Animation reverseFadeIn = null;
    private Animation fadeOut = null;
    private Animation reverseFadeOut = null;
    private EffectListener effectListener;
    private EffectListener removeBgListener;

    /**
     * Set by the colour starts and cleared by the next animation end; isEffectRunning reports it.
     */
    private boolean colorRunning = false;
    /**
     * Set only by markBitmapPending and cleared by the next animation end that finds it set.
     */
    private boolean bitmapPending = false;
    /**
     * True once setBitmapCopy got a non-null bitmap; applyEffect then skips its own copy, so a
     * bitmap set in advance is used. clearState resets it.
     */
    private boolean bitmapCopied = false;
    /**
     * Passed as isReverse: only the two colour branches set it, which makes them use the reversed
     * animation.
     */
    private boolean usingDefaultBg = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View targetView = null;

    /**
     * Clears the target's background only if it was the animated view.
     * removeBgListener is never cleared, so it hears every hide.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            if (targetView == currentView && currentView != null) {
                currentView.setBackgroundColor(0);
            }
            setBackgroundColor(0);
            setVisibility(View.GONE);

            clearState();

            if (removeBgListener != null) {
                removeBgListener.onEffectEnd(-1);
            }
        }
    };

    /**
     * Ends that arrive after resetView do nothing, because mainHandler is null by then.
     */
    private AnimationListener animationListener = new AnimationListener() {
        public void onAnimationStart(Animation animation) {

        };

        public void onAnimationRepeat(Animation animation) {

        };

        public void onAnimationEnd(Animation animation) {
            if (mainHandler != null) {
                if (EffectFrameLayout.this.effectListener != null) {
                    EffectFrameLayout.this.effectListener.onEffectEnd(-1);
                    EffectFrameLayout.this.effectListener = null;
                }

                // Runs on every end, so the bitmap is recycled even when the layer stays shown.
                clearState();

                // Hide the layer unless a bitmap or colour effect is still pending.
                if (!bitmapPending && !colorRunning) {
                    if (currentView != null
                            && currentView instanceof ImageView) {
                        currentView.setVisibility(View.INVISIBLE);
                    }

                    setVisibility(View.GONE);
                    return;
                }
                // Example: after markBitmapPending, the first end keeps the layer shown and clears
                // the flag, and the next end hides it; colorRunning is cleared in the same pass.
                bitmapPending = false;
                if(colorRunning){
                    colorRunning = false;
                }
            }
        };
    };

    /**
     * Starts invisible on a black background, then adds the image view.
     */
    public EffectFrameLayout(Context context) {
        super(context);
        hideSelf();
        addView(getEffectImageView());
    }

    /**
     * Created once with the application context; every call reapplies the params, FIT_XY and
     * INVISIBLE.
     */
    private ImageView getEffectImageView() {
        if(effectImageView == null) {
            effectImageView = new ImageView(getContext().getApplicationContext());
        }
        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        effectImageView.setLayoutParams(params);
        effectImageView.setScaleType(ScaleType.FIT_XY);
        effectImageView.setVisibility(View.INVISIBLE);
        return effectImageView;
    }

    /**
     * Unsets the image before recycling and resets bitmapCopied, so the next applyEffect makes a
     * fresh bitmap.
     */
    private void clearState() {
        if (effectImageView != null) {
            effectImageView.setImageBitmap(null);
        }

        if (bitmapCopy != null) {
            bitmapCopy.recycle();
        }

        bitmapCopy = null;
        bitmapCopied = false;
    }

    /**
     * Creates the 0→1 and 1→0 pair lazily; isReverse false returns 0→1 and true returns 1→0. Both
     * get fillBefore and the shared setup on every call.
     */
    private Animation pickFadeIn(boolean isReverse) {
        if (fadeIn == null) {
            fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeOut = new AlphaAnimation(1.0f, 0.0f);
        }
        fadeIn.setFillBefore(true);
        fadeOut.setFillBefore(true);

        configureAnimation(fadeIn, true);
        configureAnimation(fadeOut, true);

        if (!isReverse) {
            return fadeIn;
        }

        return fadeOut;
    }

    /**
     * Own pair: isReverse false returns 1→0 and true returns 0→1. Example: showColorEffect sends
     * isFadeIn false and usingDefaultBg true, so the colour gets the 0→1 animation.
     */
    private Animation pickFadeOut(boolean isReverse) {
        if (reverseFadeIn == null) {
            reverseFadeIn = new AlphaAnimation(1.0f, 0.0f);
            reverseFadeOut = new AlphaAnimation(0.0f, 1.0f);
        }

        configureAnimation(reverseFadeIn, false);
        configureAnimation(reverseFadeOut, false);

        if (!isReverse) {
            return reverseFadeIn;
        }

        return reverseFadeOut;
    }

    /**
     * INVISIBLE rather than GONE, so the layer keeps its place in layout.
     */
    private void hideSelf() {
        setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * currentView must already be set; applyEffect sets it in every branch before calling this.
     */
    private void startEffectAnimation(boolean isFadeIn, boolean isReverse) {
        if (isFadeIn) {
            currentView.startAnimation(pickFadeIn(isReverse));
        } else {
            currentView.startAnimation(pickFadeOut(isReverse));
        }
    }

    /**
     * fillAfter keeps the final alpha after the 200 ms. The same Animation objects are reused, so
     * the shared listener is attached again each time.
     */
    private void configureAnimation(Animation animation, boolean isFadeIn) {
        if (animation != null) {
            animation.setDuration(200L);
            animation.setStartOffset(0L);
            animation.setFillAfter(true);
            animation.setAnimationListener(this.animationListener);
        }
    }

    /**
     * Hides the layer, stores the listener, calls onEffectStart synchronously, and copies the
     * bitmap unless one was set in advance. In the bgView branch the layer itself goes GONE and
     * the caller's view is animated. Example: showEffect(true, bitmap, …) takes the first branch,
     * usingDefaultBg stays false, and the image view gets 0→1 from pickFadeIn(false).
     */
    private void applyEffect(boolean isFadeIn, Bitmap newBitmap,
                             View bgView, EffectListener effectListener, int oiReadoBackgorund,
                             View targetView) throws ViewerException {

        hideSelf();

        this.effectListener = effectListener;
        if (effectListener != null) {
            effectListener.onEffectStart();
        }

        if (!bitmapCopied) {
            setBitmapCopy(newBitmap);
        }

        usingDefaultBg = false;

        this.targetView = targetView;
        // Animate the copied bitmap if there is one, else the given view, else a plain colour.
        if (bitmapCopy != null) {
            effectImageView.setImageBitmap(bitmapCopy);
            effectImageView.setVisibility(View.VISIBLE);
            effectImageView.bringToFront();
            currentView = effectImageView;
            setVisibility(View.VISIBLE);
        } else if (bgView != null) {
            backgroundView = bgView;
            currentView = backgroundView;
            setVisibility(View.GONE);
        } else if (targetView != null) {
            effectImageView.setVisibility(View.INVISIBLE);
            currentView = targetView;
            targetView.setBackgroundColor(oiReadoBackgorund);
            currentView.setVisibility(View.VISIBLE);

            usingDefaultBg = true;
        } else {
            effectImageView.setVisibility(View.INVISIBLE);
            setBackgroundColor(oiReadoBackgorund);
            currentView = this;
            setVisibility(View.VISIBLE);

            usingDefaultBg = true;

        }

        startEffectAnimation(isFadeIn, usingDefaultBg);
    }

    public boolean isEffectRunning() {
        return colorRunning;
    }

    /**
     * Clears the animations on every view it held, detaches the children and nulls the handler,
     * listeners and runnable. After this, postHide and runHide do nothing and animation ends reach
     * no listener.
     */
    public void resetView() {
        clearState();
        hideSelf();

        removeAllViews();
        clearAnimation();
        if(backgroundView!=null) {
            backgroundView.clearAnimation();
        }
        backgroundView = null;
        if(effectImageView!=null) {
            effectImageView.clearAnimation();
        }
        effectImageView = null;

        if(currentView!=null) {
            currentView.clearAnimation();
        }
        currentView = null;
        fadeIn = null;
        reverseFadeIn = null;
        fadeOut = null;
        reverseFadeOut = null;

        if (mainHandler != null) {
            mainHandler.removeCallbacks(hideRunnable);
        }
        mainHandler = null;
        effectListener = null;
        animationListener = null;
        hideRunnable = null;
        targetView = null;
    }

    /**
     * Posts to the main looper; it does nothing after resetView.
     */
    public void postHide() {
        if (mainHandler != null) {
            mainHandler.post(this.hideRunnable);
        }
    }

    public void runHide() {
        if (hideRunnable != null) {
            hideRunnable.run();
        }
    }

    /**
     * Any earlier bitmap is recycled first; a null bitmap leaves no copy and bitmapCopied false.
     * Only OutOfMemoryError is caught and wrapped.
     */
    public void setBitmapCopy(Bitmap newBitmap) throws ViewerException {
        clearState();

        if (newBitmap != null) {
            bitmapCopied = true;
            try {
                bitmapCopy = Bitmap.createBitmap(newBitmap);
            } catch (OutOfMemoryError e) {
                throw new ViewerException(76426, e);
            }
        }
    }

    public void setEffectListener(EffectListener effectListener) {
        this.effectListener = effectListener;
    }

    public void setEffectRemoveBgListener(EffectListener removeBgListener) {
        this.removeBgListener = removeBgListener;
    }

    /**
     * A null listener falls back to the stored one. Black is the colour if no bitmap or view is
     * given, and no target view is passed.
     */
    public void showEffect(boolean isFadeIn, Bitmap newBitmap, View bgView,
                           EffectListener effectListener) throws ViewerException {
        applyEffect(isFadeIn, newBitmap, bgView,
                effectListener != null ? effectListener : this.effectListener,
                Color.BLACK, null);
    }

    /**
     * Only sets bitmapPending, so the next animation end keeps the layer shown.
     */
    public void markBitmapPending(Bitmap newBitmap) throws ViewerException {
        bitmapPending = true;
    }

    /**
     * The flag is set first, so the end of this animation clears it instead of hiding: the layout
     * is painted the colour, its alpha goes 0→1 over 200 ms and it stays shown until hideRunnable
     * runs.
     */
    public void showColorEffect(int oiReadoBackgorund) throws ViewerException {
        colorRunning = true;
        applyEffect(false, null, null, effectListener,
                oiReadoBackgorund, null);
    }

    /**
     * Paints the target view instead; hideRunnable clears that view's background only while it is
     * still currentView.
     */
    public void showColorEffectOnView(int oiReadoBackgorund,
                                      View targetView) throws ViewerException {
        colorRunning = true;
        applyEffect(false, null, null, effectListener,
                oiReadoBackgorund, targetView);
    }
}
