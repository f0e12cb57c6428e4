/*
 * Wraps AlertDialog and its Builder so that every key event first goes to a caller-supplied
 * listener. Unless that listener consumes it, the event then goes to a shared default handler that
 * swallows MENU long presses and SEARCH presses. Both classes keep the caller's listener in a
 * field and always register their own composite listener with the platform. Each constructor calls
 * setOnKeyListener(null), so the default handling is active even if no listener is ever set.
 */
package jp.co.welrirel.uiparts.commondialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

/**
 * 共通パーツ AlertDialog
 *
 ***********************************************************************/
public class CommonAlertDialog extends AlertDialog {

    /**
     * 利用側から独自に定義するキーリスナをセットするための領域
     */
    protected OnKeyListener userKeyListener = null;

    /**
     * ダイアログにセットして、独自のキーリスナと既定のキー処理を呼び分ける
     */
    protected OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // A user listener that returns false, or no listener at all, falls through to
            // handleDefaultKey.
            if (userKeyListener != null && userKeyListener.onKey(dialog,  keyCode, event) == true) {
                // 独自に定義したキーリスナを優先。消費しようとする場合は true を返す
                return true;
            }

            // 既定のキー処理
            return handleDefaultKey(dialog, keyCode, event);
        }
    };

    /**
     * Static, and also called by the Builder's listener. It returns false for keys it does not
     * claim, such as BACK, which leaves them to the dialog's normal handling.
     */
    protected static boolean  handleDefaultKey(
            DialogInterface dialog, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN){
            // Consumed on the DOWN event that reports the long press.
            if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()){
                // MENUキーの長押しを消費
                return true;
            }
        }

        // A single uncancelled SEARCH release is consumed. The DOWN of a short SEARCH press is not
        // long, so it falls through to false.
        if (keyCode == KeyEvent.KEYCODE_SEARCH &&
                !event.isCanceled() && event.getRepeatCount() == 0 &&
                event.getAction() == KeyEvent.ACTION_UP){
            // 検索キーの押下を消費。
            return true;

        }else if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SEARCH && event.isLongPress()){
            // 検索キーの長押しを消費。
            return true;
        }

        // デフォルトのキーリスナは消費しない
        return false;
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        // 独自のハンドラはこちらに登録する
        userKeyListener = onKeyListener;
        // The platform always receives keyListener, which reads userKeyListener on each event.
        // Replacing the user listener therefore takes effect without registering again.
        super.setOnKeyListener(keyListener);
    }


    /**
     * AlertDialog.Builder のラッパ
     *
     ***********************************************************************/
    public static class CommonAlertDialogBuilder extends AlertDialog.Builder {

        /** @see CommonAlertDialog#userKeyListener */
        protected OnKeyListener userKeyListener = null;
        /** @see CommonAlertDialog#keyListener */
        protected OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (userKeyListener != null && userKeyListener.onKey(dialog,  keyCode, event) == true) {
                    return true;
                }
                return handleDefaultKey(dialog, keyCode, event);
            }
        };


        /**
         * コンストラクタ( AlertDialog.Builder のラッパ )
         * @param context
         *    ダイアログの生成に使用するContext(Activity)
         */
        public CommonAlertDialogBuilder(Context context) {
            // Wraps the context in the device-default dialog theme before AlertDialog.Builder
            // receives it.
            super(createThemedContext(context));
            // Field initializers have run by now, so keyListener is non-null when registered.
            // Builder dialogs also start non-cancelable, so BACK does not dismiss them unless the
            // caller calls setCancelable(true).
            setOnKeyListener(null).setCancelable(false);
        }

        /**
         * ダイアログテーマを適用させます
         * @param context
         *    ダイアログの生成に使用するContext(Activity)
         */
        private static Context createThemedContext(Context context){
            return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog);
        }

        @Override
        public CommonAlertDialogBuilder setOnKeyListener(OnKeyListener onKeyListener) {
            // 独自のハンドラはこちらに登録する
            userKeyListener = onKeyListener;
            super.setOnKeyListener(keyListener);
            // Returns the wrapper type so chained calls keep this builder's overrides.
            return this;
        }
    }


    /**
     * コンストラクタ ( AlertDialog のラッパ )
     * @param context
     *    配置されるContext(Activity)
     */
    public CommonAlertDialog(Context context) {
        super(context);
        // Installs the composite listener with no user listener, so only the default key handling
        // applies until a caller sets one.
        setOnKeyListener(null);
    }

    /**
     * コンストラクタ ( AlertDialog のラッパ )
     * @param context
     *    配置されるContext(Activity)
     * @param theme
     *    テーマのリソースID
     */
    public CommonAlertDialog(Context context, int theme) {
        super(context, theme);
        setOnKeyListener(null);
    }

    /**
     * コンストラクタ ( AlertDialog のラッパ )
     * @param context
     *    ダイアログの生成に使用するContext(Activity)
     * @param cancelable
     *    ダイアログをキャンセル可能にするかどうか
     * @param cancelListener
     *    ダイアログがキャンセルされた場合に呼ばれるリスナ
     */
    public CommonAlertDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setOnKeyListener(null);
    }
}
