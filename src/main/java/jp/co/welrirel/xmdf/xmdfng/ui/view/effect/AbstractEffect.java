/*
 * Holds the one EffectListener that a subclass reports to. Setting it again replaces the previous
 * listener, and null is stored as given, so callers of getEffectListener must allow for null.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * Base of the effects that report to one EffectListener.
 */
public abstract class AbstractEffect {

    private EffectListener effectListener;

    public EffectListener getEffectListener() {
        return effectListener;
    }

    public void setEffectListener(EffectListener effectListener) {
        this.effectListener = effectListener;
    }
}
