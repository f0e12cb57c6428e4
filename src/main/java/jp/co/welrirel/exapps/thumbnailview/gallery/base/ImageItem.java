package jp.co.welrirel.exapps.thumbnailview.gallery.base;

import android.graphics.Bitmap;

/**
 * Describes one gallery entry: its ids, order, file and caption data, link and type, plus access
 * to its bitmaps and the list that owns it.
 */
public interface ImageItem {
    public static final String SEPARATOR = String.valueOf((char) 1);
    /**
     * Passed by BaseImageList to GalleryUtil.decodeSampledBitmap when decoding thumbnails.
     */
    public static final int THUMBNAIL_WIDTH = 300;
    public static final int MAX_PIXELS = 90000;
    public static final int INVALID_ID = -1;

    public abstract long getViewId();

    public abstract int getOrder();

    public abstract long getLength();

    public abstract String getPath();

    public abstract String getFileName();

    public abstract String getCaption();


    public abstract String getTitle();

    public abstract Bitmap getThumbnail();

    public abstract  Bitmap getBitmap(boolean fromPath);

    public abstract int getPage();

    public abstract String getExpression();

    public abstract String getLink();

    /**
     * composeBitmap lays out types 1 and 2 as pairs.
     */
    public abstract int getType();

    public abstract ImageList getList();
}
