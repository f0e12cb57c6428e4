package app.bookdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.app.db.dao.BookMarkDao;

/**
 * コンテンツ利用情報処理クラス
 * 
 *
 */
public class BookMarkRepository {

	/**
	 * A種ブックマークの最大数
	 */
	private static final int MAX_BOOKMARKS = 0x03E8;

	/** B種ブックマークの最大数 */
	private static final int MAX_BLOCK_BOOKMARKS = 0x0064;

	/** タイプA(0) */
	public static final int TYPE_A = 0;
	/** タイプB(1) */
	public static final int TYPE_B = 1;

	/** ブックマークID */
	public static final String COLUMN_ID = "_id";
	/** FlowId */
	public static final String COLUMN_FLOW_ID = "flowID";
	/** BlockNO */
	public static final String COLUMN_BLOCK_NO = "blockNo";
	/** 語句 */
	public static final String COLUMN_WORD_STRING = "wordString";

	/**
	 * データベースアクセスクラス
	 */
	private static BookMarkDao dao;

	/**
	 * コンストラクタ
	 * @param db データベース
	 */
	public BookMarkRepository(SQLiteDatabase db) {
		// dao is static: each new instance replaces it for every instance and for the static
		// helpers below.
		BookMarkRepository.dao = new BookMarkDao(db);
	}


	/**
	 * ブックマークテーブルにデータを追加します。
	 * @param bookCode コンテンツ管理コード
	 * @param type タイプ
	 * @param flowId フローID
	 * @param blockNo ブロック番号
	 * @param wordStrig テキスト文字列
	 * @return 処理結果
	 */
	public long addBookMark(String bookCode, Integer type,
			Integer flowId, Integer blockNo, String wordStrig) {
		return insertRow(bookCode, type, flowId, blockNo, wordStrig);		
	}

	/**
	 * ブックマークの件数を取得します。
	 * @param bookCode コンテンツ管理コード
	 * @param type タイプ(BookMarkRepository.TYPE_A,BookMarkRepository.TYPE_B)
	 * @return 件数
	 */
	public long getBookMarkCount(String bookCode, Integer type) {
		return dao.getBookMarkCount(bookCode, type);
	}

	/**
	 * 指定されたコンテンツに関するタイプAもしくはタイプBのブックマーク情報を扱います。
	 * @param bookCode コンテンツ管理コード
	 * @param type タイプ(BookMarkRepository.TYPE_A,BookMarkRepository.TYPE_B)
	 * @return 件数
	 */
	public int deleteBookMark(String bookCode, Integer type) {
		// Returns the number of rows deleted for the book and type.
		return (int) dao.deleteBookMark(bookCode, type);
	}

	/**
	 * ブックマークテーブルにデータを追加する
	 * @param bookCode コンテンツ管理コード
	 * @param flow_id フローID
	 * @param block_no ブロック番号
	 * @param wordString テキスト文字列
	 * @return ブックマークID
	 * @throws IOException Aブックマークが1000件に達した場合
	 */
	public long addBookMarkByFlow(String bookCode, long flow_id, 
			int block_no, String wordString) throws IOException {
		// flow_id is narrowed to int, so values beyond the int range wrap.
		return saveBookmarkLimited(bookCode, (int)flow_id, block_no, wordString);		
	}

	/**
	 * BookMarkオブジェクトを、ブックマークテーブルにデータを追加する
	 * @param bm ブックマークオブジェクト
	 * @param bookCode コンテンツ管理コード
	 * @return ブックマークID
	 * @throws IOException Aブックマークが1000件に達した場合
	 */
	public long addBookMarkObject(BookMark bm, String bookCode) 
			throws IOException {
		return saveBookmarkLimited(bookCode, (int)bm.getFlowID(), bm.getBlockNo(), bm.getWordString());		
	}


	/**
	 * B種ブックマークテーブルにデータを追加する
	 * @param bookCode コンテンツ管理コード
	 * @param flow_id フローID
	 * @param block_no ブロック番号
	 * @param wordString テキスト文字列
	 * @return ブックマークID
	 */
	public long addBlockBookMark(String bookCode, long flow_id, 
			int block_no, String wordString) {
		return saveBookmarkBlock(bookCode, (int)flow_id, block_no, wordString);
	}

	/**
	 * BookMarkオブジェクトを、B種ブックマークテーブルにデータを追加する
	 * @param bm ブックマーク
	 * @param bookCode コンテンツ管理コード
	 * @return ブックマークID
	 */
	public long addBlockBookMarkObject(BookMark bm, String bookCode) {
		return saveBookmarkBlock(bookCode, (int)bm.getFlowID(), bm.getBlockNo(), bm.getWordString());
	}

	/**
	 * 指定された種別に関するブックマークを取得します。
	 * @param bookCode コンテンツ管理コード
	 * @param type ブックマークの種別
	 * @return ブックマークのカーソル。
	 */
	public Cursor queryBookMarks(String bookCode, Integer type) {
		return dao.queryBookMarks(bookCode, type);
	}


	/**
	 * 指定された種別(A種/B種)に関するブックマークを取得します。
	 * @param bookCode コンテンツ管理コード
	 * @param type ブックマークの種別
	 * @param n 取得条件
	 * @return カーソル
	 */
	public Cursor queryBookMarksByType(String bookCode, Integer type, int n) {
		return dao.queryBookMarksByType(bookCode, type, n);
	}


	/**
	 * データ追加を行います（制限値１）
	 *
	 * @param bookCode コンテンツ管理コード
	 * @param flow_id フローID
	 * @param block_no ブロック番号
	 * @param wordString テキスト文字列
	 * @return データID
	 * @throws IOException Aブックマークが1000件に達した場合
	 */
	private static long saveBookmarkLimited(
			String bookCode, int flow_id, int block_no, String wordString) throws IOException {
		long resultId = 1;	// 仮の登録データID
		dao.beginTransaction();
		try {
			// 対象データの有無
			int cnt = dao.countBookMarks(bookCode, TYPE_A); 
			// MAX_BOOKMARKS is 0x03E8 = 1000. With 1000 type A rows the call throws and nothing is
			// inserted.
			if (MAX_BOOKMARKS <= cnt) {
				throw new IOException(); 
			}
			resultId = dao.insertBookMark(
					bookCode, TYPE_A, flow_id, block_no, wordString);
			dao.setTransactionSuccessful();
		} finally {
			dao.endTransaction();
		}
		return resultId;
	}
	
	/**
	 * データ追加を行います（制限値２）
	 *
	 * @param bookCode コンテンツ管理コード
	 * @param flow_id フローID
	 * @param block_no ブロック番号
	 * @param wordString テキスト文字列
	 * @return データID
	 */
	private static long saveBookmarkBlock(String bookCode, int flow_id, int block_no, String wordString) {
		long resultId = 1;	// 仮の登録データID
		dao.beginTransaction();
		try {
			// 対象データの有無
			int cnt = dao.countBookMarks(bookCode, TYPE_B); 
			// MAX_BLOCK_BOOKMARKS is 0x0064 = 100. At 100 or more, the oldest type B row is deleted
			// before the new one is inserted, so the count stays at 100.
			if (MAX_BLOCK_BOOKMARKS <= cnt) {
				readBookmarkRow(bookCode, TYPE_B);
			}
			resultId = dao.insertBookMark(
					bookCode, TYPE_B, flow_id, block_no, wordString);
			dao.setTransactionSuccessful();
		} finally {
			dao.endTransaction();
		}
		return resultId;
	}

	
	
	/**
	 * ブックマークテーブルにデータを追加する
	 * @param bookCode コンテンツ管理コード
	 * @param type タイプ
	 * @param flow_id フローID
	 * @param block_no ブロック番号
	 * @param wordString テキスト文字列
	 * @return 処理結果
	 */
	private static long insertRow(String bookCode, Integer type,
			Integer flow_id, Integer block_no, String wordString) {
		return dao.insertRow(bookCode, type, flow_id, block_no, wordString);
	}
	
	/**
	 * 対象ブックマークデータを取得し、その先頭行を処理する
	 * @param bookCode コンテンツ管理コード
	 * @param type 0：A種/1：B種
	 * @return 処理結果(該当なしの場合は0)
	 */
	private static long readBookmarkRow(String bookCode, int type) {
		Cursor cursor;
		long resultId = 0;
		cursor = dao.queryBookMark(bookCode,type);
		// Harmless on an empty cursor; the count check below guards the reads, and 0 is returned
		// when there is no row.
		cursor.moveToFirst();
		if (0 < cursor.getCount()) {
			Integer flowId = cursor.getInt(cursor.getColumnIndex(BookMarkRepository.COLUMN_FLOW_ID));
			Integer blockNo = cursor.getInt(cursor.getColumnIndex(BookMarkRepository.COLUMN_BLOCK_NO));
			String wordString = cursor.getString(cursor.getColumnIndex(BookMarkRepository.COLUMN_WORD_STRING));
			resultId = dao.deleteRow(cursor.getLong(cursor.getColumnIndex(BookMarkRepository.COLUMN_ID)));
		}
		cursor.close();
		return resultId;
	}

}
