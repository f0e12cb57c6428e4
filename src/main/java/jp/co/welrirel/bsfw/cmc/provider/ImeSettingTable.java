/*
 * Keeps IME settings as key/value rows in one table, with the key as primary key. The base table
 * code reads the column definitions, key and name from the getters. populateData writes the
 * default values, either all of them or only the keys named in a comma-separated list, updating an
 * existing row and inserting one when none exists.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

/**
 * 【DBテーブル】IME設定テーブルマネージャ
 */
public class ImeSettingTable extends BaseTable {
    /**
     * The key and the table name are the same string.
     */
    public static final String TABLE_KEY = "imesetting";
    public static final String TABLE_NAME = "imesetting";

    /** 列定義 */
    public static final String[][] COLUMNS = new String[][] {
            { "key", "TEXT PRIMARY KEY" },
            { "value", "INTEGER" },
    };
    /** カラム「key」 */
    public static final String KEY_COLUMN = COLUMNS[0][0];
    /** カラム「value」 */
    public static final String VALUE_COLUMN = COLUMNS[1][0];

    /** 設定項目 */
    public static class ImeSetting {
        private final String name;
        private final int value;

        public ImeSetting(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }

    /** 初期値 */
    public static final ImeSetting[] DEFAULT_SETTINGS = new ImeSetting[] {
            new ImeSetting("Learning", 1),
            new ImeSetting("Prediction", 1),
            new ImeSetting("WildCard", 0),
            new ImeSetting("PopupPreview", 1),
            new ImeSetting("AutoCaps", 0),
            new ImeSetting("SpellCorrection", 0),
            new ImeSetting("StrokeWidth", 0),
            new ImeSetting("TimeOut", 0),
            new ImeSetting("ClearLearnDictionary", 0),
    };

    /**
     * 初期値を設定する。defaultValues がカンマ区切りのキー名の場合はそのキーのみ初期値に戻す。
     */
    @Override
    public void populateData(SQLiteDatabase db, String defaultValues) {
        // For example, "Learning,AutoCaps" resets only those two settings; names not in
        // DEFAULT_SETTINGS are ignored, and spaces are not trimmed, so " AutoCaps" would not
        // match.
        List<String> keys = (defaultValues == null) ? null : Arrays.asList(defaultValues.split(","));
        // One ContentValues is reused; both columns are overwritten on each pass, so no value
        // carries over to the next setting.
        ContentValues cv = new ContentValues();
        String where = KEY_COLUMN + "=?";
        for (ImeSetting setting : DEFAULT_SETTINGS) {
            if (keys != null && !keys.contains(setting.getName())) {
                continue;
            }
            cv.put(KEY_COLUMN, setting.getName());
            cv.put(VALUE_COLUMN, setting.getValue());
            // key is the primary key, so update changes at most one row; 0 means the row is
            // missing and it is inserted with the same values.
            if (db.update(TABLE_NAME, cv, where, new String[] { setting.getName() }) != 1) {
                db.insert(TABLE_NAME, null, cv);
            }
        }
    }

    @Override
    public String[][] getColumnDefinitions() {
        return COLUMNS;
    }

    @Override
    public String getTableKey() {
        return TABLE_KEY;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
