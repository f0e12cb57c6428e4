package com.alvelio.menu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import jp.co.welrirel.util.EBookListView;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;

/**
 * 本棚の本リスト親クラス
 */
public class BookshelfListView extends EBookListView {
    /** デバッグログキー */
    private static final String TAG2 = "BookshelfListView";

    /**
     * コンストラクタ
     * @param context context
     */
    public BookshelfListView(Context context) {
        super(context);
    }

    /** アニメーション */
    private Animation inAnimation, outAnimation;
    /** 設定されたビュー */
    private View pendingView;
    /** 設定されたイメージビュー */
    private ImageView indicatorImage;
    /**
     * アニメーション設定
     * @param inAnimation アニメーション
     * @param outAnimation アニメーション
     * @param pendingView ビュー
     * @param indicatorImage イメージビュー
     */
    public void setAnimations(Animation inAnimation, Animation outAnimation, View pendingView, ImageView indicatorImage){
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
        this.pendingView = pendingView;
        this.indicatorImage = indicatorImage;
    }

    public boolean needsRelayout;
    /** 配置完了リスナ */
    private OnLayoutUpdatedListener layoutUpdatedListener;

    /**
     * 配置完了イベント
     */
    public interface OnLayoutUpdatedListener {
        /**
         * 配置完了時のイベント
         */
        public void onLayoutUpdated();
    }

    /**
     * onDraw関数オーバーライド
     * @param canvas キャンバス
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The listener fires after every draw, not once per layout.
        super.onDraw(canvas);
        // 描画後に配置完了を通知します
        if (null != layoutUpdatedListener) {
            layoutUpdatedListener.onLayoutUpdated();
        }

    }

    /**
     * onFocusChanged関数オーバーライド
     * @param gainFocus gainFocus
     * @param direction direction
     * @param previouslyFocusedRect previouslyFocusedRect
     * @note このメソッドを空にし、フォーカス変更処理を無効にします
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        // 空にし、フォーカス変更処理を無効
    }


    /**
     * onKeyDown関数オーバーライド
     * @param keyCode keyCode
     * @param event event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Long click is switched off before the list handles the centre key. Nothing here switches
        // it back on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // リスト項目のロングクリック可否を解除します
            setLongClickable(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onLayout関数オーバーライド
     * @param changed changed
     * @param l l
     * @param t t
     * @param r r
     * @param b b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Outside touch mode, every layout pass calls onTouchModeChanged(true).
        if(!isInTouchMode()) onTouchModeChanged(true);
    }

    /**
     * onWindowFocusChanged関数オーバーライド
     * @param hasWindowFocus hasWindowFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        // Gaining window focus never reaches the superclass; only losing it does.
        if(hasWindowFocus)return;       //フォーカス取得時は何もしない
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * リスナを指定します
     * @param listener listener
     */
    public void setOnLayoutUpdatedListener(OnLayoutUpdatedListener listener) {
        layoutUpdatedListener = listener;
    }

    /**
     * コンストラクタ
     * @param context context
     * @param attrs attrs
     */
    public BookshelfListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array1 = context.obtainStyledAttributes(attrs, R.styleable.BookshelfListView);
        // Only this constructor reads itemHeight, which defaults to 0 when the attribute is
        // absent. The other constructors leave it at the superclass value.
        itemHeight = array1.getDimensionPixelOffset(R.styleable.BookshelfListView_itemHeight, 0);

        AppLogger.debug(TAG2, "mItemHeight:" , itemHeight);

    }

    /**
     * コンストラクタ
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public BookshelfListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



}
