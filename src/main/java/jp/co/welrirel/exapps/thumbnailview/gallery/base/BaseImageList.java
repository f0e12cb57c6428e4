/*
 * Turns rows supplied by a subclass into cached thumbnail items, and into bitmaps scaled to the
 * current grid cell. open stores the file session and database, fills rows through queryRows with
 * retries, and clears the item cache. getItem then builds items on demand through createItem and
 * keeps them in a ReferenceCache keyed by position. composeBitmap and loadBitmap read image bytes
 * through the CmcSession, decode them, optionally place two pages side by side, and scale the
 * result to the cell for the current orientation.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.base;

import android.content.ContentUris;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.bsfw.cmc.manager.ContentData;
import jp.co.welrirel.exapps.thumbnailview.gallery.GalleryUtil;
import jp.co.welrirel.exapps.thumbnailview.gallery.land.ThumbnailViewLand;
import jp.co.welrirel.exapps.thumbnailview.gallery.port.ThumbnailViewPort;
import jp.co.welrirel.util.logger.AppLogger;

public abstract class BaseImageList
implements
ImageList {

	private static final String TAG = "BaseImageList"; 

	private static final boolean DEBUG = false;

	/**
	 * Up to 512 items stay strongly held; older ones survive only while something else still
	 * references them.
	 */
	private static final int CACHE_SIZE = 512;

	protected int sortOrder;

    protected Uri uri;
    protected CmcSession fileManager;
    protected SQLiteDatabase database;
    protected String sessionKey;

    /**
     * Compared against "LAND" and "PORT" to pick the cell size; fitToLayout and combineBitmaps
     * call equals on it, so it must not be null there.
     */
    protected String orientation;
    /**
     * "LEFT" or "RIGHT" decides which half of a combined image each page takes.
     */
    protected String side;

	protected long timestamp;

	protected ThumbnailViewLand.CellSize landSize;
	protected ThumbnailViewPort.CellSize portSize;

	protected int layoutIndex;

	/**
	 * Subtracted from the portrait cell height, so images leave room below them.
	 */
	protected int bottomMargin;

    private final ReferenceCache<Integer, ThumbnailItem> cache =
        new ReferenceCache<Integer, ThumbnailItem>(CACHE_SIZE);

	protected boolean loaded = false;
    /**
     * Filled by queryRows; it is null before open and after close, and getCount reports that as
     * zero items.
     */
    protected ArrayList<String[]> rows = null;

	public BaseImageList(Uri uri, int sortOrder, String orientation, String side, long timestamp,
        ThumbnailViewLand.CellSize landSize, ThumbnailViewPort.CellSize portSize, int layoutIndex, int bottomMargin) {
	    this.sortOrder = sortOrder;
	    this.uri = uri;
	    this.orientation = orientation;
	    this.side = side;
	    this.timestamp = timestamp;
	    this.landSize = landSize;
	    this.portSize = portSize;
	    this.layoutIndex = layoutIndex;
	    this.bottomMargin = bottomMargin;
	}

	protected abstract ArrayList<String[]> queryRows();

	protected abstract ThumbnailItem createItem(ArrayList<String[]> rows , int index);

    /**
     * Stretches to exactly newWidth by newHeight, so the aspect ratio holds only when the caller
     * passes matching sizes, as combineBitmaps does. The source is recycled only when createBitmap
     * returned a different object, since recycling the returned one would destroy the result.
     */
    private Bitmap scaleBitmap(Bitmap original, int newWidth, int newHeight) {
        float scaleWidth = ((float) newWidth) / original.getWidth();
        float scaleHeight = ((float) newHeight) / original.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight);

        Bitmap scaledBitmap = Bitmap.createBitmap(
            original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

        if(original.equals(scaledBitmap)) {
            AppLogger.debug(TAG,"Not Recycled");
        } else {
            AppLogger.debug(TAG,"Recycled");
            original.recycle();
        }

        return scaledBitmap;
    }


    /**
     * Returns null for an empty path, a failed getFile or empty content. unload runs only after
     * data was read and decoded.
     */
    private Bitmap loadBitmapFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            AppLogger.debug(TAG,"createThumbnailFromPath(): the path is null." );
            return null;
        }
        ContentData contentData = null;
        try {
            contentData = fileManager.getFile(path);
        } catch (Exception e) {
            AppLogger.error(TAG,"manager getfile data error." , e);
        }

        Bitmap bitmap = null;
        if (contentData != null && contentData.getData() != null && contentData.getData().length > 0) {
            bitmap = GalleryUtil.decodeSampledBitmap(
                ImageItem.THUMBNAIL_WIDTH ,
                ImageItem.MAX_PIXELS ,  contentData.getData() , null);

            try {
                fileManager.unload(path);
            } catch (Exception e) {
                AppLogger.error(TAG,"manager release file data error." , e);
            }
        }
        return bitmap;
    }

    /**
     * Scales uniformly by the smaller of the width and height ratios, so the whole image fits the
     * cell. For example, a 400 by 400 bitmap in a landscape cell of 200 by 300 gets ratios 0.5 and
     * 0.75, so it becomes 200 by 200. In portrait the usable height is the cell height minus
     * bottomMargin.
     */
    private Bitmap fitToLayout(Bitmap bitmap) {
        if(bitmap == null) {
            return bitmap;
        }

        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if(orientation.equals("LAND")){
            scaleX = ((float) landSize.itemWidth) / bitmap.getWidth();
            scaleY = ((float) landSize.itemHeight) / bitmap.getHeight();
        } else if(orientation.equals("PORT")) {
            scaleX = ((float) portSize.width) / bitmap.getWidth();
            scaleY = ((float) (portSize.height - bottomMargin)) / bitmap.getHeight();
        }

        float scale = Math.min(scaleX, scaleY);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if(bitmap.equals(scaledBitmap)) {
            AppLogger.debug(TAG,"Not Recycled 2");
        } else {
            AppLogger.debug(TAG,"Recycled 2");
            bitmap.recycle();
        }

        return scaledBitmap;
    }

	@Override
	public ImageItem findItem(Uri uri) {
		return null;
	}

	@Override
	public int indexOfItem(ImageItem item) {
        // Only ThumbnailItem instances are accepted; any other ImageItem fails the cast.
        ThumbnailItem fileItem = (ThumbnailItem) item;
        return fileItem.index;
	}

	@Override
	public void reset() {
	}

	@Override
	public void close() {
        if(rows != null) {
        	rows.clear();
        	rows = null;
        }
	}

	@Override
	public ImageItem getItem(int position) {
        if (position < 0) {
            return null;
        }

        // On a cache miss the item is rebuilt from rows, so open must have run. A null from
        // createItem, such as for a position past the end, is stored too, but it still reads as a
        // miss on the next call.
        ThumbnailItem item = cache.get(position);
        if (item == null) {
        	item = createItem(rows, position);
            cache.put(position, item);
        }
        return item;
	}

    @Override
    public void preloadItem(int position) throws IOException {
    	 ThumbnailItem item = (ThumbnailItem) getItem(position);
         composeBitmap(item, null);
    }

    @Override
    public void open(CmcSession fileManager, SQLiteDatabase database, String sessionKey) {
        this.fileManager = fileManager;
        this.sessionKey = sessionKey;
        this.database = database;
        // A null result counts as not ready: up to ten more attempts follow, 300 milliseconds
        // apart, so open can block for about three seconds. An interrupt during the wait is logged
        // and the retry still runs. If every try returns null, rows stays null.
        rows = queryRows();

        if(rows == null) {
        	int retryCount = 10;
        	for (int index = 0; index < retryCount; index++) {
        	    try {
        	        // retry after wait 300 mSec.
        	        Thread.sleep(300);
        	    } catch (InterruptedException e) {
        	        AppLogger.error(TAG, "getThumbnailImageInfoList failed, retry...", e);
        	    }
        	    rows = queryRows();
        	    if (rows != null) {
        	        break;
        	    }
        	}
        }
        // Positions now refer to the new rows, so items cached from an earlier query are dropped.
        clearCache();
    }

	@Override
	public int getCount() {
        ArrayList<String[]> rows = this.rows;
        if (rows == null) {
            return 0;
        }
        synchronized (rows) {
            return this.rows.size();
        }
	}

    public Bitmap loadBitmap(ThumbnailItem item, boolean fromPath)
            throws IOException {

        // fromPath picks the item's link instead of its caption as the path. No pairing happens
        // here; the single image is only fitted to the cell.
        String path = item.getCaption();
        if (fromPath) {
            path = item.getLink();
        }

        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            bitmap = loadBitmapFromPath(path);
        }
        bitmap = fitToLayout(bitmap);

        return bitmap;
    }

    public Bitmap composeBitmap(ThumbnailItem item, byte[][] rawDataPair)
            throws IOException {

        // The caption serves as the path of the first page and the link as the path of the second.
        String loadPath = item.getCaption();
        String loadPath2 = item.getLink();

        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(loadPath)) {
            bitmap = loadBitmapFromPath(loadPath);
        }

        // Type 1 pairs the first page with the second, falling back to a blank bitmap of the first
        // page's size when the second cannot be loaded. On side LEFT the first page takes the left
        // half, on RIGHT the right half. Nothing is combined when the first page is missing or
        // side is neither value.
        if (item.getType() == 1) {
            Bitmap bitmap2 = loadBitmapFromPath(loadPath2);
            if ("LEFT".equals(side) && bitmap != null) {
                bitmap = combineBitmaps(bitmap, bitmap2 != null? bitmap2 : Bitmap.createBitmap(
                        bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565), true);
            } else if ("RIGHT".equals(side) && bitmap != null) {
                bitmap = combineBitmaps(bitmap, bitmap2 != null? bitmap2 : Bitmap.createBitmap(
                        bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565), false);
            }
        } else if (item.getType() == 2) {
            // Type 2 pairs the single page with a blank: on side LEFT the page lands in the right
            // half, on RIGHT in the left half.
            if ("LEFT".equals(side) && bitmap != null) {
                bitmap = combineBitmaps(bitmap, Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.RGB_565), false);
            } else if ("RIGHT".equals(side) && bitmap != null) {
                bitmap = combineBitmaps(bitmap, Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.RGB_565), true);
            }
        }

        // Other types, and a null bitmap, pass straight to fitToLayout, which returns null for
        // null.
        bitmap = fitToLayout(bitmap);

        return bitmap;
    }

	@Override
	public boolean isEmpty() {
	    return getCount() == 0;
	}

    /**
     * Returns null if either input is null. The canvas is two half-cells wide and one cell tall,
     * and each image is scaled uniformly to fit one half and centered in it. Example: a 400 by 400
     * portrait cell with bottomMargin 0 gives halves of 200 by 400. A 400 by 200 image scales by
     * min(0.5, 2) = 0.5 to 200 by 100, drawn at top (400 - 100) / 2 = 150. Both inputs end up
     * recycled, so callers must not reuse them.
     */
    protected Bitmap combineBitmaps(Bitmap left, Bitmap right, boolean onTheLeft) {
        if (left == null || right == null) {
            return null;
        }

        float leftWidth = left.getWidth();
        float leftHeight = left.getHeight();
        float rightWidth = right.getWidth();
        float rightHeight = right.getHeight();

        float viewHalfWidth = 0;
        float viewHeight = 0;

        if(orientation.equals("LAND")){
            viewHalfWidth = landSize.itemWidth/2;
            viewHeight = landSize.itemHeight;
        } else if(orientation.equals("PORT")) {
            viewHalfWidth = portSize.width/2;
            viewHeight = portSize.height - bottomMargin;
        }

        int combinedImageWidth = (int) viewHalfWidth * 2;
        int combinedImageHeight = (int) viewHeight;

        Bitmap combined;

        combined = Bitmap.createBitmap(combinedImageWidth, combinedImageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combined);

        // Calculate scale to fit the left image
        float scaleLeft = Math.min(viewHalfWidth / leftWidth, viewHeight / leftHeight);
        float newLeftHeight = leftHeight * scaleLeft;
        float newLeftWidth = leftWidth * scaleLeft;
        float leftTop = (viewHeight - newLeftHeight) / 2;
        float leftLeft = (viewHalfWidth - newLeftWidth) / 2;
        Bitmap scaledLeft = scaleBitmap(left, (int) newLeftWidth, (int) newLeftHeight);

        // Calculate scale to fit the right image
        float scaleRight = Math.min(viewHalfWidth / rightWidth, viewHeight / rightHeight);
        float newRightHeight = rightHeight * scaleRight;
        float newRightWidth = rightWidth * scaleRight;
        float rightTop = (viewHeight - newRightHeight) / 2;
        float rightLeft = (viewHalfWidth - newRightWidth) / 2;
        Bitmap scaledRight = scaleBitmap(right, (int)newRightWidth, (int)newRightHeight);

        // Determine which image goes on the left side of the combined image
        if (onTheLeft) {
            // Place the left image in the left half and the right image in the right half
            canvas.drawBitmap(scaledLeft, leftLeft, leftTop, null);
            // Right-half images are offset by viewHalfWidth plus their own centering margin.
            canvas.drawBitmap(scaledRight, viewHalfWidth + rightLeft, rightTop, null);
        } else {
            // Place the right image in the left half and the left image in the right half
            canvas.drawBitmap(scaledRight, rightLeft, rightTop, null);
            canvas.drawBitmap(scaledLeft, viewHalfWidth + leftLeft, leftTop, null);
        }

        // Save the canvas
        canvas.save();

        // Restore the canvas
        canvas.restore();

        // Release the bitmaps
        scaledLeft.recycle();
        scaledRight.recycle();

        return combined;
    }

    /**
     * ContentUris.parseId throws NumberFormatException when the last path segment is not a number.
     * So a uri already ending in an id, say 5, comes back unchanged, while one ending in a name
     * gets the given id appended.
     */
    public Uri getUri(long id) {
        try {
            ContentUris.parseId(uri);
            return uri;
        } catch (NumberFormatException e) {
            return ContentUris.withAppendedId(uri, id);
        }
    }

    protected void clearCache() {
        cache.clear();
    }
}
