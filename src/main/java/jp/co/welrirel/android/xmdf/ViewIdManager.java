/*
 * Reads every row of the view table into ViewIdData objects. The only call passes the table URI to
 * ThumbnailViewProvider.query and leaves every other argument null. getAllViewId is static and the
 * constructor is private, so the class is used without instances. The caller keeps the database
 * open. The method closes only the cursor it got back from the query.
 */
package jp.co.welrirel.android.xmdf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.thumbnail.ThumbnailViewProvider;
import app.thumbnail.ViewContract;

import java.util.ArrayList;

/**
 * 初期表示シーケンスの管理クラス.
 */
public class ViewIdManager {
    /** 対象テーブルID. */
    private static final Uri STORAGE_URI = ViewContract.CONTENT_URI;
    /** タグ. */
    @SuppressWarnings("unused")
    private static final String TAG = "ViewIdManager";

    /**
     * コンストラクタ.<br>
     */
    private ViewIdManager() {
    }

    /**
     * 全ビューIDデータの取得.<br>
     * @param db データベースオブジェクト
     * @return 抽出データリスト
     */
    public static ArrayList<ViewIdData> getAllViewId(SQLiteDatabase db) {

        // データベースの検索処理
        Cursor cursor = ThumbnailViewProvider.query(db, STORAGE_URI, null, null,
                null, null);

        // 戻り値用リスト
        ArrayList<ViewIdData> list = new ArrayList<ViewIdData>();

        // データの有無、抽出件数によって処理を変える
        if (cursor != null && cursor.getCount() > 0) {
            // データの取得
            cursor.moveToFirst();
            // The do-while loop reads the row that moveToFirst selected before it advances. The
            // getCount() > 0 guard keeps it away from an empty cursor, and a null or empty cursor
            // gives an empty list, not null.
            do {
                // カラムの値を取得
                int viewId = cursor.getInt(cursor.getColumnIndex(
                        "view_id"));
                // Each column is looked up by name on every row, so these names must match the
                // table's column names exactly.
                int view = cursor.getInt(cursor.getColumnIndex(
                        "view"));
                String rootFolder = cursor.getString(cursor.getColumnIndex(
                        "root_folder"));
                int prevId = cursor.getInt(cursor.getColumnIndex(
                        "prev_id"));
                int nextId = cursor.getInt(cursor.getColumnIndex(
                        "next_id"));
                int effect = cursor.getInt(cursor.getColumnIndex(
                        "effect"));
                int binding = cursor.getInt(cursor.getColumnIndex(
                        "binding"));
                String caption = cursor.getString(cursor.getColumnIndex(
                        "caption"));
                int volumeNum = cursor.getInt(cursor.getColumnIndex(
                        "volume_num"));

                // The arguments follow ViewIdData's constructor order. Swapping two ints, such as
                // prevId and nextId, would still compile but would store the wrong values.
                list.add(new ViewIdData(viewId, view, rootFolder, prevId,
                        nextId, effect, binding, caption, volumeNum));
            } while (cursor.moveToNext());
        }
        // Cursorのリリース
        if (cursor != null) {
            // The cursor is closed whether or not it held any rows.
            cursor.close();
        }
        return list;
    }
}
