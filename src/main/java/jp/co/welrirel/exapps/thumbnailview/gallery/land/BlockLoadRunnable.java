/*
 * Draws one loaded thumbnail into its block and calls showWhenReady once the last slot of the last
 * visible block is filled.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;

class BlockLoadRunnable implements Runnable {

    final BlockLoadCallback callback;
    final Bitmap bitmap;
    BlockLoadRunnable(BlockLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
	public void run() {
        callback.block.drawItemBitmap(callback.item, bitmap, callback.position);
        // lastVisible is exclusive and is read at run time, not when the load was queued.
        if (callback.block.getBlockIndex() == LandImageBlockManager.getLastVisible(callback.block.manager) - 1
                 && callback.position == callback.count - 1) {
            LandImageBlockManager.getView(callback.block.manager).showWhenReady();
        }
	}

}
