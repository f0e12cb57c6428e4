/*
 * Base class that holds the database handle for the DAOs and passes through the three transaction
 * calls. Callers run beginTransaction, do their work, call setTransactionSuccessful, and call
 * endTransaction in a finally block. The work commits only if it was marked successful before the
 * end.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * テーブルのDBアクセスクラス共通部（DBとトランザクション）
 */
public class TransactionDao {

    /**
     * Protected so that subclasses can query the database directly.
     */
    protected final SQLiteDatabase db;

    public TransactionDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
