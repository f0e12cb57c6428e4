/*
 * Opens a database file at version 1 with empty create and upgrade callbacks, so SQLiteOpenHelper
 * never adds or changes tables and the file is used as it is.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * コンテンツから取り出したデータベースファイルを開くヘルパー
 * テーブルはファイルが持っているので作成・更新は行わない
 */
public class DaoDBOpenHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    public DaoDBOpenHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
