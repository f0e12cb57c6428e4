/*
 * Reports an int state and accepts a mode and an enabled flag; STATE_0, STATE_1000, STATE_2000 and
 * STATE_2001 are the named values.
 */
package app.viewer;

import android.graphics.Bitmap;

public interface ViewerStateListener {
    int STATE_0 = 0;
    int STATE_1000 = 1000;
    int STATE_2000 = 2000;
    int STATE_2001 = 2001;

    void onStateChanged(boolean enabled, Bitmap largeView);

    int getState();

    void setMode(int canvasMode);

    void setEnabled(boolean enabled);
}
