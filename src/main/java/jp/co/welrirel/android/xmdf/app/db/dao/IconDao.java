/*
 * Accesses the icon table by kind, by id, by name and by userKind, with generic count, insert,
 * query and update passthroughs. saveIcon replaces a row with the same id by deleting and then
 * inserting, and the two steps share a transaction only if the caller opens one through
 * TransactionDao. Query methods sort by _id and return cursors that the caller closes.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * アイコンテーブルのDBアクセスクラス
 */
public class IconDao extends TransactionDao {

    public static final String TABLE = "icon";

    public IconDao(SQLiteDatabase db) {
        super(db);
    }

    public long countByKind(int kind) {
        // Delegates to count(where, args), which hands the clause straight to queryNumEntries.
        return count("kind = ?", new String[]{String.valueOf(kind)});
    }

    public long countByName(String name) {
        return count("name = ?", new String[]{name});
    }

    public long count(String where, String[] whereArgs) {
        return DatabaseUtils.queryNumEntries(db, TABLE, where, whereArgs);
    }

    public int deleteByKind(int kind) {
        return db.delete(TABLE, "kind = ?", new String[]{String.valueOf(kind)});
    }

    /**
     * IDのアイコンを登録・置き換える
     */
    public long saveIcon(int kind, String id, String iconName, byte[] icon, int userKind) {
        // Deleting first leaves at most one row per id. The caller gets the insert's result (the
        // new row ID or -1), and the delete count is dropped.
        db.delete(TABLE, "id = ?", new String[]{id});
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("id", id);
        values.put("name", iconName);
        // The byte array is stored as a BLOB.
        values.put("icon", icon);
        values.put("userKind", userKind);
        return db.insert(TABLE, null, values);
    }

    public long insert(ContentValues values) {
        return db.insert(TABLE, null, values);
    }

    public Cursor query(String[] columns, String where, String[] whereArgs, String orderBy) {
        return db.query(TABLE, columns, where, whereArgs, null, null, orderBy);
    }

    public Cursor queryByName(String name) {
        return db.query(TABLE, null, "name = ?", new String[]{name}, null, null, "_id");
    }

    public Cursor queryAll() {
        return db.query(TABLE, null, null, null, null, null, "_id");
    }

    public Cursor queryByKey(String id) {
        return db.query(TABLE, null, "id = ?", new String[]{id}, null, null, "_id");
    }

    /**
     * Returns only the name column for rows with the given id.
     */
    public Cursor queryNameRow(String id) {
        return db.query(TABLE, new String[]{"name"}, "id = ?", new String[]{id}, null, null, "_id");
    }

    public Cursor queryByKind(int kind) {
        return db.query(TABLE, null, "kind = ?", new String[]{String.valueOf(kind)}, null, null, "_id");
    }

    public Cursor queryKindRows(int kind) {
        // Filters on the userKind column, unlike queryByKind, which uses kind.
        return db.query(TABLE, null, "userKind = ?", new String[]{String.valueOf(kind)}, null, null, "_id");
    }

    public int update(ContentValues values, String where, String[] whereArgs) {
        return db.update(TABLE, values, where, whereArgs);
    }

    public int updateByName(String id, ContentValues values) {
        // Matches on the id column and returns the number of rows changed.
        return db.update(TABLE, values, "id = ?", new String[]{id});
    }
}
