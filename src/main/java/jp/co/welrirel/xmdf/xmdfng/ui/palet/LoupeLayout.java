/*
 * Hosts a magnifier view and places it next to the current touch point. A touch-down in
 * onTouchEvent records the event, shows the loupe when it is enabled and a listener is set, and
 * calls updatePosition. Later moves arrive through onTouchAction, and lifting or cancelling hides
 * the loupe. updatePosition converts raw screen coordinates into parent-relative ones and tells
 * LoupeView which spot to magnify. It then sets the loupe's margins so it sits beside or above the
 * finger, clamped to the edges and, on API 35 and later, kept clear of the display cutout. The
 * exposed LoupeController toggles the enabled state, frees the buffer and forwards bitmaps, while
 * loupeListener relays LoupeView's queries to the externally set listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.error.ViewerException;

import app.viewer.ActionCallback;
import app.viewer.BitmapCallback;

import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * ルーペレイアウトクラス
 *
 */
public class LoupeLayout extends LinearLayout implements ActionCallback {

    /** ルーペ幅/高さ */
    private static final int LOUPE_WIDTH = 133;
    /**
     * Both sides are multiplied by the density factor in the constructor; for example, 133 at
     * scale 2.0 gives 266 px.
     */
    private static final int LOUPE_HEIGHT = 133;

    /** 画面とルーペの間隔(dp) */
    private static final int MARGIN_DP = 33;

    /** ルーペ表示View */
    private LoupeView loupeView;
    /** 有効無効切替 */
    private boolean enabled = false;
    /** ルーペのレイアウトパラメータ */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Externally supplied listener; loupeListener forwards to it, and touch handling shows the
     * loupe only while it is set.
     */
    private LoupeView.LoupeListener moveListener;

    /** 最後のタッチダウンイベント */
    private MotionEvent lastTouchEvent = null;

    /** ルーペコントローラ */
    private LoupeController controller = new LoupeController() {
        @Override
        public void setLoupeEnabled(boolean enabled) {
            // Routed through setIsEnableLopupe, so enabling redraws at the last touch-down and
            // disabling hides the view.
            setIsEnableLopupe(enabled);
        }

        @Override
        public void release() {
            // getLoupeView returns null after release(), so calls that arrive later are ignored.
            if (getLoupeView() != null) {
                getLoupeView().releaseBuffer();
            }
        }

        @Override
        public void onBitmapReady(Bitmap bmp, boolean isEnable) throws ViewerException {
            if (getLoupeView() != null) {
                getLoupeView().drawLoupe(bmp, isEnable);
            }
        }
    };

    /** リスナ */
    private LoupeView.LoupeListener loupeListener = new LoupeView.LoupeListener() {

        @Override
        public void onError(Exception ex) {
            // With no outer listener, the error is rethrown in wrapped form rather than dropped.
            if (getListener() == null) {
                throw ViewerException.wrap(ex);
            }

            getListener().onError(ex);
        }

        @Override
        public boolean isLoupeEnabled() {
            // These queries answer false or null when no outer listener is set, which keeps the
            // loupe inactive.
            if (getListener() != null) {
                return getListener().isLoupeEnabled();
            }
            return false;
        }

        @Override
        public boolean isAutoMove() {
            if (getListener() != null) {
                return getListener().isAutoMove();
            }
            return false;
        }

        @Override
        public Bitmap getSourceBitmap() {
            if (getListener() != null) {
                return getListener().getSourceBitmap();
            }
            return null;
        }
    };

    /** 画面とルーペの間隔(px) */
    private int margin;


    /**
     * コンストラクタ
     */
    public LoupeLayout(Context context) {

        super(context);

        final DisplayMetrics metrics = new DisplayMetrics();
        final float svcScale = ViewerUtils.getScaledDensity(context);
        // Low-density screens (scaled density below 1.5 at 160 dpi or less) are raised to 1.5; for
        // example, at 160 dpi with scaled density 1.0 each side becomes round(133*1.5) = 200 px.
        float scale = svcScale < 1.5f && DeviceCompat.getDensityDpi(context) <= 160 ? 1.5f : svcScale;
        layoutParams = new LinearLayout.LayoutParams(
                Math.round(LOUPE_WIDTH * scale),
                Math.round(LOUPE_HEIGHT * scale)
        );
        loupeView = new LoupeView(context);
        addView(loupeView, layoutParams);
        // Starts hidden; it becomes visible only on a touch-down while enabled, or when re-enabled
        // during a gesture.
        loupeView.setVisibility(INVISIBLE);
        loupeView.setOnLoupeViewListener(loupeListener);

        // At scale 1.5 the margin becomes round(33*1.5) = 50 px.
        margin = Math.round(MARGIN_DP * scale);
    }

    private Insets getInsets2(Context ctx, int types) {
        // Returns null below API 35; the only caller checks the same level before using the
        // result.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            return wm.getCurrentWindowMetrics().getWindowInsets().getInsets(types);
        }
        return null;
    }

    /**
     * touch座標設定
     * @param x 対象x座標
     * @param y 対象y座標
     */
    private void updatePosition(int x, int y) throws ViewerException {
        if (loupeView == null) {
            return;
        }
        // A hidden loupe is neither moved nor redrawn, so moves that arrive while it is invisible
        // have no effect.
        if (!loupeView.isShown()) {
            return;
        }
        View view = (View) getParent();

        Rect windowBounds = new Rect();
        if (view != null) {
            // The parent's on-screen rect turns raw coordinates into parent-local ones; with no
            // parent the rect stays zero and coordinates pass through unchanged.
            view.getGlobalVisibleRect(windowBounds);
        }

        x = x - windowBounds.left;
        y = y - windowBounds.top;


        // The magnified spot receives the unclamped local point; LoupeView applies its own
        // clamping against the source bitmap.
        loupeView.moveTo(x, y);

        // ルーペ移動
        if (layoutParams != null) {
            // Negative values are clamped to 0 only for the frame placement below.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }

            int windowWidth = windowBounds.right - windowBounds.left;
            // Auto mode always puts the loupe beside the finger. When half the width is less than
            // loupe width plus margin, the side depends on which half is touched; otherwise the
            // loupe goes right only if there is no room on the left. For example, with width 1080,
            // loupe 266 and margin 66, x=200 gives leftMargin 266 and x=600 gives 268.
            if (loupeListener.isAutoMove()) {
                // オート追従時は左右端に移動
                if ((windowWidth / 2) < (loupeView.getWidth() + margin)) {
                    // ワイド表示ではないScreenの場合
                    // 左右端の判定をタッチしている位置の真ん中で判定する
                    if (x < (windowWidth / 2)) {
                        // 右端に移動
                        layoutParams.leftMargin = x + margin;
                    } else {
                        // 左端に移動
                        layoutParams.leftMargin = x - loupeView.getWidth() - margin;
                    }
                } else {
                    // ワイド表示のScreenの場合
                    // 左右端の判定をLoupeのwidthで判定する
                    if (x < (loupeView.getWidth() + margin)) {
                        // 右端に移動
                        layoutParams.leftMargin = x + margin;
                    } else {
                        // 左端に移動
                        layoutParams.leftMargin = x - loupeView.getWidth() - margin;
                    }
                }

                // ルーペの位置が上下端を超える場合は、端で止める
                if (y < (loupeView.getHeight() / 2)) {
                    // The loupe is centred on the finger vertically and clamped to this layout's
                    // height; for example, loupe height 266 in a 1000 px layout with y=950 gives
                    // topMargin 734.
                    layoutParams.topMargin = 0;
                } else if (y > getHeight() - (loupeView.getHeight() / 2)) {
                    layoutParams.topMargin = getHeight() - loupeView.getHeight();
                } else {
                    layoutParams.topMargin = y - (loupeView.getHeight() / 2);
                }
            } else if (!loupeListener.isAutoMove()) {
                // 非オート追従時
                // ・タッチ位置とルーペの標準表示位置がかぶるのであれば、位置を変える
                if (y < loupeView.getHeight() + margin) {
                    // ルーペ位置を上端基準にする
                    if (y < (loupeView.getHeight() / 2)) {
                        // Without auto-follow, the loupe normally sits above the finger by its
                        // height plus margin (y=600, height 266, margin 66 gives topMargin 268).
                        // Only when the finger is closer than that to the top is the loupe centred
                        // on the finger's height, clamped at 0, and pushed sideways instead.
                        layoutParams.topMargin = 0;
                    } else {
                        layoutParams.topMargin = y - (loupeView.getHeight() / 2);
                    }

                    // タッチ位置とかぶるのであれば、左右軸で位置を変える
                    if (windowWidth / 2 < loupeView.getWidth() + margin) {                          // ワイド表示ではない

                        // Same side choice as in auto mode; the wide branch subtracts width and
                        // margin together, which yields the same value.
                        if (x < (windowWidth / 2)) {
                            // 右寄せ
                            layoutParams.leftMargin = x + margin;
                        } else {
                            // 左寄せ
                            layoutParams.leftMargin = x - loupeView.getWidth() - margin;
                        }
                    } else {                                                                            // ワイド表示
                        // タッチ位置がルーペの幅と間隔より左であれば、右寄せにする
                        if (x < (loupeView.getWidth() + margin)) {
                            // 右寄せ
                            layoutParams.leftMargin = x + margin;
                        } else {
                            // 左寄せ
                            layoutParams.leftMargin = x - (loupeView.getWidth() + margin);
                        }
                    }

                } else {
                    // 上端寄りにする
                    layoutParams.topMargin = y - (loupeView.getHeight()
                            + margin);

                    // ルーペ位置を左右端も超えるならば、端でとどめる
                    if (x < (loupeView.getWidth() / 2)) {
                        // Centres the loupe horizontally on the finger, clamped to this layout's
                        // width; for example, x=30 with loupe width 266 gives leftMargin 0.
                        layoutParams.leftMargin = 0;
                    } else if (x > getWidth() - (loupeView.getWidth() / 2)) {
                        layoutParams.leftMargin = getWidth() - loupeView.getWidth();
                    } else {
                        layoutParams.leftMargin = x - (loupeView.getWidth() / 2);
                    }
                }
            }

            // API 35以降はディスプレイカットアウトを避ける
            if (Build.VERSION.SDK_INT >= 35 && loupeListener.isLoupeEnabled()) {

                // Insets are read from the window on every update. The branches below are
                // exclusive, so at most one edge is corrected per call, and the top edge takes
                // precedence.
                Insets insets = getInsets2(getContext(), WindowInsets.Type.displayCutout());

                if (insets.top > 0 && !ViewerUtils.isInMultiWindow(getContext()) && layoutParams.topMargin < insets.top) {
                    // Display cutout の上部に重ならないようにする（マルチウインドウ時を除く）
                    layoutParams.topMargin = insets.top;
                } else if (insets.left > 0 && layoutParams.leftMargin < insets.left) {
                    // Display cutout の左部を貫通しないようする
                    layoutParams.leftMargin = insets.left;
                } else if (insets.right > 0 && (windowWidth - insets.right) < (layoutParams.leftMargin + loupeView.getWidth())) {
                    // Display cutout の右部を貫通しないようする
                    int left = layoutParams.leftMargin - insets.right;
                    // Shifts the loupe left by the right inset and clamps at 0; for example,
                    // leftMargin 900 with a 100 px inset becomes 800.
                    if (left < 0) left = 0;
                    layoutParams.leftMargin = left;
                }
            }

            // Reapplying the params requests a layout pass so the new margins take effect.
            loupeView.setLayoutParams(layoutParams);
        }
    }


    private LoupeView.LoupeListener getListener() {
        return this.moveListener;
    }

    private LoupeView getLoupeView() {
        return this.loupeView;
    }

    /**
     * ルーペを解放する
     */
    @Override
    public void release() {
        // After release loupeView is null, so touch handling and controller calls do nothing from
        // then on.
        if (loupeView != null) {
            loupeView.releaseBuffer();
            loupeView = null;
            moveListener = null;
            layoutParams = null;
        }
    }

    /**
     * タッチイベント処理部
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            if (loupeView != null) {
                switch (event.getAction()) {
                // 開始
                case MotionEvent.ACTION_DOWN:
                    // Stored so setIsEnableLopupe can reposition at the touch-down point;
                    // ACTION_UP and ACTION_CANCEL in onTouchAction clear it.
                    lastTouchEvent = event;
                    // The loupe is shown only while enabled and with an outer listener;
                    // positioning is attempted either way, but updatePosition returns early while
                    // the loupe is hidden.
                    if (enabled
                            && moveListener != null
                            && !loupeView.isShown()) {
                        loupeView.setVisibility(View.VISIBLE);
                    }
                    // 座標計算
                    updatePosition((int) event.getRawX(),
                            (int) event.getRawY());
                    break;
                }
            }
        } catch (ViewerException e) {
            // Errors reach the outer listener through loupeListener. The other branch wraps the
            // error in a RuntimeException that keeps the original stack trace.
            if (loupeListener != null) {
                loupeListener.onError(e);
            } else {
                RuntimeException re = new RuntimeException();
                re.initCause(e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }
        // Always false, so this view does not claim the gesture; moves and lifts are handled in
        // onTouchAction instead.
        return result;
    }


    /**
     * ルーペ有効/無効別の設定
     */
    public void setIsEnableLopupe(boolean enable) {
        try {
            // Stored before any repositioning, so the new state holds even if updatePosition
            // throws.
            enabled = enable;
            if (enable) {
                // Redisplays only while a gesture is in progress, because lastTouchEvent is
                // cleared on up or cancel.
                if (loupeView != null && lastTouchEvent != null) {
                    // 再度表示
                    loupeView.setVisibility(View.VISIBLE);
                    updatePosition((int) lastTouchEvent.getRawX(),
                            (int) lastTouchEvent.getRawY());
                }
            } else {
                if (loupeView != null && loupeView.isShown()) {
                    loupeView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (ViewerException e) {
            if (loupeListener != null) {
                loupeListener.onError(e);
            } else {
                RuntimeException re = new RuntimeException();
                re.initCause(e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }
    }

    /**
     * ルーペコントローラ取得
     *
     * @return controller
     */
    public LoupeController getLoupeController() {
        return controller;
    }

    /**
     * リスナーのセット
     *
     * @param listener
     */
    public void setOnLoupeViewListener(LoupeView.LoupeListener listener) {
        // Until this is set, a touch-down never shows the loupe and moves are ignored.
        this.moveListener = listener;
    }

    /**
     * タッチイベント処理部
     */
    public boolean onTouchAction(MotionEvent event) {
        boolean result = false;
        try {
            if (loupeView != null) {
                switch (event.getAction()) {
                // 移動
                case MotionEvent.ACTION_MOVE:
                    // Moves only reposition a loupe that is already visible; they never show it.
                    if (enabled && moveListener != null) {
                        if (loupeView.isShown()) {
                            // 座標計算
                            updatePosition((int) event.getRawX(),
                                    (int) event.getRawY());
                        }
                    }
                    break;
                    // タッチ終了および中止
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing this prevents a later re-enable from showing the loupe after the
                    // finger has lifted.
                    lastTouchEvent = null;
                    loupeView.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        } catch (ViewerException e) {
            if (loupeListener != null) {
                loupeListener.onError(e);
            } else {
                RuntimeException re = new RuntimeException();
                re.initCause(e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }
        // Always false, so the event is reported as not consumed.
        return result;
    }

    /**
     * ルーペコントローラ
     */
    public interface LoupeController extends BitmapCallback {

        /**
         * ルーペの有効
         * @param enabled 有効フラグ
         */
        void setLoupeEnabled(boolean enabled);

        /**
         * バッファ解放
         */
        void release();
    }
}
