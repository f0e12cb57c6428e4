/*
 * Declares the callbacks only, and the command code arrives only with onEffectEnd, so the start
 * call carries no data.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * Told when a page effect starts and when it ends. The int passed to onEffectEnd is the effect
 * command, -1 when there is none.
 */
public interface EffectListener {

    void onEffectStart();

    void onEffectEnd(int command);
}
