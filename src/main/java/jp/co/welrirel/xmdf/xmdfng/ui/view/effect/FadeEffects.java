/*
 * Static helpers that load a resource animation, attach an optional listener, start it and then
 * set the view VISIBLE (showFade) or GONE (hideFade). The one-argument forms pass a null listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import jp.co.welrirel.util.ConstantAliases;

public class FadeEffects {

    public static void showFade(final View view) {
        showFade(view, null);
    }

    /**
     * Visibility is set after the start, so the view is shown at once while the animation plays.
     */
    public static void showFade(final View view, AnimationListener animationListener) {
        Animation disappearQuickAnimation = AnimationUtils.loadAnimation(view.getContext(),  ConstantAliases.IntAliasGroupA.fadeShowAnimation);

        if (animationListener != null) {
            disappearQuickAnimation.setAnimationListener(animationListener);
        }

        view.startAnimation(disappearQuickAnimation);
        view.setVisibility(View.VISIBLE);
    }

    public static void hideFade(final View view) {
        hideFade(view, null);
    }

    /**
     * The view counts as GONE for layout right after the animation starts.
     */
    public static void hideFade(final View view, AnimationListener animationListener) {
        Animation disappearQuickAnimation = AnimationUtils.loadAnimation(view.getContext(),  ConstantAliases.IntAliasGroupA.fadeHideAnimation);

        if (animationListener != null) {
            disappearQuickAnimation.setAnimationListener(animationListener);
        }

        view.startAnimation(disappearQuickAnimation);
        view.setVisibility(View.GONE);
    }

}
