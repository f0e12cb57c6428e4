/*
 * EffectSupport calls only onEffectingChanged, with true at the first start and false when the
 * count returns to zero.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * Told by EffectSupport when the viewer goes into or out of a running effect.
 */
public interface EffectStatusListener {

    void onEffectingChanged(boolean isEffecting);

    boolean isEffectingNow();
}
