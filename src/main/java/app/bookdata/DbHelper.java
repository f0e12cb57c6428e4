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
		// Version 1 with empty onCreate and onUpgrade: no tables are created here, so the file
		// must already hold them.
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context ;
	}
	
	//データベースを再生成する場合は古いデータベースは削除する
	public DbHelper recreate() {
        // Opens the database (creating the file if absent), then deletes it. The returned helper
        // opens a new, empty file on its next access.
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
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
