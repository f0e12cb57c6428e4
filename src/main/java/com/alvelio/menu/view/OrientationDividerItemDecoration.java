/*
 * Draws the list_divider drawable after each visible child of a RecyclerView and reserves matching
 * space in each item's offsets. ORIENTATION_VERTICAL gives each item bottom space and draws
 * full-width horizontal lines below each child; ORIENTATION_HORIZONTAL gives right space and draws
 * full-height vertical lines. The orientation is checked in setOrientation, which the constructor
 * calls.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import jp.co.welrirel.util.ConstantAliases;

/**
 * 向きに応じた区切り線を描画するItemDecoration
 */
public class OrientationDividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int ORIENTATION_HORIZONTAL = 0;

    public static final int ORIENTATION_VERTICAL = 1;

    private Drawable divider;
    private int orientation;

    public OrientationDividerItemDecoration(Context context, int orientation){
        this.divider = ContextCompat.getDrawable(context, ConstantAliases.IntAliasGroupG.list_divider);
        setOrientation(orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(orientation == ORIENTATION_VERTICAL){
            // Reserving the divider's intrinsic size below or to the right of each item leaves
            // exactly the gap that onDraw paints into.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }else{
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(orientation == ORIENTATION_VERTICAL){
            // A vertical list separates items with horizontal lines, so the constant names the
            // list's direction, not the line's.
            drawHorizontal(c, parent);
        }else{
            drawVertical(c, parent);
        }
    }

    /**
     *描画ドローバーティカルロジック
     * @param c canvas
     * @param parent RecyclerView
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        // Each line spans the parent's height between its top and bottom padding.
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's right edge and right margin, inside the gap reserved by
            // getItemOffsets.
            int left = child.getRight() + layoutParams.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     *描画ドローホリゾンタルロジック
     * @param c canvas
     * @param parent RecyclerView
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void setOrientation(int orientation) {
        // Any other value is rejected, so a bad orientation also makes the constructor throw.
        if (orientation != ORIENTATION_HORIZONTAL && orientation != ORIENTATION_VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
