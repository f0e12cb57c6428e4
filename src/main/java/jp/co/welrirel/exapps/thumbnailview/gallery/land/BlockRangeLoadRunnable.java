/*
 * Draws one reversed-layout thumbnail into its block and calls showWhenReady when the last slot of
 * a chosen block is filled: the first visible block when the view's fitsOnScreen flag is false,
 * otherwise the block at the captured limit.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;

class BlockRangeLoadRunnable implements Runnable {
    final BlockRangeLoadCallback callback;
    final Bitmap bitmap;

    BlockRangeLoadRunnable(BlockRangeLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;

    }

    @Override
	public void run() {

        callback.block.drawItemBitmap(callback.item, bitmap, callback.position);
        // first and limit were captured at enqueue, so later scrolling does not move the target
        // block.
        if (!LandImageBlockManager.getView(callback.block.manager).fitsOnScreen) {
            if (callback.block.getBlockIndex() == callback.first
                    && callback.position == callback.count - 1) {
                LandImageBlockManager.getView(callback.block.manager).showWhenReady();
            }
        } else {
            if (callback.block.getBlockIndex() == callback.limit
                    && callback.position == callback.count - 1) {
                LandImageBlockManager.getView(callback.block.manager).showWhenReady();
            }
        }
    }

}
