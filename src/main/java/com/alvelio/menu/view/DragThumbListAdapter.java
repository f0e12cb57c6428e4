/*
 * Feeds a RecyclerView with rows of page thumbnails and manages drag-style check marking over
 * them. Each row holds up to two items, left and right, and each item can have a scrap record.
 * Rows are built after initialize has read the cell sizes: makeListDataArrayFromDb groups DB
 * records by page expression, and rebuildRows regroups existing rows the same way.
 * startThumbLoading then runs ThumbMapTask, which fills the static thumbCache in the background
 * and publishes each finished row so onBindViewHolder rebinds it; binds made before a bitmap is
 * ready show a progress bar and queue the row in pendingPositions. Selection has two layers: the
 * committed selected flag and the drag badge flags, which the range methods update over row-major
 * ThumbPosition ranges.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvelio.app.AsyncProcessTask;

import app.error.ViewerException;

import java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.bsfw.cmc.manager.ContentData;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_scrapbook;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnail;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnailForScrap;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * ドラッグ選択機能対応のサムネイル一覧アダプタ
 */
public class DragThumbListAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {

    /**
     * VIEW_TYPE_SINGLE and VIEW_TYPE_PAIR are the values stored in layoutMode. Single layout packs
     * up to two pages per row according to page expression. Pair layout gives every item its own
     * full-width row and uses the spread item layout.
     */
    public static final int VIEW_TYPE_SINGLE = 0;
    public static final int VIEW_TYPE_PAIR = 1;
    /**
     * SIDE_LEFT and SIDE_RIGHT match the 0/1 side indexes used by getItemOf, ThumbPosition.column
     * and getItemRef.
     */
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;
    /**
     * 0 hides the check badges, and long presses are then only consumed. 1 also reports long
     * presses to the listener. Any other nonzero value shows badges but leaves long presses
     * unreported.
     */
    private int displayMode = 0; // チェックボックス表示モード
    /**
     * Put in front of the caption in the subtitle of scrap thumbnails.
     */
    private String pagePrefix = "P.";
    /**
     * Target size handed to the bitmap decoders when loading thumbnails and the placeholder image.
     */
    private int thumbWidth = 200;
    private int thumbHeight = 200;
    private int layoutMode = VIEW_TYPE_SINGLE;
    /**
     * When set, single layout draws a row's right item in the left cell and the left item in the
     * right cell; pair layout ignores it.
     */
    private boolean rightToLeft = false;

    private Context context;
    private ThumbListListener listener;
    private ArrayList<ThumbRow> rows = new ArrayList<>();
    /**
     * Copy of the most recent ACTION_DOWN on any badge frame. It is handed to onItemLongClick so
     * the listener knows where the press began.
     */
    private MotionEvent downEvent = null;

    /**
     * initialize fills all pixel sizes below from dimension resources. They must be set before any
     * ThumbItem is created, because ThumbItem's default bounds read halfCellWidth and cellHeight.
     */
    private int cellWidth = 0;
    private int halfCellWidth = 0;
    private int cellHeight = 0;
    private int cellPadding = 0;
    private int badgeWidth = 0;
    private int badgeHeight = 0;

    private LayoutInflater inflater;
    /**
     * Decoded in initialize and recycled in release.
     */
    private Bitmap checkedBitmap = null;
    private Bitmap uncheckedBitmap = null;

    private String logTag = null;

    /**
     * Row positions that were bound while their bitmap was not yet cached. loadThumb drops a
     * position once its bitmap is loaded, and the task republishes any positions left over when it
     * finishes, so those rows get rebound.
     */
    private List<Integer> pendingPositions = Collections.synchronizedList(new ArrayList<Integer>());
    private ThumbMapTask thumbTask = null;
    /**
     * Static, so every adapter instance reads the same map. Each new ThumbMapTask swaps in a fresh
     * map and moves reusable bitmaps into it from the previous one.
     */
    private static Map<String, Bitmap> thumbCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Held for the whole background loop and also taken by stopThumbLoading, so stopping waits
     * until a running loop has exited.
     */
    private Object lock = new Object();
    private boolean overlayShown = false;
    /**
     * When set, applied to the title, subtitle and count texts on each bind.
     */
    private android.content.res.ColorStateList textColors = null;

    /**
     * サムネイルアイテムクラス
     */
    public class ThumbItem {
        public Daotbl_thumbnail thumbnail = null;
        public boolean selected = false;
        public boolean showBadge = false;
        public boolean badgeOn = false;
        /**
         * Starts as a rectangle the size of a half cell. bindThumbView replaces it with the scaled
         * bitmap's rectangle once the image is cached, and that rectangle then positions the badge
         * frame and the thumbnail frame.
         */
        public Rect bounds = new Rect(0, 0, halfCellWidth, cellHeight);

        /**
         * コンストラクタ
         * @param thumb サムネイルDB情報
         */
        public ThumbItem(Daotbl_thumbnail thumb) {
            thumbnail = thumb;
        }
    }

    /**
     * スクラップアイテムクラス
     */
    public class ScrapItem {
        public Daotbl_scrapbook scrapbook;

        /**
         * コンストラクタ
         * @param scrap スクラップDB情報
         */
        public ScrapItem(Daotbl_scrapbook scrap) {
            scrapbook = scrap;
        }
    }

    /**
     * サムネイルペアクラス
     */
    public class ThumbRow {
        /**
         * Either thumb slot may be null. A scrap slot is only read when the thumb beside it is a
         * Daotbl_thumbnailForScrap.
         */
        public ThumbItem leftThumb = null;
        public ThumbItem rightThumb = null;

        public ScrapItem leftScrap = null;
        public ScrapItem rightScrap = null;

        /**
         * コンストラクタ(アイテムから)
         * @param left サムネイルアイテム
         * @param right サムネイルアイテム
         * @param leftScrap スクラップアイテム
         * @param rightScrap スクラップアイテム
         */
        public ThumbRow(ThumbItem left, ThumbItem right, ScrapItem leftScrap, ScrapItem rightScrap) {
            leftThumb = left;
            rightThumb = right;
            this.leftScrap = leftScrap;
            this.rightScrap = rightScrap;
        }

        /**
         * コンストラクタ(アイテムから、左のみ)
         * @param left サムネイルアイテム
         * @param leftScrap スクラップアイテム
         */
        public ThumbRow(ThumbItem left, ScrapItem leftScrap) {
            leftThumb = left;
            this.leftScrap = leftScrap;
        }

        /**
         * コンストラクタ(DB情報から、左のみ)
         * @param left サムネイルDB情報
         * @param leftScrap スクラップDB情報
         */
        public ThumbRow(Daotbl_thumbnail left, Daotbl_scrapbook leftScrap) {
            // A null DB record leaves the slot empty rather than wrapping null in an item.
            if (left != null) {
                leftThumb = new ThumbItem(left);
            }
            if (leftScrap != null) {
                this.leftScrap = new ScrapItem(leftScrap);
            }
        }

        /**
         * コンストラクタ(DB情報から)
         * @param left サムネイルDB情報
         * @param right サムネイルDB情報
         * @param leftScrap スクラップDB情報
         * @param rightScrap スクラップDB情報
         */
        public ThumbRow(Daotbl_thumbnail left, Daotbl_thumbnail right, Daotbl_scrapbook leftScrap, Daotbl_scrapbook rightScrap) {
            if (left != null) {
                leftThumb = new ThumbItem(left);
            }
            if (right != null) {
                rightThumb = new ThumbItem(right);
            }
            if (leftScrap != null) {
                this.leftScrap = new ScrapItem(leftScrap);
            }
            if (rightScrap != null) {
                this.rightScrap = new ScrapItem(rightScrap);
            }
        }

        /**
         * 右セルの設定
         * @param right サムネイルアイテム
         * @param rightScrap スクラップアイテム
         */
        public void setRightCell(ThumbItem right, ScrapItem rightScrap) {
            rightThumb = right;
            this.rightScrap = rightScrap;
        }

        /**
         * 右セルの設定(DB情報から)
         * @param right サムネイルDB情報
         * @param rightScrap スクラップDB情報
         */
        public void setRightFromDb(Daotbl_thumbnail right, Daotbl_scrapbook rightScrap) {
            // As in the constructors, a null record leaves the existing right slot unchanged.
            if (right != null) {
                rightThumb = new ThumbItem(right);
            }
            if (rightScrap != null) {
                this.rightScrap = new ScrapItem(rightScrap);
            }
        }
    }

    /**
     * サムネイル参照クラス
     */
    public class ThumbRef {
        /**
         * position is the row index in the adapter, not a page number, so both cells of a pair row
         * share it.
         */
        public int position;
        public ThumbItem thumb;

        /**
         * コンストラクタ
         * @param pos アイテム位置
         * @param thumb サムネイルアイテム
         */
        public ThumbRef(int pos, ThumbItem thumb) {
            position = pos;
            this.thumb = thumb;
        }
    }

    /**
     * サムネイルポジションクラス
     */
    public class ThumbPosition {
        /**
         * Used on a drag end: when true, markRange marks the end cell itself; when false, the
         * range stops just before it.
         */
        public boolean inclusive = false;
        /**
         * row is an adapter position, and column is the side: 0 for left, 1 for right.
         */
        public int row;
        public int column;

        /**
         * コンストラクタ
         * @param pos アイテム位置
         * @param side 列位置
         */
        public ThumbPosition(int pos, int side) {
            row = pos;
            column = side;
        }
    }

    /**
     * サムネイルリスナ
     */
    public interface ThumbListListener {
        void onItemClick(View view, ThumbItem item);
        /**
         * downEvent is the last ACTION_DOWN copy captured by touchListener, or null if none has
         * been seen.
         */
        void onItemLongClick(View view, ThumbItem item, MotionEvent downEvent);
        void onError(Exception ex);
        void onPageSelected(int page);
        /**
         * Called by the loading task for each thumbnail whose bitmap is not already cached. A null
         * session makes that item fall back to the placeholder image.
         */
        CmcSession getCmcManager();
    }

    /**
     * タッチリスナ
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // MotionEvent.obtain makes a copy, because the framework reuses the event object after
            // dispatch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downEvent = MotionEvent.obtain(event);
            }
            // Returning false lets the view go on to its own click and long-click handling.
            return false;
        }
    };

    /**
     * クリックリスナ
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (listener != null) {
                // The tag is the ThumbItem set in bindThumbView, so the listener gets the item of
                // the tapped cell.
                ThumbItem thumb = (ThumbItem) view.getTag();
                listener.onItemClick(view, thumb);
            }
        }
    };

    /**
     * 長押しリスナ
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // クリックイベントキャンセル
            if (displayMode == 1) {
                if (listener != null) {
                    ThumbItem thumb = (ThumbItem) view.getTag();
                    listener.onItemLongClick(view, thumb, downEvent);
                }
            }
            // Consuming every long press keeps the following click from firing, even when
            // displayMode is not 1 and nothing is reported.
            return true;
        }
    };

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param dataList 行データ
     * @param scrapList スクラップ行データ
     */
    public DragThumbListAdapter(Context context, ThumbListListener listener, int layout, ArrayList<DaoBase> dataList, ArrayList<DaoBase> scrapList, boolean rightToLeft) {
        //インスタンス化
        initialize(context, listener, layout, rightToLeft, 0);
        //データ設定。
        this.rows = makeListDataArrayFromDb(dataList, scrapList);
        // initialize must run before this, because building rows creates ThumbItems whose bounds
        // read the cell sizes.
        startThumbLoading(this.rows);
        notifyDataSetChanged();
    }

    /**
     * データ設定プライベートメソッド
     * @param newRows 行データ
     */
    private ArrayList<ThumbRow> rebuildRows(ArrayList<ThumbRow> newRows) {
        // Regroups the items of existing rows under the current layoutMode, reusing the same
        // ThumbItem and ScrapItem objects so their selection flags survive. Items are read left
        // then right within each row and grouped by the same page expression rules as
        // makeListDataArrayFromDb. Example in single layout with items A, B, C, D having
        // expressions 1, 2, 0, 2: the rows become (A,B), (C), (null,D).
        AppLogger.logDebug("[DragThumbListAdapter]makeListDataArrayFromOld");
        ArrayList<ThumbRow> newRowList = new ArrayList<>();

        ThumbRow pendingRow = null;

        for (ThumbRow row : newRows) {
            for (int side = 0; side < 2; side++) {
                ThumbItem thumb;
                ScrapItem scrap;
                if (side == 0) {
                    thumb = row.leftThumb;
                    scrap = row.leftScrap;
                } else {
                    thumb = row.rightThumb;
                    scrap = row.rightScrap;
                }
                // Empty slots are skipped, so only real items are regrouped.
                if (thumb == null) {
                    continue;
                }
                Daotbl_thumbnail data = thumb.thumbnail;

                // Expression 0, or any item in pair layout, gets a row of its own. A waiting left
                // page is added first so page order is kept.
                if (data.getCOLV_page_expression() == 0 || layoutMode == VIEW_TYPE_PAIR) {
                    if (pendingRow != null) {
                        // 前ページ残り
                        newRowList.add(pendingRow);
                        pendingRow = null;
                    }
                    // 表紙、見開き一覧の場合センタリング
                    newRowList.add(new ThumbRow(thumb, scrap));
                } else if (data.getCOLV_page_expression() == 1) {
                    // 左側表示
                    if (pendingRow != null) {
                        newRowList.add(pendingRow);
                        pendingRow = null;
                    }
                    // Expression 1 waits for a following right page. If another expression 1 comes
                    // first, the waiting one is added as a row with only a left cell.
                    pendingRow = new ThumbRow(thumb, scrap);

                } else if (data.getCOLV_page_expression() == 2) {
                    // 右側表示
                    if (pendingRow != null) {
                        if (pendingRow.leftThumb != null) {
                            // 前のデータはペアになっているのでペア化
                            pendingRow.setRightCell(thumb, scrap);
                            newRowList.add(pendingRow);
                            pendingRow = null;
                        } else {
                            newRowList.add(pendingRow);
                            pendingRow = null;
                        }
                    } else {
                        // A right page with nothing waiting becomes a row with an empty left slot.
                        ThumbRow row2 = new ThumbRow(null, thumb, null, scrap);
                        newRowList.add(row2);
                    }
                } else {
                    // Items with any other expression value are dropped in single layout.
                    continue;
                }

            }
        }
        // A left page still waiting at the end becomes a final row of its own.
        if (pendingRow != null) {
            newRowList.add(pendingRow);
            pendingRow = null;
        }
        return newRowList;
    }


    /**
     * データ設定プライベートメソッド
     *
     * @param dataList 行データ
     * @param scrapList スクラップ行データ
     */
    private ArrayList<ThumbRow> makeListDataArrayFromDb(ArrayList<DaoBase> dataList, ArrayList<DaoBase> scrapList) {
        // Builds rows from DB records in list order; every element of dataList must be a
        // Daotbl_thumbnail or the cast fails. Expression 0 stands alone and centred, 1 waits for a
        // 2 to form a pair, 2 without a waiting 1 stands alone on the right, and other values are
        // dropped. Pair layout puts each record in its own row.
        AppLogger.logDebug("[DragThumbListAdapter]makeListDataArrayFromDb");
        ArrayList<ThumbRow> newRowList = new ArrayList<>();

        ThumbRow pendingRow = null;

        for (DaoBase base : dataList) {
            Daotbl_thumbnail data = (Daotbl_thumbnail) base;

            Daotbl_scrapbook scrapData = null;
            // Scrap records are looked up only for scrap thumbnails, matched by origin id. With an
            // empty scrapList, scrapData stays null.
            if (scrapList != null && data instanceof Daotbl_thumbnailForScrap) {
                Daotbl_thumbnailForScrap scrapItem = (Daotbl_thumbnailForScrap) data;
                // 一致するものがなければ最後の要素が残る
                for (DaoBase base2 : scrapList) {
                    scrapData = (Daotbl_scrapbook) base2;
                    if (scrapData.getCOLV_origin_id().intValue() == scrapItem.getCOLV_origin_id().intValue()) {
                        break;
                    }
                }
            }
            // Same rule as in rebuildRows: a waiting left page is added before any row that cannot
            // pair with it, so output order follows dataList.
            if (data.getCOLV_page_expression() == 0 || layoutMode == VIEW_TYPE_PAIR) {
                if (pendingRow != null) {
                    newRowList.add(pendingRow);
                    pendingRow = null;
                }
                // 表紙、見開き一覧の場合センタリング
                newRowList.add(new ThumbRow(data, scrapData));

            } else if (data.getCOLV_page_expression() == 1) {
                // 左側表示
                if (pendingRow != null) {
                    newRowList.add(pendingRow);
                    pendingRow = null;
                }
                pendingRow = new ThumbRow(data, scrapData);

            } else if (data.getCOLV_page_expression() == 2) {
                // 右側表示
                if (pendingRow != null) {
                    if (pendingRow.leftThumb != null) {
                        // 前のデータはペアになっているのでペア化
                        pendingRow.setRightFromDb(data, scrapData);
                        newRowList.add(pendingRow);
                        pendingRow = null;
                    } else {
                        newRowList.add(pendingRow);
                        pendingRow = null;
                    }
                } else {
                    // A right page without a waiting left page gets its own row with only the
                    // right slot filled.
                    ThumbRow row = new ThumbRow(null, data, null, scrapData);
                    newRowList.add(row);
                }
            } else {
                continue;
            }
        }
        if (pendingRow != null) {
            newRowList.add(pendingRow);
            pendingRow = null;
        }
        // Debug dump of each row and its records, written only when logTag is non-empty.
        if (logTag != null && logTag.length() > 0) {
            for (ThumbRow row : newRowList) {
                Log.d(logTag, " data1=" + ((row.leftThumb == null) ? "null" : "ari") + " data2=" + ((row.rightThumb == null) ? "null" : "ari"));
                if (row.leftThumb != null) {
                    Log.d(logTag, "  <data1> dispOrder=" + row.leftThumb.thumbnail.getCOLV_dsp_order() + " caption=" + row.leftThumb.thumbnail.getCOLV_caption() + " expression=" + row.leftThumb.thumbnail.getCOLV_page_expression() + " thumb=" + row.leftThumb.thumbnail.getCOLV_file_name());
                }
                if (row.rightThumb != null) {
                    Log.d(logTag, "  <data2> dispOrder=" + row.rightThumb.thumbnail.getCOLV_dsp_order() + " caption=" + row.rightThumb.thumbnail.getCOLV_caption() + " expression=" + row.rightThumb.thumbnail.getCOLV_page_expression() + " thumb=" + row.rightThumb.thumbnail.getCOLV_file_name());
                }
            }
        }
        return newRowList;
    }

    /**
     * Reads the cell geometry and badge bitmaps. Dimensions are rounded to the nearest pixel by
     * adding 0.5 before truncation, so 120.6 becomes 121. In pair layout halfCellWidth equals
     * cellWidth, because a row shows one spread. In single layout it is half the width, so 201
     * gives 100.
     */
    private void initialize(Context context, ThumbListListener listener, int layout, boolean rtlFlag, int displayMode) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.layoutMode = layout;
        rightToLeft = rtlFlag;
        this.context = context;
        this.displayMode = displayMode;

        Resources res = context.getResources();
        if (layoutMode == VIEW_TYPE_PAIR) {
            // 見開き
            cellWidth = (int) (res.getDimension(R.dimen.drag_thumb_spread_width) + 0.5f);
            halfCellWidth = cellWidth;
        } else {
            cellWidth = (int) (res.getDimension(R.dimen.drag_thumb_cell_width) + 0.5f);
            halfCellWidth = cellWidth / 2;
        }
        cellHeight = (int) (res.getDimension(R.dimen.drag_thumb_cell_height) + 0.5f);
        cellPadding = (int) (res.getDimension(R.dimen.drag_thumb_padding) + 0.5f);
        badgeWidth = (int) (res.getDimension(R.dimen.drag_thumb_check_width) + 0.5f);
        badgeHeight = (int) (res.getDimension(R.dimen.drag_thumb_check_height) + 0.5f);

        checkedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.check_on);
        uncheckedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.check_off);
    }

    /**
     * サムネイルロードの開始
     */
    private void startThumbLoading(ArrayList<ThumbRow> newRowList) {

        // Any running task is stopped first so two tasks never fill the cache at once. The new
        // task receives the current static map as its source of reusable bitmaps.
        stopThumbLoading();
        thumbTask = new ThumbMapTask(newRowList, thumbCache);
        thumbTask.execute();
    }

    /**
     * サムネイル作成Task
     */
    private class ThumbMapTask extends AsyncProcessTask<Void, Integer, Map<String, Bitmap>> {
        /**
         * rows is the list being loaded; cache is the previous map that bitmaps are taken from.
         */
        ArrayList<ThumbRow> rows = null;
        Map<String, Bitmap> cache = null;

        /**
         * コンストラクタ
         */
        public ThumbMapTask(ArrayList<ThumbRow> rowList, Map<String, Bitmap> cache) {
            rows = rowList;
            this.cache = cache;
            // Replacing the static map here means binds see only bitmaps this task has loaded or
            // moved over. The old map stays reachable through cache.
            thumbCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        }

        /**
         * サムネイル読み込み処理
         * @param pos アイテム位置
         * @param item サムネイルアイテム
         * @return true:正常,false:異常
         */
        private boolean loadThumb(int pos, ThumbItem item) {
            // Gets one bitmap into thumbCache and tells the adapter. A bitmap in the previous map
            // is moved over without decoding. Otherwise the bytes come from the listener's
            // CmcSession, are decoded to thumbWidth by thumbHeight, and the file is unloaded; the
            // placeholder is used when nothing could be decoded. A false result ends the whole
            // loading loop.
            String filePath = item.thumbnail.getCOLV_file_name();
            Bitmap bmp = cache.remove(filePath);
            if (bmp == null) {
                try {
                    CmcSession cmc = listener.getCmcManager();
                    if (cmc != null) {
                        ContentData cd = cmc.getFile(filePath);
                        if (cd != null && cd.getBytes() != null && cd.getBytes().length > 0) {
                            bmp = ViewerUtils.decodeByteArrayBitmap(false, cd.getBytes(), cd.getBytes().length, thumbWidth, thumbHeight);
                            cmc.unload(filePath);
                        }
                    }
                    // 取得できなかった場合はデフォルト画像を使う
                    if (bmp == null) {
                        bmp = ViewerUtils.getDecodeResource(false, context.getResources(), R.drawable.thumb_noimage, thumbWidth, thumbHeight);
                    }
                } catch (Exception ex) {
                    notifyError(ex);
                    return false;
                } catch (OutOfMemoryError oex) {
                    // OutOfMemoryError is not an Exception, so it is caught separately and wrapped
                    // before reporting.
                    notifyError(new ViewerException(76426, oex));
                    return false;
                }
            }
            thumbCache.put(filePath, bmp);
            // publishProgress leads to onProgressUpdate, which rebinds row pos now that its bitmap
            // is cached.
            publishProgress(pos);
            // Only the first matching entry is removed. A position bound twice before loading
            // stays pending and is republished at the end.
            for (int i = 0; i < pendingPositions.size(); i++) {
                if (pendingPositions.get(i) == pos) {
                    pendingPositions.remove(i);
                    break;
                }
            }
            return true;
        }

        /**
         * バックグランド処理
         */
        @Override
        protected Map<String, Bitmap> doInBackground(Void... params) {
            // Loads rows in order while holding lock. pos counts rows, so both cells of a row
            // publish the same position. Cancellation is checked only after a row is done, so a
            // row's two cells always finish together.
            AppLogger.logDebug("[DragThumbListAdapter]startCreateThumbMap start");
            synchronized (lock) {
                // サムネイル読み込み
                int pos = 0;
                for (ThumbRow row : rows) {
                    if (row.leftThumb != null) {
                        if (!loadThumb(pos, row.leftThumb)) {
                            // A failed load returns at once, before the pending list is cleared
                            // and before thumbTask is reset.
                            return null;
                        }
                    }
                    if (row.rightThumb != null) {
                        if (!loadThumb(pos, row.rightThumb)) {
                            return null;
                        }
                    }
                    if (isCancelled()) {
                        break;
                    }
                    ++pos;
                }
                // On cancellation the previous map becomes current again. On completion, leftover
                // pending positions are republished, and the bitmaps still in the previous map,
                // which no row reused, are recycled.
                if (isCancelled()) {
                    // キャンセルされたらメモリ解放させない
                    thumbCache = cache;
                } else {
                    // 条件変更で再取得された分
                    for (int i : pendingPositions) {
                        publishProgress(i);
                    }
                    // 未使用になったサムネイルのメモリ解放
                    recycleBitmaps(cache);
                    // Drops the task's reference to the emptied previous map.
                    cache = null;
                }
                // Clearing after republishing keeps a later task from repeating positions this one
                // already handled.
                pendingPositions.clear();
                thumbTask = null;
                AppLogger.logDebug("[DragThumbListAdapter]startCreateThumbMap cmp");
            }
            return thumbCache;
        }

        /**
         * Task実行
         */
        @Override
        public AsyncProcessTask<Void, Integer, Map<String, Bitmap>> execute(Void... params) {
            // Runs on ViewerUtils.EXECUTOR through executeOnExecutor instead of the task's default
            // execution.
            return super.executeOnExecutor(ViewerUtils.EXECUTOR, params);
        }

        /**
         * 途中進捗の通知
         */
        @Override
        protected void onProgressUpdate(Integer... pos) {
            super.onProgressUpdate(pos);
            if (pos != null && pos.length > 0) {
                // Only the first published position is used; every publishProgress call in this
                // class passes exactly one.
                DragThumbListAdapter.this.notifyItemChanged(pos[0]);
            }
        }

        /**
         * キャンセルされた場合
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * 完了通知
         */
        @Override
        protected void onPostExecute() {
            super.onPostExecute();
        }
    }

    /**
     * サムネイルロードの停止
     */
    public void stopThumbLoading() {
        // cancel(true) requests the stop. Taking lock then blocks until a running loop leaves its
        // synchronized block, so after return no task of this adapter is loading into thumbCache.
        if (thumbTask != null) {
            AppLogger.logDebug("[DragThumbListAdapter]stopCreateThumbMap start");
            thumbTask.cancel(true);
            synchronized (lock) {
                thumbTask = null;
            }
            AppLogger.logDebug("[DragThumbListAdapter]stopCreateThumbMap cmp");
        }
    }

    /**
     * 内部データクリア
     */
    private void clearList(ArrayList<ThumbRow> list) {
        list.clear();
    }

    /**
     * メモリ解放
     */
    public void release() {

        // Stopping first keeps the task from reading rows while they are cleared. Afterwards
        // context is null, so binding or calling getCachedBitmap dereferences a null context.
        stopThumbLoading();
        clearList(rows);
        if (checkedBitmap != null) {
            checkedBitmap.recycle();
            checkedBitmap = null;
        }
        if (uncheckedBitmap != null) {
            uncheckedBitmap.recycle();
            uncheckedBitmap = null;
        }
        context = null;
        inflater = null;
    }

    /**
     * サムネイルキャッシュの解放
     */
    static public void clearThumbCache() {
        // Works on the static map, so it drops the cached bitmaps of every adapter instance, not
        // only this one.
        recycleBitmaps(thumbCache);
    }

    /**
     * 画像の解放
     */
    static private void recycleBitmaps(Map<String, Bitmap> cache) {

        // Bitmaps already recycled are skipped, then the map is emptied so no recycled bitmap
        // stays cached.
        for (String key : cache.keySet()) {
            Bitmap bmp = cache.get(key);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        cache.clear();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public ThumbRow getRow(int position) {
        // Positions at or past the end give null instead of an exception.
        if (rows != null && rows.size() > position) {
            return rows.get(position);
        }
        return null;
    }

    /**
     * 設定されているデータ件数を返します。
     *
     * @return データ件数
     */
    @Override
    public int getItemCount() {
        if (rows != null) {
            return rows.size();
        }
        return 0;
    }

    /**
     * サムネイル表示位置のデータ情報を取得
     */
    public ThumbItem getThumbAt(int pos) {
        ThumbRow row = getRow(pos);
        if (row == null) {
            return null;
        }
        // Prefers the left slot. A row with only a right item returns that item, and a row with
        // neither returns null.
        if (row.leftThumb != null) {
            return row.leftThumb;
        } else {
            return row.rightThumb;
        }
    }

    /**
     * チェックされていたサムネイルリストを取得
     */
    public ArrayList<ThumbRef> getCheckedItems() {
        // Collects items whose committed selected flag is set, not the drag badge state. Each
        // ThumbRef carries the row index, so a pair row can add two refs with the same position.
        ArrayList<ThumbRef> result = new ArrayList<ThumbRef>();

        int pos = 0;
        for (ThumbRow row : rows) {
            if (row.leftThumb != null && row.leftThumb.selected) {
                result.add(new ThumbRef(pos, row.leftThumb));
            }
            if (row.rightThumb != null && row.rightThumb.selected) {
                result.add(new ThumbRef(pos, row.rightThumb));
            }
            ++pos;
        }
        return result;
    }

    /**
     * サムネイル表示位置のデータ情報を取得
     */
    public ThumbItem getItemOf(int index, ThumbRow row) {
        // Any index other than 0 is treated as the right side.
        if (index == 0) return row.leftThumb;
        else return row.rightThumb;
    }

    /**
     * サムネイルキャッシュの取得
     */
    public Bitmap getCachedBitmap(String fileName) {
        // A missing entry decodes the placeholder resource again on each call, at its resource
        // size rather than the thumbnail size.
        Bitmap bmp = (thumbCache == null) ? null : thumbCache.get(fileName);
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb_noimage);
        }
        return bmp;
    }

    /**
     * 全選択解除
     */
    public void clearMarks() {
        // Resets the selection and drag badge flags on every item without notifying the
        // RecyclerView, so callers must refresh the views themselves.
        for (ThumbRow row : rows) {
            if (row.leftThumb != null) {
                row.leftThumb.selected = false;
                row.leftThumb.showBadge = false;
                row.leftThumb.badgeOn = false;
            }
            if (row.rightThumb != null) {
                row.rightThumb.selected = false;
                row.rightThumb.showBadge = false;
                row.rightThumb.badgeOn = false;
            }
        }
    }

    /**
     * 範囲選択のクリア
     */
    public void clearRange(ThumbPosition start, ThumbPosition end) {
        // Clears drag badges from start towards end, with start included and end excluded; equal
        // positions clear nothing. Example going down from (2,1) to (4,0): clears (2,1), (3,0) and
        // (3,1), then stops at (4,0). Each row is rebound only if one of its cells changed.
        int r = comparePositions(start, end);

        if (r > 0) {
            // Loop down
            int row = start.row;
            int side = start.column;
            for (; row <= end.row; ++row) {
                boolean changed = false;
                ThumbRow rowData = rows.get(row);
                for (; side < 2; ++side) {
                    if (row == end.row && side == end.column) break;
                    if (unmarkItem(side, rowData)) {
                        changed = true;
                    }
                }
                if (changed) {
                    notifyItemChanged(row);
                }
                // From the second row on, the scan begins at the left side; the upward loop below
                // restarts at the right side instead.
                side = 0;
            }
        } else if (r < 0) {
            // Loop up
            int row = start.row;
            int side = start.column;
            for (; row >= end.row; --row) {
                boolean changed = false;
                ThumbRow rowData = rows.get(row);
                for (; side >= 0; --side) {
                    if (row == end.row && side == end.column) break;
                    if (unmarkItem(side, rowData)) {
                        changed = true;
                    }
                }
                if (changed) {
                    notifyItemChanged(row);
                }
                side = 1;
            }
        }
    }

    /**
     * 範囲選択
     */
    public void markRange(ThumbPosition start, ThumbPosition end, boolean state) {
        // Sets the drag badge to state on every cell from start to end in row-major order, in
        // either direction. The end cell is included only when end.inclusive is true; a range of a
        // single cell marks that cell regardless. Example going down from (1,0) to (2,0) with
        // inclusive false: marks (1,0) and (1,1), and rebinds row 1 only if something changed.
        int r = comparePositions(start, end);

        if (r == 0) {
            // Single item
            if (markItem(start.column, rows.get(start.row), state)) {
                notifyItemChanged(start.row);
            }
        } else if (r > 0) {
            // Loop down
            int row = start.row;
            int side = start.column;
            for (; row <= end.row; ++row) {
                boolean changed = false;
                ThumbRow rowData = rows.get(row);
                for (; side < 2; ++side) {
                    if (row == end.row && side == end.column) {
                        if (!end.inclusive) break;
                    }
                    if (markItem(side, rowData, state)) {
                        changed = true;
                    }
                    // This second check stops after an inclusive end cell is marked, so no cell
                    // beyond end is touched.
                    if (row == end.row && side == end.column) break;
                }
                if (changed) {
                    notifyItemChanged(row);
                }
                side = 0;
            }
        } else {
            // Loop up

            int row = start.row;
            int side = start.column;
            for (; row >= end.row; --row) {
                boolean changed = false;
                ThumbRow rowData = rows.get(row);
                for (; side >= 0; --side) {
                    if (row == end.row && side == end.column) {
                        if (!end.inclusive) break;
                    }
                    if (markItem(side, rowData, state)) {
                        changed = true;
                    }
                    if (row == end.row && side == end.column) break;
                }
                if (changed) {
                    notifyItemChanged(row);
                }
                side = 1;
            }
        }
    }

    /**
     * 範囲選択
     */
    public void markRangeWithPivot(ThumbPosition start, ThumbPosition end, ThumbPosition pivot, boolean selected) {
        // pivot is the end of the previous drag step; without one, the range is simply marked.
        if (pivot == null) {
            markRange(start, end, selected);
            return;
        }
        // Each value is the direction from the first position to the second: rTarget is start to
        // pivot, rStart is start to end, and rPivot is pivot to end.
        int rTarget = comparePositions(start, pivot);
        int rStart = comparePositions(start, end);
        int rPivot = comparePositions(pivot, end);

        if (rPivot == 0) {
            // Pivot position is equal to drag position
            if (pivot.inclusive != end.inclusive) {
                // With end on the pivot cell, only a change from excluded to included needs work,
                // and marking the range then gives the end cell its badge. The opposite change
                // does nothing.
                if (!pivot.inclusive) {
                    markRange(start, end, selected);
                }
            }
        } else {
            if (rTarget == rStart) {
                // End is on the same side of start as the pivot. Moving further away extends the
                // range; moving back clears from pivot towards end and leaves end marked. Example
                // start (5,0), pivot (8,1), end (6,0): clears (8,1), (8,0), (7,1), (7,0) and
                // (6,1).
                if (rTarget == rPivot) {
                    // extend range
                    markRange(start, end, selected);
                } else {
                    // reduce range
                    clearRange(pivot, end);
                }
            } else {
                // Move range
                clearRange(pivot, start);
                // End has crossed to the other side of start. Cells from pivot back to start are
                // cleared with start kept, then start to end is marked.
                markRange(start, end, selected);
            }
        }
    }

    /**
     * 位置比較
     */
    public int comparePositions(ThumbPosition p1, ThumbPosition p2) {
        // Returns the sign of p2 minus p1 in row-major order, comparing columns only within the
        // same row. (3,1) to (4,0) gives 1, (4,0) to (3,1) gives -1, and equal positions give 0.
        int result = p2.row - p1.row;
        if (result == 0) {
            result = p2.column - p1.column;
        }
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        }
        return result;
    }

    /**
     * サムネイルデータのコピーを取得
     */
    public ArrayList<ThumbRow> copyRows() {
        // The list is new but holds the same ThumbRow objects, so item flags changed through
        // either list are shared. Clearing the adapter's list leaves the copy intact.
        ArrayList<ThumbRow> dst = new ArrayList<ThumbRow>();
        dst.addAll(rows);
        return dst;
    }

    /**
     * サムネイルのチェック状態変更
     */
    private boolean markItem(int side, ThumbRow row, boolean selected) {
        // Returns whether showBadge or badgeOn changed, so the range methods rebind only rows that
        // changed. The committed selected flag is untouched.
        ThumbItem item = getItemOf(side, row);
        if (item != null) {
            boolean changed = false;
            if (item.showBadge == false) {
                item.showBadge = true;
                changed = true;
            }
            if (item.badgeOn != selected) {
                item.badgeOn = selected;
                changed = true;
            }
            return changed;
        }
        return false;
    }

    /**
     * サムネイルのチェック状態解除
     */
    private boolean unmarkItem(int side, ThumbRow row) {
        ThumbItem item = getItemOf(side, row);

        // Only cells currently showing a drag badge count as changed.
        if (item != null && item.showBadge) {
            item.showBadge = false;
            item.badgeOn = false;
            return true;
        }
        return false;
    }


    /**
     * 一覧更新
     */
    public void updateData(ArrayList<DaoBase> dataList, ArrayList<DaoBase> scrapList) {
        // Same order as the constructor: the running task stops before rows are replaced, then
        // loading restarts on the new rows.
        stopThumbLoading();
        clearList(rows);
        this.rows = makeListDataArrayFromDb(dataList, scrapList);
        startThumbLoading(rows);
        notifyDataSetChanged();
    }

    /**
     * Takes existing rows and regroups them through rebuildRows under this adapter's layout,
     * keeping each item's flags and scrap records.
     */
    public DragThumbListAdapter(Context context, ThumbListListener listener, int layout, boolean rightToLeft,
                                    int displayMode, ArrayList<ThumbRow> dataList) {
        //インスタンス化
        initialize(context, listener, layout, rightToLeft, displayMode);
        this.rows = rebuildRows(dataList);
        startThumbLoading(rows);
        notifyDataSetChanged();
    }

    /**
     * 対象セルの参照取得
     * @param pos 位置
     * @param side サブ位置
     */
    public ThumbRef getItemRef(int pos, int side) {

        // When the requested side is empty, the other side's item is returned, so a right-only row
        // answers SIDE_LEFT with its right item. The thumb is null only if both slots are empty.
        if (rows != null && rows.size() > pos) {
            ThumbRow row = rows.get(pos);

            if (side == SIDE_LEFT) {
                if (row.leftThumb != null) {
                    return new ThumbRef(pos, row.leftThumb);
                }
                return new ThumbRef(pos, row.rightThumb);
            } else {
                if (row.rightThumb != null) {
                    return new ThumbRef(pos, row.rightThumb);
                }
                return new ThumbRef(pos, row.leftThumb);
            }
        }
        return null;
    }

    /**
     * ページ選択通知
     * @param pos アイテム位置
     */
    public void notifyPageSelected(int pos) {
        // Requires a listener; it is used without a null check.
        listener.onPageSelected(pos);
    }

    /**
     * エラー通知
     * @param ex 例外データ
     */
    private void notifyError(Exception ex) {
        // Without a listener, the error is thrown as a RuntimeException carrying the original
        // cause and stack trace.
        if (listener != null) {
            listener.onError(ex);
        }else{
            RuntimeException rex = new RuntimeException();
            rex.initCause(ex);
            rex.setStackTrace(ex.getStackTrace());
            throw rex;
        }
    }

    /**
     * サムネイル切り替え
     */
    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {

        // Rows are indexed by the holder's current adapter position.
        int itemPosition = holder.getAdapterPosition();
        ThumbRow row = rows.get(itemPosition);

        // Both cells are reset to half width on each bind, because a recycled holder may still
        // carry the full-width layout of a centred row.
        Rect cellRect = new Rect(0, 0, halfCellWidth, cellHeight);
        setLinearLayout(holder.leftItem.container, cellRect);
        setLinearLayout(holder.rightItem.container, cellRect);

        // In single layout the overlays are sized to half width and the subtitle and count are
        // hidden. bindThumbView turns them back on for scrap items.
        if (layoutMode == VIEW_TYPE_SINGLE) {
            setFixedLayout(holder.leftItem.overlay, halfCellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            setFixedLayout(holder.rightItem.overlay, halfCellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.leftItem.subtitleText.setVisibility(View.GONE);
            holder.leftItem.countText.setVisibility(View.GONE);
            holder.rightItem.subtitleText.setVisibility(View.GONE);
            holder.rightItem.countText.setVisibility(View.GONE);
        }

        boolean singleLeft = false;

        // 右綴じの場合は左右を入れ替える
        ThumbItem leftData;
        ScrapItem leftScrap;
        // Swapping for right-to-left happens only in single layout, so the right page is drawn on
        // the left.
        if (rightToLeft && layoutMode != VIEW_TYPE_PAIR) {
            leftData = row.rightThumb;
            leftScrap = row.rightScrap;
        } else {
            leftData = row.leftThumb;
            leftScrap = row.leftScrap;
        }
        if (leftData != null) {
            int align;
            // A centred item (expression 0, or any item in pair layout) takes the full row width
            // and hides the other cell. Other left items use alignment code 3 and right items code
            // 2, which places both towards the middle of the row.
            if ((leftData.thumbnail.getCOLV_page_expression() == 0) || layoutMode == VIEW_TYPE_PAIR) {
                // 中央揃え
                setCellVisibility(holder.rightItem, View.GONE);

                cellRect = new Rect(0, 0, cellWidth, cellHeight);
                setLinearLayout(holder.leftItem.container, cellRect);
                if (layoutMode == VIEW_TYPE_SINGLE) {
                    setFixedLayout(holder.leftItem.overlay, cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                singleLeft = true;
                align = 1;
            } else {
                align = 3;
            }
            setCellVisibility(holder.leftItem, View.VISIBLE);
            bindThumbView(itemPosition, leftData, leftScrap, holder.leftItem, align);
        } else {
            setCellVisibility(holder.leftItem, View.INVISIBLE);
        }

        ThumbItem rightData;
        ScrapItem rightScrap;
        // 右綴じの場合は左右を入れ替える
        if (rightToLeft && layoutMode != VIEW_TYPE_PAIR) {
            rightData = row.leftThumb;
            rightScrap = row.leftScrap;
        } else {
            rightData = row.rightThumb;
            rightScrap = row.rightScrap;
        }
        if (rightData != null) {
            int align;
            if ((rightData.thumbnail.getCOLV_page_expression() == 0) || layoutMode == VIEW_TYPE_PAIR) {
                setCellVisibility(holder.leftItem, View.GONE);
                cellRect = new Rect(0, 0, cellWidth, cellHeight);
                setLinearLayout(holder.rightItem.container, cellRect);
                if (layoutMode == VIEW_TYPE_SINGLE) {
                    setFixedLayout(holder.rightItem.overlay, cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Either side sets singleLeft when it takes the full width. It stops the right
                // thumbnail frame from being shifted by half a cell.
                singleLeft = true;
                align = 1;
            } else {
                align = 2;
            }
            setCellVisibility(holder.rightItem, View.VISIBLE);
            bindThumbView(itemPosition, rightData, rightScrap, holder.rightItem, align);
        } else {
            setCellVisibility(holder.rightItem, View.INVISIBLE);
        }

        // The thumbnail frame is laid at the item's bounds grown by cellPadding on every side.
        // bindThumbView has just set the bounds if the bitmap is cached; otherwise they keep their
        // previous value.
        if (leftData != null) {
            Rect rc = leftData.bounds;
            rc = new Rect(rc.left - cellPadding, rc.top - cellPadding,
                rc.right + cellPadding, rc.bottom + cellPadding);
            setCellLayout(holder.leftItem.thumbnail, rc);
        }
        if (rightData != null) {
            Rect rc = rightData.bounds;
            rc = new Rect(rc.left - cellPadding, rc.top - cellPadding,
                rc.right + cellPadding, rc.bottom + cellPadding);
            if (!singleLeft) {
                // Right bounds are relative to the right half, so they are shifted by
                // halfCellWidth. Example: padding 4, bounds (0,20,80,180) and halfCellWidth 100
                // give (96,16,184,184).
                rc.offset(halfCellWidth, 0);
            }
            setCellLayout(holder.rightItem.thumbnail, rc);
        }

        // 2つある場合は位置調整
        if (leftData != null && rightData != null) {
            // With two items, the frame of the shorter one is laid again without padding on its
            // inner edge, next to the other item. When the heights are equal, the left frame is
            // the one relaid.
            if (leftData.bounds.height() > rightData.bounds.height()) {
                // 右データの高さ調整
                Rect rc = rightData.bounds;
                rc = new Rect(rc.left, rc.top - cellPadding,
                    rc.right + cellPadding, rc.bottom + cellPadding);

                rc.offset(halfCellWidth, 0);
                setCellLayout(holder.rightItem.thumbnail, rc);
            } else {
                // 左データの高さ調整
                Rect rc = leftData.bounds;
                rc = new Rect(rc.left - cellPadding, rc.top - cellPadding,
                    rc.right, rc.bottom + cellPadding);
                setCellLayout(holder.leftItem.thumbnail, rc);
            }
        }
    }

    /**
     * サムネイルのバインド
     * @param side 配置 (1:中央, 2:左寄せ, 3:右寄せ)
     */
    private void bindThumbView(int position, ThumbItem data, ScrapItem scrap, ThumbnailViewHolder.ThumbnailItemViews v, int side) {
        // Fills the texts, places the bitmap and badge frame for one cell, and stores the bitmap's
        // rectangle in data.bounds. side is the alignment code chosen in onBindViewHolder. Scrap
        // thumbnails need their ScrapItem, and in pair layout an add date of at least ten
        // characters.
        Daotbl_thumbnail thumb = data.thumbnail;
        if (thumb instanceof Daotbl_thumbnailForScrap) {
            v.titleText.setText(scrap.scrapbook.getCOLV_contentName());
            v.titleText.setVisibility(View.VISIBLE);
            v.subtitleText.setText(pagePrefix + data.thumbnail.getCOLV_caption());
            v.subtitleText.setVisibility(View.VISIBLE);
            if (layoutMode == VIEW_TYPE_PAIR) {
                Resources res = context.getResources();
                String txt = res.getString(R.string.scrap_add_date);
                // The first ten characters of the add date are appended to the label string.
                v.countText.setText(txt + scrap.scrapbook.getCOLV_addDate().substring(0, 10));
                v.countText.setVisibility(View.VISIBLE);
            } else {
                v.countText.setVisibility(View.GONE);
            }
        } else {
            v.titleText.setText(thumb.getCOLV_caption());
            v.titleText.setVisibility(View.VISIBLE);
            v.subtitleText.setVisibility(View.GONE);
            v.countText.setVisibility(View.GONE);
        }

        if (textColors != null) {
            v.titleText.setTextColor(textColors);
            v.subtitleText.setTextColor(textColors);
            v.countText.setTextColor(textColors);
        }

        // containsKey, not a null check, decides whether the cell counts as loaded.
        if (thumbCache.containsKey(data.thumbnail.getCOLV_file_name())) {
            v.progressBar.setVisibility(View.GONE);
            v.selectedMark.setVisibility(View.VISIBLE);
            v.thumbnail.setVisibility(View.VISIBLE);
            Bitmap bmp = thumbCache.get(data.thumbnail.getCOLV_file_name());
            if (bmp != null) {
                int marginX;
                // Fits the bitmap inside the cell minus padding, keeping its aspect ratio. Example
                // in single layout with cellWidth 200, cellHeight 300, padding 5 and a centred
                // 400x600 bitmap: marginX is (100-10)*2=180 and marginY is 290. The scale is
                // min(0.45, 0.483)=0.45, so the size is 180x270 and the offset is (10,15).
                if (layoutMode == VIEW_TYPE_PAIR) { // 見開き
                    marginX = cellWidth - cellPadding * 2;
                } else {
                    marginX = cellWidth / 2 - cellPadding * 2;
                    if (side == 1) {
                        marginX *= 2;
                    }
                }
                int marginY = cellHeight - cellPadding * 2;

                float sx = (float) marginX / (float) bmp.getWidth();
                float sy = (float) marginY / (float) bmp.getHeight();
                float s = Math.min(sx, sy);
                int w = (int) ((float) bmp.getWidth() * s);
                int h = (int) ((float) bmp.getHeight() * s);
                Rect rc = new Rect(0, 0, w, h);
                // Code 2 keeps the image at the left edge, code 3 pushes it against the right edge
                // of the half cell, and centred images are centred across the full width. All are
                // centred vertically.
                if (side == 2) {
                    rc.offset(0, (cellHeight - rc.height()) / 2);
                } else if (side == 3) {
                    rc.offset(halfCellWidth - rc.width(), (cellHeight - rc.height()) / 2);
                } else {
                    rc.offset((cellWidth - rc.width()) / 2, (cellHeight - rc.height()) / 2);
                }
                v.selectedMark.setImageBitmap(bmp);
                setCellLayout(v.selectedMark, rc);
                data.bounds = rc;
            }

        } else {
            v.progressBar.setVisibility(View.VISIBLE);
            v.selectedMark.setVisibility(View.GONE);
            v.thumbnail.setVisibility(View.GONE);
            // Remembers the row so the task rebinds it when its bitmap arrives.
            pendingPositions.add(position);
        }

        // The badge frame covers the same rectangle as the image. It carries the item tag and
        // receives every touch for the cell.
        Rect rc = new Rect(data.bounds);
        setCellLayout(v.badgeFrame, rc);
        bindBadge(data, v);
        v.badgeFrame.setTag(data);

        // タッチリスナ登録
        v.badgeFrame.setOnTouchListener(touchListener);

        // Taps and long presses are wired only in single layout; pair layout gets only the touch
        // listener.
        if (layoutMode == VIEW_TYPE_SINGLE) {
            v.badgeFrame.setOnClickListener(clickListener);
            v.badgeFrame.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * ドラッグサムネイルバッジバインド
     */
    private void bindBadge(ThumbItem data, ThumbnailViewHolder.ThumbnailItemViews v) {
        // While showBadge is set, iconB shows the tentative drag state from badgeOn. Otherwise
        // iconA shows the committed selected state. Both sit at the bottom right at badgeWidth by
        // badgeHeight, and mode 0 hides both.
        if (displayMode == 0) {
            v.iconA.setVisibility(View.GONE);
            v.iconB.setVisibility(View.GONE);
            v.badgeFrame.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        } else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(badgeWidth, badgeHeight);
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            v.badgeFrame.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            if (data.showBadge) {
                v.iconB.setLayoutParams(lp);
                if (data.badgeOn) {
                    v.iconB.setImageResource(R.drawable.check_on);
                } else {
                    v.iconB.setImageResource(R.drawable.check_off);
                }
                v.iconA.setVisibility(View.GONE);
                v.iconB.setVisibility(View.VISIBLE);
            } else {
                v.iconA.setLayoutParams(lp);
                if (data.selected) {
                    v.iconA.setImageResource(R.drawable.check_on);
                } else {
                    v.iconA.setImageResource(R.drawable.check_off);
                }
                v.iconA.setVisibility(View.VISIBLE);
                v.iconB.setVisibility(View.GONE);
            }
            v.badgeFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 表示モード設定
     */
    public void setDisplayMode(int mode) {
        // Only a real change triggers a full rebind.
        if (displayMode != mode) {
            displayMode = mode;
            notifyDataSetChanged();
        }
    }

    /**
     * ドラッグ表示のタイトル色を指定色に設定
     */
    public void setTextColors(android.content.res.ColorStateList textColors) {
        // Takes effect at the next bind; no refresh is requested.
        this.textColors = textColors;
    }

    /**
     * Hides or shows the four parts of a cell together, and does nothing for a null cell.
     */
    private void setCellVisibility(ThumbnailViewHolder.ThumbnailItemViews v, int visibility) {
        if (v != null) {
            v.thumbnail.setVisibility(visibility);
            v.container.setVisibility(visibility);
            v.badgeFrame.setVisibility(visibility);
            v.overlay.setVisibility(visibility);
        }
    }

    /**
     * ViewHolder生成
     */
    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout resource is chosen by layoutMode; viewType is not consulted.
        if (layoutMode == VIEW_TYPE_SINGLE) {
            return new ThumbnailViewHolder(inflater.inflate(R.layout.drag_thumb_list_item, parent, false));
        } else {
            return new ThumbnailViewHolder(inflater.inflate(R.layout.drag_thumb_list_item_spread, parent, false));
        }
    }

    /**
     * Positions a view absolutely inside a FrameLayout: size from the rectangle, anchored
     * top-left, and offset by margins equal to the rectangle's top-left corner.
     */
    private void setCellLayout(View view, Rect rect) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height());
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.topMargin = rect.top;
        lp.leftMargin = rect.left;
        view.setLayoutParams(lp);
    }

    /**
     * Fixed width and height inside a LinearLayout, anchored top-left with no margins.
     */
    private void setFixedLayout(View view, int width, int height) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.topMargin = 0;
        lp.leftMargin = 0;
        view.setLayoutParams(lp);
    }

    /**
     * Same as setCellLayout, for views inside a LinearLayout.
     */
    private void setLinearLayout(View view, Rect rect) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rect.width(), rect.height());
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.topMargin = rect.top;
        lp.leftMargin = rect.left;
        view.setLayoutParams(lp);
    }
}
