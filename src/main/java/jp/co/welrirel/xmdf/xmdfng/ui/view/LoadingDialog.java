/*
 * Untitled dialog showing a progress layout that blocks input by reporting every touch and
 * trackball event as handled without passing it on. Key events are not overridden, so Back still
 * reaches the dialog. dismiss hides the progress bar before closing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import jp.co.welrirel.util.R;

/**
 * 操作を受け付けない読み込み中ダイアログ。
 */
public class LoadingDialog extends Dialog {

    /**
     * Stays null if the layout has no view with that id, which setProgressVisibility checks for.
     */
    private ProgressBar progressBar;

    /**
     * コンストラクタ。
     * @param context コンテキスト
     */
    public LoadingDialog(Context context) {
        super(context);
        progressBar = null;

        // タイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // レイアウトを設定する
        setContentView(R.layout.loading_dialog);
        // プログレスバーを取得する
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The cast requires an Activity context; any other Context throws ClassCastException.
        setOwnerActivity(((Activity) context));

    }

    /**
     * ﾌﾟﾛｸﾞﾚｽﾊﾞｰの表示に関するメソッド。
     * @param visibility 表示可否
     */
    public void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * ViewをDismissする。
     */
    @Override
    public void dismiss() {
        // プログレスバーを非表示に変更する
        setProgressVisibility(View.INVISIBLE);

        // The bar is hidden first, then the dialog closes.
        super.dismiss();
    }

    /**
     * dispatchTouchEvent.
     * @param event タッチイベント情報
     * @return true：処理済み、false：通常処理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super is never called, so neither the content views nor the dialog's outside-touch
        // handling see any touch.
        return true;
    }

    /**
     * dispatchTrackballEvent.
     * @param event トラックボールイベント情報
     * @return true：処理済み、false：通常処理
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // Trackball input is swallowed the same way as touches.
        return true;
    }
}
