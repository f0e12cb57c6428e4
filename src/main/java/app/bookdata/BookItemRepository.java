/*
 * Reads rows of the itemset table into BookItem arrays and passes count and cursor queries
 * straight through to a BookItemDao built on the given database. The get methods run a query
 * method and hand its cursor to readBookItems. readBookItems copies each row's nine columns into a
 * new BookItem and closes the cursor, so callers of getAllBookItems and getBookItemsByPlate never
 * hold a cursor. Callers of the query methods receive an open cursor and must close it themselves.
 */
package app.bookdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.BookItem;
import jp.co.welrirel.android.xmdf.app.db.dao.BookItemDao;

/**
 * itemsetテーブル用処理クラス
 * 
 *
 */
public class BookItemRepository {

	/**
	 * データベースアクセスクラス
	 */
	private BookItemDao dao = null;
	
	/**
	 * コンストラクタ
	 * @param db データベース
	 */
	public BookItemRepository(SQLiteDatabase db) {
		this.dao = new BookItemDao(db);
	}

	/**
	 * 全てのアイテムを取得
	 * @return アイテム配列(該当なしの場合はnullを返却)
	 */
	public BookItem[] getAllBookItems() {
		BookItem[] bis = null;
		Cursor cursor = this.queryAllBookItems();
		bis = readBookItems(cursor);
		return bis;
	}
	
	/**
	 * 指定したPlateIDに属するアイテムを取得
	 * @param plateID
	 * @return アイテム配列(該当なしの場合はnullを返却)
	 */
	public BookItem[] getBookItemsByPlate(int plateID) {
		BookItem[] bis = null;
		Cursor cursor = this.queryBookItemsByPlate(plateID);
		bis = readBookItems(cursor);
		return bis;
	}
	
	/**
	 * アイテム情報を取得
	 * @param cursor カーソル
	 * @return アイテム配列
	 */
	public BookItem[] readBookItems(Cursor cursor) {
		BookItem[] bis = null;
		// The array is sized from the row count up front; with zero rows the method returns null
		// rather than an empty array, and the loop below does not run.
		int rowCount = cursor.getCount();
		if (rowCount > 0) { 
			bis = new BookItem[rowCount];
		} else {
			bis = null;
		}
		cursor.moveToFirst();
		for (int i = 0; i < rowCount; i++) {
			// Columns are looked up by name on every row; the names match the itemset table
			// created in DbHelper.onCreate.
			int plateID = cursor.getInt(cursor
					.getColumnIndex("plate_ID"));
			int itemno = cursor.getInt(cursor
					.getColumnIndex("item_no"));
			int itemkind = cursor.getInt(cursor
					.getColumnIndex("item_kind"));
			String itemroot = cursor.getString(cursor
					.getColumnIndex("item_root"));
			String flowid = cursor.getString(cursor
					.getColumnIndex("flowid"));
			int spreadflag = cursor.getInt(cursor
					.getColumnIndex("spread_flag"));
			String linkevent = cursor.getString(cursor
					.getColumnIndex("link_event"));
			String itemrect = cursor.getString(cursor
					.getColumnIndex("item_rect"));
			String itemclickmap = cursor.getString(cursor
					.getColumnIndex("item_clickmap"));
			bis[i] = new BookItem();
			bis[i].setPlateID(plateID);
			bis[i].setItemNo(itemno);
			bis[i].setItemKind(itemkind);
			bis[i].setItemRoot(itemroot);
			bis[i].setFlowId(flowid);
			bis[i].setSpreadFlag(spreadflag);
			bis[i].setLinkEvent(linkevent);
			bis[i].setItemRect(itemrect);
			bis[i].setItemClickmap(itemclickmap);
			cursor.moveToNext();
		}
		// The cursor is closed here even though the caller opened it, so it must not be used after
		// this call.
		cursor.close();
		return bis;
	}
	
	/**
	 * アイテム数を取得する
	 * @return アイテム数
	 */
	public int countBookItems() {
		return dao.count();
	}
	
	/**
	 * 指定したplateIDに属するアイテム数を取得する
	 * @param plateID 本棚ID
	 * @return アイテム数
	 */
	public int countByPlate(int plateID) {
		return dao.countByPlate(plateID);
	}

	/**
	 * 全てのアイテムを取得
	 * @return 取得結果
	 */
	public Cursor queryAllBookItems() {
		return dao.queryAll();
	}
	
	/**
	 * 指定したPlateIDに属するアイテムを取得
	 * @return 取得結果
	 */
	public Cursor queryBookItemsByPlate(int plateID) {
		return dao.queryByPlate(plateID);
	}

}
