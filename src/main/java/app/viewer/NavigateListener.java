/*
 * Single callback with no arguments and no result, invoked once a requested move has completed.
 */
package app.viewer;

/**
 * Runs once the viewer has finished moving to the requested position.
 */
public interface NavigateListener {
    void onNavigate();
}
