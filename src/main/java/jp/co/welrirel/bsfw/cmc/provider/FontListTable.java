/*
 * Defines the font_list table, whose rows map a unique font_name to a path, a user_selectable flag
 * and a real name, and seeds it from DEFAULT_FONTS. populateData upserts every default font by
 * name, while ensureDefaultRows inserts only names that are missing. upgradeSchema empties the
 * table when the target version is 9. DEFAULT_FONTS comes from loadDefaultFonts, which returns an
 * empty array, so both seeding methods currently write no rows.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 【DBテーブル】フォントリストテーブルマネージャ
 */
public class FontListTable extends BaseTable {
	/**
	 * TABLE_NAME is a compile-time constant, so this evaluates to "font_list." even though
	 * TABLE_NAME is declared further down.
	 */
	public static final String TABLE_PREFIX = FontListTable.TABLE_NAME + "."; //$NON-NLS-1$
	public static final String TABLE_KEY = "fontlist"; //$NON-NLS-1$
	public static final String TABLE_NAME = "font_list"; //$NON-NLS-1$
	
	public static final int VALUE_ZERO = 0;
	public static final int VALUE_ONE = 1;
	
	private static final String SYSTEM_FONT_DIR = "/system/fonts/"; //$NON-NLS-1$
	
	/** 列定義 */
	public static final String[][] COLUMNS = new String[][] {
			{ "font_id", "INTEGER PRIMARY KEY AUTOINCREMENT"}, //$NON-NLS-1$ //$NON-NLS-2$
			{ "font_name", "TEXT UNIQUE"}, //$NON-NLS-1$ //$NON-NLS-2$
			{ "font_path", "TEXT" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "user_selectable", "INTEGER" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "font_real_name", "TEXT"}, //$NON-NLS-1$ //$NON-NLS-2$
	};
	/** カラム「font_id」 */
	public static final String ID_COLUMN = COLUMNS[0][0];
	/** カラム「font_name」 */
	public static final String NAME_COLUMN = COLUMNS[1][0];
	/** カラム「font_path」 */
	public static final String PATH_COLUMN = COLUMNS[2][0];
	/** カラム「user_selectable」 */
	public static final String SELECTABLE_COLUMN = COLUMNS[3][0];
	/** カラム「font_real_name」 */
	public static final String REAL_NAME_COLUMN = COLUMNS[4][0];
	
	/** フォント情報 */
	public static class	FontEntry {
		String name;
		String path;
		int selectable;
		String realName;

		public FontEntry(String name, String path, int selectable, String realName) {
			this.name = name;
			this.path = path;
			this.selectable = selectable;
			this.realName = realName;
		}

		/**
		 * @return FontName
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * @return FontPath
		 */
		public String getPath() {
			return path;
		}
		
		/**
		 * @return FontRealName
		 */
		public String getRealName() {
			return realName;
		}
		
		
		/**
		 * 状態を返す
		 * @return user_selectable の値
		 */
		public int getSelectable() {
			return selectable;
		}
	}

	static {
		// Assigning a static final field before its declaration is legal here. Static initialisers
		// run in text order, so DEFAULT_FONTS is set before any method of the class can run.
		DEFAULT_FONTS = loadDefaultFonts();
	}
	private static final FontEntry[] DEFAULT_FONTS;
	private static final FontEntry[] loadDefaultFonts() {
		// Returns an empty array rather than null, so the loops over DEFAULT_FONTS run zero times
		// instead of throwing.
		FontEntry[] fontList = new FontEntry[0];
		return fontList;
	}
	
	@Override
	public void populateData(SQLiteDatabase db, String defaultValues) {
		ContentValues cv = new ContentValues();
		// font_name is UNIQUE, so the update matches at most one row, and a result other than 1
		// means the name is not yet in the table.
		String where = NAME_COLUMN + "=?"; //$NON-NLS-1$
		for (int i = 0; i < DEFAULT_FONTS.length; i++) { 
			cv.put(NAME_COLUMN, DEFAULT_FONTS[i].getName());
			cv.put(PATH_COLUMN, DEFAULT_FONTS[i].getPath());
			cv.put(SELECTABLE_COLUMN, DEFAULT_FONTS[i].getSelectable());
			cv.put(REAL_NAME_COLUMN, DEFAULT_FONTS[i].getRealName());
			if (db.update(TABLE_NAME, cv, where, new String[] { DEFAULT_FONTS[i].getName() }) != 1) {
				db.insert(TABLE_NAME, null, cv);
			}
		}
	}

	/**
	 * FontListTableのデフォルトデータ行の存在確認
	 *
	 * 存在しない行はデフォルト値で追加する。
	 *
	 * @param db	SQLデーターベース
	 */
	public void ensureDefaultRows(SQLiteDatabase db) {
		String exitCheckSql = "SELECT * FROM " + TABLE_NAME + " WHERE " + NAME_COLUMN + "=?"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// A row that already exists for a default name keeps its stored path, flag and real name.
		for (int i = 0; i < DEFAULT_FONTS.length; i++) {
			Cursor cursor = db.rawQuery(exitCheckSql, new String[] { DEFAULT_FONTS[i].getName() });
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			if (count == 0) {
				// 行が存在しなければデフォルト値（初期値）で作成
				ContentValues cv = new ContentValues();
				cv.put(NAME_COLUMN, DEFAULT_FONTS[i].getName());
				cv.put(PATH_COLUMN, DEFAULT_FONTS[i].getPath());
				cv.put(SELECTABLE_COLUMN, DEFAULT_FONTS[i].getSelectable());
				cv.put(REAL_NAME_COLUMN, DEFAULT_FONTS[i].getRealName());
				db.insert(FontListTable.TABLE_NAME, null, cv);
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

	public void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Depends only on newVersion. Every upgrade that ends at 9 deletes all rows whatever the
		// old version, and any other target leaves the table untouched.
		if (newVersion == 9) {
			db.execSQL("delete from font_list"); //$NON-NLS-1$
		}
	}
}
