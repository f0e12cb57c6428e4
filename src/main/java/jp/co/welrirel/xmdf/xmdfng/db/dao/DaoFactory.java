/*
 * Keeps one pool entry per database file name, an array whose slots hold the factory, its open
 * helper and the cached database handle. getInstance builds the entry and helper on first use and
 * later returns the stored factory for that name. getReadableDatabase opens a handle through the
 * helper once and reuses it. closeDB and closeDBAll close handle and helper and drop the entry.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;

/**
 * DBインスタンスの管理を行う
 */
public class DaoFactory {
    /**
     * Static, so every caller shares it: slot 0 is the factory, slot 1 the helper, slot 2 the open
     * database or null.
     */
    private static HashMap<String, Object[]> _dbPool = new HashMap<String, Object[]>();

    /**
     * インスタンス生成
     * @param mContext コンテキスト
     * @param dbName データベースファイル名
     */
    private DaoFactory(Context mContext, String dbName) {
        Object[] dbPoolObj = _dbPool.get(dbName);
        if(dbPoolObj == null) {
            // The helper gets the application context rather than the caller's, so a pooled helper
            // does not hold a short-lived context.
            dbPoolObj = new Object[]{null,new DaoDBOpenHelper(mContext.getApplicationContext(), dbName),null};
            _dbPool.put(dbName, dbPoolObj);
        } else {
            if(dbPoolObj[1] == null) {
                dbPoolObj[1] = new DaoDBOpenHelper(mContext.getApplicationContext(), dbName);
            }
        }
    }

    /**
     * 指定したデータベースをクローズする。
     * @param dbName 対象データベース
     */
    public static void closeDB(String dbName) {
        if (_dbPool.containsKey(dbName)) {
            if (_dbPool.get(dbName)[2] != null) {
                ((SQLiteDatabase)_dbPool.get(dbName)[2]).close();
            }
            ((DaoDBOpenHelper)_dbPool.get(dbName)[1]).close();
            // Dropping the entry makes the next getInstance call for this name build a new factory
            // and helper.
            _dbPool.remove(dbName);
        }
    }

    /**
     * 全てのデータベースをクローズする。
     */
    public static void closeDBAll() {
        Iterator<String> itr = _dbPool.keySet().iterator();
        while (itr.hasNext()) {
            String dbName = itr.next();
            if (_dbPool.get(dbName)[2] != null) {
                ((SQLiteDatabase)_dbPool.get(dbName)[2]).close();
            }
            ((DaoDBOpenHelper)_dbPool.get(dbName)[1]).close();
            // Removing through the iterator avoids the ConcurrentModificationException that
            // _dbPool.remove would raise inside this loop.
            itr.remove();
        }
    }

    /**
     * DaoFactoryインスタンス取得
     * @param mContext コンテキスト
     * @param dbName データベースファイル名
     * @return データベースに対応したインスタンス
     */
    public static DaoFactory getInstance(Context mContext, String dbName) {
        if (_dbPool.containsKey(dbName)) {
            return (DaoFactory)_dbPool.get(dbName)[0];
        } else {
            // The constructor has just stored the entry with the helper in slot 1, so the factory
            // goes into slot 0 of that array.
            DaoFactory _dao = new DaoFactory(mContext, dbName);
            if (_dbPool.get(dbName) == null) {
                _dbPool.put(dbName,new Object[]{_dao,null,null});
            } else {
                _dbPool.get(dbName)[0] = _dao;
            }
            return _dao;
        }
    }

    /**
     * 設定されたSQLiteDatabaseの取得
     * @param dbName データベースファイル名
     * @param readable 読込専用(true),読書可能(false)
     * @return データベース 見つからなかった場合はnull
     */
    private SQLiteDatabase setSQLiteDatabase(String dbName, boolean readable) {
        if (_dbPool.containsKey(dbName)) {
            SQLiteDatabase mDatabase = (SQLiteDatabase)_dbPool.get(dbName)[2];
            if(mDatabase != null) {
                // A cached handle is reused unless a writable one is requested and it is read-only.
                // Otherwise it is closed and opened again through the helper.
                if(!readable && mDatabase.isReadOnly()) {
                    mDatabase.close();
                    mDatabase = null;
                }
            }
            if (mDatabase == null) {
                // The handle is kept in slot 2, so later calls skip opening until the entry is
                // closed.
                mDatabase = ((DaoDBOpenHelper)_dbPool.get(dbName)[1]).getReadableDatabase();
                Object[] _poolVal = _dbPool.get(dbName);
                _poolVal[2] = mDatabase;
                _dbPool.put(dbName, _poolVal);
            }
            return mDatabase;
        }
        // Null when the name has no pool entry, for example after closeDB.
        return null;
    }

    /**
     * 対応するDBの読み込み可能インスタンス取得
     * @param dbName DB名
     * @return DBインスタンス
     */
    public SQLiteDatabase getReadableDatabase(String dbName) {
        // Passing true means any cached handle is reused as is.
        return setSQLiteDatabase(dbName, true);
    }
}
