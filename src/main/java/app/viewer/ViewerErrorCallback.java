/*
 * Reports a closed palette's View, an Exception, or an int message id.
 */
package app.viewer;

import android.view.View;

public interface ViewerErrorCallback {
	public void onClosedPalette(View view);

	/** エラー例外表示 */
	public void onError(Exception e);

	/** アラートの表示 */
	public void onShowAlertToast(int msgId);

}
