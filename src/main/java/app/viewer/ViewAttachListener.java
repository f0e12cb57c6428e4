/*
 * Declares two callbacks, onRemove and onCancel, and each receives a View.
 */
package app.viewer;

import android.view.View;

public interface ViewAttachListener {
	void onRemove(View view);

	void onCancel(View view);
}
