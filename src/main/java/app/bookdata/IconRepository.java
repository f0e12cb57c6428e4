package app.bookdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import jp.co.welrirel.android.xmdf.app.db.dao.IconDao;

/**
 * タイプCアイコン登録クラス
 *
 *
 */
public class IconRepository {

	/**
	 * デフォルト種別[0:KIND_A]
	 */
	public static final int KIND_DEFAULT = 0;	// KIND_A

	/**
	 * カラム名：主キー
	 */
	public static final String COLUMN_ID = "_id";

	/**
	 * カラム名：種別
	 */
	public static final String COLUMN_KIND = "kind";

	/**
	 * カラム名：名称
	 */
	public static final String COLUMN_NAME = "name";

	/**
	 * カラム名：データ
	 */
	public static final String COLUMN_ICON = "icon";

	/**
	 * 種別１［０］
	 */
	public static final int KIND_A = 0;

	/**
	 * 種別２［１］
	 */
	public static final int KIND_B = 1;

	/**
	 * その他の種別［１］（種別２と同じ値）
	 */
	public static final int KIND_OTHER = KIND_B;

	/**
	 * データベースアクセスクラス
	 */
	private IconDao dao = null;

	/**
	 * コンストラクタ
	 * @param db データベース
	 */
	public IconRepository(SQLiteDatabase db) {
		// KIND_DEFAULT and KIND_A are both 0, and KIND_OTHER equals KIND_B, so a lookup by
		// KIND_OTHER also matches KIND_B rows.
		this.dao = new IconDao(db);
	}

	/**
	 * アイコン登録データ件数を得ます。
	 * @param kind 種別
	 * @return アイコン登録データ件数(整数)
	 */
	public long countByKind(int kind) {
		return dao.countByKind(kind);
	}

	/**
	 * アイコン登録データ件数を得ます。
	 * @param name アイコン名
	 * @return アイコン登録データ件数(整数)
	 */
	public long countByName(String name) {
		return dao.countByName(name);
	}

	/**
	 * アイコン登録データ件数を得ます。
	 * @param where SQLクエリのWHERE句
	 * @param whereArgs SQLクエリの値
	 * @return アイコン登録データ件数(整数)
	 */
	public long countByQuery(String where, String[] whereArgs) {
		return dao.count(where, whereArgs);
	}

	/**
	 * アイコン登録データを削除します。
	 * @param kind 種別
	 * @return 削除結果
	 */
	public int deleteByKind(int kind) {
		return dao.deleteByKind(kind);
	}

	/**
	 * アイコンデータをPNG形式に変換して登録します。
	 * @param kind 種別
	 * @param id アイコンデータID
	 * @param iconName アイコン名
	 * @param bitmap アイコン用ビットマップ
	 * @return 登録結果
	 */
	public long saveIcon(int kind, String id, String iconName, Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output. bitmap must
		// be non-null.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] icon = baos.toByteArray();
		// Icons saved through this path are always tagged with KIND_B as userKind.
		return saveIconBytes(kind, id, iconName, icon, KIND_B);
	}

	/**
	 * アイコンデータを登録(バイト配列形式)します。
	 * @param kind 種別
	 * @param id アイコンデータID
	 * @param iconName アイコン名
	 * @param icon アイコン用ビットマップデータ
	 * @param userKind ユーザ種別区分
	 * @return 登録結果
	 */
	public long saveIconBytes(int kind, String id, String iconName, byte[] icon, int userKind) {
		long resultId = 0L;
		this.dao.beginTransaction();
		try {
			// 対象データの有無
			this.countByName(id);
			resultId = this.dao.saveIcon(kind, id, iconName, icon, userKind);
			this.dao.setTransactionSuccessful();
		} finally {
			this.dao.endTransaction();
		}
		return resultId;
	}

	/**
	 * アイコンデータを登録します。
	 * @param initialValues 登録データの連想配列体
	 * @return 登録結果
	 */
	public long insertIcon(ContentValues initialValues) {
		return dao.insert(initialValues);
	}

	/**
	 * アイコンデータを取得します。
	 * @param columns 取得対象としたいカラム名の配列
	 * @param where SQLクエリのWHERE句
	 * @param whereArgs SQLクエリの値
	 * @param orderBy SQLクエリのORDERBY句
	 * @return 指定条件に対するアイコン登録データの結果群へのカーソル
	 */
	public Cursor queryIcons(String[] columns, String where, String[] whereArgs,
			String orderBy) {
		// The caller owns the returned cursor and must close it, as with every other query method
		// here.
		return dao.query(columns, where, whereArgs, orderBy);
	}

	/**
	 * アイコンデータをアイコンデータIDで選択しカーソルを返します。
	 * @param id アイコンデータID
	 * @return カーソル
	 */
	public Cursor queryByName(String id) {
		return dao.queryByName(id);
	}

	/**
	 * アイコンデータを全取得し、カーソルを返します。
	 * @return カーソル
	 */
	public Cursor queryAll() {
		return dao.queryAll();
	}


	/**
	 * アイコンデータをKEYで選択しカーソルを返します。
	 * @param key アイコンデータのKEY値
	 * @return カーソル
	 */
	public Cursor queryByKey(String key) {
		return dao.queryByKey(key);
	}

	/**
	 * アイコンデータ(バイト配列)をアイコンデータIDで選択し返します。
	 * @param id アイコンデータID
	 * @return バイト配列(該当なしの場合はnull)
	 */
	public byte[] getIconBlob(String id) {
		byte[] blob = null;
		// Looks up through queryByKey with the id. Only the first row's blob is returned, or null
		// when there is no row. The cursor is closed here.
		Cursor cursor = dao.queryByKey(id);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_ICON));
		}
		cursor.close();
		return blob;
	}

	/**
	 * アイコン登録データをアイコン名で検索しカーソルを返します。
	 * @param name アイコン名
	 * @return カーソル
	 */
	public Cursor queryNameRow(String name) {
		return dao.queryNameRow(name);
	}


	/**
	 * アイコン名をIDで選択し返します。
	 * @param id アイコンデータID
	 * @return アイコン名(該当なしの場合はnull)
	 */
	public String getIconName(String id) {
		String iconName = null;
		// Looks up through queryNameRow with the id. Only the first row's name is returned, or
		// null when nothing matches.
		Cursor cursor = dao.queryNameRow(id);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			iconName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		}
		cursor.close();
		return iconName;
	}

	/**
	 * アイコンデータを種別で選択しカーソルを返します。
	 * @param kind アイコンデータの種別
	 * @return カーソル
	 */
	public Cursor queryByKind(int kind) {
		return dao.queryByKind(kind);
	}


	/**
	 * アイコンデータの指定した種別群を取得し、そのカーソルを返します。
	 * @param kind アイコンデータの種別
	 * @return カーソル
	 */
	public Cursor queryKindRows(int kind) {
		return dao.queryKindRows(kind);
	}


	/**
	 * アイコンデータを更新します。
	 * @param values 更新後のデータの連想配列体
	 * @param where SQLクエリのWHERE句
	 * @param whereArgs SQLクエリの値
	 * @return 更新結果
	 */
	public int updateIcon(ContentValues values, String where, String[] whereArgs) {
		return dao.update(values, where, whereArgs);
	}


	/**
	 * アイコンデータを更新します。
	 *
	 * @param id アイコンデータID
	 * @param values 更新後のデータの連想配列体
	 * @return 更新結果
	 */
	public int updateByName(String id, ContentValues values) {
		return dao.updateByName(id, values);
	}

}
