/*
 * Draws portrait thumbnails into row-sized bitmaps and blits them onto the view. prepareRows sets
 * the visible row range, and refreshRows then takes back the loader's queued work and calls
 * preloadRows, which asks each row in and around the range to enqueue its missing cells. Loaded
 * bitmaps are posted to the front of the handler queue, drawn into the row by onItemLoaded, and
 * each finished load calls preloadRows again. loadedCount is shared by all rows: it goes up for
 * each enqueue and down for each finish, drop or cancel, and the water marks are measured against
 * it.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.welrirel.exapps.thumbnailview.gallery.ImageLoader;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageItem;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageList;

/**
 * Caches one Row bitmap per row of thumbnails, keyed by row index, and keeps no more than
 * MAX_ROWS of them by reusing the row farthest from the visible range. The portrait twin of
 * LandImageBlockManager; the cell header above each thumbnail holds its title.
 */
class CellRenderer {
    /**
     * Once this many rows exist, obtainRow reuses an old row instead of allocating a new bitmap.
     */
    private static final int MAX_ROWS = 20;
    /**
     * These count loads that are queued but not finished. Preloading starts only below 9 pending
     * and stops once 12 are pending.
     */
    final static int HIGH_WATER_MARK = 12, LOW_WATER_MARK = 9;
    /** タイトルの文字サイズ（縦向き） */
    private static final int TEXT_SIZE = 20;
    private final Handler handler;
    private final Runnable loadedCallback;
    private final ImageList itemList;
    private final ImageLoader loader;
    private final ThumbnailViewPort view;
    private final ThumbnailViewPort.CellSize metrics;
    private final int columns;
    /**
     * rowHeight includes verticalOffset, but a row bitmap is only metrics.height tall, so the gap
     * between rows is never drawn.
     */
    private final int rowWidth, rowHeight;
    /**
     * rowCount rounds up: 25 items in 4 columns give 7 rows, the last holding one item.
     */
    private final int itemCount, rowCount;
    private final HashMap<Integer, Row> rows = new HashMap<Integer, Row>();
    private final TextPaint textPaint = new TextPaint();
    private final Paint clearPaint = new Paint();
    /**
     * firstVisible is inclusive and lastVisible exclusive; obtainRow, preloadRows and onItemLoaded
     * all read them.
     */
    private int firstVisible = 0, lastVisible = 0;
    private int loadedCount = 0;

    CellRenderer(Handler handler, Runnable loadedCallback, ImageList itemList, ImageLoader loader,
                 ThumbnailViewPort view, ThumbnailViewPort.CellSize metrics, int columns, int rowWidth) {
        this.handler = handler;
        this.loadedCallback = loadedCallback;
        this.itemList = itemList;
        this.loader = loader;
        this.view = view;
        this.metrics = metrics;
        this.columns = columns;
        this.rowWidth = rowWidth;
        rowHeight = metrics.height + metrics.verticalOffset;
        itemCount = itemList.getCount();
        rowCount = (itemCount + columns - 1) / columns;
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // CLEAR mode wipes a cell to transparent before a new thumbnail is drawn over it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Data index of a display position; reversed rows are mirrored as the view does.
     */
    private int dataIndex(int position) {
        return view.isReversed() ? view.mirrorIndex(position) : position;
    }

    /**
     * One bit per position of the row that holds an item. In reversed order the items of a
     * partial last row sit at its right end.
     */
    private int itemMask(int rowIndex) {
        // Not reversed, with 4 columns and 10 items, row 2 covers positions 8 to 11 and gives mask
        // 0b0011.
        int mask = 0;
        for (int k = 0; k < columns; k++) {
            if (dataIndex(rowIndex * columns + k) < itemCount) {
                mask |= 1 << k;
            }
        }
        return mask;
    }

    private boolean loadAndCheckQuota(int rowIndex) {
        // Adds the loads the row has just queued and reports whether the pending total has reached
        // HIGH_WATER_MARK.
        return (loadedCount += prepareRow(rowIndex)) >= HIGH_WATER_MARK;
    }

    private int prepareRow(int rowIndex) {
        // Rows outside the data queue nothing, so callers may pass indices from -1 up to rowCount.
        if (rowIndex < 0 || rowIndex >= rowCount) {
            return 0;
        }
        Row row = rows.get(rowIndex);
        if (row == null) {
            row = obtainRow();
            // null means all MAX_ROWS rows are visible or still loading; this row is simply
            // skipped until a later pass.
            if (row == null) {
                return 0;
            }
            row.rowIndex = rowIndex;
            row.loadedMask = 0;
            rows.put(rowIndex, row);
        }
        return row.loadMissingItems();
    }

    /**
     * Drops the queued loads (takeIndices empties the queue) and queues what the range needs.
     */
    private void refreshRows() {
        // The indices are display positions, as passed to enqueue, so position / columns is the
        // row and position % columns the column.
        int[] indices = loader.takeIndices();
        for (int index : indices) {
            Row row = rows.get(index / columns);
            if (row != null) {
                // Only clears the loading bit, so preloadRows below queues the cell again if it is
                // still wanted.
                row.clearPendingItem(index % columns);
            }
        }
        preloadRows();
    }

    private void preloadRows() {
        // Preloading starts only below the low mark, which keeps it from restarting for every load
        // that finishes near the high mark.
        if (loadedCount >= LOW_WATER_MARK) {
            return;
        }
        for (int index = firstVisible; index < lastVisible; index++) {
            if (loadAndCheckQuota(index)) {
                return;
            }
        }
        // Spends the rest of the MAX_ROWS budget evenly below and above the visible rows.
        int r = (MAX_ROWS - (lastVisible - firstVisible)) / 2;
        for (int i = 1; i <= r; i++) {
            int below = lastVisible - 1 + i;
            int above = firstVisible - i;
            // Stops once both sides have run past the data; a single side past the end is skipped
            // and the other continues.
            if (below >= rowCount && above < 0) {
                break;
            }
            if (below < rowCount && loadAndCheckQuota(below)) {
                break;
            }
            if (above >= 0 && loadAndCheckQuota(above)) {
                break;
            }
        }
    }

    /**
     * Visible rows and rows with loads still pending are never chosen. Of the rest, the one
     * farthest outside the visible range is reused.
     */
    private Row obtainRow() {
        if (rows.size() < MAX_ROWS) {
            return new Row();
        }
        int maxDistance = -1;
        int victim = -1;
        for (int index : rows.keySet()) {
            if (rows.get(index).isLoading()) {
                continue;
            }
            int distance;
            // Rows below count from 1 at lastVisible, rows above from 1 at firstVisible - 1; with
            // rows 10 to 14 visible, row 15 scores 1 and row 3 scores 7.
            if (index >= lastVisible) {
                distance = index - lastVisible + 1;
            } else if (index >= firstVisible) {
                continue;
            } else {
                distance = firstVisible - index;
            }
            // Strictly greater, so of two rows at the same distance the one reached first in
            // HashMap order is reused.
            if (distance > maxDistance) {
                maxDistance = distance;
                victim = index;
            }
        }
        if (victim == -1) {
            return null;
        }
        Row row = rows.remove(victim);
        // Erased so the reused bitmap does not show the old row's thumbnails until the new ones
        // arrive.
        row.bitmap.eraseColor(Color.TRANSPARENT);
        return row;
    }

    /**
     * Sets the rows to load; last is exclusive. An unchanged range skips the reload pass.
     */
    public void prepareRows(int first, int last) {
        if (first == firstVisible && last == lastVisible) {
            return;
        }
        firstVisible = first;
        lastVisible = last;
        // Runs whenever either end changes, even by one row.
        refreshRows();
    }

    /**
     * Loads the cell at a display position again.
     */
    public void refreshCell(int index) {
        Row row = rows.get(index / columns);
        if (row == null) {
            return;
        }
        // Only the loaded bit is cleared; refreshRows then queues the cell again if it is not
        // already loading.
        row.loadedMask &= ~(1 << (index % columns));
        refreshRows();
    }

    /**
     * Draws the loaded rows that cross the visible area; the canvas is in content coordinates.
     */
    public void draw(Canvas canvas, int width, int height, int scrollY) {
        // With rowHeight 200, scrollY 450 and height 800, rows 2 to 6 are drawn, and row 7 stops
        // the loop because 1400 is past 1250.
        int first = scrollY / rowHeight;
        for (int index = first; index < rowCount && index * rowHeight < scrollY + height; index++) {
            Row row = rows.get(index);
            if (row != null) {
                canvas.drawBitmap(row.bitmap, 0, index * rowHeight, null);
            }
        }
    }

    public void release() {
        for (Row row : rows.values()) {
            // Cancels the row's pending loads and recycles its bitmap; rows cleared here are
            // allocated again on the next prepare.
            row.releaseRow();
        }
        rows.clear();
    }

    /**
     * One row of up to columns cells. loadedMask and loadingMask hold one bit per position.
     */
    private class Row {
        private Bitmap bitmap;
        private final Canvas canvas;
        private int loadedMask, loadingMask;
        private int rowIndex = -1;

        Row() {
            // Width rowWidth and height metrics.height; rows are positioned in draw by rowIndex *
            // rowHeight.
            bitmap = Bitmap.createBitmap(rowWidth, metrics.height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        boolean isLoading() {
            return loadingMask != 0;
        }

        int loadMissingItems() {
            // Cells that hold an item and are neither loaded nor loading.
            int missingItems = itemMask(rowIndex) & ~(loadedMask | loadingMask);
            int n = 0;
            for (int k = 0; k < columns; k++) {
                int bit = 1 << k;
                if ((missingItems & bit) == 0) {
                    continue;
                }
                final int position = rowIndex * columns + k;
                final ImageItem item = itemList.getItem(dataIndex(position));
                // A null item gets no bit set, so it is tried again on the next pass.
                if (item == null) {
                    continue;
                }
                final int column = k;
                loader.enqueue(item, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap) {
                        // Posted to the front of the queue so that the drawing and the mask
                        // updates run on the handler's thread ahead of other pending messages.
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                onItemLoaded(item, bitmap, column);
                            }
                        });
                    }
                }, position);
                // Set right after enqueue, so a second pass before the result arrives does not
                // queue the cell twice.
                loadingMask |= bit;
                n++;
            }
            // The number of loads queued, which loadAndCheckQuota adds to loadedCount.
            return n;
        }

        void clearPendingItem(int k) {
            int bit = 1 << k;
            // Loads that are not pending are ignored, so loadedCount drops once per cell.
            if ((loadingMask & bit) == 0) {
                return;
            }
            loadingMask &= ~bit;
            loadedCount--;
        }

        private void onItemLoaded(ImageItem item, Bitmap src, int k) {
            // A null bitmap means the row was released; the late result is dropped.
            if (bitmap == null) {
                return;
            }
            int left = metrics.leftOffset + k * (metrics.width + metrics.horizontalGap);
            // Clears the old content first, since a refreshed cell may now draw a smaller or
            // partly transparent image.
            canvas.drawRect(left, 0, left + metrics.width, metrics.height, clearPaint);
            view.drawThumbnail(canvas, item, src, left, 0, metrics.width, metrics.height);
            drawTitle(item, left);
            if (src != null) {
                // The decoded bitmap is recycled right after it is copied into the row.
                src.recycle();
            }
            // The view is shown once the last cell of the last row prepared arrives.
            int mask = itemMask(rowIndex);
            // 31 - numberOfLeadingZeros gives the highest set bit: mask 0b0011 gives column 1. An
            // empty mask gives -1, which no column matches.
            if (rowIndex == lastVisible - 1 && k == 31 - Integer.numberOfLeadingZeros(mask)) {
                view.ensureVisible();
            }
            int bit = 1 << k;
            // A result whose load was dropped by refreshRows or already counted is still drawn,
            // but it leaves the masks and loadedCount alone, since clearPendingItem has already
            // counted it.
            if ((loadedMask & bit) != 0 || (loadingMask & bit) == 0) {
                return;
            }
            loadingMask &= ~bit;
            loadedMask |= bit;
            loadedCount--;
            // The callback runs only for rows in the visible range; preloaded rows off screen
            // update quietly.
            if (rowIndex >= firstVisible && rowIndex < lastVisible) {
                loadedCallback.run();
            }
            // A finished load frees quota, so try to queue more.
            preloadRows();
        }

        /**
         * Types 1 and 2 with a pair image have a title in two parts, one over each half.
         */
        private void drawTitle(ImageItem item, int left) {
            String title = item.getTitle();
            int type = item.getType();
            boolean noLink = TextUtils.isEmpty(item.getLink());
            boolean reversed = view.isReversed();
            // The baseline is set so that descenders end at the bottom of the header.
            int baseline = view.headerHeight - (int) textPaint.descent();
            if ((type != 1 && type != 2) || noLink) {
                int x = left + view.computeItemOffset(type, reversed, noLink, metrics.width, true, true);
                canvas.drawText(title, x, baseline, textPaint);
            } else {
                String[] substr = title.split(ImageItem.SEPARATOR);
                if (substr.length >= 1) {
                    // The sixth argument is true for the first part and false for the second, so
                    // each part is placed over its own half.
                    int x = left + view.computeItemOffset(type, reversed, noLink, metrics.width, true, true);
                    canvas.drawText(substr[0], x, baseline, textPaint);
                }
                if (substr.length >= 2) {
                    int x = left + view.computeItemOffset(type, reversed, noLink, metrics.width, false, true);
                    canvas.drawText(substr[1], x, baseline, textPaint);
                }
            }
        }

        void releaseRow() {
            // Cancels before the bitmap goes. A null bitmap then makes late results no-ops.
            for (int k = 0; k < columns; k++) {
                int bit = 1 << k;
                // A load that the loader does not cancel keeps its bit and count here, and its
                // late result is dropped by the null check in onItemLoaded.
                if ((loadingMask & bit) != 0
                        && loader.cancel(itemList.getItem(dataIndex(rowIndex * columns + k)))) {
                    loadingMask &= ~bit;
                    loadedCount--;
                }
            }
            bitmap.recycle();
            bitmap = null;
        }
    }
}
