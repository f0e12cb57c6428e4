/*
 * Keeps a recycled bitmap from being drawn. onDraw checks the current drawable before each draw
 * and clears it when its bitmap has been recycled, and setImageBitmap turns a null or recycled
 * bitmap into a cleared image.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExImageView extends ImageView {

    private Drawable currentDrawable;

    public ExImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        currentDrawable = getDrawable();

        if (currentDrawable != null) {
            if (currentDrawable instanceof BitmapDrawable) {
                // Drawing a recycled bitmap throws, so the image is cleared before super.onDraw
                // runs.
                if (((BitmapDrawable) currentDrawable).getBitmap().isRecycled()) {
                    // ビットマップがリサイクルされている
                    setImageBitmap(null);
                }
            }
        }

        // nullセット
        currentDrawable = null;

        // View側描画
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            super.setImageBitmap(bm);
        } else {
            super.setImageDrawable(null);
        }
    }
}
