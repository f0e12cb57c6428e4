/*
 * Three notifications: a start, an int percent progress value and a finish.
 */
package app.viewer;

public interface ProgressListener {
    void onStart();

    void onProgress(int percent);

    void onFinish();
}
