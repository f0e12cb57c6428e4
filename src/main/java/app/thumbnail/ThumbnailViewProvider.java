/*
 * Runs queries against a SQLite database, choosing the table by matching the content URI: the
 * viewid path reads tbl_viewID and the thumbnail path reads tbl_thumbnail. Query failures are
 * logged and turned into a null cursor, and a null or closed database also yields null.
 */
package app.thumbnail;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.welrirel.util.logger.AppLogger;

/**
 * ローカルサムネイル表示コンテントプロバイダ
 *
 */
public class ThumbnailViewProvider {

    private  static final String TAG = "ThumbnailViewLocalProvider";

    /** viewIDテーブル名 */
    private static final String VIEW_TABLE = "tbl_viewID";

    /** サムネイルテーブル名 */
    private static final String THUMBNAIL_TABLE = "tbl_thumbnail";

    /** Authority */
    private static final String AUTHORITY = "thumbnailviewlocal";

    /** パスを含まない場合のID */
    private static final int MATCH_ROOT = 1;

    /** viewIDテーブルID */
    private static final int MATCH_VIEW_ID = 2;

    /** サムネイルテーブルID */
    private static final int MATCH_THUMBNAIL = 3;

    /** ContentProvider定義UriMatcher */
    private static final UriMatcher URI_MATCHER;

    static {
        // NO_MATCH is what match returns for URIs that none of the three patterns fit, and the
        // switch sends that to its default branch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // The bare authority with no path gets its own code, but query has no case for it, so it
        // throws IllegalArgumentException like an unknown URI.
        URI_MATCHER.addURI(AUTHORITY, null, MATCH_ROOT);
        URI_MATCHER.addURI(AUTHORITY, "viewid", MATCH_VIEW_ID);
        URI_MATCHER.addURI(AUTHORITY, "thumbnail", MATCH_THUMBNAIL);

    }

    /**
     * コンストラクタ
     *
     */
    private ThumbnailViewProvider() {
    }

    /**
     * クエリの実行
     *
     * @param db データベース
     * @param uri URI
     * @param projection 射影
     * @param selection 選択条件
     * @param selectionArgs 選択条件引数
     * @param sortOrder 並び順
     * @return クエリ結果
     */
    public static Cursor query(final SQLiteDatabase db, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        Cursor cursor = null;

        // The URI is only checked when the database is open; with a null or closed database even
        // an unknown URI returns null instead of throwing.
        if ((db != null) && db.isOpen()) {
            switch (URI_MATCHER.match(uri)) {
            case MATCH_VIEW_ID:
                try {
                    cursor = db.query(VIEW_TABLE,
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                } catch (Exception e) {
                    AppLogger.error(TAG,"table [" + VIEW_TABLE + "] query error.",e);
                    cursor = null;
                }
                break;
            case MATCH_THUMBNAIL:
                String orderString = sortOrder;
                // Both null and "" count as no order, so thumbnail rows come back sorted by
                // dsp_order ascending unless the caller names another order.
                if (TextUtils.isEmpty(orderString)) {
                    // ソートオーダが指定されていない場合、デフォルトのソートオーダをセットします。
                    orderString = ThumbnailContract.DEFAULT_SORT_ORDER;
                }
                try {
                    cursor = db.query(THUMBNAIL_TABLE,
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            orderString);
                } catch (Exception e) {
                    // The exception is logged and swallowed; callers see only a null cursor and
                    // must check for it.
                    AppLogger.error(TAG,"table [" + THUMBNAIL_TABLE + "] query error.",e);
                    cursor = null;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        return cursor;
    }
}
