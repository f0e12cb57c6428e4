/*
 * Holds one thumbnail row's column values, which never change, and the size of its last loaded
 * thumbnail. Bitmap work goes to the owning BaseImageList: getThumbnail calls composeBitmap and
 * records the size, and getBitmap calls loadBitmap. Both catch IOException, log it together with
 * the row's uri and return null, so callers only have to deal with a null bitmap. Several getters
 * return fields whose names differ from the getter, so read each one's code.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.base;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

import jp.co.welrirel.util.logger.AppLogger;

/**
 * One row of the thumbnail table, possibly merged with its pair page. The bitmaps are loaded
 * through the owning list; getOrder and getPage give the size of the last thumbnail loaded
 * (0 until then), which the views use to fit the hit box and the selection frame.
 */
public class ThumbnailItem implements ImageItem {

    private static final String TAG = "ThumbnailItem";

    /**
     * The list that created the item; all bitmap loading goes through it.
     */
    private final BaseImageList list;
    private final long order;
    /**
     * Position in the list, returned by indexOfItem.
     */
    final int index;
    /**
     * Used only in the error log messages of this class.
     */
    private final Uri uri;
    private final String fileName;
    private final String mimeType;
    private final String title;
    private final long viewId;
    /**
     * Returned by getLink; null when the row has no pair.
     */
    private final String pairFileName;
    private final int pageExpression;
    private final String link;

    /**
     * volatile so that a size written by the thread that loads the thumbnail is seen by threads
     * that read it through getOrder and getPage.
     */
    private volatile int width;
    private volatile int height;

    public ThumbnailItem(BaseImageList list, long order, int index, Uri uri, String fileName,
        String mimeType, String title, long viewId, String pairFileName, int pageExpression,
        String link, String pairLink) {
        this.list = list;
        this.order = order;
        this.index = index;
        // The uri is stored, but no getter returns it.
        this.uri = uri;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.title = title;
        this.viewId = viewId;
        this.pairFileName = pairFileName;
        this.pageExpression = pageExpression;
        // The pair opens at this row's link, so pairLink is not kept.
        this.link = link;
    }

    @Override
    public long getViewId() {
        return viewId;
    }

    /**
     * Width of the last thumbnail loaded.
     */
    @Override
    public int getOrder() {
        return width;
    }

    /**
     * The display order (dsp_order) of the row.
     */
    @Override
    public long getLength() {
        return order;
    }

    /**
     * The link column: the page the thumbnail stands for.
     */
    @Override
    public String getPath() {
        return link;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Path of this row's thumbnail image.
     */
    @Override
    public String getCaption() {
        // Returns the same value as getFileName.
        return fileName;
    }

    /**
     * Display title; a pair's two captions are joined by SEPARATOR.
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Composes the thumbnail (with its pair page for page expressions 1 and 2) and records its size.
     * A failed load gives null.
     */
    @Override
    public Bitmap getThumbnail() {
        Bitmap bitmap = null;
        try {
            // Any load error becomes a null bitmap here, so the size fields below are left
            // untouched.
            bitmap = list.composeBitmap(this, null);
        } catch (IOException e) {
            AppLogger.error(TAG, "thumbnail load error: " + uri, e);
        }
        // A failed load keeps the size of the previous successful one, or 0 if none has succeeded.
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        return bitmap;
    }

    @Override
    public Bitmap getBitmap(boolean fromPath) {
        try {
            // fromPath is passed through unchanged; its meaning is up to loadBitmap.
            return list.loadBitmap(this, fromPath);
        } catch (IOException e) {
            AppLogger.error(TAG, "bitmap load error: " + uri, e);
            return null;
        }
    }

    /**
     * Height of the last thumbnail loaded.
     */
    @Override
    public int getPage() {
        return height;
    }

    @Override
    public String getExpression() {
        // Returns the row's MIME type.
        return mimeType;
    }

    /**
     * Path of the pair page's thumbnail image, null when the row has no pair.
     */
    @Override
    public String getLink() {
        return pairFileName;
    }

    /**
     * The page expression: 1 opens a pair, 2 is the second page of one.
     */
    @Override
    public int getType() {
        return pageExpression;
    }

    @Override
    public ImageList getList() {
        // The same list passed to the constructor, so callers can reach the owner of the item.
        return list;
    }
}
