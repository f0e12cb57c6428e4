/*
 * Declares a single callback that receives a View and returns nothing.
 */
package app.viewer;

import android.view.View;

public interface ViewAttachCallback {
	void onViewAttached(View view);
}
