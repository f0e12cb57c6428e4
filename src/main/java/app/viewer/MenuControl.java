/*
 * Gives menu code a set of host operations: error display, launching an intent, get, set, show and
 * dismiss for dialogs, scrapbook check and copy calls that return int codes, finish, the Context,
 * swapping the key handler, and alert dialogs or toasts.
 */
package app.viewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;

import app.error.ViewerException;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;

public interface MenuControl {
	void showError(ViewerException e);

	void startIntent(Intent intent);

	MessageDialogFragment getMessageDialog();

	/**
	 * This get/set pair holds a MessageDialogFragment, a different type from the Dialog used by
	 * getDialog and showDialog.
	 */
	void setMessageDialog(MessageDialogFragment dialog);

	Dialog getDialog();

	void showDialog(Dialog dialog);

	void dismiss();

	/**
	 * Returns an int code. ScrapControl.checkScrap() takes no argument and returns boolean, so one
	 * class can implement both as overloads.
	 */
	int checkScrap(ScrapbookInfo bean);

	int copyScrapbook(CopyScrapbookInfo copyInfo);

	void finish();

	Context getContext();

	KeyEventHandler setKeyEventHandler(KeyEventHandler handler);

	/**
	 * When no trailing arguments are given, groupId arrives as an empty array, not as null.
	 */
	void showAlertDialog(int position, DialogInterface.OnClickListener listener,
	                     int level, Object... groupId);

	void onShowAlertToast(int errorCode);
}
