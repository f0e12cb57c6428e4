/*
 * Immutable carrier filled once by the constructor, whose getters only hand the values back, so a
 * dialog can be built later from the same data.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.DialogInterface;

/**
 * Holds what an alert dialog shows for one error: the error number, the click listener and the
 * button mode passed on to UiDialogs.
 */
public class ScrapSelectBookView {

	private final int errorNo;

	/**
	 * May be null if the constructor was given null, because nothing here checks it.
	 */
	private final DialogInterface.OnClickListener listener;

	private final int action;

	public ScrapSelectBookView(int errorNo, DialogInterface.OnClickListener listener, int action) {
		this.errorNo = errorNo;
		this.listener = listener;
		this.action = action;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public DialogInterface.OnClickListener getListener() {
		return listener;
	}

	public int getAction() {
		return action;
	}
}
