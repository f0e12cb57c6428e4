/*
 * Puts a caller's bitmap in an ImageView added to a parent group, plays a resource animation on it
 * and reports the end through the listener kept by AbstractEffect. showBitmap attaches the view
 * that startOverlay animates, and clearOverlay detaches it and recycles the bitmap.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import jp.co.welrirel.util.ConstantAliases;

public class BitmapOverlayEffect extends AbstractEffect {

    private ImageView imageView;

    private Bitmap overlayBitmap;

    private ViewGroup parentView;

    /**
     * Only the end callback acts: it passes -1 to whichever effect listener is set when the
     * animation ends.
     */
    private AnimationListener animationListener = new AnimationListener() {
        public void onAnimationStart(Animation animation) {

        };

        public void onAnimationRepeat(Animation animation) {

        };

        public void onAnimationEnd(Animation animation) {
            if (getEffectListener() != null) {
                getEffectListener().onEffectEnd(-1);
            }
        };
    };

    public BitmapOverlayEffect(ViewGroup parentView) {
        this.parentView = parentView;
        this.imageView = new ImageView(this.parentView.getContext());
    }

    /**
     * The image is unset before recycling so the ImageView no longer points at a recycled bitmap;
     * the reference is dropped even when the bitmap was already recycled.
     */
    public void clearOverlay() {
        if (parentView != null && imageView != null) {
            parentView.removeView(imageView);

            if (overlayBitmap != null) {
                if (!overlayBitmap.isRecycled()) {
                    imageView.setImageBitmap(null);
                    overlayBitmap.recycle();
                }
                overlayBitmap = null;
            }
        }
    }

    /**
     * Keeps the caller's own bitmap, so clearOverlay recycles that instance. Call clearOverlay
     * between two showBitmap calls, because addView rejects a view that already has a parent.
     */
    public void showBitmap(Bitmap bitmap) {
        if (parentView != null) {
            this.overlayBitmap = bitmap;
            imageView.setImageBitmap(bitmap);
            parentView.addView(imageView);
            imageView.setVisibility(ImageView.VISIBLE);
        }
    }

    /**
     * The listener is stored before the animation starts so that the end callback finds it.
     */
    public void startOverlay(EffectListener effectListener) {
        super.setEffectListener(effectListener);

        Animation animation = AnimationUtils.loadAnimation(imageView.getContext(), ConstantAliases.IntAliasGroupA.slideAnimation);
        animation.setAnimationListener(animationListener);
        imageView.startAnimation(animation);
    }


}
