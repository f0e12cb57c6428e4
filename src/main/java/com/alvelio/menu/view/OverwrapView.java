/*
 * Stacks bitmaps as offset image layers inside a frame, with the first bitmap frontmost, and can
 * pin a count badge to a corner of that front image. setImages adds the layers and the badge and
 * records both. onLayout then moves the badge once normal layout is done. clear drops both
 * references and every child, and setImages adds to whatever children are already present.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import res.R;

import java.util.ArrayList;
import java.util.Objects;

public class OverwrapView extends FrameLayout {

    private class OverlayItem {
        private FrameLayout frame;
        private ImageView image;

        public OverlayItem(FrameLayout frame, ImageView image) {
            this.frame = frame;
            this.image = image;
        }
    }

    private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    private ImageView topImage = null;
    private View countBadge = null;
    /**
     * Selects the corner the badge is pinned to: true for the front image's top-left corner, false
     * for its top-right corner.
     */
    private boolean alignLeft = true;

    public OverwrapView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public OverwrapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverwrapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    public void clear() {
        topImage = null;
        countBadge = null;
        removeAllViews();
    }

    /**
     * Layers are added from the last bitmap to the first. FrameLayout draws later children on top,
     * so bitmap 0 ends up frontmost and stays in topImage. An empty list adds no layers and leaves
     * topImage unchanged.
     */
    public void setImages(Context context, ArrayList<Bitmap> images, int newCount, boolean alignLeft) {
        // The offset dimension is cut to whole pixels before being stored as a float.
        float dx = (int)context.getResources().getDimension(R.dimen.overwrap_offset);
        ViewGroup.MarginLayoutParams mlp;

        int count = images.size();
        this.alignLeft = alignLeft;

        getLayoutParams();

        for (int i = count-1; i >= 0; i--) {
            View imgLayer = LayoutInflater.from(context).inflate(R.layout.overwrap_image_layer, null);

            ImageView img = imgLayer.findViewById(R.id.overwrap_image);
            Bitmap bitmap = images.get(i);
            img.setImageBitmap(bitmap);

            topImage = img;

            mlp = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            // Each layer sits dx right and dx up from the layer in front of it. With three images
            // and dx of 10, image 2 sits at (20, 0), image 1 at (10, 10) and image 0 at (0, 20).
            lp.leftMargin = (int)(i * dx);
            lp.topMargin = (int)((count - i - 1) * dx);
            // The image view's own margins from the inflated layer layout are added to the bitmap
            // size, so those margins stay inside the layer.
            lp.width = bitmap.getWidth() + mlp.leftMargin + mlp.rightMargin;
            lp.height = bitmap.getHeight() + mlp.topMargin + mlp.bottomMargin;
            addView(imgLayer, lp);
        }


        // The badge is added after every layer, so it draws above them. A count of zero or less
        // shows no badge.
        if (newCount > 0) {
            countBadge = LayoutInflater.from(context).inflate(R.layout.overwrap_count_badge, null);
            TextView txtCount = countBadge.findViewById(R.id.overwrap_count_text);
            txtCount.setText(String.valueOf(newCount));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(countBadge, lp);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (topImage == null || countBadge == null) return;
        int x, y;
        View v;
        x = alignLeft?topImage.getLeft():topImage.getRight();
        y = topImage.getTop();
        v = topImage;
        // convert the top image's corner into this view's coordinates
        while (v != this) {
            if (Objects.nonNull(v)) {
                v = (View) v.getParent();
                if (v == this) break;
                x += v.getLeft();
                y += v.getTop();
            }
        }
        // For right alignment, moving back half the badge's width and height centres it on the
        // top-right corner. For left alignment, the badge's top-left corner sits on the image's
        // top-left corner.
        if (!alignLeft) {
            x -= countBadge.getWidth()/2;
            y -= countBadge.getHeight()/2;
        }
        countBadge.layout(x, y, x + countBadge.getWidth(), y + countBadge.getHeight());
    }

}
