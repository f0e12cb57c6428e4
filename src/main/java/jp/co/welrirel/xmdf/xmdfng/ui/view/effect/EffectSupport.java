/*
 * Keeps a process-wide count of running effects so that overlapping effects collapse into one
 * on/off signal to a single status listener. Every method is static and synchronized on the class,
 * and the listener is called while that lock is held.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * Global "an effect is running" state. startEffect and endEffect are counted in pairs; the status
 * listener is told when the count leaves or comes back to zero.
 */
public final class EffectSupport {

    /**
     * Never negative: endEffect and cancelEffect both return early at zero, so an unmatched end
     * cannot push the count below zero.
     */
    private static int effectCount = 0;

    private static EffectStatusListener statusListener;

    private EffectSupport() {
    }

    public static synchronized void setStatusListener(EffectStatusListener listener) {
        statusListener = listener;
    }

    public static synchronized boolean isEffectActive() {
        return effectCount > 0;
    }

    public static synchronized void startEffect() {
        effectCount++;
        // Only the 0 to 1 step notifies; for example, two starts in a row move the count to 1 and
        // then 2 and send a single true.
        if (effectCount == 1 && statusListener != null) {
            statusListener.onEffectingChanged(true);
        }
    }

    public static synchronized void endEffect() {
        // An extra end while nothing runs is ignored and sends no second false.
        if (effectCount == 0) {
            return;
        }
        effectCount--;
        if (effectCount == 0 && statusListener != null) {
            statusListener.onEffectingChanged(false);
        }
    }

    /** Ends every running effect at once. */
    public static synchronized void cancelEffect() {
        if (effectCount == 0) {
            return;
        }
        // Drops every nested start at once, so the listener gets exactly one false however many
        // starts were open.
        effectCount = 0;
        if (statusListener != null) {
            statusListener.onEffectingChanged(false);
        }
    }

    /** Forgets the state and the listener (the viewer is closing). */
    public static synchronized void clearEffects() {
        // The listener is dropped without being told, so it gets no final false here.
        effectCount = 0;
        statusListener = null;
    }
}
