/*
 * Read-only access to the plateset table: the row count, the highest plate page number, and
 * cursors over all plates or over one page number and ID pair.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * platesetテーブルのDBアクセスクラス
 */
public class BookPlateDao {

    public static final String TABLE = "plateset";

    private final SQLiteDatabase db;

    public BookPlateDao(SQLiteDatabase db) {
        this.db = db;
    }

    public int getPlateCount() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    /**
     * 最大の棚ページ番号。棚がなければ0
     */
    public int getMaxPlateNo() {
        Cursor c = db.query(TABLE, new String[]{"MAX(plate_page_no)"}, null, null, null, null, null);
        try {
            // MAX over an empty table still returns one row holding NULL, and SQLite cursors read
            // that NULL through getInt as 0, so no plates gives 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public Cursor queryAllPlates() {
        return db.query(TABLE, null, null, null, null, null, "plate_page_no, ID");
    }

    public Cursor queryPlatesAt(int platePageNo, int plateNo) {
        // Both values are bound as strings, and the ID ordering matters only if several rows share
        // the pair.
        return db.query(TABLE, null, "plate_page_no = ? AND ID = ?",
                new String[]{String.valueOf(platePageNo), String.valueOf(plateNo)}, null, null, "ID");
    }
}
