/*
 * Base for one-table readers. The constructor opens the named database when it is given a context
 * and then lets the subclass register its key columns. selectAll runs the subclass's SELECT and
 * hands the cursor back to the subclass, which turns each row into a new row object. Row objects
 * are built without a context, so they hold no database and only carry column values.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * テーブルアクセスの基底クラス
 * テーブル名はクラス名から"Dao"を除いたもの(Daotbl_viewid → tbl_viewid)
 */
public abstract class DaoBase {

    /** 対象データベース(コンテキストなしで作った行オブジェクトではnull) */
    protected SQLiteDatabase _DataBase = null;

    /**
     * Filled by addPrimaryKey during construction, one entry per key column in call order.
     */
    private ArrayList<String> primaryKeys = new ArrayList<String>();

    /**
     * コンストラクタ
     * @param context コンテキスト(nullなら行オブジェクトとしてDBを開かない)
     * @param dbName データベースファイル名
     */
    public DaoBase(Context context, String dbName) throws SQLException, SecurityException, ClassNotFoundException,
        NoSuchMethodException {
        if (context != null) {
            // Skipped for row objects, so _DataBase stays null and selectAll must only be called
            // on an instance built with a context.
            _DataBase = DaoFactory.getInstance(context, dbName).getReadableDatabase(dbName);
        }
        // Runs from the base constructor, before subclass instance fields are initialized, so
        // addPrimaryKey must only use constants.
        addPrimaryKey();
    }

    /**
     * 主キーの登録
     */
    public abstract void addPrimaryKey();

    protected void addPrimaryKeys(String key) {
        primaryKeys.add(key);
    }

    /**
     * テーブル名取得
     * @return テーブル名
     */
    public String getTableName() throws SecurityException, ClassNotFoundException {
        // Strips the first three characters of the simple class name, so a subclass must be named
        // Dao plus its table name; Daotbl_bigimage gives tbl_bigimage.
        return getClass().getSimpleName().substring("Dao".length());
    }

    /**
     * 全てのデータを検索して取得する為のSQL文取得
     * @param orderBy ORDER BYの指定
     * @return SQL文
     */
    protected abstract String getSelectAllString(String orderBy) throws SecurityException, ClassNotFoundException;

    /**
     * 全件検索
     * @param orderBy ORDER BYの指定
     * @return 行オブジェクトのリスト
     */
    public ArrayList<DaoBase> selectAll(String orderBy) throws ClassNotFoundException, SecurityException,
        NoSuchMethodException, IllegalAccessException, InstantiationException, IllegalArgumentException,
        InvocationTargetException {
        // No bind arguments are passed, so the whole SQL text, including any ORDER BY, comes from
        // getSelectAllString.
        Cursor cursor = _DataBase.rawQuery(getSelectAllString(orderBy), null);
        return setDaoDataListAllColumn(cursor);
    }

    /**
     * カーソルの全行を行オブジェクトにする(カーソルはクローズする)
     */
    protected abstract ArrayList<DaoBase> setDaoDataListAllColumn(Cursor cursor) throws ClassNotFoundException,
        SecurityException, NoSuchMethodException, IllegalAccessException, InstantiationException,
        IllegalArgumentException, InvocationTargetException;

    /**
     * 整数カラム取得
     * @param nullable trueならNULLをnullで返す(falseなら0)
     */
    protected Integer getIntData(Cursor cursor, int index, boolean nullable) {
        // A NULL becomes null only when nullable is true; otherwise the cursor's own getInt
        // decides the value.
        if (nullable && cursor.isNull(index)) {
            return null;
        }
        return cursor.getInt(index);
    }

    /**
     * 文字列カラム取得
     */
    protected String getStrData(Cursor cursor, int index) {
        return cursor.getString(index);
    }
}
