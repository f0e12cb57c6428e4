/*
 * Single callback with no arguments and no result; implementers react after the indicator state
 * has changed.
 */
package app.viewer;

/**
 * Told when the engine has updated its page indicator.
 */
public interface IndicatorUpdateListener {
    void onIndicatorUpdated();
}
