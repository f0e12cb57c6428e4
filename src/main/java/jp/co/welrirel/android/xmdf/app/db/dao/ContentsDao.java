/*
 * Accesses the contents table through generic insert, delete, query and count calls, a touch that
 * stamps matching rows with the current time, and a lookup of the latest stamp. Transaction
 * control is inherited from TransactionDao.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * コンテンツテーブルのDBアクセスクラス
 */
public class ContentsDao extends TransactionDao {

    public static final String TABLE = "contents";

    public ContentsDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * 条件に合うコンテンツのタイムスタンプを現在時刻にする
     */
    public long update(String where, String[] whereArgs) {
        ContentValues values = new ContentValues();
        // The time is stored as a decimal string of epoch milliseconds. If the column keeps text,
        // MAX compares these strings character by character, which matches numeric order only
        // while all of them have the same number of digits.
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return db.update(TABLE, values, where, whereArgs);
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(db, TABLE);
    }

    public long insert(ContentValues values) {
        return db.insert(TABLE, null, values);
    }

    public long delete(String where) {
        // The clause runs with no bound arguments, and a null where deletes every row.
        return db.delete(TABLE, where, null);
    }

    public Cursor query(String[] columns, String where, String[] whereArgs, String order) {
        return db.query(TABLE, columns, where, whereArgs, null, null, order);
    }

    /**
     * 最新のタイムスタンプ。コンテンツがなければnull
     */
    public String getLastTimestamp() {
        Cursor c = db.query(TABLE, new String[]{"MAX(timestamp)"}, null, null, null, null, null);
        try {
            // An empty table gives one row whose value is NULL, and getString returns null for it.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public Cursor queryAll() {
        return db.query(TABLE, null, null, null, null, null, "_id");
    }
}
