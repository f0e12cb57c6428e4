package app.bookdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.app.db.dao.ContentsDao;

/**
 * 目次時間管理クラス
 * 
 *
 */
public class ContentsRepository {

    /** 日時カラム名 */
    public static final String TIMESTAMP = "timestamp";
    /** 目次名カラム名 */
    public static final String CONTENTS_NAME = "contentsName";

    /**
     * データベースアクセスクラス
     */
    private ContentsDao dao = null;


    /**
     * Thin wrapper; where clauses and arguments go to ContentsDao unchanged.
     */
    public ContentsRepository(SQLiteDatabase db) {
        this.dao = new ContentsDao(db);
    }


    /**
     * 目次情報を更新する
     * @param where SQLクエリのWHERE句
     * @param whereArgs SQLクエリの値
     * @return 更新結果
     */
    public long updateContents(String where, String[] whereArgs) {
        return dao.update(where, whereArgs);
    }

    /**
     * 目次情報の件数を返す
     * @return 目次情報の件数
     */
    public long countContents() {
        return dao.count();
    }

    /**
     * 目次情報を登録する
     * @param values 登録データ
     * @return 登録結果
     */
    public long insertContents(ContentValues values) {
        return dao.insert(values);
    }

    /**
     * 目次情報を削除する
     * @param where SQLクエリのWHERE句
     * @return 削除結果
     */
    public long deleteContents(String where) {
        // The count is overwritten by the delete result, so the caller gets what dao.delete
        // returns.
        this.dao.beginTransaction();
        long resultId = 0;
        try {
            resultId = this.countContents();
            resultId = this.dao.delete(where);
            this.dao.setTransactionSuccessful();
        } finally {
            this.dao.endTransaction();
        }
        return resultId;
    }

    /**
     * 目次情報のカーソルを返す
     * @param colums 利用するカラム群
     * @param where SQLクエリのWHERE句
     * @param selectionArgs SQLクエリの値
     * @param order SQLクエリのORDERBY句
     * @return カーソル
     */
    public Cursor queryContents(String[] colums, String where, String[] selectionArgs, String order) {
        // The caller owns the returned cursor and must close it.
        return dao.query(colums, where, selectionArgs, order);
    }

    /**
     * 最新の保存日時を取得します。
     * @return 日時文字列
     */
    public String getLastTimestamp() {
        return dao.getLastTimestamp();
    }

    /**
     * 目次情報のカーソルを返す
     * @return 目次情報カーソル
     */
    public Cursor queryAllContents() {
        // The caller owns the returned cursor and must close it.
        return dao.queryAll();
    }

}
