/*
 * Keeps an integer key/value table of book settings and seeds it from DEFAULT_ITEMS, a static
 * array of {key, default value} pairs built once when the class loads. populateData writes
 * defaults back over stored values, either for all keys or only for listed ones. ensureDefaultRows
 * only adds keys that are missing, and upgradeSchema adds the rows for keys introduced after each
 * older schema version. The base class builds the CREATE TABLE statement from COLUMNS, so key is
 * the integer primary key and each setting has at most one row.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import jp.co.welrirel.util.logger.AppLogger;

public class BookConfigTable extends BaseTable {
    /**
     * Yields "book_config." so callers can prefix column names, e.g. "book_config.value".
     */
    public static final String TABLE_PREFIX = "book_config" + ".";
    public static final String CONFIG_TABLE_KEY = "bookconfig";
    public static final String TABLE_NAME = "book_config";
    private static final int SCHEMA_VERSION = 5;
    public static final int CONFIG_ITEM_0 = 0;
    public static final int CONFIG_ITEM_ALT_1 = 1;
    public static final int CONFIG_ITEM_1 = 1;
    public static final int CONFIG_ITEM_2 = 2;
    public static final int CONFIG_ITEM_3 = 3;
    public static final int CONFIG_ITEM_4 = 4;
    public static final int CONFIG_ITEM_5 = 5;
    public static final int CONFIG_ITEM_6 = 6;
    public static final int CONFIG_ITEM_7 = 7;
    public static final int CONFIG_ITEM_8 = 8;
    public static final int CONFIG_ITEM_9 = 9;
    public static final int CONFIG_ITEM_10 = 10;
    public static final int CONFIG_ITEM_11 = 11;
    public static final int CONFIG_ITEM_12 = 12;
    public static final int CONFIG_ITEM_13 = 13;
    public static final int CONFIG_ITEM_14 = 14;
    public static final int CONFIG_ITEM_15 = 15;
    public static final int CONFIG_ITEM_16 = 16;
    public static final int CONFIG_ITEM_17 = 17;
    public static final int CONFIG_ITEM_18 = 18;
    public static final int CONFIG_ITEM_19 = 19;
    public static final int CONFIG_ITEM_20 = 20;
    public static final int CONFIG_ITEM_21 = 21;
    public static final int CONFIG_ITEM_22 = 22;
    public static final int CONFIG_ITEM_23 = 23;
    public static final int CONFIG_ITEM_24 = 24;
    public static final int CONFIG_ITEM_25 = 25;
    public static final int CONFIG_ITEM_26 = 26;
    public static final int CONFIG_ITEM_27 = 27;
    public static final int CONFIG_ITEM_29 = 29;
    public static final int CONFIG_ITEM_31 = 31;
    public static final int CONFIG_ITEM_32 = 32;
    public static final int CONFIG_ITEM_33 = 33;
    public static final int CONFIG_ITEM_34 = 34;
    public static final int CONFIG_ITEM_35 = 35;
    public static final int CONFIG_ITEM_701 = 701;
    public static final int CONFIG_ITEM_702 = 702;
    /**
     * Only two columns. Because key is INTEGER PRIMARY KEY, inserting a key that already exists
     * fails rather than adding a second row, and value holds the setting as an integer.
     */
    public static final String[][] COLUMNS = {{"key", "INTEGER PRIMARY KEY"}, {"value", "INTEGER"}};
    public static final String KEY_COLUMN = COLUMNS[0][0];
    public static final String VALUE_COLUMN = COLUMNS[1][0];
    /**
     * Not final; it is filled by the static block below, and each row is {key, default}.
     * upgradeSchema reads rows by position, so inserting or reordering rows here changes which
     * keys it adds: index 13, for example, is currently key 14.
     */
    public static int[][] DEFAULT_ITEMS;

    /**
     * Supplies the row for key 2. migrateDefaultPair reads the same pair, so its value of 1000
     * also decides whether that migration does anything.
     */
    private static int[] getDefaultPair() {
        return (new int[]{CONFIG_ITEM_2, 1000});
    }

    static {
        int[] defaultPair = getDefaultPair();
        // Holds 35 rows for keys 1 to 35 in order. Keys 28 and 30 are written as literals because
        // they have no constant, and keys 701 and 702 have no default row.
        DEFAULT_ITEMS = (new int[][]{
                {CONFIG_ITEM_1, -1},
                defaultPair,
                {CONFIG_ITEM_3, 0},
                {CONFIG_ITEM_4, 0},
                {CONFIG_ITEM_5, 1},
                {CONFIG_ITEM_6, 0},
                {CONFIG_ITEM_7, 1},
                {CONFIG_ITEM_8, 1},
                {CONFIG_ITEM_9, 2},
                {CONFIG_ITEM_10, 2},
                {CONFIG_ITEM_11, 1},
                {CONFIG_ITEM_12, 1},
                {CONFIG_ITEM_13, 0},
                {CONFIG_ITEM_14, 8},
                {CONFIG_ITEM_15, 8},
                {CONFIG_ITEM_16, 1},
                {CONFIG_ITEM_17, -1},
                {CONFIG_ITEM_18, 0},
                {CONFIG_ITEM_19, 1},
                {CONFIG_ITEM_20, 0},
                {CONFIG_ITEM_21, -1},
                {CONFIG_ITEM_22, 0},
                {CONFIG_ITEM_23, 1},
                {CONFIG_ITEM_24, 0},
                {CONFIG_ITEM_25, 0},
                {CONFIG_ITEM_26, 0},
                {CONFIG_ITEM_27, 7},
                {28, 0},
                {CONFIG_ITEM_29, 1},
                {30, 0},
                {CONFIG_ITEM_31, 0},
                {CONFIG_ITEM_32, 50},
                {CONFIG_ITEM_33, 1},
                {CONFIG_ITEM_34, 1},
                {CONFIG_ITEM_35, 1}});
    }

    public BookConfigTable()
    {
        super();
    }

    @Override
    public String[][] getColumnDefinitions() {
        return COLUMNS;
    }

    @Override
    public String getTableKey() {
        return "bookconfig";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void populateData(SQLiteDatabase database, String values) {
        ContentValues cv = new ContentValues();
        // Builds "key=?" with the key bound as a string argument, so each update targets only the
        // row for that key.
        String where = (new StringBuilder(String.valueOf(KEY_COLUMN))).append("=?").toString();
        // With null input every default is written back, so any value the user stored is replaced.
        if (values == null) {
            for (int i = 0; i < DEFAULT_ITEMS.length; i++) {
                cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[i][0]));
                cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[i][1]));
                // update returns the number of rows it changed, and any result other than 1 means
                // the key is absent, so the row is inserted instead. cv is reused across passes,
                // but both columns are overwritten each time.
                if (database.update(TABLE_NAME, cv, where, new String[] {
                            Integer.toString(DEFAULT_ITEMS[i][0])
                        }) != 1) {
                    database.insert(TABLE_NAME, null, cv);
                }
            }

        } else {
            // Otherwise values is a comma-separated key list. Each DEFAULT_ITEMS row whose key
            // appears anywhere in the list is reset. Ids are not trimmed.
            String ids[] = values.split(",");
            for (int i = 0; i < DEFAULT_ITEMS.length; i++) {
                // Membership is an exact string match. For example, "13,14" resets key 13 to 0 and
                // key 14 to 8, while "013" matches nothing.
                if (Arrays.asList(ids).contains(Integer.toString(DEFAULT_ITEMS[i][0]))) {
                    cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[i][0]));
                    cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[i][1]));
                    if (database.update(TABLE_NAME, cv, where, new String[] {
                                Integer.toString(DEFAULT_ITEMS[i][0])
                            }) != 1) {
                        database.insert(TABLE_NAME, null, cv);
                    }
                }
            }
        }
    }

    /**
     * BookConfigTableのデフォルト行の存在確認
     *
     * 存在しない行はデフォルト値で追加する。
     *
     * @param db	SQLデーターベース
     */
    public void ensureDefaultRows(SQLiteDatabase db) {
        // Selects by key with a bound argument, and only the number of rows returned is used.
        String exitCheckSql = (new StringBuilder()).append("SELECT * from ").append(TABLE_NAME).append(" WHERE " + KEY_COLUMN + "=?").toString();

        // Unlike populateData, this keeps the values of existing rows and inserts defaults only
        // for keys that have no row.
        for (int i = 0; i < DEFAULT_ITEMS.length; i++) {
            Cursor cursor = db.rawQuery(exitCheckSql, new String[] { Integer.toString(DEFAULT_ITEMS[i][0]) });
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            if (count == 0) {
                ContentValues cv = new ContentValues();
                cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[i][0]));
                cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[i][1]));
                db.insert(TABLE_NAME, null, cv);
            }
        }
    }

    /**
     * Each block runs when oldVersion is below its threshold, so an upgrade from an old version
     * runs every later block in order. newVersion is checked only for the 3→4 reset and the
     * version 9 migration. Rows are inserted without a prior check, and SQLiteDatabase.insert
     * returns -1 instead of throwing when the key already exists, so rows already present keep
     * their values.
     */
    public void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.debug("KJFBookConfigTable", "databaseVersionUp: " + oldVersion + "->" +newVersion);
        if (oldVersion == 3 && newVersion == 4) {
            // 3→4 の更新時のみ key=13 をデフォルト値に強制上書きする
            resetLegacyRow(db);
        }
        // DEFAULT_ITEMS[13] to [15] are keys 14, 15 and 16, inserted with 8, 8 and 1, and cv is
        // cleared between rows.
        if (oldVersion < 5) {
            ContentValues cv = new ContentValues();

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[13][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[13][1]));
            db.insert(TABLE_NAME, null, cv);
            cv.clear();

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[14][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[14][1]));
            db.insert(TABLE_NAME, null, cv);
            cv.clear();

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[15][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[15][1]));
            db.insert(TABLE_NAME, null, cv);
        }
        // Adds key 17 with -1 and key 18 with 0. The second pair of puts replaces the first, so no
        // clear is needed between them.
        if (oldVersion < 6) {
            ContentValues cv = new ContentValues();

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[16][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[16][1]));
            db.insert(TABLE_NAME, null, cv);

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[17][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[17][1]));
            db.insert(TABLE_NAME, null, cv);
        }
        // Adds key 19 with default 1.
        if (oldVersion < 7) {
            ContentValues cv = new ContentValues();

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[18][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[18][1]));
            db.insert(TABLE_NAME, null, cv);
        }

        // Adds keys 20 to 23 with defaults 0, -1, 0 and 1.
        if (oldVersion < 8) {
            ContentValues cv = new ContentValues();

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[19][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[19][1]));
            db.insert(TABLE_NAME, null, cv);

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[20][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[20][1]));
            db.insert(TABLE_NAME, null, cv);

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[21][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[21][1]));
            db.insert(TABLE_NAME, null, cv);

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[22][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[22][1]));
            db.insert(TABLE_NAME, null, cv);
        }

        // No block uses threshold 9. From here each threshold adds one key with default 0: key 24
        // below 10, key 25 below 11 and key 26 below 12.
        if (oldVersion < 10) {
            ContentValues cv = new ContentValues();

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[23][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[23][1]));
            db.insert(TABLE_NAME, null, cv);
        }
        if (oldVersion < 11) {
            ContentValues cv = new ContentValues();

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[24][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[24][1]));
            db.insert(TABLE_NAME, null, cv);
        }
        if (oldVersion < 12) {
            ContentValues cv = new ContentValues();

            cv.put(KEY_COLUMN, Integer.valueOf(DEFAULT_ITEMS[25][0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(DEFAULT_ITEMS[25][1]));
            db.insert(TABLE_NAME, null, cv);
        }
        // Runs only when the upgrade crosses version 9, such as 8→9 or 5→12, but not 9→12.
        if (oldVersion < 9 && newVersion >= 9) {
            migrateDefaultPair(db);
        }
    }

    /**
     * Replaces the stored value for key 2 with the default pair's value, but only when the stored
     * value is positive.
     */
    public void migrateDefaultPair(SQLiteDatabase db) {
        int[] defaultPair = getDefaultPair();
        // Continues only when the default value is 0. With the current pair {2, 1000} the method
        // returns here.
        if (defaultPair[1] != 0) {
            return;
        }
        String where = (new StringBuilder()).append(KEY_COLUMN).append("=2").toString();
        Cursor cursor = db.query(TABLE_NAME, new String[] {
            VALUE_COLUMN
        }, where, null, null, null, null);
        int value = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            value = cursor.getInt(0);
            cursor.close();
        }
        // A stored value of zero or less is left as it is. The update reuses the "key=2" clause
        // from the query.
        if (value > 0) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_COLUMN, Integer.valueOf(defaultPair[0]));
            cv.put(VALUE_COLUMN, Integer.valueOf(defaultPair[1]));
            db.update(TABLE_NAME, cv, where, null);
        }
    }

    /**
     * key=13 の行を値0で上書きする（行が無ければ追加する）
     */
    public void resetLegacyRow(SQLiteDatabase db) {
        String where = (new StringBuilder()).append(KEY_COLUMN).append("=13").toString();
        ContentValues cv = new ContentValues();
        cv.put(KEY_COLUMN, Integer.valueOf(CONFIG_ITEM_13));
        cv.put(VALUE_COLUMN, Integer.valueOf(0));
        // Uses the same upsert pattern as populateData: the row is inserted only when the update
        // did not change exactly one row.
        if (db.update(TABLE_NAME, cv, where, null) != 1) {
            db.insert(TABLE_NAME, null, cv);
        }
    }
}
