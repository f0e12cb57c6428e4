/*
 * Shows a message dialog with an optional button row, configured by arguments stored in
 * newInstance and applied in onCreateDialog. onCreateDialog builds a titleless dialog from the
 * message_dialog layout and hides the text when no message is given. It also shows or hides the
 * button row and attaches cancelClickListener to the button. Key events go to handleDialogKey only
 * while the button row is visible; otherwise the dialog's default key handling runs.
 */
package jp.co.welrirel.uiparts.commondialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import resources.R;

/**
 * メッセージ表示画面のダイアログ Fragment
 *
 ***********************************************************************/
public class MessageDialogFragment extends DialogFragment {

    private Dialog dialog;
    private Button cancelButton;
    private LinearLayout buttonLayout;
    /**
     * Boxed flag set in onCreateDialog from the cancelButton argument and read by the key
     * listener.
     */
    private Boolean cancelButtonVisible;
    /**
     * 左ボタンのリスナー
     */
    protected View.OnClickListener cancelClickListener = null;

    /**
     * キーリスナー
     */
    protected DialogInterface.OnKeyListener keyListener = null;

    /**
     * コンストラクタ
     */
    public MessageDialogFragment(){

    }

    /**
     * DialogFragment のインスタンスを取得します
     *
     * @param message 内容表示エリアに表示する文言
     * @param cancelable キャンセル可能かどうか
     * @param cancelButton ボタンを表示するかどうか
     * @return
     *  生成したダイアログ
     */
    public static MessageDialogFragment newInstance(String message,
            boolean cancelable,
            boolean cancelButton) {

        MessageDialogFragment alertDialogFragment = new MessageDialogFragment();

        // Settings go in the arguments Bundle, which the fragment framework keeps when it
        // recreates the fragment. The click listener is a plain field and is not restored that
        // way.
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putBoolean("cancelable", cancelable);
        bundle.putBoolean("cancelButton", cancelButton);
        alertDialogFragment.setArguments(bundle);

        return alertDialogFragment;
    }

    /**
     * ダイアログを生成します
     * @param savedInstanceState
     *    保存された状態
     * @return
     *    生成したダイアログ
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // 親クラスでダイアログを生成
        dialog = super.onCreateDialog(savedInstanceState);

        // タイトルパーツ削除
        if (dialog.getWindow() != null) {
            // requestFeature must come before setContentView below, because the platform rejects
            // window features once content has been set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        //ダイアログ用リスナの設定
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Read at event time, after onCreateDialog has assigned it further down, so
                // installing the listener before that assignment is fine.
                if( cancelButtonVisible == true){
                    return handleDialogKey(arg0,keyCode, event);
                }else{
                    return false;
                }
            }
        });


        // Bundleに設定された値を取得し、設定
        Bundle bundle = getArguments();
        // getArguments is null unless the fragment came from newInstance or had arguments set, so
        // the no-argument constructor alone fails here.
        String message = bundle.getString("message");

        // Applies to the fragment's dialog. false keeps BACK and outside touches from dismissing
        // it.
        setCancelable(bundle.getBoolean("cancelable"));

        // ダイアログのコンテントを設定
        dialog.setContentView(R.layout.message_dialog);

        // メッセージ表示エリアの設定
        TextView cv = (TextView) dialog.findViewById(R.id.message_text);
        if(message != null){
            cv.setText(message);
            cv.setVisibility(View.VISIBLE);
        }else{
            // A null message hides the text view entirely instead of leaving an empty line.
            cv.setVisibility(View.GONE);
        }

        boolean cancelButtonVisibleStatus = bundle.getBoolean("cancelButton");

        //ボタンレイアウト
        buttonLayout = (LinearLayout) dialog.findViewById(R.id.button_layout);

        // ボタン非表示設定
        if(cancelButtonVisibleStatus == true){
            buttonLayout.setVisibility(View.VISIBLE);
            cancelButtonVisible = true;
        }else{
            // ボタンを非表示
            buttonLayout.setVisibility(View.GONE);
            cancelButtonVisible = false;
        }

        //左ボタン
        cancelButton =
                (Button) dialog.findViewById(R.id.cancel_button);
        // フォーカスを無効化
        cancelButton.setFocusable(false);
        // 左ボタンにリスナーをセット
        cancelButton.setOnClickListener(cancelClickListener);

        return dialog;
    }

    /*
     * ダイアログ内でキーを押した場合の処理
     */
    protected boolean handleDialogKey(
            DialogInterface dialog, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN){
            // Same rules as CommonAlertDialog's default handler: a MENU long press, a single
            // SEARCH release and a SEARCH long press are consumed, and everything else returns
            // false.
            if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()){
                // MENUキーの長押しを消費
                return true;
            }
        }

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

    /*
     * ボタンリスナー設定
     */
    public void setCancelClickListener(View.OnClickListener listener){
        cancelClickListener = listener;
        // Before onCreateDialog the listener is only stored, and it is attached when the button is
        // built. After that, a null listener clears the field but leaves the button's current
        // listener attached.
        if(cancelButton != null && listener != null){
            cancelButton.setOnClickListener(cancelClickListener);
        }
    }
}
