/*
 * Reads and writes rows of the "bookmark" table through the database held by TransactionDao. Most
 * methods filter by book code and type with one shared where clause and argument builder. The code
 * treats a lower _id as older: ascending order gives oldest first, descending gives newest first.
 * The returned cursors stay open for the caller to close; only getOldestBookID closes its own.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * しおりテーブルのDBアクセスクラス
 */
public class BookMarkDao extends TransactionDao {

    public static final String TABLE = "bookmark";

    /**
     * Placeholder order is bookCode then type, and args() must build its array in that same order.
     */
    private static final String WHERE_BOOK_TYPE = "bookCode = ? AND type = ?";

    public BookMarkDao(SQLiteDatabase db) {
        super(db);
    }

    private static String[] args(String bookCode, Integer type) {
        // Type is an Integer, so String.valueOf takes its Object overload. A null type becomes the
        // text "null", which never equals a NULL column.
        return new String[]{bookCode, String.valueOf(type)};
    }

    public long getBookMarkCount(String bookCode, Integer type) {
        return DatabaseUtils.queryNumEntries(db, TABLE, WHERE_BOOK_TYPE, args(bookCode, type));
    }

    public int countBookMarks(String bookCode, Integer type) {
        // Narrows the long count to int, so counts above Integer.MAX_VALUE would wrap.
        return (int) getBookMarkCount(bookCode, type);
    }

    public int countBookMarks(int type) {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "type = ?", new String[]{String.valueOf(type)});
    }

    public Cursor queryBookMarks(String bookCode, Integer type) {
        return db.query(TABLE, null, WHERE_BOOK_TYPE, args(bookCode, type), null, null, "_id");
    }

    /**
     * 新しいものから n 件
     */
    public Cursor queryBookMarksByType(String bookCode, Integer type, int n) {
        // n is the SQL LIMIT, so n = 3 returns the three rows with the highest _id values.
        return db.query(TABLE, null, WHERE_BOOK_TYPE, args(bookCode, type), null, null, "_id DESC", String.valueOf(n));
    }

    /**
     * 最も古い1件
     */
    public Cursor queryBookMark(String bookCode, Integer type) {
        // Ascending _id with a limit of "1" picks the single oldest row.
        return db.query(TABLE, null, WHERE_BOOK_TYPE, args(bookCode, type), null, null, "_id", "1");
    }

    public long insertRow(String bookCode, Integer type, Integer flowId, Integer blockNo, String wordString) {
        ContentValues values = new ContentValues();
        values.put("bookCode", bookCode);
        values.put("type", type);
        values.put("flowID", flowId);
        values.put("blockNo", blockNo);
        values.put("wordString", wordString);
        // Returns the new row's ID, or -1 if the insert fails.
        return db.insert(TABLE, null, values);
    }

    /**
     * 同じ位置（フローID・ブロック番号）のしおりを置き換えて登録する
     */
    public long insertBookMark(String bookCode, Integer type, int flowId, int blockNo, String wordString) {
        // Deleting first keeps at most one row per book, type, flow and block. Saving flow 5,
        // block 2 twice leaves one row holding the later word string, with a new _id that makes it
        // the newest.
        db.delete(TABLE, WHERE_BOOK_TYPE + " AND flowID = ? AND blockNo = ?",
                new String[]{bookCode, String.valueOf(type), String.valueOf(flowId), String.valueOf(blockNo)});
        return insertRow(bookCode, type, flowId, blockNo, wordString);
    }

    /**
     * Unlike the overload above, this one removes nothing first, so the same position can be
     * stored more than once.
     */
    public long insertBookMark(String bookCode, Integer type, int flowId, int charId, int wordId, int blockNo,
            int offset, int secDirStartPos, int secClippingOffset) {
        ContentValues values = new ContentValues();
        values.put("bookCode", bookCode);
        values.put("type", type);
        values.put("flowID", flowId);
        values.put("charID", charId);
        values.put("wordID", wordId);
        values.put("blockNo", blockNo);
        values.put("offset", offset);
        values.put("secDirStartPos", secDirStartPos);
        values.put("secClippingOffset", secClippingOffset);
        return db.insert(TABLE, null, values);
    }

    /**
     * 指定種別で最も古いしおりの書籍ID。なければnull
     */
    public String getOldestBookID(int type) {
        Cursor c = db.query(TABLE, new String[]{"bookCode"}, "type = ?", new String[]{String.valueOf(type)},
                null, null, "_id", "1");
        try {
            // Returns null when no row has this type.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public long deleteBookMark(String bookCode, Integer type) {
        // Returns the number of rows removed.
        return db.delete(TABLE, WHERE_BOOK_TYPE, args(bookCode, type));
    }

    public long deleteRow(long id) {
        return db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public long deleteBookMarks(String bookCode) {
        // Removes the book's rows of every type.
        return db.delete(TABLE, "bookCode = ?", new String[]{bookCode});
    }
}
