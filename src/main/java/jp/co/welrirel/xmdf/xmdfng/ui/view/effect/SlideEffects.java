/*
 * Static helpers that start one of two slide resource animations on a view with an optional
 * listener. playSlideAnimation leaves visibility unchanged, and playSlideAnimationShown sets
 * VISIBLE after starting. The one-argument forms pass a null listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import jp.co.welrirel.util.ConstantAliases;

public class SlideEffects {

    public static void playSlideAnimation(final View view) {
        playSlideAnimation(view, null);
    }

    /**
     * Uses the same slideAnimation resource as BitmapOverlayEffect.startOverlay and does not touch
     * visibility.
     */
    public static void playSlideAnimation(final View view, AnimationListener animationListener) {
        Animation disappearQuickAnimation = AnimationUtils.loadAnimation(view.getContext(),  ConstantAliases.IntAliasGroupA.slideAnimation);

        if (animationListener != null) {
            disappearQuickAnimation.setAnimationListener(animationListener);
        }
        view.startAnimation(disappearQuickAnimation);

    }

    public static void playSlideAnimationShown(final View view) {
        playSlideAnimationShown(view, null);
    }

    /**
     * Loads slideShownAnimation and then sets VISIBLE, so a hidden view appears as the animation
     * begins.
     */
    public static void playSlideAnimationShown(final View view, AnimationListener animationListener) {
        Animation disappearQuickAnimation = AnimationUtils.loadAnimation(view.getContext(),  ConstantAliases.IntAliasGroupA.slideShownAnimation);
        if (animationListener != null) {
            disappearQuickAnimation.setAnimationListener(animationListener);
        }
        view.startAnimation(disappearQuickAnimation);

        view.setVisibility(View.VISIBLE);
    }
}
