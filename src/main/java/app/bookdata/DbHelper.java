/*
 * Opens the xmdf.db database through SQLiteOpenHelper and, when the file is first created, builds
 * six tables: fontinfo, contents, bookmark, icon, itemset and plateset. recreate deletes the
 * database file and returns a fresh helper for the same context.
 */
package app.bookdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * データベースヘルパクラス
 * 
 *
 */
public class DbHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "xmdf.db"; // データベース名

	private static final int DB_VERSION = 1; // データベースバージョン
	
	private Context context ;


	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context ;
	}
	
	//データベースを再生成する場合は古いデータベースは削除する
	public DbHelper recreate() {
        deleteIfOpen();
        return new DbHelper(context);
    }

    private void deleteIfOpen() {
         // DBを開いているかチェック
		SQLiteDatabase db = super.getWritableDatabase();
		if( db != null) {
			// DBを削除する
			context.deleteDatabase(DB_NAME);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names are the ones the repositories read by name, e.g. plate_ID and
		// item_clickmap in BookItemRepository and key and value in SettingsRepository.
		db.execSQL("CREATE TABLE fontinfo (key INTEGER PRIMARY KEY, value INTEGER)");
		db.execSQL("CREATE TABLE contents (_id INTEGER PRIMARY KEY AUTOINCREMENT, contentsName TEXT, timestamp TEXT)");
		db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookCode TEXT, type INTEGER,"
				+ " flowID INTEGER, charID INTEGER, wordID INTEGER, blockNo INTEGER, offset INTEGER,"
				+ " secDirStartPos INTEGER, secClippingOffset INTEGER, wordString TEXT)");
		db.execSQL("CREATE TABLE icon (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind INTEGER, id TEXT, name TEXT,"
				+ " icon BLOB, userKind INTEGER)");
		db.execSQL("CREATE TABLE itemset (plate_ID INTEGER, item_no INTEGER, item_kind INTEGER, item_root TEXT,"
				+ " flowid TEXT, spread_flag INTEGER, link_event TEXT, item_rect TEXT, item_clickmap TEXT)");
		db.execSQL("CREATE TABLE plateset (ID INTEGER, plate_page_no INTEGER, orientation INTEGER, plate_root TEXT,"
				+ " item_num INTEGER, item_effect_flag INTEGER, spread_flag INTEGER, back_color INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
