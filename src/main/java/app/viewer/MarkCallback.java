/*
 * Declares marking callbacks that carry a page number, a text string or an XmdfMarkInfo with a
 * byte mode, plus four boolean state queries.
 */
package app.viewer;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;

public interface MarkCallback {
	public void endAnyCharSelect();

	public void onMarkPage(int pageNumber);

	public void onMarkText(String dictionaryString);

	public void onMarkSelected(XmdfMarkInfo mark, byte pageMode);

	public void setVisiblePalette(boolean visible);

	public boolean isMarkEnabled();

	public boolean hasMark();

	public void onMarkCancel();

	public boolean isMarking();

	public void onMarkClear();

	/**
	 * Has the same signature as ErrorCallback.onError and ViewerErrorCallback.onError, so one
	 * method body can satisfy all three.
	 */
	public void onError(Exception e);

	public boolean canMark();
}
