/*
 * Static helpers that start one of two resource animations on a view with an optional listener.
 * playFadeAnimation then sets VISIBLE, while playFadeAnimationShown leaves visibility alone, so
 * the view must already be in the state the caller wants. The one-argument forms pass a null
 * listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import jp.co.welrirel.util.ConstantAliases;

public class FadeInOutEffects {

    public static void playFadeAnimation(final View view) {
        playFadeAnimation(view, null);
    }

    /**
     * Loads the fadeInOutAnimation resource and makes the view VISIBLE right after starting it.
     */
    public static void playFadeAnimation(final View view, AnimationListener animationListener) {
        Animation disappearQuickAnimation = AnimationUtils.loadAnimation(view.getContext(),  ConstantAliases.IntAliasGroupA.fadeInOutAnimation);

        if (animationListener != null) {
            disappearQuickAnimation.setAnimationListener(animationListener);
        }

        view.startAnimation(disappearQuickAnimation);
        view.setVisibility(View.VISIBLE);
    }

    public static void playFadeAnimationShown(final View view) {
        playFadeAnimationShown(view, null);
    }

    /**
     * No visibility change: a GONE or INVISIBLE view keeps that state while this animation runs.
     */
    public static void playFadeAnimationShown(final View view, AnimationListener animationListener) {
        Animation disappearQuickAnimation = AnimationUtils.loadAnimation(view.getContext(),  ConstantAliases.IntAliasGroupA.fadeInOutShownAnimation);

        if (animationListener != null) {
            disappearQuickAnimation.setAnimationListener(animationListener);
        }

        view.startAnimation(disappearQuickAnimation);
    }

}
