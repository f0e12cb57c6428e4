/*
 * Plays a view-animation resource on a view and switches its visibility in one call: the hide
 * variants end with the view GONE, the show variants with it VISIBLE. Each method loads the
 * animation from the view's own context, attaches the listener only when one is given, starts the
 * animation and then sets the visibility at once, without waiting for the animation to finish.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.welrirel.util.R;

public class ViewAnimations {
    public static void hide(View view) {
        hideAnimated(view, null);
    }

    public static void hideAnimated(View view, Animation.AnimationListener listener) {
        // Uses the shared hide resource; hideAnimatedWithId follows the same path with an
        // animation resource id supplied by the caller.
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.view_hide);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        view.startAnimation(anim);
        view.setVisibility(View.GONE);
    }

    public static void hideAnimatedWithId(View view, Animation.AnimationListener listener, final int animId) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), animId);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        view.startAnimation(anim);
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        showAnimated(view, null);
    }

    public static void showAnimated(View view, Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.view_show);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        view.startAnimation(anim);
        // Visibility is set right after startAnimation, so code that checks getVisibility sees
        // VISIBLE before the animation has played.
        view.setVisibility(View.VISIBLE);
    }

    public static void showAnimatedWithId(View view, Animation.AnimationListener listener, final int animId) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), animId);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }
}
