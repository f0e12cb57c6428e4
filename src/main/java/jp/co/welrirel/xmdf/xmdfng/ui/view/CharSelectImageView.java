/*
 * Image view that reports its stored change mode to an optional listener on each touch-down. Any
 * exception thrown by that call is passed to the listener's onError instead. The touch listener
 * returns false, so the view's normal touch handling still runs after the report. Every
 * constructor installs the same listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 文字選択ビュー。
 *
 */
public class CharSelectImageView extends ImageView {

    /** 変更モード。 */
    private int changeMode = 0;
    /**
     * While this is null, touches report nothing and exceptions are dropped.
     */
    private CharSelectListeners.CharSelectChangeListener charSelectListener = null;


    /**
     * コンストラクタ。
     * @param context コンテキスト
     */
    public CharSelectImageView(Context context) {
        super(context);
        initTouchListener();
    }

    private void initTouchListener() {
        setOnTouchListener(touchListener);
    }

    /**
     * Field initializers run before any constructor body, so this is already set when
     * initTouchListener registers it.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // Only the first finger's down matches here; moves, releases and extra pointers
                // report nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (charSelectListener != null) {
                        charSelectListener.onChangePoint(changeMode);
                    }
                }
            } catch (Exception e) {
                if (charSelectListener != null) {
                    charSelectListener.onError(e);
                }
            }
            // Returning false leaves the event unconsumed.
            return false;
        }
    };

    /**
     * 変更モードの設定。
     * @param CHANGE_MODE 変更モード
     */
    public void setChangeMode (int CHANGE_MODE) {
        // Read on the next touch-down, not pushed to the listener immediately.
        changeMode = CHANGE_MODE;
    }

    public void setCharSelectChangePointListener(CharSelectListeners.CharSelectChangeListener listener) {
        charSelectListener = listener;
    }

    public CharSelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public CharSelectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchListener();
    }
}
