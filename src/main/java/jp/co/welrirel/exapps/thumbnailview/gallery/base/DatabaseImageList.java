/*
 * Loads thumbnail rows for the current orientation from ThumbnailViewProvider and turns them into
 * ThumbnailItems with captions ellipsized to the cell width. While loading, a row marked as the
 * first page of a pair is merged with the row after it. queryRows runs from open in BaseImageList,
 * and it stores the list in rows as well as returning it. createItem then reads that list per
 * position when getItem misses the cache.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import app.thumbnail.ThumbnailViewProvider;
import jp.co.welrirel.exapps.thumbnailview.ThumbnailViewBase;
import jp.co.welrirel.exapps.thumbnailview.gallery.GalleryUtil;
import jp.co.welrirel.exapps.thumbnailview.gallery.land.ThumbnailViewLand;
import jp.co.welrirel.exapps.thumbnailview.gallery.port.ThumbnailViewPort;

public class DatabaseImageList extends BaseImageList implements ImageList {

    private static final String TAG = "ImageList";

    /**
     * Indices into both the cursor projection and each stored row. The three extra slots hold the
     * second page of a pair, and COL_PAGE_COUNT doubles as the row length, giving nine slots.
     */
    static final int COL_VIEW_ID = 0;
    static final int COL_DSP_ORDER = 1;
    static final int COL_FILE_NAME = 2;
    static final int COL_CAPTION = 3;
    static final int COL_PAGE_EXPRESSION = 4;
    static final int COL_LINK = 5;
    static final int COL_EXTRA_1 = 6;
    static final int COL_EXTRA_2 = 7;
    static final int COL_EXTRA_3 = 8;
    static final int COL_PAGE_COUNT = 9;

    private static final String[] MIME_TYPES = {
        "image/jpeg", "image/png", "image/gif" };

    /**
     * Column order must match the COL_ constants 0 through 5.
     */
    static final String[] PROJECTION = {
        "view_id", "dsp_order",
        "file_name", "caption",
        "page_expression", "link"
    };

    public DatabaseImageList(Uri uri, int sortOrder, String orientation, String side, long timestamp,
        ThumbnailViewLand.CellSize landSize, ThumbnailViewPort.CellSize portSize, int layoutIndex, int bottomMargin) {
        super(uri, sortOrder, orientation, side, timestamp, landSize, portSize, layoutIndex, bottomMargin);
    }

    @Override
    protected ArrayList<String[]> queryRows() {
        Cursor cursor = null;
        
        // LAND queries level "1", PORT level "0", and anything else an empty level.
        String level = "";
        boolean isLand = false;
        boolean isPort = false;
        
        if("LAND".equals(orientation)) {
            isLand = true;
        } else if("PORT".equals(orientation)){
            isPort = true;
        }
        
        if (isLand) {
            level = "1";
        } else if (isPort) {
            level = "0";
        } else {
            level = "";
        }
        cursor = ThumbnailViewProvider.query(database, uri, PROJECTION, "level = ?", new String[] { level }, sortClause());
        int count = cursor.getCount();
        // An empty result triggers one retry with another level: "1" if the first try used
        // anything else, otherwise "0". For example, PORT with no level "0" rows falls back to
        // level "1".
        if (count == 0) {
            cursor.close();
            if (!level.equals("1")) {
                level = "1";
            } else {
                level = "0";
            }
            cursor = ThumbnailViewProvider.query(database, uri, PROJECTION, "level = ?", new String[] { level }, sortClause());
        }

        rows = new ArrayList<String[]>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    // A row with page expression 1 absorbs the following row when that row has
                    // expression 2, copying its file name, caption and link into the extra slots;
                    // the loop's moveToNext then skips the consumed row. Otherwise moveToPrevious
                    // steps back, so the next row is still read on its own. Expressions 1, 2, 0
                    // therefore yield two rows.
                    int flagPageCount = cursor.getInt(COL_PAGE_EXPRESSION);
                    String[] row = new String[COL_PAGE_COUNT];
                    row[COL_VIEW_ID] = cursor.getString(COL_VIEW_ID);                    
                    row[COL_DSP_ORDER] = cursor.getString(COL_DSP_ORDER);
                    row[COL_FILE_NAME] = cursor.getString(COL_FILE_NAME);
                    row[COL_CAPTION] = cursor.getString(COL_CAPTION);
                    row[COL_PAGE_EXPRESSION] = cursor.getString(COL_PAGE_EXPRESSION);
                    row[COL_LINK] = cursor.getString(COL_LINK);

                    if (flagPageCount == 1) {
                        if (cursor.moveToNext()) {
                            if (cursor.getInt(COL_PAGE_EXPRESSION) == 2) {
                                row[COL_EXTRA_1] =  cursor.getString(COL_FILE_NAME);
                                row[COL_EXTRA_2] = cursor.getString(COL_CAPTION);
                                row[COL_EXTRA_3] = cursor.getString(COL_LINK);
                            } else {
                                cursor.moveToPrevious();
                            }
                        }
                    }
                    rows.add(row);
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        
        return rows;
    }

    @Override
    protected ThumbnailItem createItem(ArrayList<String[]> rows ,  int index) {
        // Positions past the end give null. parseLong and parseInt throw on a null or non-numeric
        // order, id or page field.
        if (index >= rows.size()) return null;

        String[] row = rows.get(index);
        long order = Long.parseLong(row[COL_DSP_ORDER]);
        String fileName = row[COL_FILE_NAME];
        long viewId = Long.parseLong(row[COL_VIEW_ID]);
        int pageCount = Integer.parseInt(row[COL_PAGE_EXPRESSION]);
        String caption = row[COL_CAPTION];

        String link = row[COL_LINK];
        String extra3 = row[COL_EXTRA_3];

        // Every item gets the first MIME type.
        String mimeType = MIME_TYPES[0];
        String extra1 = row[COL_EXTRA_1];
        String extra2 = row[COL_EXTRA_2];
        
        boolean isPort = false;
        
        if("LAND".equals(orientation)) {
        } else if("PORT".equals(orientation)){
            isPort = true;
        }
        
        // The width comes from portSize when present, otherwise from landSize, otherwise 0. Each
        // half of a pair gets half the width left after padding: in portrait, a width of 600 with
        // padding 40 gives 280. In landscape, 12 more is taken away along with the device spacing.
        int fragmentWidth = (portSize != null ? portSize.width : (landSize != null ? landSize.itemWidth : 0));
        int itemWidth = 0;
        
        if(isPort) {
            itemWidth = (fragmentWidth - ThumbnailViewBase.paddingsByDevice[layoutIndex]) / 2;
        } else {
            itemWidth = (fragmentWidth - ThumbnailViewBase.spacingsByDevice[layoutIndex] - 12) / 2;
        }

        boolean ellipsis = false;
        // For a paired row, each caption is shortened to the half width and both are joined with
        // sessionKey between them. On side LEFT the first page's caption comes first; on side
        // RIGHT the second page's comes first.
        if (pageCount == 1 
                && "LEFT".equals(side) 
                && extra2 != null 
                && !"".equals(extra2)) {
            caption = GalleryUtil.ellipsizeTitle(isPort, true, caption, layoutIndex, itemWidth, sessionKey);
            extra2 = GalleryUtil.ellipsizeTitle(isPort, true, extra2, layoutIndex, itemWidth, sessionKey);            
            caption = caption + sessionKey + extra2;
            ellipsis = true;
        }

        if (pageCount == 1 
                && "RIGHT".equals(side) 
                && extra2 != null 
                && !"".equals(extra2)) {

            caption = GalleryUtil.ellipsizeTitle(isPort, true, caption, layoutIndex, itemWidth, sessionKey);
            extra2 = GalleryUtil.ellipsizeTitle(isPort, true, extra2, layoutIndex, itemWidth, sessionKey);
            caption = extra2 + sessionKey + caption;
            ellipsis = true;
        }

        // Unpaired captions are shortened against the full width instead.
        caption=caption==null?"":caption;        
        if (!ellipsis) {
            caption = GalleryUtil.ellipsizeTitle(isPort, ellipsis, caption, layoutIndex, fragmentWidth, sessionKey);        
        }

        link=link==null?"":link;
        extra3=extra3==null?"":extra3;

        return new ThumbnailItem(this,
            order, index, getUri(order), fileName, mimeType,
            caption,  viewId, extra1, pageCount, link, extra3);
    }

    /**
     * sortOrder 1 gives "dsp_order ASC"; any other value gives "dsp_order DESC".
     */
    protected String sortClause() {
        String order = sortOrder == 1 ? " ASC" : " DESC";
        String sortBy = "dsp_order" + order;
        return sortBy;
    }
}
