/*
 * Static helpers that start a view animation and set the view's visibility in the same call. The
 * show paths start the animation and then set VISIBLE. The hide paths wrap the animation in an
 * AnimationSet, start it and then set GONE, so the view counts as gone for layout at once while
 * the started animation plays. Most helpers load a resource animation through AnimationUtils and
 * pass on an optional listener and an optional duration override. showFadeSlideUp and
 * hideFadeSlideDown build alpha and translate animations in code instead of loading them.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import jp.co.welrirel.util.ConstantAliases;

public class AnimationPresets {
    /**
     * Sentinel for keeping the duration the animation already has; any other value, including 0,
     * goes to setDuration.
     */
    public static final int NO_DURATION = -1;
    private static final long SHORT_DURATION = 50L;
    private static final long LONG_DURATION = 150L;
    private static final float OFFSET_FRACTION = 0.33f;
    private static final float ONE = 1.0f;
    private static final float ZERO_FLOAT = 0.0f;
    private static final long ZERO_OFFSET = 0L;

    /**
     * Generic show path: the listener goes on the animation itself and visibility is set only
     * after startAnimation, so the view becomes visible at once with the animation already applied
     * to it.
     */
    public static void startAnimation(Animation animation, View view,
                                             AnimationListener listener, long duration) {
        if (listener != null) {
            animation.setAnimationListener(listener);
        }

        if (duration != NO_DURATION) {
            animation.setDuration(duration);
        }

        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Generic hide path: the duration override goes on the inner animation, but the listener goes
     * on the wrapping set, so callbacks report the set's start and end; AnimationSet(true) makes
     * the child share the set's interpolator.
     */
    public static void startAnimationSet(Animation animation, View view,
                                                AnimationListener listener, long duration) {
        AnimationSet animationSet = new AnimationSet(true);

        if (duration != NO_DURATION) {
            animation.setDuration(duration);
        }

        animationSet.addAnimation(animation);

        if (listener != null) {
            animationSet.setAnimationListener(listener);
        }

        view.startAnimation(animationSet);
        view.setVisibility(View.GONE);
    }

    /**
     * The three short forms all go through showFadeInFull, passing null and NO_DURATION for
     * whatever they omit.
     */
    public static void showFadeIn(View view) {
        showFadeInFull(view, null, NO_DURATION);
    }

    public static void showFadeInDuration(View view, long duration) {
        showFadeInFull(view, null, duration);
    }

    public static void showFadeInWithListener(View view, AnimationListener listener){
        showFadeInFull(view, listener, NO_DURATION);
    }

    /**
     * Same steps as startAnimation, inlined for the fadeInAnimation resource: listener on the
     * animation, optional duration, start, then VISIBLE.
     */
    public static void showFadeInFull(View target, AnimationListener listener, long duration) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(target.getContext(),
                ConstantAliases.IntAliasGroupA.fadeInAnimation);

        if (listener != null) {
            fadeInAnimation.setAnimationListener(listener);
        }

        if (duration != NO_DURATION) {
            fadeInAnimation.setDuration(duration);
        }

        target.startAnimation(fadeInAnimation);
        target.setVisibility(View.VISIBLE);
    }

    public static void showSlideInA(View view, AnimationListener listener, long duration) {
        Animation slideInA = AnimationUtils.loadAnimation(view.getContext(),
                ConstantAliases.IntAliasGroupA.slideInAnimation);

        startAnimation(slideInA, view, listener, duration);
    }

    public static void showSlideInB(View view, AnimationListener listener, long duration) {
        Animation slideInB = AnimationUtils.loadAnimation(view.getContext(),
                ConstantAliases.IntAliasGroupA.slideInAltAnimation);

        startAnimation(slideInB, view, listener, duration);
    }

    /**
     * AnimationSet(false) lets each child keep its own interpolator. TranslateAnimation with four
     * floats takes absolute pixel deltas; for example, fromYDelta 40 starts the view 40 px below
     * its place and brings it back over 150 ms while its alpha goes from 0 to 1. No listener is
     * attached and the duration is fixed.
     */
    public static void showFadeSlideUp(View view, float fromYDelta) {
        AnimationSet animationSet = new AnimationSet(false);

        Animation fadeIn = new AlphaAnimation(ZERO_FLOAT, ONE);
        fadeIn.setDuration(LONG_DURATION);
        animationSet.addAnimation(fadeIn);

        Animation slideUp = new TranslateAnimation(ZERO_FLOAT, ZERO_FLOAT, fromYDelta, ZERO_FLOAT);
        slideUp.setDuration(LONG_DURATION);
        // A zero offset makes the translate start together with the alpha, so both finish at 150
        // ms.
        slideUp.setStartOffset(ZERO_OFFSET);
        animationSet.addAnimation(slideUp);

        view.startAnimation(animationSet);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The three short forms all go through hideFadeOutFull with null and NO_DURATION as defaults.
     */
    public static void hideFadeOut(View view) {
        hideFadeOutFull(view, null, NO_DURATION);
    }

    public static void hideFadeOutDuration(View view, long duration) {
        hideFadeOutFull(view, null, duration);
    }

    public static void hideFadeOutWithListener(View view, AnimationListener listener){
        hideFadeOutFull(view, listener, NO_DURATION);
    }

    /**
     * Same steps as startAnimationSet, inlined for the fadeOutAnimation resource.
     */
    public static void hideFadeOutFull(View target, AnimationListener listener, long duration) {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(target.getContext(), ConstantAliases.IntAliasGroupA.fadeOutAnimation);
        AnimationSet animationSet = new AnimationSet(true);

        if (duration != NO_DURATION) {
            fadeOutAnimation.setDuration(duration);
        }

        animationSet.addAnimation(fadeOutAnimation);

        if (listener != null) {
            animationSet.setAnimationListener(listener);
        }

        target.startAnimation(animationSet);
        target.setVisibility(View.GONE);
    }

    /**
     * Both children last 50 ms in a shared-interpolator set. X stays at absolute 0, while Y moves
     * from 0 to 0.33 of the view's own height (RELATIVE_TO_SELF): a 300 px tall view ends 99 px
     * lower as its alpha drops from 1 to 0. The listener is on the set, and GONE is set right
     * after starting.
     */
    public static void hideFadeSlideDown(View view, AnimationListener listener) {
        AnimationSet animationSet = new AnimationSet(true);

        Animation fadeOut = new AlphaAnimation(ONE, ZERO_FLOAT);
        fadeOut.setDuration(SHORT_DURATION);
        animationSet.addAnimation(fadeOut);

        Animation slideDown = new TranslateAnimation(Animation.ABSOLUTE, ZERO_FLOAT,
                Animation.ABSOLUTE, ZERO_FLOAT, Animation.RELATIVE_TO_SELF, ZERO_FLOAT,
                Animation.RELATIVE_TO_SELF, OFFSET_FRACTION);
        slideDown.setDuration(SHORT_DURATION);
        slideDown.setStartOffset(ZERO_OFFSET);
        animationSet.addAnimation(slideDown);

        if (listener != null) {
            animationSet.setAnimationListener(listener);
        }

        view.startAnimation(animationSet);
        view.setVisibility(View.GONE);
    }

    /**
     * Loads the slideOutAnimation resource and hands it to the generic hide path.
     */
    public static void hideSlideOutA(View view, AnimationListener listener, long duration) {
        Animation slideInA = AnimationUtils.loadAnimation(view.getContext(), ConstantAliases.IntAliasGroupA.slideOutAnimation);

        startAnimationSet(slideInA, view, listener, duration);
    }

    /**
     * Same as hideSlideOutA but with the slideOutAltAnimation resource.
     */
    public static void hideSlideOutB(View view, AnimationListener listener, long duration) {
        Animation slideInB = AnimationUtils.loadAnimation(view.getContext(), ConstantAliases.IntAliasGroupA.slideOutAltAnimation);

        startAnimationSet(slideInB, view, listener, duration);
    }

}
