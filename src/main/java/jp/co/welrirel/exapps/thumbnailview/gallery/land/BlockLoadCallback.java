/*
 * Receives the bitmap for one thumbnail queued by Block.loadVisibleItems and passes it, with the
 * block, item and slot it belongs to, to the manager's handler.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;

import jp.co.welrirel.exapps.thumbnailview.gallery.ImageLoader;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageItem;

class BlockLoadCallback implements ImageLoader.BitmapCallback {
    final LandImageBlockManager.Block block;
    final ImageItem item;
    final int position;
    final int count;

    BlockLoadCallback(LandImageBlockManager.Block block, ImageItem item, int position, int count) {
        this.block = block;
        this.item = item;
        this.position = position;
        this.count = count;
	}

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Front of the queue, so the result is drawn before other pending messages.
        LandImageBlockManager.getHandler(block.manager).postAtFrontOfQueue(new BlockLoadRunnable(this, bitmap));
	}
}
