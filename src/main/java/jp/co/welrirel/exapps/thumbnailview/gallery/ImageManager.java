/*
 * Static helpers for building thumbnail lists and checking external storage. createGallery wraps
 * the ThumbnailContract table in a DatabaseImageList set up with orientation, filter expression,
 * column, timestamp and the land and port layout values, opens it with the session, database and
 * user, and returns it. isStorageAvailable combines the storage state with, when writing is
 * needed, a real write test in the DCIM folder. EmptyDataSource serves as an ImageList with no
 * items.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.context.ExternalStorage;
import app.thumbnail.ThumbnailContract;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.BaseImageList;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.DatabaseImageList;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageItem;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageList;
import jp.co.welrirel.exapps.thumbnailview.gallery.land.ThumbnailViewLand;
import jp.co.welrirel.exapps.thumbnailview.gallery.port.ThumbnailViewPort;

/**
 * 画像リストの生成やストレージの確認など共通の処理を集めています。
 */
public class ImageManager {
    private static final String logTag = "ImageManager";

    public static final String landTag = "LAND";
    public static final String portTag = "PORT";
    public static final String leftTag = "LEFT";
    public static final String rightTag = "RIGHT";

    /**
     * シングルモード。
     */
    public static final int singleMode = 1;

    /**
     * ダブルモード。
     */
    public static final int doubleMode = 2;

    /**
     * デフォルトのモード
     */
    public static final int defaultMode = singleMode;

    /** 表示するテーブルのURIを定義します。
     */
    private static final Uri contentUri = ThumbnailContract.CONTENT_URI;

    private ImageManager() { }

    /**
     * 表示するテーブルを生成します。
     *
     * @param imageLoader CMCセッション
     * @param database SQLiteDatabase
     * @param expression 抽出表現
     * @param mode 表示モード
     * @param orientation 端末の向き縦か横か
     * @param column テーブルの列名
     * @param timestamp データベース最終更新時間
     * @param user ユーザー
     * @return テーブル
     */
    public static ImageList createGallery(final CmcSession imageLoader, final SQLiteDatabase database,
                                          final String expression, final int mode, final int orientation,
                                          final String column, final long timestamp, final String user,
                                          final ThumbnailViewLand.CellSize landConfigCellSize,
                                          final ThumbnailViewPort.CellSize portConfigCellSize,
                                          final int landConfigMargin, final int landConfigPadding) {
        ArrayList<BaseImageList> galleries = new ArrayList<BaseImageList>();
        galleries.add(new DatabaseImageList(
                contentUri,
                orientation,
                expression,
                column,
                timestamp,
                landConfigCellSize,
                portConfigCellSize,
                landConfigMargin,
                landConfigPadding));
        // The list holds only the one entry added above, so this branch runs and the opened
        // DatabaseImageList is returned.
        if (galleries.size() == 1) {
            BaseImageList gallery = galleries.get(0);
            gallery.open(imageLoader,database, user);
            return gallery;
        }
        return null;
    }

    /** 外部ストレージへの書き込みを確認します。
     *
     * @return 書き込みが可能な場合は有効。それ以外は無効
     */
    private static boolean canWriteDcim() {
        // DCIM is resolved under ExternalStorage.getStorageDirectory() and created with its
        // parents when missing; a failed mkdirs counts as not writable.
        final String path = ExternalStorage.getStorageDirectory().toString() + "/DCIM";
        final File dir = new File(path);
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) { return false; }
        }
        final File probe = new File(path, ".probe");
        try {
            // A leftover probe is removed first because createNewFile returns false for an
            // existing file, which would report a writable folder as read-only.
            if (probe.exists()) { probe.delete(); }
            if (!probe.createNewFile()) { return false; }
            // Writability is shown by actually creating the file; the delete result is not
            // checked, so a failed delete still returns true.
            probe.delete();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static ImageList createEmptyGallery() {
        // Each call returns a new EmptyDataSource for callers that need an ImageList with no rows.
        return new EmptyDataSource();
    }

    /** ストレージへの書き込みを確認します。
     *
     * @return ストレージに書き込めるとき有効。それ以外は無効。
     */
    public static boolean isStorageWritable() {
        return isStorageAvailable(true);
    }

    /** ストレージが使用可能か確認します。
     *
     * @param needWrite ストレージに書き込みが必要か
     * @return 使用可能なとき有効。それ以外は無効。
     */
    public static boolean isStorageAvailable(final boolean needWrite) {
        final String state = ExternalStorage.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // A mounted volume counts as readable, so the write probe runs only when needWrite is
            // true.
            return !needWrite || canWriteDcim();
        }
        // A read-only mount satisfies only read requests; any other state, such as removed or
        // unmounted, gives false.
        return !needWrite && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isImage(final ImageItem image) {
        // getExpression is treated as the MIME type; it must be non-null, since isImageMime calls
        // startsWith on it.
        return isImageMime(image.getExpression());
    }

    public static boolean isImageMime(final String expression) {
        // Any type in the image family matches, for example image/jpeg or image/png, and the check
        // is case-sensitive.
        return expression.startsWith("image/");
    }

    /**
     * An ImageList with no items: size queries report empty, lookups return null, lifecycle calls
     * do nothing, and indexOfItem throws because no item can belong to it.
     */
    private static class EmptyDataSource implements ImageList {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public ImageItem getItem(final int index) {
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public ImageItem findItem(final Uri imageUri) {
            return null;
        }

        @Override
        public int indexOfItem(final ImageItem image) {
            // Unlike the lookups, this throws instead of returning a not-found value.
            throw new UnsupportedOperationException();
        }

        @Override
        public void preloadItem(final int index) {
        }

        @Override
        public void open(final CmcSession imageLoader, final SQLiteDatabase database,
                         final String user)
        {
        }

        public HashMap<String, String> getExtras() {
            // A fresh empty map is returned on each call, so changes made by the caller are not
            // kept.
            return new HashMap<String, String>();
        }

        @Override
        public void close() {
        }

        @Override
        public void reset() {
        }
    }
}
