/*
 * Static helpers for user-facing UI. They cover alert dialogs built by buildDialog with an icon,
 * title, message and one or two buttons, a cancelable list dialog, message dialog fragments,
 * showing and hiding the soft keyboard, and toasts. The error, warning and information creators
 * differ only in icon, log level and whether they pass custom labels, and all of them go through
 * buildDialog. Toasts share one static currentToast, so a new toast cancels the previous one, and
 * toastThrottle decides whether a request is shown at all.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.uiparts.commondialog.CommonAlertDialog;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;

public class UiDialogs
{
	/**
	 * Interval in milliseconds given to toastThrottle.
	 */
	private static final int TOAST_INTERVAL_MS = 2000;
	/**
	 * The toast last shown, or null; keeping one reference lets a new toast or cancelToast cancel
	 * it.
	 */
	private static Toast currentToast;
	private static ViewerUtils.TouchTimer toastThrottle = new ViewerUtils.TouchTimer(TOAST_INTERVAL_MS);
	
    /**
     * buildDialog checks only for BUTTON_MODE_DOUBLE. BUTTON_MODE_NONE, BUTTON_MODE_SINGLE and any
     * other value all get a single positive button.
     */
    public static final int BUTTON_MODE_NONE		= 0;
    public static final int BUTTON_MODE_SINGLE		= 1;
    public static final int BUTTON_MODE_DOUBLE		= 2;
	
	public static void cancelToast()
	{
	    // Does nothing when no toast is held.
	    if(null != currentToast)
	    {
	    	currentToast.cancel();
	        currentToast = null;
	    }
	}
	public static boolean hideKeyboard(View view)
	{
	    boolean ret = false;
	    if(null != view)
	    {
	        Context context = view.getContext();
	        InputMethodManager immScript = (InputMethodManager)context
	                .getSystemService(Context.INPUT_METHOD_SERVICE);
	        immScript.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	        // Returns true for any non-null view, whether or not a keyboard was showing.
	        ret = true;
	    }
	    return ret;
	}
    /**
     * ダイアログを作成する.
     * 
     * @param context
     *            コンテキスト
     * @param message
     *            ダイアログ内に表示する文字列
     * @param title
     *            ダイアログ内のタイトルバーに表示する文字列
     * @param iconId
     *            タイトルバーに表示するアイコンのリソースID
     * @param clickListner
     *            ボタンのリスナ
     * @param buttonMode
     * 			  ボタン数の指定
     * @param positiveButonLabel
     *            OKボタン（右ボタン）の文字列
     * @param negativeButonLabel
     *            OKボタン（左ボタン）の文字列
     * @param dismissListner
     * 			  ダイアログ破棄時
     * @return ダイアログ
     */
    private static Dialog buildDialog(
            Context context,
            String message,
            String title,
            int iconId,
            DialogInterface.OnClickListener clickListner,
            int buttonMode,
            String positiveButonLabel, 
            String negativeButonLabel,
            DialogInterface.OnDismissListener dismissListner)
    {

        AlertDialog.Builder alertdialog = new CommonAlertDialog.CommonAlertDialogBuilder(context);
        Dialog dialog = null;
        alertdialog.setMessage(message);
        alertdialog.setTitle(title);
        alertdialog.setIcon(iconId);
        // OKボタンの文字列を設定する
        CharSequence positive = context.getText(ConstantAliases.IntAliasGroupK.default_positive_label); 
        CharSequence negative = context.getText(ConstantAliases.IntAliasGroupK.default_negative_label);
        
        // A null or empty label keeps the resource default, so the null, null that
        // createErrorDialog passes gives the standard texts.
        if ( !TextUtils.isEmpty(positiveButonLabel))
        {
        	positive = positiveButonLabel;
        }
        
        if ( !TextUtils.isEmpty(negativeButonLabel))
        {
        	negative = negativeButonLabel;
        }
        
        // Both buttons share clickListner, which can tell them apart by its which argument,
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        if( buttonMode == BUTTON_MODE_DOUBLE ){
            alertdialog.setPositiveButton(positive,clickListner);
            alertdialog.setNegativeButton(negative,clickListner);
        }else{
            alertdialog.setPositiveButton(positive, clickListner);
        }
        
        // Not cancelable, so the back key does not close it; it closes only through a button or a
        // call to dismiss.
        alertdialog.setCancelable(false);
        dialog = alertdialog.create();
        // Set on the created dialog, so it fires however the dialog is dismissed.
        dialog.setOnDismissListener(dismissListner);
        return dialog;
    }
    /**
     * エラーダイアログを作成する.
     * 
     * @param context
     *            コンテキスト
     * @param message
     *            ダイアログ内に表示する文字列
     * @param title
     *            ダイアログ内のタイトルバーに表示する文字列
     * @param clickListner
     *            OKボタンのリスナ
     * @param buttonMode
     * 			  ボタン数の指定
     * @param dismissListner
     * 			  ダイアログ破棄時
     * @return エラーダイアログ
     */
    public static Dialog createErrorDialog(Context context, String message,
            String title, DialogInterface.OnClickListener clickListner, int buttonMode,
            DialogInterface.OnDismissListener dismissListner)
    {
        // Logs title and message at error level before building; the WithButtons variant below
        // does not log.
        AppLogger.logError("[createErrorDialog]title:" + title + ", mssage:" + message);
        return buildDialog(context, message, title, android.R.drawable.ic_dialog_alert,
                clickListner, buttonMode, null,null,dismissListner);
    }
    /**
     * エラーダイアログを作成する.
     * 
     * @param context
     *            コンテキスト
     * @param message
     *            ダイアログ内に表示する文字列
     * @param title
     *            ダイアログ内のタイトルバーに表示する文字列
     * @param clickListner
     *            OKボタンのリスナ
     * @param buttonMode
     * 			  ボタン数の指定
     * @param positiveButonLabel
     *            OKボタン（左ボタン）の文字列
     * @param negativeButonLabel
     *            OKボタン（右ボタン）の文字列
     * @return エラーダイアログ
     */ 
    public static Dialog createErrorDialogWithButtons(Context context, String message,
            String title, DialogInterface.OnClickListener clickListner, int buttonMode,
            String positiveButonLabel, String negativeButonLabel,
            DialogInterface.OnDismissListener dismissListner)
    {
        // Uses the same alert icon as createErrorDialog, but with the caller's labels and no log
        // line.
        return buildDialog(context, message, title, android.R.drawable.ic_dialog_alert,
                clickListner, buttonMode, positiveButonLabel, negativeButonLabel, dismissListner);
    }
    /**
     * エラーダイアログを作成する.
     * 
     * @param context
     *            コンテキスト
     * @param message
     *            ダイアログ内に表示する文字列
     * @param title
     *            ダイアログ内のタイトルバーに表示する文字列
     * @param clickListner
     *            OKボタンのリスナ
     * @param dismissListner
     * 			  ダイアログ破棄時
     * @return エラーダイアログ
     */
    public static Dialog createSimpleErrorDialog(Context context, String message,
            String title, DialogInterface.OnClickListener clickListner, DialogInterface.OnDismissListener dismissListner)
    {
        AppLogger.logError("[createErrorDialog]title:" + title + ", mssage:" + message);
        
        // Fixed to BUTTON_MODE_SINGLE, so only a positive button with the default label appears.
        return buildDialog(context, message, title, android.R.drawable.ic_dialog_alert, 
                clickListner, BUTTON_MODE_SINGLE, null, null, dismissListner);
    }

    public static Dialog createInformationDialog(Context context, String message,
            String title, DialogInterface.OnClickListener clickListner, int buttonMode,
            DialogInterface.OnDismissListener dismissListner)
    {
        // Passes null labels, so buildDialog falls back to the resource defaults.
        return createInformationDialogWithButtons(context, message, title, clickListner, buttonMode,
                null, null, dismissListner);
    }

    public static Dialog createInformationDialogWithButtons(Context context, String message,
            String title, DialogInterface.OnClickListener clickListner, int buttonMode,
            String positiveButonLabel, String negativeButonLabel,
            DialogInterface.OnDismissListener dismissListner)
    {
        // Information dialogs log at debug level and use the info icon.
        AppLogger.logDebug("[createInformationDialog]title:" + title + ", mssage:" + message);
        return buildDialog(context, message, title, android.R.drawable.ic_dialog_info,
                clickListner, buttonMode, positiveButonLabel, negativeButonLabel, dismissListner);
    }

    public static AlertDialog createListDialog(final Context context, String title, String[] items,
            DialogInterface.OnClickListener clickListner,
            DialogInterface.OnCancelListener cancelListner,
            DialogInterface.OnDismissListener dismissListner)
    {
        AlertDialog.Builder alertdialog = new CommonAlertDialog.CommonAlertDialogBuilder(context);
        alertdialog.setTitle(title);
        // The cancel listener goes on the builder. Unlike buildDialog dialogs, this one is
        // cancelable, so the back key can trigger it.
        alertdialog.setOnCancelListener(cancelListner);
        // Tapping an item calls clickListner with that item's index as which.
        alertdialog.setItems(items, clickListner);
        AlertDialog dialog = alertdialog.create();
        dialog.setOnDismissListener(dismissListner);
        dialog.setCancelable(true);
        // volume key presses are swallowed when BookViewSettings allows it
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
            {
                // Returning true consumes the key. So when BookViewSettings enables volume keys,
                // the dialog swallows volume up and down, both press and release; otherwise they
                // pass on, and all other keys always pass on.
                return (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                        && BookViewSettings.isVolumeKeyEnabled(context);
            }
        });
        return dialog;
    }

	public static MessageDialogFragment createProgressDialog(
			Context context, String message) 
	{
		MessageDialogFragment mdf = MessageDialogFragment.newInstance(message,false,false);
		// A plain progress dialog gets no cancel click listener.
		mdf.setCancelClickListener(null);
		return mdf;
	}

	public static MessageDialogFragment createProgressDialogWithListener(
			Context context, String message,
			View.OnClickListener onClickListener, 
			Boolean cancelBol) {
		// cancelBol is unboxed for newInstance's third argument, and onClickListener becomes the
		// cancel click listener.
		MessageDialogFragment mdf = MessageDialogFragment.newInstance(message,false,cancelBol);
		mdf.setCancelClickListener(onClickListener);
		return mdf;
	}
	/**
	 * 警告ダイアログを作成する.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param message
	 *            ダイアログ内に表示する文字列
	 * @param title
	 *            ダイアログ内のタイトルバーに表示する文字列
	 * @param clickListner
	 *            OKボタンのリスナ
	 * @param buttonMode
	 * 			  ボタン数の指定
	 * @param dismissListner
	 * 			  ダイアログ破棄時
	 * @return 警告ダイアログ
	 */
    public static Dialog createWarningDialog(Context context, String message,
            String title, DialogInterface.OnClickListener clickListner, int buttonMode,
            DialogInterface.OnDismissListener dismissListner)
    {
        // Logs at warning level; otherwise it matches createErrorDialog.
        AppLogger.logWarn("[createWarningDialog]title:" + title + ", mssage:" + message);
        return buildDialog(context, message, title, android.R.drawable.ic_dialog_alert,
                clickListner, buttonMode, null, null, dismissListner);
    }
    
    public static boolean showKeyboard(EditText edittextMessage)
    {
        boolean ret = false;
        if(null != edittextMessage)
        {
            Context context = edittextMessage.getContext();
            InputMethodManager immScript = (InputMethodManager)context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Returns showSoftInput's result, or false when edittextMessage is null.
            ret = immScript.showSoftInput(edittextMessage, InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
        return ret;
    }
    
    public static void showToast(Context context, int nId)
    {
        showToastInternal(context, nId, null);
    }
    
    public static void showToastInternal(Context context, int nId, String text)
    {
    	// When toastThrottle.check() is false, the request is dropped, not queued.
    	if (toastThrottle.check())
    	{
	        if(currentToast != null)
	        {
	        	currentToast.cancel();
	        }
	        
	        // Built on the application context with null text; the real text or resource is set
	        // just below.
	        currentToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
	        // nId 0 selects the text argument, so showToastText(ctx, "Saved") shows "Saved". Any
	        // other value is read as a string resource id, and text is ignored.
	        if(nId == 0)
	        {
	        	AppLogger.logDebug("[showToast]" + text);
	        	currentToast.setText(text);
	        }
	        else
	        {
	        	// getString throws for an unknown id before anything is shown.
	        	AppLogger.logDebug("[showToast]" + context.getResources().getString(nId));
	        	currentToast.setText(nId);
	        }
	        
	        currentToast.show();
    	}
    }
    
    public static void showToastText(Context context, String text)
    {
        showToastInternal(context, 0, text);
    }
    
    public static void showToastForced(Context context, int nId)
    {
    	// Resets toastThrottle, then takes the same path as showToast; whether the toast shows
    	// still depends on check().
    	toastThrottle.reset();
        showToastInternal(context, nId, null);
    }

    public static interface ValueCallback2
    {
    	public void onResult(Object result);
    }
}
