/*
 * Asks whether to jump from the current bookmark to another bookmark record and reports the
 * choice, together with the checkbox state, to a MoveListener. The constructor only stores the
 * mode, both bookmarks and the listener. onCreate inflates the layout, fills in the message from
 * the bookmarks, and wires both buttons and cancellation to listeners. The move button hands
 * otherBookmark to onMove, while the not-move button and cancelling both call onStay. The checkbox
 * is looked up when the event fires, so these listeners depend on onCreate having set the content
 * view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvelio.app.BookmarkProperty;

import jp.co.welrirel.util.ConstantAliases.IntAliasGroupH;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupJ;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupK;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;

/**
 * 自動しおりの移動を確認するダイアログクラス
 */
public class MoveAutoBookmarkDialog extends Dialog {
    /**
     * Selects the message template in onCreate: true shows positions shifted up by one, false
     * shows page numbers unchanged.
     */
    private boolean positionMode = false;
    private BookmarkProperty currentBookmark = null;
    /**
     * Passed unchanged to onMove and read in onCreate for its update time and location, so it must
     * be non-null before the dialog is shown.
     */
    private BookmarkProperty otherBookmark = null;
    private MoveListener moveListener = null;

    /**
     * リスナーインターフェース
     */
    public interface MoveListener {
        /**
         * ブックマーク移動
         * @param isChecked チェックボックスの状態
         * @param otherBookmark ブックマーク情報
         */
        void onMove(boolean isChecked, BookmarkProperty otherBookmark);

        /**
         * ブックマーク移動しない
         * @param isChecked チェックボックスの状態
         */
        void onStay(boolean isChecked);
    }

    /**
     * コンストラクタ
     * @param context Contextクラス
     * @param positionMode ポジションモードかどうか
     * @param currentBookmark 現在のブックマーク情報
     * @param otherBookmark 別のブックマーク情報
     * @param moveListener リスナー
     */
    public MoveAutoBookmarkDialog(@NonNull Context context, boolean positionMode, BookmarkProperty currentBookmark, BookmarkProperty otherBookmark, MoveListener moveListener) {
        super(context);
        this.positionMode = positionMode;
        this.currentBookmark = currentBookmark;
        this.otherBookmark = otherBookmark;
        this.moveListener = moveListener;
    }

    /** クリックリスナー */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looked up on each click rather than cached; findViewById finds it only after
            // setContentView has run in onCreate.
            CompoundButton check = (CheckBox)findViewById(IntAliasGroupH.move_auto_bookmark_check);
            if (v.getId() == IntAliasGroupH.move_auto_bookmark_not_move_button) {
                AppLogger.logDebug("[MoveAutoBookmarkDialog]clicked not move");
                if (moveListener != null) {
                    // The not-move button reports only the checkbox state; with no listener, the
                    // click does nothing beyond logging.
                    moveListener.onStay(check.isChecked());
                }
            } else if (v.getId() == IntAliasGroupH.move_auto_bookmark_move_button) {
                AppLogger.logDebug("[MoveAutoBookmarkDialog]clicked move");
                if (moveListener != null) {
                    moveListener.onMove(check.isChecked(), otherBookmark);
                }
            }
        }
    };

    /** キャンセルリスナー */
    private android.content.DialogInterface.OnCancelListener cancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            AppLogger.logDebug("[MoveAutoBookmarkDialog]cancel");
            // A back press or outside touch is treated like the not-move button, so the listener
            // still hears onStay with the checkbox state.
            CompoundButton check = (CheckBox)findViewById(IntAliasGroupH.move_auto_bookmark_check);
            if (moveListener != null) {
                moveListener.onStay(check.isChecked());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Resources r = getContext().getResources();
        setContentView(IntAliasGroupJ.move_auto_bookmark_dialog);
        setTitle(r.getString(IntAliasGroupK.move_auto_bookmark_title));

        TextView bodyText = (TextView)findViewById(IntAliasGroupH.move_auto_bookmark_message);

        // Parses the stored update time, which includes seconds, and reformats it without the
        // seconds field for display.
        final String updateTime = EBookUtil.formatDateJst(
                EBookUtil.parseJstDate(otherBookmark.getUpdateTime(), "yyyy/MM/dd HH:mm:ss"), "yyyy/MM/dd HH:mm");

        if (positionMode) {
            // Each position is shifted by one for display, so position 0 shows as 1; the other
            // bookmark's value fills two format arguments.
            bodyText.setText(r.getString(IntAliasGroupK.move_auto_bookmark_position_message,
                    currentBookmark.getPosition() + 1,
                    updateTime,
                    otherBookmark.getPosition() + 1,
                    otherBookmark.getPosition() + 1));
        } else {
            bodyText.setText(r.getString(IntAliasGroupK.move_auto_bookmark_page_message,
                    currentBookmark.getPageNumber(),
                    updateTime,
                    otherBookmark.getPageNumber(),
                    otherBookmark.getPageNumber()));
        }

        // Both buttons share checkClickListener, which tells them apart by view id.
        Button notMoveButton = (Button)findViewById(IntAliasGroupH.move_auto_bookmark_not_move_button);
        notMoveButton.setOnClickListener(checkClickListener);

        Button moveButton = (Button)findViewById(IntAliasGroupH.move_auto_bookmark_move_button);
        moveButton.setOnClickListener(checkClickListener);

        // Cancellation gets its own listener because it does not pass through the button click
        // path.
        setOnCancelListener(cancelListener);
    }

}
