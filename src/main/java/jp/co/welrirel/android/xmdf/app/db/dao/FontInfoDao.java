/*
 * Stores an integer value per integer key in the fontinfo table. saveValue writes with
 * replace-on-conflict, and getValue reads one value back, with -1 meaning absent.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 設定値（key/value）テーブルのDBアクセスクラス
 */
public class FontInfoDao extends TransactionDao {

    public static final String TABLE = "fontinfo";

    public FontInfoDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * キーの値を登録・更新する
     */
    public long saveValue(int key, Integer value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        // A null Integer stores SQL NULL, which getValue then reports as -1.
        values.put("value", value);
        // CONFLICT_REPLACE deletes a row that clashes on a unique or primary key before inserting.
        // A key therefore keeps a single value only if the key column carries such a constraint.
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * キーの値。未登録なら-1
     */
    public int getValue(int key) {
        Cursor c = db.query(TABLE, new String[]{"value"}, "key = ?", new String[]{String.valueOf(key)}, null, null, null);
        try {
            // A missing row and a NULL value both give -1, so a stored -1 cannot be told apart
            // from no value.
            return (c.moveToFirst() && !c.isNull(0)) ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    public int countByKey(int key) {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "key = ?", new String[]{String.valueOf(key)});
    }

    public Cursor queryAll() {
        return db.query(TABLE, null, null, null, null, null, "key");
    }
}
