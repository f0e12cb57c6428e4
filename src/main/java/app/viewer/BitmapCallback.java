/*
 * Receives a Bitmap with a boolean flag; an implementation may throw ViewerException back to the
 * caller.
 */
package app.viewer;

import android.graphics.Bitmap;

import app.error.ViewerException;

public interface BitmapCallback {
	void onBitmapReady(Bitmap bitmap, boolean recycle) throws ViewerException;
}
