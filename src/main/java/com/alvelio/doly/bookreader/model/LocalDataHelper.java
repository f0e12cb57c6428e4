/*
 * Keeps at most one content id for a book that has not been closed, in a one-column table of an
 * SQLite file opened through SQLiteOpenHelper at schema version 1. saveContentsId empties the
 * table before inserting, getContentsId reads back the first row or null, and
 * clearUnclosedContents empties the table.
 */
package com.alvelio.doly.bookreader.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDataHelper extends SQLiteOpenHelper {
    private final String tableName = "UnclosedContents";

    public LocalDataHelper(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number alone would not change
        // the table.
        super(context, "LocalData.db", null, 1);
    }

    /**
     * 閉じていない書籍データクリア
     */
    public void clearUnclosedContents() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, null, null);
    }

    /**
     * ContentsIdを取得する。
     *
     * @return 閉じていない本のContentsId ※無い場合 null
     */
    public String getContentsId() {
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            cursor = db.query(tableName, new String[]{"contents_id"}, null, null, null, null, null);
            // Returns on the first row; the finally block still closes the cursor on that path,
            // and a table with no rows falls through to null.
            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * 閉じていない書籍データ保存
     *
     * @param contentsId 保存するコンテンツID
     */
    public void saveContentsId(String contentsId) {
        // Emptying the table first keeps it at one row, so getContentsId returns the id saved most
        // recently.
        clearUnclosedContents();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("contents_id", contentsId);
        db.insert(tableName, null, value);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + tableName + " (contents_id text);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
