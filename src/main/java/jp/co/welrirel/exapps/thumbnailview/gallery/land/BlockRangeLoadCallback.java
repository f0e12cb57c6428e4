/*
 * Hands a bitmap queued by Block.loadItemsInFrame to the manager's handler as a
 * BlockRangeLoadRunnable, carrying the first visible block and the visibleColumns minus rowCount
 * limit captured at enqueue time, which decide when the view is shown.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;

import jp.co.welrirel.exapps.thumbnailview.gallery.ImageLoader;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageItem;

class BlockRangeLoadCallback implements ImageLoader.BitmapCallback {
    final LandImageBlockManager.Block block;
    final ImageItem item;
    final int position;
    final int first;
    final int count;
    final int limit;

    BlockRangeLoadCallback(LandImageBlockManager.Block block, ImageItem item, int position, int first, int count, int limit) {
        this.block = block;
        this.item = item;
        this.position = position;
        this.first = first;
        this.count = count;
        this.limit = limit;
	}

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        LandImageBlockManager.getHandler(block.manager).postAtFrontOfQueue(new BlockRangeLoadRunnable(this, bitmap));
	}
}
