/*
 * Caches up to twenty Block objects, each a pre-rendered column of thumbnails keyed by block
 * index, and paints them for a horizontally scrolling view in normal or reversed order.
 * setVisibleRange clears the pending slots the loader hands back and calls preloadAdjacent, which
 * enqueues image loads for visible blocks and then their neighbours, evicting the farthest idle
 * block when the cache is full. Results return through the callback classes, which post to the
 * shared handler so Block.onItemLoaded draws the image and title, updates the block's bit masks
 * and the shared loadedCount, and continues preloading. release must be the last call because it
 * recycles every bitmap.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.exapps.thumbnailview.gallery.ImageLoader;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageItem;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageList;

class LandImageBlockManager {
    /**
     * Cache cap: obtainBlock evicts at this size, and preloadAdjacent sizes its neighbour radius
     * from it.
     */
    private static final int MAX_BLOCKS = 20;
    private static final String TAG = "ImageBlockManager";
    private Paint backgroundPaint;
    private final int blockCount, blockHeight, blockWidth;
    private final HashMap<Integer, Block> blocks;
    private Bitmap emptyBitmap;
    private final int itemCount;
    private final int columns;
    private final ImageList itemList;
    private final ImageLoader loader;
    private final ThumbnailViewLand view;
    private final ThumbnailViewLand.CellSize metrics;
    /**
     * Limits on loadedCount: preloadAdjacent does nothing at 9 or more outstanding loads and stops
     * once a block pushes the count to 12 or more.
     */
    final static int HIGH_WATER_MARK = 12, LOW_WATER_MARK = 9;
    /**
     * Half-open range [firstVisible, lastVisible) of visible block indices.
     */
    private int firstVisible = 0, lastVisible = 0;
    /**
     * Counts loads enqueued and not yet landed, cleared or cancelled, despite its name.
     */
    private int loadedCount;
    private final Handler handler;
    private final Runnable loadedCallback;
    private boolean reversed = false;
    private int spacing;
    private Paint textPaint;
    private int startOffset;

    LandImageBlockManager(Handler handler, Runnable loadedCallback, ImageList itemList, ImageLoader loader,
                          ThumbnailViewLand view, ThumbnailViewLand.CellSize metrics, int columns, int blockHeight, int spacing, int startOffset) {
        this.handler = handler;
        this.loadedCallback = loadedCallback;
        this.itemList = itemList;
        this.loader = loader;
        this.view = view;
        this.metrics = metrics;
        this.columns = columns;
        this.blockHeight = blockHeight;
        this.spacing = spacing;
        this.startOffset = startOffset;
        blockWidth = metrics.leftMargin + metrics.itemWidth;
        this.reversed = view.isReversed();
        itemCount = itemList.getCount();
        // Ceiling division: 10 items in 4 columns give (10 + 3) / 4 = 3 blocks.
        blockCount = (itemCount + columns - 1) / columns;
        blocks = new HashMap<Integer, Block>();
        loadedCount = 0;
        textPaint = new TextPaint();
        initBackground();
        initTextPaint();
    }

    static Handler getHandler(LandImageBlockManager manager) {
        return manager.handler;
    }

    static int getLastVisible(LandImageBlockManager manager) {
        return manager.lastVisible;
    }

    static ThumbnailViewLand getView(LandImageBlockManager manager) {
        return manager.view;
    }

    private void initTextPaint() {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
        textPaint.setColor(Color.WHITE);
    }

    /**
     * Returns the slot count of a block, capped at columns. Reversed counts blocks from the other
     * end, so with 10 items, 4 columns and 3 blocks (view not fitting), block 0 maps to revIndex 2
     * and holds min(4, 10 - 8) = 2 items. Out-of-range indices can give zero or negative counts.
     */
    private int itemsInBlock(int blockIndex) {
        if (reversed) {
            int revIndex = (view.fitsOnScreen ? view.visibleColumns : blockCount) - blockIndex - 1;
            return Math.min(columns, itemCount - revIndex * columns);
        } else {
            return Math.min(columns, itemCount - blockIndex * columns);
        }
    }

    /**
     * Adds the block's newly enqueued loads to loadedCount and returns true once HIGH_WATER_MARK
     * is reached, which ends the current preload pass.
     */
    private boolean loadAndCheckQuota(int index) {
        return (loadedCount += prepareBlock(index)) >= HIGH_WATER_MARK;
    }

    /**
     * Clearing first lowers loadedCount and frees the returned slots, so preloadAdjacent sees the
     * real backlog and may enqueue those slots again.
     */
    private void refreshBlocks() {
        clearLoadedItems();
        preloadAdjacent();
    }

    /**
     * Gets or creates the block for an index, enqueues its missing items and returns how many were
     * enqueued, or 0 when skipped or no block can be evicted. The range check is skipped when
     * reversed and the view fits on screen.
     */
    private int prepareBlock(int index) {
        if (!((reversed && (!reversed || view.fitsOnScreen))
                || (index >= 0 && index < blockCount)))
            return 0;
        Block block = blocks.get(index);
        if (block == null) {
            block = obtainBlock();
            if (block == null)
                return 0;
            block.setBlockIndex(index);
            // A reused block may carry loaded bits from its old index, so they are cleared.
            block.resetLoadedMask();
            blocks.put(index, block);
        }
        if (reversed) {
            return block.loadItemsInFrame();
        } else {
            return block.loadVisibleItems();
        }
    }

    /**
     * Splits each index the loader hands back into block and slot (4 columns, index 9 gives block
     * 2, slot 1) and clears that slot's pending bit. Equal neighbouring indices are skipped and
     * uncached blocks ignored.
     */
    private void clearLoadedItems() {
        int[] indices = loader.takeIndices();
        for (int i = 0; i < indices.length; i++) {
            int index = indices[i];
            if (i > 0 && index == indices[i - 1])
                continue;
            int blockIndex = index / columns;
            int position = index - columns * blockIndex;
            Block block = blocks.get(blockIndex);
            if (block == null)
                continue;
            block.clearPendingItem(position);
        }
    }

    private void preloadAdjacent() {
        // Enough loads are already queued; wait until they drain below 9.
        if (loadedCount >= LOW_WATER_MARK) {
            return;
        }
        if (reversed) {
            // Visits blockCount indices from visibleColumns - 1 downward and never goes on to
            // neighbours.
            if (view.fitsOnScreen) {
                int runningCounter = 0;
                for (int index = view.visibleColumns - 1; runningCounter <= blockCount - 1; index--, runningCounter++) {
                    if (loadAndCheckQuota(index)) {
                        return;
                    }
                }
                return;
            } else {
                for (int index = lastVisible - 1; index >= firstVisible; index--) {
                    if (loadAndCheckQuota(index)) {
                        return;
                    }
                }
            }
        } else {
            for (int index = firstVisible; index < lastVisible; index++) {
                if (loadAndCheckQuota(index)) {
                    return;
                }
            }
        }
        // Neighbour radius per side from the spare cache slots: 4 visible blocks give (20 - 4) / 2
        // = 8.
        int r = (MAX_BLOCKS - (lastVisible - firstVisible)) / 2;
        for (int i = 1; i <= r; i++) {
            int index1 = lastVisible - 1 + i;
            int index2 = firstVisible - i;
            if (index1 >= blockCount && index2 < 0) {
                break;
            }
            // Reversed tries the lower index first, normal the higher; a side past either end is
            // skipped.
            if (reversed) {
                if (index2 >= 0 && loadAndCheckQuota(index2))
                    break;
                if (index1 < blockCount && loadAndCheckQuota(index1))
                    break;
            } else {
                if (index1 < blockCount && loadAndCheckQuota(index1))
                    break;
                if (index2 >= 0 && loadAndCheckQuota(index2))
                    break;
            }
        }
    }

    /**
     * Paints an unloaded column: transparent background, then one empty bitmap per item stepping
     * itemHeight + gap; a count of zero or less draws none.
     */
    private void drawPlaceholderBlock(Canvas canvas, int left, int top, int blockIndex) {
        canvas.drawRect(left, top, left + blockWidth, top + blockHeight,
                backgroundPaint);
        int x = left + metrics.leftMargin;
        int y = top + metrics.topMargin;
        for (int k = itemsInBlock(blockIndex); --k >= 0; ) {
            canvas.drawBitmap(emptyBitmap, x, y, /* paint */null);
            y += metrics.itemHeight + metrics.gap;
        }
    }

    /**
     * Returns a new block while under MAX_BLOCKS, else evicts the idle block farthest outside the
     * visible range: with range [5, 9), block 12 scores 12 - 9 + 1 = 4 and block 2 scores 5 - 2 =
     * 3, so 12 goes. Visible or loading blocks are never taken; null means none qualified.
     */
    private Block obtainBlock() {
        if (blocks.size() < MAX_BLOCKS)
            return new Block();
        int maxDistance = -1;
        int victim = -1;
        for (int index : blocks.keySet()) {
            Block block = blocks.get(index);
            if (block.isLoading())
                continue;
            int distance;
            if (index >= lastVisible) {
                distance = index - lastVisible + 1;
            } else if (index >= firstVisible) {
                continue;
            } else {
                distance = firstVisible - index;
            }
            if (distance > maxDistance) {
                maxDistance = distance;
                victim = index;
            }
        }
        if (victim == -1)
            return null;
        Block block = blocks.remove(victim);
        // Erased for reuse; prepareBlock sets the new index and resets the loaded mask.
        block.clearBitmaps();
        return block;
    }

    /**
     * emptyBitmap is the item-sized transparent placeholder drawn for any slot without a loaded
     * image.
     */
    private void initBackground() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.TRANSPARENT);
        backgroundPaint.setAlpha(0);
        emptyBitmap = Bitmap.createBitmap(metrics.itemWidth,
                metrics.itemHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(emptyBitmap);
        canvas.drawARGB(0, 255, 255, 255);
    }

    /**
     * Clears the slot's loaded bit so the next pass enqueues it again, then refreshes; an uncached
     * block returns without a refresh.
     */
    public void markItemUnloaded(int index) {
        int blockIndex = index / columns;
        int k = index - columns * blockIndex;
        Block block = blocks.get(blockIndex);
        if (block == null)
            return;
        if ((block.loadedMask & (1 << k)) != 0) {
            block.loadedMask &= ~(1 << k);
        }
        refreshBlocks();
    }

    /**
     * Afterwards emptyBitmap and all block bitmaps are recycled, so nothing may be drawn with this
     * manager.
     */
    public void release() {
        for (Block block : blocks.values())
            block.releaseBlock();
        blocks.clear();
        emptyBitmap.recycle();
    }

    /**
     * end is exclusive; an unchanged range returns without refreshing.
     */
    public void setVisibleRange(int start, int end) {
        if (start == firstVisible && end == lastVisible)
            return;
        firstVisible = start;
        lastVisible = end;
        refreshBlocks();
    }

    // This function draws the photos on the screen, the block here refers to one column of photos on the screen.
    public void drawBlocks(Canvas canvas, int xSpan, int homeY, int scrollX) {
        int current, index, j;
        j = blockWidth;
        if (!reversed) {
            if (scrollX < 0) {
                // Floor division for negative scroll: block width 100 and scrollX -150 give (-150
                // - 99) / 100 = -2, the column starting at -200, where plain division gives -1.
                index = (scrollX - j + 1) / j;
            } else {
                index = scrollX / j;
            }
            for (current = index; ; current++) {
                int screenX = current * j;
                if (screenX >= xSpan + scrollX)
                    break;

                Block block = blocks.get(current);
                if (block != null) {
                    // homeY is unused; blocks are drawn at y 0.
                    block.drawBlock(canvas, screenX, /*homeY*/0);
                } else {
                    drawPlaceholderBlock(canvas, screenX, /*homeY*/0, current);
                }
            }

        } else {
            if (scrollX < 0) {
                current = (scrollX - j + 1) / j;
            } else {
                // Reversed starts at the right edge and walks left: width 100, scrollX 0, xSpan
                // 350 and startOffset 0 visit columns 3 to 0 at x 300 down to 0, stopping at -100.
                current = (scrollX + xSpan) / j;
            }
            for (int screenX = current * j + startOffset; screenX > scrollX - j; screenX -= j, --current) {
                Block block = blocks.get(current);
                if (block != null) {
                    block.drawBlock(canvas, screenX,  /*homeY*/0);
                } else {
                    if (view.fitsOnScreen) {
                        // When the view fits, columns at or below visibleColumns - 1 - rowCount
                        // get no placeholder.
                        if (current > view.visibleColumns - 1 - view.rowCount) {
                            drawPlaceholderBlock(canvas, screenX,  /*homeY*/0,
                                    current);
                        }
                    } else {
                        drawPlaceholderBlock(canvas, screenX, /*homeY*/0, current);
                    }
                }
            }
        }
    }

    /**
     * One cached column: a block-sized bitmap for thumbnails, one title bitmap per slot, and
     * loaded and loading masks with one bit per slot, so columns must be at most 31.
     */
    class Block {

        private static final int DEFAULT_HEIGHT = 77;
        // Owning manager, used by the load callbacks
        final LandImageBlockManager manager = LandImageBlockManager.this;
        private Bitmap bitmap;
        private int bitmapHeight = DEFAULT_HEIGHT;
        private final Canvas canvas;
        private int loadedMask, loadingMask;
        private int blockIndex;
        private Map<Integer, Canvas> itemCanvases;
        private Map<Integer, Bitmap> itemBitmaps;

        public Block() {
            bitmap = Bitmap.createBitmap(blockWidth, blockHeight,
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 255, 255, 255);
            itemBitmaps = new HashMap<Integer, Bitmap>();
            itemCanvases = new HashMap<Integer, Canvas>();
            for (int i = 0; i < columns; i++) {
                Bitmap bm = Bitmap.createBitmap(metrics.itemWidth, bitmapHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas tmpc = new Canvas(bm);
                tmpc.drawARGB(0, 255, 255, 255);
                itemCanvases.put(i, tmpc);
                itemBitmaps.put(i, bm);
            }
            // -1 means no index yet, and the load methods then enqueue nothing.
            this.blockIndex = -1;
        }

        int getBlockIndex() {
            return blockIndex;
        }

        void drawItemBitmap(ImageItem item, Bitmap src, int index) {
            onItemLoaded(item, src, index);
        }

        /**
         * Only slots whose cancel succeeds lose their loading bit and lower loadedCount; the rest
         * stay marked as loading.
         */
        private void cancelPendingLoads() {
            for (int k = 0; k < columns; k++) {
                int bit = 1 << k;
                if ((loadingMask & bit) == 0)
                    continue;
                int index = blockIndex * LandImageBlockManager.this.columns + k;
                if (loader.cancel(itemList.getItem(index))) {
                    loadingMask &= ~bit;
                    loadedCount--;
                }
            }
        }

        /**
         * Draws the empty placeholder, then the image, onto the block bitmap at (i, YY), and draws
         * the title centred at half the title bitmap height (77 / 2 = 38) on the slot's own
         * canvas. Types 1 and 2 with a non-empty link split the title with String.split on
         * SEPARATOR, a regular expression, and draw the first two parts at the offsets
         * computeItemOffset gives for true and false.
         */
        private void drawItemTitle(ImageItem item, Bitmap src, int i, int YY, int index) {
            int left = i, top = YY;

            // Draw the empty placeholder
            canvas.drawBitmap(emptyBitmap, left, top, null);

            // Draw the bitmap and title
            view.drawItemBitmap(canvas, item, src, left, top, metrics.itemWidth, metrics.itemHeight);
            if (item != null) {
                String title = item.getTitle();
                int type = item.getType();
                boolean noLink = TextUtils.isEmpty(item.getLink());
                int mid = bitmapHeight / 2;
                // Types 1 and 2 with a link have a title in two parts
                if ((type != 1 && type != 2) || noLink) {
                    int xoffset = view.computeItemOffset(type, reversed,
                            noLink, metrics.itemWidth, true, false);
                    int x = left - metrics.leftMargin + xoffset;
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    itemCanvases.get(index).drawText(title, x, mid, textPaint);
                } else {
                    String[] substr = title.split(ImageItem.SEPARATOR);

                    if (substr.length >= 1)  {
                        int xoffset = view.computeItemOffset(type,
                                reversed, noLink, metrics.itemWidth, true, false);
                        int x = left - metrics.leftMargin + xoffset;
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        itemCanvases.get(index).drawText(substr[0], x, mid, textPaint);
                    }
                    if (substr.length >= 2) {
                        int xoffset = view.computeItemOffset(type,
                                reversed, noLink, metrics.itemWidth, false, false);
                        int x = left - metrics.leftMargin + xoffset;
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        itemCanvases.get(index).drawText(substr[1], x, mid, textPaint);
                    }
                }

            }

        }

        private boolean isVisible() {
            return blockIndex >= firstVisible && blockIndex < lastVisible;
        }

        /**
         * Handles a finished load on the handler. A released block returns at once. Otherwise the
         * slot is drawn at YY (topMargin 10, spacing 120, gap 8 and slot 2 give 10 + 128 * 2 =
         * 266) and src is recycled, so it is unusable afterwards.
         */
        private void onItemLoaded(ImageItem item, Bitmap src, int index) {
            if (bitmap == null)
                return;
            int YY = metrics.topMargin + (spacing + metrics.gap) * index;

            drawItemTitle(item, src, metrics.leftMargin, YY, index);

            if (src != null) {
                src.recycle();
            }
            int bit = 1 << index;
            // A duplicate, cleared or cancelled result is still drawn but leaves the masks and
            // loadedCount unchanged, so each request lowers the count at most once.
            if ((loadedMask & bit) != 0) {
                return;
            }
            if ((loadingMask & bit) == 0) {
                return;
            }
            loadingMask &= ~bit;
            loadedMask |= bit;
            loadedCount--;
            // loadedCallback runs only for visible blocks; preloading resumes either way because a
            // load finished.
            if (isVisible())
                loadedCallback.run();
            preloadAdjacent();
        }

        /**
         * Drops a pending slot without cancelling its load; the bit guard stops repeat clears from
         * lowering loadedCount twice.
         */
        public void clearPendingItem(int i) {
            int bit = 1 << i;
            if ((loadingMask & bit) == 0)
                return;
            loadingMask &= ~bit;
            loadedCount--;
        }

        /**
         * Erases pixels but keeps the allocations for the block's next index.
         */
        public void clearBitmaps() {
            bitmap.eraseColor(Color.TRANSPARENT);
            for (Map.Entry<Integer, Bitmap> entry : itemBitmaps.entrySet()) {
                entry.getValue().eraseColor(Color.TRANSPARENT);
            }
        }

        /**
         * A full block draws its whole bitmap and each title bitmap just below its thumbnail,
         * stepping gap + spacing. A short block draws only the top: topMargin 10, itemHeight 100,
         * gap 8 and 2 items give h = 10 + 108 * 2 = 226, with titles stepping itemHeight + gap.
         */
        public void drawBlock(Canvas canvas, int x, int y) {
            // clip for removed item
            int numRemaining = itemsInBlock(blockIndex);
            int loadedBits = loadedMask;
            if (numRemaining == columns) {
                canvas.drawBitmap(bitmap, x, y, null);
                int itemY = y + metrics.topMargin + metrics.itemHeight;
                for (int k = 0; k < columns; k++) {
                    canvas.drawBitmap(itemBitmaps.get(k), x + metrics.leftMargin, itemY, null);
                    itemY += metrics.gap + spacing;
                }
            } else {
                canvas.drawRect(x, y, x + blockWidth, y + blockHeight,
                        backgroundPaint);
                int w = blockWidth;
                int h = metrics.topMargin + (metrics.itemHeight + metrics.gap) * numRemaining;
                Rect src = new Rect(0, 0, w, h);
                Rect dest = new Rect(src);
                dest.offset(x, y);
                canvas.drawBitmap(bitmap, src, dest, null);
                int itemY = y + metrics.topMargin + metrics.itemHeight;
                for (int k = 0; k < numRemaining; k++) {
                    canvas.drawBitmap(itemBitmaps.get(k), x + metrics.leftMargin, itemY, null);
                    itemY += metrics.itemHeight + metrics.gap;
                }
            }
            // Slots without an image: 3 items and loadedMask 0b101 give 0b111 & ~0b101 = 0b010.
            int missingBits = (1 << numRemaining) - 1 & ~loadedBits;
            if (missingBits != 0) {
                y += metrics.topMargin;
                x += metrics.leftMargin;
                if (!reversed) {
                    for (int j = 0; j < numRemaining; j++) {
                        if ((missingBits & (1 << j)) != 0) {
                            canvas.drawBitmap(emptyBitmap, x, y, /* paint */null);
                        }
                        y += metrics.itemHeight + metrics.gap;
                    }
                } else {
                    // Reversed starts from the highest bit at the top, so with 3 items a missing
                    // bit 0 is covered in the bottom slot.
                    for (int j = numRemaining - 1; j >= 0; j--) {
                        if ((missingBits & (1 << j)) != 0) {
                            canvas.drawBitmap(emptyBitmap, x, y, /* paint */null);
                        }
                        y += metrics.itemHeight + metrics.gap;
                    }
                }
            }
        }

        public boolean isLoading() {
            return loadingMask != 0;
        }

        public void resetLoadedMask() {
            loadedMask = 0;
        }

        /**
         * Enqueues each slot that is neither loaded nor loading under item index blockIndex *
         * columns + slot and returns the number enqueued. Null items set no bit, so later passes
         * retry them.
         */
        public int loadVisibleItems() {
            if (blockIndex == -1) return 0;

            int itemsInBlock = itemsInBlock(blockIndex);
            int missingItems = (1 << itemsInBlock) - 1 & ~(loadedMask | loadingMask);
            if (missingItems == 0)
                return 0;
            int n = 0;
            int baseIndex = blockIndex * LandImageBlockManager.this.columns;
            for (int item_index = 0; item_index < itemsInBlock; item_index++) {
                int bit = 1 << item_index;
                if ((missingItems & bit) == 0)
                    continue;
                int index = baseIndex + item_index;
                ImageItem item = itemList.getItem(index);
                if (item == null) {
                    continue;
                }
                BlockLoadCallback callback = new BlockLoadCallback(Block.this, item, item_index, itemsInBlock);
                loader.enqueue(item, callback, index);
                loadingMask |= bit;
                n++;
            }
            return n;
        }

        /**
         * Reversed counterpart: the item comes from view.normalizeIndex(index) while the loader
         * gets the raw index, and first and limit are captured now for the show check in
         * BlockRangeLoadRunnable.
         */
        public int loadItemsInFrame() {
            if (blockIndex == -1) return 0;

            int itemsInBlock = itemsInBlock(blockIndex);
            int first = firstVisible;
            int limit = view.visibleColumns - view.rowCount;
            int missingItems = (1 << itemsInBlock) - 1 & ~(loadedMask | loadingMask);
            if (missingItems == 0)
                return 0;
            int n = 0;
            int baseIndex = blockIndex * columns;
            int revIndex;
            for (int i = 0; i < itemsInBlock; i++) {
                int bit = 1 << i;
                if ((missingItems & bit) == 0)
                    continue;
                int index = baseIndex + i;
                revIndex = view.normalizeIndex(index);
                ImageItem item = itemList.getItem(revIndex);
                if (item == null)
                    continue;

                BlockRangeLoadCallback callback = new BlockRangeLoadCallback(Block.this, item, i, first, itemsInBlock, limit);
                loader.enqueue(item, callback, index);
                loadingMask |= bit;
                n++;
            }
            return n;
        }

        /**
         * Cancels pending loads and recycles every bitmap; later results stop at the null check in
         * onItemLoaded, and the block must not be drawn again.
         */
        public void releaseBlock() {
            cancelPendingLoads();
            bitmap.recycle();
            bitmap = null;

            for (Map.Entry<Integer, Bitmap> entry : itemBitmaps.entrySet()) {
                entry.getValue().recycle();
                itemBitmaps.put(entry.getKey(), null);
            }
            itemBitmaps.clear();
            itemBitmaps = null;
            itemCanvases.clear();
            itemCanvases = null;
        }

        public void setBlockIndex(int index) {
            this.blockIndex = index;
        }

    }

}
// end LandImageBlockManager
