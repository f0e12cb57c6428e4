/*
 * Extends Scroller for vertical scrolling of a row grid. fling records the range and clears any
 * earlier snap. When a fling reaches its own final position, computeScrollOffset uses snapTarget
 * to work out the distance to a row top and stores it in snapDistance and snapRequired for the
 * view to apply. setCellMetrics must come first, because snapTarget divides by rowHeight.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.animate;

import android.content.Context;
import android.widget.Scroller;

import jp.co.welrirel.exapps.thumbnailview.gallery.port.ThumbnailViewPort;

/**
 * 縦スクロールのアニメーション。フリングが止まった位置が行の上端に揃っていなければ、
 * 揃えるための移動量を snapDistance に残す。
 */
public class ScrollAnimator extends Scroller {
    /**
     * Set when a fling has run to its end off a row top; the view then scrolls snapDistance
     * more. A fling stopped by forceFinished or a plain startScroll never snaps.
     */
    public boolean snapRequired = false;
    /** 行の上端までの移動量 */
    public int snapDistance = 0;

    /**
     * Height of a cell without the gap; half of it decides which row to snap to.
     */
    private int cellHeight;
    private int rowHeight;
    /**
     * Scroll position of the first row's top; row tops are topOffset plus a multiple of rowHeight.
     */
    private int topOffset;
    private int minY;
    private int maxY;
    private boolean flinging = false;

    public ScrollAnimator(Context context) {
        super(context);
    }

    /**
     * 行の配置を設定する。
     *
     * @param cellSize セルのサイズ
     * @param viewHeight 表示高さ
     * @param rowHeight 行の高さ
     * @param topOffset 先頭行の上端位置
     */
    public void setCellMetrics(ThumbnailViewPort.CellSize cellSize, int viewHeight, int rowHeight,
            int topOffset) {
        this.cellHeight = cellSize.height;
        this.rowHeight = rowHeight;
        this.topOffset = topOffset;
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        this.minY = minY;
        this.maxY = maxY;
        flinging = true;
        snapRequired = false;
        // Reset so that a result from an earlier fling is not applied to this one.
        snapDistance = 0;
    }

    @Override
    public boolean computeScrollOffset() {
        boolean more = super.computeScrollOffset();
        // A fling stopped by forceFinished ends short of its final position and does not snap.
        if (!more && flinging && getCurrY() == getFinalY()) {
            flinging = false;
            int y = getCurrY();
            // Positive when the next row is chosen, negative when the view moves back to the
            // current row's top.
            snapDistance = snapTarget(y) - y;
            snapRequired = snapDistance != 0;
        }
        return more;
    }

    /**
     * Like the view's snapToRow: the row under the top edge is kept while less than half of its
     * cell has scrolled off, otherwise the next row is aligned. The ends of the range stay.
     */
    private int snapTarget(int y) {
        if (y <= minY || y >= maxY) {
            return y;
        }
        // With topOffset 10, rowHeight 200 and cellHeight 180: y 320 gives row 1 and top 210;
        // since 210 + 90 <= 320, the next top 410 is chosen. y 280 stays at 210.
        int row = (y - topOffset) / rowHeight;
        int top = topOffset + row * rowHeight;
        if (top + cellHeight / 2 <= y) {
            top += rowHeight;
        }
        // Moving to the next row can pass maxY, so the target is clamped.
        return Math.max(minY, Math.min(maxY, top));
    }
}
