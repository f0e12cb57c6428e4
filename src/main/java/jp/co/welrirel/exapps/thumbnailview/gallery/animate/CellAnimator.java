/*
 * Extends Scroller for horizontal scrolling of a column grid. fling records the range and
 * direction and clears any earlier snap. computeScrollOffset notices when a fling reaches its own
 * final position and works out, through snapTarget, how far it is to the nearest column boundary.
 * The view reads snapPending and snapDistance after the animation and scrolls that distance.
 * setGridMetrics must be called before a fling ends, because snapTarget divides by columnStride.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.animate;

import android.content.Context;
import android.widget.Scroller;

import jp.co.welrirel.exapps.thumbnailview.gallery.land.ThumbnailViewLand;

/**
 * 横スクロールのアニメーション。フリングが止まった位置が列の境界に揃っていなければ、
 * 揃えるための移動量を snapDistance に残す。
 */
public class CellAnimator extends Scroller {
    /**
     * Set when a fling has run to its end off a column boundary; the view then scrolls
     * snapDistance more. A fling stopped by forceFinished or a plain startScroll never snaps.
     */
    public boolean snapPending = false;
    /** 列境界までの移動量 */
    public int snapDistance = 0;

    private int leftMargin;
    private int viewWidth;
    private int columnStride;
    /**
     * The fling range, kept so that snapTarget can clamp its result and leave the range ends
     * unchanged.
     */
    private int minX;
    private int maxX;
    /** スクロール位置が増える向きのフリングか */
    private boolean forward;
    private boolean flinging = false;

    public CellAnimator(Context context) {
        super(context);
    }

    /**
     * 列の配置を設定する。
     *
     * @param cellSize セルのサイズ
     * @param viewWidth 表示幅
     * @param columnStride 1列分の幅
     * @param visibleColumns 画面に表示される最大列数
     */
    public void setGridMetrics(ThumbnailViewLand.CellSize cellSize, int viewWidth, int columnStride,
            int visibleColumns) {
        this.leftMargin = cellSize.leftMargin;
        this.viewWidth = viewWidth;
        this.columnStride = columnStride;
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        this.minX = minX;
        this.maxX = maxX;
        // A velocity of 0 counts as forward.
        forward = velocityX >= 0;
        flinging = true;
        snapPending = false;
        // Clears the result of an earlier fling so that a stale snap is never applied.
        snapDistance = 0;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duration);
        // Without this, a startScroll that interrupts a fling would snap when it reaches its own
        // end.
        flinging = false;
    }

    @Override
    public boolean computeScrollOffset() {
        boolean more = super.computeScrollOffset();
        // A fling stopped by forceFinished ends short of its final position and does not snap.
        if (!more && flinging && getCurrX() == getFinalX()) {
            flinging = false;
            int x = getCurrX();
            // Negative when the target lies to the left of the current position.
            snapDistance = snapTarget(x) - x;
            snapPending = snapDistance != 0;
        }
        return more;
    }

    /**
     * Moving forward, the nearest column start is aligned one margin from the left edge, as
     * scrollToIndex does; moving back, the nearest column end is aligned with the right edge.
     * The ends of the scroll range stay where they are.
     */
    private int snapTarget(int x) {
        if (x <= minX || x >= maxX) {
            return x;
        }
        // Forward with stride 100 and x 250: 2.5 rounds to 3, giving 300. Backward with viewWidth
        // 480, leftMargin 20 and x 250: the edge is 710, which rounds to 700, minus 460 gives 240,
        // so snapDistance is -10.
        int edge = forward ? x : x + viewWidth - leftMargin;
        int target = Math.round((float) edge / columnStride) * columnStride;
        if (!forward) {
            target -= viewWidth - leftMargin;
        }
        // Rounding can go past the range, so the target is clamped to minX..maxX.
        return Math.max(minX, Math.min(maxX, target));
    }
}
