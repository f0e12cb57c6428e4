/*
 * Read-only access to the itemset table: counts of all rows or of one plate's rows, and cursors
 * over them sorted by plate ID and then item number.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * itemsetテーブルのDBアクセスクラス
 */
public class BookItemDao {

    public static final String TABLE = "itemset";

    private final SQLiteDatabase db;

    public BookItemDao(SQLiteDatabase db) {
        this.db = db;
    }

    public int count() {
        // queryNumEntries returns a long, and the cast keeps only its low 32 bits, which matters
        // only beyond Integer.MAX_VALUE rows.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    public int countByPlate(int plateID) {
        // The plate ID is bound as a string argument rather than spliced into the SQL text.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "plate_ID = ?", new String[]{String.valueOf(plateID)});
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryAll() {
        return db.query(TABLE, null, null, null, null, null, "plate_ID, item_no");
    }

    public Cursor queryByPlate(int plateID) {
        return db.query(TABLE, null, "plate_ID = ?", new String[]{String.valueOf(plateID)}, null, null, "item_no");
    }
}
