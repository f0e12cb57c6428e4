/*
 * Renders a magnified crop of a source bitmap around a touch point into an off-screen RGB_565
 * buffer, shown by an inner ImageView inside a framed background. The buffer is created in
 * onSizeChanged once the view has a size, or lazily on the first drawLoupe. moveTo clamps the
 * point so the crop stays inside the source, then redraws through drawLoupe. drawLoupe copies a
 * region two thirds the view's size, centred on the point, onto the whole buffer, which gives a
 * 1.5x enlargement. setVisibility fetches a fresh source from the listener when showing, and
 * releaseBuffer recycles the buffer and forgets the source.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.error.ViewerException;

import jp.co.welrirel.util.ConstantAliases.IntAliasGroupG;

/**
 * ルーペ機能視覚化クラス
 *
 */
public class LoupeView extends LinearLayout {
    /** デフォルト縮尺度 */
    private static final float SCALE = 1.5f;
    /** コンポーネントレイアウト縦横サイズ */
    private static final LayoutParams WRAP_PARAMS = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

    /** リスナ */
    private LoupeListener loupeListener;

    /** ルーペ表示画面コンポーネント */
    private ImageView imageView = null;
    /** マトリクス */
    private Matrix matrix = new Matrix();
    /** キャンバス */
    private Canvas canvas = new Canvas();

    /** 座標 */
    private int touchX = 0;
    private int touchY = 0;

    /** 切り出し範囲の半幅・半高 */
    private int offsetX;
    /**
     * Each offset is one third of the view size, so the crop is two thirds as wide and high; for
     * example, a 266 px view gets offset 88 and a 176 px crop.
     */
    private int offsetY;
    /**
     * Padding of the frame drawable, filled in by initViews; createBuffer uses it to shift the
     * image matrix by the frame's left and top padding.
     */
    private Rect paddingRect = new Rect();

    /**
     * Last bitmap passed to drawLoupe or fetched in setVisibility; moveTo redraws from it.
     */
    private Bitmap sourceBitmap;
    private Bitmap buffer;

    /** 有効無効<BR>
     * TRUE:有効
     * FALSE:無効
     */
    private boolean enabled = false;

    /**
     * ルーペ表示のリスナインターフェース
     */
    public interface LoupeListener {
        /** エラー時の処理を行う */
        void onError(Exception ex);
        /** ルーペ機能が有効かを取得 */
        boolean isLoupeEnabled();
        /** オート追従有効 */
        boolean isAutoMove();
        /** ルーペ元のビットマップを取得する */
        Bitmap getSourceBitmap();
    }

    /**
     * コンストラクタ
     */
    public LoupeView(Context context) {
        super(context);
        this.initViews();
    }

    /**
     * コンストラクタ
     */
    public LoupeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    /**
     * 表示用ビットマップを生成します。<br />
     * レイアウトが確定した時の onSizeChanged で実行される想定です。
     * @throws ViewerException
     */
    private void createBuffer() throws ViewerException {
        // A zero-sized view has nothing to draw into, so the buffer stays null until a later call
        // runs with a size.
        if (getWidth() == 0 || getHeight() == 0) { return; }

        // Any previous buffer is recycled before allocating a new one; when a buffer existed, this
        // also clears sourceBitmap.
        releaseBuffer();

        try {
            buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            // Allocation failure is converted into a ViewerException that carries the error as its
            // cause.
            throw new ViewerException(76426, e);
        }
        canvas.setBitmap(buffer);

        offsetX = (int) (getWidth() / 3D);
        offsetY = (int) (getHeight() / 3D);

        matrix.postTranslate(-paddingRect.left, -paddingRect.top);
    }

    /**
     * ルーペ用画像を保持するコンポーネントを生成
     */
    public void initViews() {

        this.imageView = new ImageView(this.getContext());
        this.setBackgroundResource(IntAliasGroupG.loupe_frame);

        Drawable frameDrawable = ContextCompat.getDrawable(getContext(), IntAliasGroupG.loupe_frame);
        // Fills paddingRect once, before any buffer exists, so createBuffer can apply it.
        frameDrawable.getPadding(paddingRect);

        // The MATRIX scale type makes the ImageView draw through the shared matrix that
        // createBuffer translates.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);

        addView(imageView, WRAP_PARAMS);
    }

    /**
     * 有効かを取得します
     * @return True:有効 \n False:無効
     */
    public boolean isLoupeEnabled() {
        return this.enabled;
    }

    /**
     * バッファを解放
     */
    public void releaseBuffer() {
        if (this.buffer != null) {
            // The ImageView is detached before recycling so it never draws a recycled bitmap.
            imageView.setImageBitmap(null);
            this.buffer.recycle();
            this.buffer = null;
            sourceBitmap = null;
        }
    }

    /**
     * ルーペ画像を最新の状態にする
     */
    public void drawLoupe(Bitmap bmp, boolean isEnable) throws ViewerException {
        sourceBitmap = bmp;
        this.enabled = isEnable;

        // A hidden view only remembers the bitmap and flag; drawing happens on a later call made
        // while it is visible.
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (buffer == null ) {
            createBuffer();
        }

        // For example, touch (300,400) in a 266x266 view with offset 88 copies (212,312)-(388,488)
        // and stretches it over 0..266.
        canvas.drawBitmap(bmp,
                new Rect(touchX - offsetX,
                        touchY - offsetY,
                        touchX + offsetX,
                        touchY + offsetY),
                new Rect(0, 0, getWidth() , getHeight()),
                null);

        imageView.setImageBitmap(buffer);
    }

    /**
     * ルーペを移動
     */
    public void moveTo(int x, int y) throws ViewerException {
        touchX = x;
        touchY = y;

        // Keeps the crop inside the source: at least the offset from the top-left and at most the
        // source size minus the offset; for example, x=10 with offset 88 becomes 88.
        if (touchX - offsetX < 0) {
            touchX = offsetX;
        }

        if (touchY - offsetY < 0) {
            touchY = offsetY;
        }

        // Without a source, the point is only stored and nothing is redrawn.
        if (sourceBitmap == null) { return; }

        if (sourceBitmap.getWidth() < touchX + offsetX) {
            touchX = sourceBitmap.getWidth() - offsetX;
        }

        if (sourceBitmap.getHeight() < touchY + offsetY) {
            touchY = sourceBitmap.getHeight() - offsetY;
        }

        if (!sourceBitmap.isRecycled()) {
            drawLoupe(sourceBitmap, enabled);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            createBuffer();
        } catch (ViewerException e) {
            if (loupeListener != null) {
                loupeListener.onError(e);
            }
            // The error is reported to the listener and then still thrown, so super.onSizeChanged
            // is skipped.
            throw e.asRuntimeException();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * リスナーのセット
     */
    public void setOnLoupeViewListener(LoupeListener l) {
        loupeListener = l;
    }

    @Override
    public void setVisibility(int visibility) {
        // Clearing the image first means a newly shown loupe displays nothing until the next
        // drawLoupe.
        imageView.setImageBitmap(null);
        if (visibility == View.VISIBLE) {
            if (sourceBitmap == null && loupeListener != null) {
                sourceBitmap = loupeListener.getSourceBitmap();
            }
            if (sourceBitmap != null && sourceBitmap.isRecycled()) {
                // A recycled source is replaced by asking the listener again.
                sourceBitmap = loupeListener.getSourceBitmap();
            }
        }
        super.setVisibility(visibility);
    }
}
