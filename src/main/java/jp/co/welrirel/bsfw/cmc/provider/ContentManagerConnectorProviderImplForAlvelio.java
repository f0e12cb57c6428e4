/*
 * Exposes a SQLite database through a ContentProvider and serializes writes so that one caller at
 * a time can hold a transaction. An insert on a URI ending in "transaction" runs a begin inside a
 * TransactionTask, which records the caller's PID, UID and thread ID as lock owner. Later insert,
 * update and delete calls from any other identity queue in pendingQueue and block until a "commit"
 * or "rollback" insert clears the lock and drainCanceled wakes them. Each write is a DbOperation
 * run on the calling thread by its task, which rethrows any SQLiteException the operation
 * recorded. Queries and bulkInsert go straight to the database without consulting the lock, and
 * the static tableMap filled in onCreate maps URI table keys to table definitions.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import jp.co.welrirel.bsfw.serversync.ServerSyncUtils;
import jp.co.welrirel.bsfw.serversync.SyncConfig;
import jp.co.welrirel.util.logger.AppLogger;

import app.context.ExternalStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * <pre>
 * ContentProviderクラス
 * 
 * SXBookViewerのトランザクション制御を実現するためのスケジューリングを実装する。
 * </pre>
 */
public final class ContentManagerConnectorProviderImplForAlvelio extends ContentProvider {
    
    /** 汎用ログ用タグ */
    private static final String TAG = ContentManagerConnectorProviderImplForAlvelio.class.getSimpleName();
    
    /**
     * BEGIN TRANSACTIONであることを識別するコード
     */
    private static int BEGIN_CODE = 1;
    
    /**
     * COMMIT TRANSACTIONであることを識別するコード
     */
    private static final int COMMIT_CODE = 2;

    /**
     * ROLLBACK TRANSACTIONであることを識別するコード
     */
    private static final int ROLLBACK_CODE = 3;
    

    
    /** 1 */
    private final static int ONE = 1;
    

    /** group by句のキーワード */
    final static String GROUP_BY = "GROUP BY ";
    /** having句のキーワード */
    final static String HAVING   = "HAVING ";
    /** order by句のキーワード */
    final static String ORDER_BY = "ORDER BY ";
    /** limit句のキーワード */
    final static String LIMIT    = "LIMIT ";
    
    /** インデックス値=0 */
    private final static int ZERO = 0;
    /** インデックス値=1 */
    private final static int ONE_ALT = 1;
    
    /**
     * 本プロバイダが使用するデータベースのファイル名
     */
    public final static String DB_FILE_NAME = "SXFenroLor.sqlite3";
    
    /**
     * テーブルキーとテーブル定義の対応を格納しているワークマップです。
     */
    static Hashtable<String, BaseTable> tableMap;
    
    /**
     * アプリ用テーブルの識別子です。
     */
    final static int TYPE_APP = 0;
    
    /**
     * マルチウィンドウ用テーブルの識別子です。
     */
    final static int TYPE_MW = 1;
    
    /**
     * トランザクション用のスレッド。
     */
    private HandlerThread transactionThread = new HandlerThread("TransactionThread");
    
    /**
     * ロックを取得しているプロセスのPIDです。
     */
    private int lockPid = -1;
    
    /**
     * ロックを取得しているプロセスのUIDです。
     */
    private int lockUid = -1;
    
    /**
     * ロックを取得しているプロセスのスレッドIDです。
     */
    private long lockThreadId = -1;
    
    /**
     * True while a caller holds the transaction lock; it and the three owner fields above are read
     * and written only while holding the pendingQueue monitor, which also guards the queue itself.
     */
    private boolean locked = false;
    /**
     * トランザクションの逐次化のための、キューイングリスト
     */
    private Queue<TransactionTask> pendingQueue = new LinkedList<TransactionTask>();
    /**
     * Instance copies of the commit and rollback codes; TransactionTask.mode is compared against
     * these, while a begin is compared against the static BEGIN_CODE.
     */
    private int commitCode = COMMIT_CODE;
    private int rollbackCode = ROLLBACK_CODE;
    /**
     * Mode of a plain write that takes no part in transaction control; setOperation resets a task
     * to this value.
     */
    private int noneCode = 0;
    
    /**
     * Created in onCreate and returned by getHelper for every URI, so all requests share this one
     * helper.
     */
    private AlvelioDbHelper databaseHelper;
    
    /**
     * トランザクション管理用オブジェクト。<br>
     * 他の呼び出し元がロックを取得している間は、キューイングリストに自分自身を登録し、
     * release()されるまで待機してから実行する。
     */
    private class TransactionTask {
        /**
         * Caller identity captured when the task is built; execute compares these three values
         * with the lock owner to decide whether this task must wait.
         */
        private int pid = -1;
        private int uid = -1;
        private long threadId = -1;
        /**
         * One of noneCode, BEGIN_CODE, commitCode or rollbackCode; DbOperation.run reads it
         * through its owner to choose between transaction control and an ordinary statement.
         */
        private int mode = noneCode;
        /**
         * Set when the task is queued behind another lock owner and cleared by release; execute
         * loops on it so a wake-up before release does not resume the task.
         */
        private boolean waiting = false;
        private DbOperation operation;
        /**
         * SQLiteException recorded by DbOperation.run through setError; execute rethrows it after
         * the operation and any lock reset have finished.
         */
        SQLiteException error = null;
        
        
        /**
         * Binder.getCallingPid and getCallingUid describe the caller of the binder call being
         * served on the current thread, so the task is built on the thread that received the
         * provider call, as insert, update and delete do.
         */
        public TransactionTask() {
            pid = Binder.getCallingPid();
            uid = Binder.getCallingUid();
            threadId = Thread.currentThread().getId();
        }

        /**
         * A task from the lock owner, or any task when nothing is locked, runs at once; a begin
         * task also takes the lock first. A task from another identity joins the queue and waits.
         * For example, while caller A holds a transaction, caller B's update is queued; when A
         * commits, drainCanceled releases B, and B's repeated execute finds the lock clear and
         * runs.
         */
        public synchronized void execute() throws SQLException {
            AppLogger.verbose("ThreadInfo","pid="+ Binder.getCallingPid() + " uid=" + Binder.getCallingUid() + " threadId=" + Thread.currentThread().getId() + " threadName=" +  Thread.currentThread().getName());
            AppLogger.verbose("ThreadInfo","mypid="+ pid + " myuid=" + uid + " mythreadId=" + threadId);
            boolean blocked;
            // The lock check and the queue insertion share one critical section, so a commit
            // cannot clear the lock and drain the queue between them and leave this task waiting
            // with no one to release it.
            synchronized(pendingQueue) {
                blocked = locked && (lockPid != pid || lockUid != uid || lockThreadId != threadId);
                if(blocked) {
                    waiting=true;
                    pendingQueue.add(this);
                } else if(mode == BEGIN_CODE) {
                    // Taking the lock before the begin operation runs makes every other identity
                    // queue from this point on.
                    lock(pid, uid, threadId);
                }
            }
            if(blocked) {
                AppLogger.debug(TAG, "reschedule pid="+pid + " threadid="+threadId + " sql :" + operation.sql);
                // wait gives up this task's monitor, held because execute is synchronized, so
                // release can take it and notify; an interruption is only logged and the loop
                // keeps waiting while waiting stays true.
                while(waiting) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        AppLogger.verbose(TAG, "Interrupted!");
                    }
                }
                // After release the lock is checked again from the start, since another released
                // task may have taken it first; in that case this task is queued again.
                execute();
                return;
            }
            
            AppLogger.verbose(TAG, "db=" + operation.db.toString());
            // Clears any error left from an earlier run so that only a failure of this operation
            // is rethrown.
            setError(null);
            operation.run();
            // Commit and rollback drop the lock even when the operation fails, since run()
            // catches its exceptions.
            if(mode == commitCode || mode == rollbackCode) {
                // Commit and rollback clear the lock whoever holds it; the insert handler then
                // calls drainCanceled to wake the queued tasks.
                synchronized(pendingQueue) {
                    resetLock();
                }
            }
            if(error != null) {
                throw error;
            }
        }
        
        /**
         * Called by drainCanceled on a queued task; it must hold the task monitor to notify the
         * thread blocked in execute.
         */
        public synchronized void release() {
            waiting=false;
            notify();
        }

        /**
         * Used for plain insert, update and delete: links the operation back to this task so run
         * can report errors, and forces the mode to none so run executes the statement rather than
         * transaction control.
         */
        public void setOperation(DbOperation operation) {
            this.operation = operation;
            operation.owner = this;
            this.mode=noneCode;
        }

        public synchronized void setError(SQLiteException error) {
            this.error = error;
            notify();
        }

        /**
         * Used for begin, commit and rollback; the operation already has this task as owner from
         * its constructor, and the given mode makes run perform the matching SQLiteDatabase
         * transaction call.
         */
        private void applyOperation(DbOperation operation, int mode) {
            this.operation=operation;
            this.mode = mode;
        }
        
    }
    
    /**
     * トランザクション管理下で実行するデータベース操作定義クラス。
     * ContentProviderのメソッド内容をqueue経由で実行するために使う。
     */
    private class DbOperation implements Runnable {
        private SQLiteDatabase db;
        private String sql;
        /**
         * 0 runs sql with execSQL, 1 inserts, 2 updates and 3 deletes; run ignores it whenever the
         * owner has a transaction mode.
         */
        private int opType;
        private String table;
        private ContentValues values;
        private String where;
        private String[] whereArgs;
        /**
         * Row ID from insert, which SQLiteDatabase reports as -1 on failure, or the affected row
         * count from update and delete; it stays 0 for execSQL, transaction control and any caught
         * exception.
         */
        private long result;
        private TransactionTask owner;

        /**
         * Builds a table operation with no owner; setOperation links the owner before run so
         * SQLite errors reach the caller.
         */
        public DbOperation(SQLiteDatabase db,int opType,String table,ContentValues values,String where,String[] whereArgs) {
            this.db = db;
            this.opType = opType;
            this.sql = null;
            this.table = table;
            this.values = values;
            this.where = where;
            this.whereArgs = whereArgs;
            this.result = 0;
        }
        /**
         * Builds a raw-SQL operation owned by task; when the task has a transaction mode, run
         * calls the SQLiteDatabase transaction methods instead and the sql text only appears in
         * log output.
         */
        public DbOperation(SQLiteDatabase db, String sql, TransactionTask task) {
            this.db = db;
            this.opType = 0;
            this.sql = sql;
            this.table = null;
            this.values = null;
            this.where = null;
            this.whereArgs = null;
            this.result = 0;
            this.owner = task;
        }

        public long getResult() {
            return this.result;
        }
        
        @Override
        public void run() {
            // Reset so a failed operation reports 0 rather than a value from an earlier run.
            result = 0;
            try {
            // A begin calls beginTransaction, a commit marks the transaction successful before
            // ending it so its changes persist, and a rollback ends it without that mark, which
            // discards the changes.
            if(owner != null && owner.mode != noneCode) {
                if(owner.mode == BEGIN_CODE) {
                    db.beginTransaction();
                } else if(owner.mode == commitCode) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } else if(owner.mode == rollbackCode) { 
                    db.endTransaction();
                }
            } else if(opType == 0) {
                db.execSQL(sql);
            } else if(opType == 1) {
                result = db.insert(table,null,values);
                return;
            } else if(opType == 2) {
                result = db.update(table, values, where, whereArgs);
                return;
            } else if(opType == 3) {
                result = db.delete(table, where, whereArgs);
                return;
            }
            } catch(SQLiteException e) {
                e.printStackTrace();
                if(owner != null) {
                    owner.setError(e);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            
        }
        
    }
    
    /**
     * Records the given identity as lock owner; callers hold the pendingQueue monitor.
     */
    private void lock(int pid, int uid, long threadId) {
        lockPid = pid;
        lockUid = uid;
        lockThreadId = threadId;
        locked = true;
    }

    /**
     * Fills the shared static map once per process with four table definitions keyed by their
     * table keys, and later provider instances reuse it; it returns true in every case, so
     * onCreate never stops at this check.
     */
    private boolean initTables() {
        if (tableMap == null) {
            tableMap = new Hashtable<String, BaseTable>();
            BookmarkTable table = new BookmarkTable();
            tableMap.put(table.getTableKey(), table);
            BookConfigTable table2 = new BookConfigTable();
            tableMap.put(table2.getTableKey(), table2);
            FontListTable table3 = new FontListTable();
            tableMap.put(table3.getTableKey(), table3);
            ImeSettingTable table4 = new ImeSettingTable();
            tableMap.put(table4.getTableKey(), table4);
        }
        return true;
    }
        
    /**
     * Clears the owner fields and the flag together; callers hold the pendingQueue monitor.
     */
    private void resetLock() {
        lockPid=-1;
        lockUid=-1;
        lockThreadId=-1;
        locked=false;
    }

    
    /**
     * Schema hooks for the database at version 1, driven by the shared tableMap so every table it
     * defines is created or rebuilt together.
     */
    private static class AlvelioDbHelper extends DatabaseHelper {
        public AlvelioDbHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        /**
         * Does nothing before initTables has run or for a database outside the sync database
         * directory. For each table it creates the table, then its indexes, then calls
         * populateData with a null item list to fill the initial rows.
         */
        @Override
        public void onCreate2(SQLiteDatabase db) {
            if (db == null || tableMap == null) {
                return;
            }
            // サービスのDBディレクトリにあるdbのみを対象とする。
            if (db.getPath().startsWith(SyncConfig.getDbDirectory())) {
                Enumeration<BaseTable> tables = tableMap.elements();
                if (tables != null) {
                    while (tables.hasMoreElements()) {
                        BaseTable table = tables.nextElement();
                        if (table != null) {
                            db.execSQL(table.getCreateTableStatement());
                            String[] indexes = table.getIndexCreateStatements();
                            if (indexes != null) {
                                for (int i = 0 ; i < indexes.length ; i++) {
                                    db.execSQL(indexes[i]);
                                }
                            }
                            table.populateData(db, null);
                        }
                    }
                }
            }
        }

        /**
         * Drops each table and then its indexes, then rebuilds everything through onCreate2, so
         * existing rows are lost; onCreate2 repeats the path check, so a database outside the
         * directory stays unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion,
                              int newVersion) {
            if (tableMap == null) {
                return;
            }
            // サービスのDBディレクトリにあるdbのみを対象とする。
            if (db.getPath().startsWith(SyncConfig.getDbDirectory())) {
                Enumeration<BaseTable> tables = tableMap.elements();
                if (tables != null) {
                    while (tables.hasMoreElements()) {
                        BaseTable table = tables.nextElement();
                        if (table != null) {
                            db.execSQL(table.getDropTableStatement());
                            String[] dropIndexes = table.getDropIndexStatements();
                            if (dropIndexes != null) {
                                for (int i = 0 ; i < dropIndexes.length ; i++) {
                                    db.execSQL(dropIndexes[i]);
                                }
                            }
                        }
                    }
                }
            }
            onCreate2(db);
        }
        
        @Override
        public int onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Returns the old version number unchanged and leaves the schema as it is.
            return oldVersion;
        }
    }

    /**
     * The uri is ignored; every request uses the one helper.
     */
    private AlvelioDbHelper getHelper(Uri uri) {
        return databaseHelper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        ExternalStorage.setContext(getContext());

        // データベースファイルのディレクトリが無ければ作成する
        File file = getContext().getDatabasePath(ContentManagerConnectorProviderImplForAlvelio.DB_FILE_NAME);
        File dir = file.getParentFile();
        // Creates the parent of the app's default database path for DB_FILE_NAME if it is missing;
        // the helper itself opens the file under SyncConfig.getDbDirectory().
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        if (initTables() == false) {
            return false;
        }
        
        transactionThread.start();
        
        // The helper gets the full path under the sync database directory, the same prefix
        // onCreate2 and onUpgrade check before touching any table.
        databaseHelper = new AlvelioDbHelper(getContext(), SyncConfig.getDbDirectory() + ContentManagerConnectorProviderImplForAlvelio.DB_FILE_NAME);
        
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        AppLogger.verbose("ThreadInfo","query pid="+ Binder.getCallingPid() + " uid=" + Binder.getCallingUid() + " threadId=" + Thread.currentThread().getId() + " threadName=" +  Thread.currentThread().getName());
        
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL is null");
        }
        DatabaseHelper helper = getHelper(uri);
        if (helper == null) {
            throw new SQLException("Cannot get Database Helper");
        }

        // Queries read directly without a TransactionTask, so they never wait for another caller's
        // lock.
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }

        if (tableMap == null) {
            throw new SQLException("Table name list not found");
        }
        // The last path segment may list several table keys separated by commas, which become a
        // comma-joined FROM list; keys "k1,k2" for tables named A and B give "A,B", an implicit
        // join.
        ArrayList<BaseTable> tb = resolveTables(uri.getLastPathSegment());
        String tables = buildTableNames(tb);
        int tableType = getTableType(uri);
        // App tables get each table's selection filter ANDed onto the caller's selection;
        // multi-window tables use the selection as given.
        if(tableType == TYPE_APP) {
            selection = buildSelection(tb, selection);
        } else if(tableType == TYPE_MW) {
            
        } else {
            throw new IllegalArgumentException("Unknown URL" + uri);
        }

        // limit句を取得
        String limit = null;
        int limitIndex = -1;
        String order;
        // sortOrder carries trailing clauses cut off from the end: LIMIT first, then ORDER BY,
        // HAVING and GROUP BY, each matched case-sensitively with its trailing space. For "GROUP
        // BY a HAVING n>1 ORDER BY b LIMIT 5" this gives limit "5", orderBy "b ", having "n>1 "
        // and groupBy "a ".
        if (sortOrder != null ) {
            limitIndex = sortOrder.indexOf(LIMIT);
            if (limitIndex != -1) {
                limit = sortOrder.substring(limitIndex + LIMIT.length());
                order = sortOrder.substring(ZERO, limitIndex);
            } else {
                order = sortOrder;
            }
        } else {
            order = sortOrder;
        }

        // order by句を取得
        String orderBy = null;
        int orderByIndex = -1;
        // A sort order without the ORDER BY keyword, such as "name DESC", leaves orderBy null, so
        // no ordering is applied.
        if (order != null) {
            orderByIndex = order.indexOf(ORDER_BY);
            if (orderByIndex != -1) {
                orderBy = order.substring(orderByIndex + ORDER_BY.length());
                order = order.substring(ZERO, orderByIndex);
            }
        }

        // having句を取得
        String having = null;
        int havingIndex = -1;
        if(order != null) {
            havingIndex = order.indexOf(HAVING);
            if (havingIndex != -1) {
                having = order.substring(havingIndex + HAVING.length());
                order = order.substring(ZERO, havingIndex);
            }
        }

        // group by句を取得
        String groupBy = null;
        int groupByIndex = -1;
        if(order != null) {
            groupByIndex = order.indexOf(GROUP_BY);
            if (groupByIndex != -1) {
                // Everything after GROUP BY is the grouping clause, since HAVING, ORDER BY and
                // LIMIT have already been cut from order.
                groupBy = order.substring(groupByIndex + GROUP_BY.length());
            }
        }
        
        // Clauses left null are omitted by SQLiteDatabase.query.
        Cursor cursor = db.query(tables, projection,
                                 selection, selectionArgs,
                                 groupBy, having,
                                 orderBy, limit);

        return cursor;
    }

    /**
     * Empties the queue, releasing each task in arrival order; remove throws
     * NoSuchElementException once the queue is empty, which ends the loop. Each released task
     * checks the lock again in execute, so if one of them begins a new transaction the rest queue
     * again.
     */
    private void drainCanceled() {
        while(true) {
            try {
                TransactionTask c;
                synchronized(pendingQueue) {
                    c = pendingQueue.remove();
                }
                if(c == null) {
                    break;
                }
                c.release();
            } catch(NoSuchElementException e) {
                AppLogger.debug(TAG,"no more exist in canceled queue.");
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri,
                      ContentValues values) {
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL is null");
        }
        DatabaseHelper helper = getHelper(uri);
        if (helper == null) {
            throw new SQLException("Cannot get Database Helper");
        }
        // A release request closes the helper and returns before getWritableDatabase, so the
        // database is not opened for it.
        if (uri.getLastPathSegment().equals("release")) {
            helper.close();
            return uri;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return null;
        }

        // Begins a transaction for this caller: the task takes the lock for the caller's PID, UID
        // and thread, or first waits in the queue if another caller holds it.
        if (uri.getLastPathSegment().equals("transaction")) {
            // トランザクション開始要求では、ロックを取得する。
            TransactionTask q = new TransactionTask();
            q.applyOperation(new DbOperation(db,"BEGIN EXCLUSIVE;", q),BEGIN_CODE);
            q.execute();
            return uri;
        }

        // コミット後はロックを解除し、待機中の要求を再開させる。
        if (uri.getLastPathSegment().equals("commit")) {
            // Commit passes the same lock check, so a caller that does not own the lock waits like
            // any other write; execute then clears the lock, and drainCanceled in finally wakes
            // waiters even when the commit throws.
            TransactionTask q = new TransactionTask();
            q.applyOperation(new DbOperation(db,"COMMIT;", q),commitCode);
            try {
                q.execute();
            } catch(SQLException e) {
                throw e;
            } finally {
                drainCanceled();
            }
            
            return uri;
        }

        // ロールバック後もロックを解除し、待機中の要求を再開させる。
        if (uri.getLastPathSegment().equals("rollback")) {
            // Rollback ends the transaction without the success mark, then clears the lock and
            // drains the queue in the same way as commit.
            TransactionTask q = new TransactionTask();
            q.applyOperation(new DbOperation(db,"ROLLBACK;", q),rollbackCode);
            try {
                q.execute();
            } catch(SQLException e) {
                throw e;
            } finally {
                drainCanceled();
            }
            return uri;
        }

        // Deletes the database file itself without taking the lock, then closes the helper; a
        // failed delete throws before the helper is closed.
        if (uri.getLastPathSegment().equals("file_delete")) {
            String path = db.getPath();
            File dbFile = new File(path);
            boolean del = dbFile.delete();
            if (!del) {
                throw new SQLException("Cannot delete database file path = " + path);
            }
            helper.close();
            return uri;
        }

        // リセット要求 (app/reset/<テーブルキー>[/<項目,...>]) では、指定項目をデフォルト値に戻す。
        List<String> segments = uri.getPathSegments();
        // Segment 1 must equal ProviderUtils.RESET_PATH and segment 2 names a table key; an
        // optional segment 3 is passed to populateData as the item list, otherwise null resets the
        // whole table. It runs directly on the database without the lock and notifies observers of
        // the reset URI.
        if (segments.size() >= 3 && segments.get(1).equals(ProviderUtils.RESET_PATH) && tableMap != null) {
            BaseTable resetTable = tableMap.get(segments.get(2));
            if (resetTable == null) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
            resetTable.populateData(db, segments.size() > 3 ? segments.get(3) : null);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        // Ordinary inserts need values; the special URIs handled above accept null.
        if (values == null) {
            throw new SQLException("Faild to insert: values is null " + uri);
        } 

        if (tableMap == null) {
            throw new SQLException("Table name list not found");
        }
        
        BaseTable table = tableMap.get(uri.getLastPathSegment());
        if (table == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        int tableType = getTableType(uri);
        // For app tables only, prepareInsert returns the values to insert with table defaults
        // applied.
        if(tableType == TYPE_APP) {
            // デフォルト値にて更新
            values = table.prepareInsert(values);
        } else if(tableType == TYPE_MW) {
            
        } else {
            throw new IllegalArgumentException("Unknown URL" + uri);
        }

        // The task captures the caller identity here, on the thread handling this call.
        TransactionTask q = new TransactionTask();
        
        // データ文字列のエスケープを削除
        values = ServerSyncUtils.stripQuotes(values);
        
        DbOperation op = new DbOperation(db,1,table.getTableName(),values,null,null);
        q.setOperation(op);
        // Blocks while another caller holds the lock; the insert result is read from op
        // afterwards.
        q.execute();
        long r = op.getResult();
        
        
        getContext().getContentResolver().notifyChange(uri, null);

        // The new row ID is appended to the request URI, so an insert that SQLiteDatabase reports
        // as -1 yields a URI ending in "-1".
        return Uri.withAppendedPath(uri, Long.toString(r));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL is null");
        }
        // values is checked before the helper is looked up, unlike insert, which first handles its
        // special URIs.
        if (values == null) {
            throw new SQLException("Faild to update: values is null " + uri);
        } 
        DatabaseHelper helper = getHelper(uri);
        if (helper == null) {
            throw new SQLException("Cannot get Database Helper");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return 0;
        }
        
        if (tableMap == null) {
            throw new SQLException("Table name list not found");
        }

        BaseTable table = tableMap.get(uri.getLastPathSegment());
        if (table == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        int tableType = getTableType(uri);
        // For app tables only, prepareUpdate adjusts the values with table defaults; multi-window
        // tables pass values through.
        if(tableType == TYPE_APP) {
            // デフォルト値にて更新
            values = table.prepareUpdate(values);
        } else if(tableType == TYPE_MW) {
            
        } else {
            throw new IllegalArgumentException("Unkown URL: " + uri);
        }

        TransactionTask q = new TransactionTask();
        
        // データ文字列のエスケープを削除
        values = ServerSyncUtils.stripQuotes(values);
        
        // selection and selectionArgs go unchanged to SQLiteDatabase.update; app table selection
        // filters are added only by query.
        DbOperation op = new DbOperation(db,2,table.getTableName(),values,selection,selectionArgs);
        q.setOperation(op);
        q.execute();
        // Affected row count from run, which is also 0 when run caught an exception other than
        // SQLiteException; no change notification is sent.
        return (int)op.getResult();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri,
                      String selection,
                      String[] selectionArgs) {
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL is null");
        }
        DatabaseHelper helper = getHelper(uri);
        if (helper == null) {
            throw new SQLException("Cannot get Database Helper");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return 0;
        }
        if (tableMap == null) {
            throw new SQLException("Table name list not found");
        }
        BaseTable table = tableMap.get(uri.getLastPathSegment());
        if (table == null) {
            throw new IllegalArgumentException("Table name cannot found :Unknown URL " + uri);
        }
        int tableType = getTableType(uri);

        TransactionTask q = new TransactionTask();
        DbOperation op = null;
        // Both table types build the same delete, so tableType only rejects unknown URL roots
        // here; the operation passes through the lock like insert and update.
        if(tableType == TYPE_APP) {
            op = new DbOperation(db,3,table.getTableName(),null,selection,selectionArgs);
        } else if(tableType == TYPE_MW) {
            op = new DbOperation(db,3,table.getTableName(),null,selection,selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown URL" + uri);
        }
        q.setOperation(op);
        q.execute();
        // Number of deleted rows; no change notification is sent.
        int r = (int)op.getResult();

        return r;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int bulkInsert(@NonNull Uri uri,
                          @NonNull ContentValues[] values) {
        // Inserts every row in one SQLiteDatabase transaction without a TransactionTask, so it
        // neither waits for nor blocks the lock. If a row insert returns -1 the loop stops and the
        // transaction ends without the success mark, rolling back all rows; for three rows where
        // the second fails, nothing is stored and 0 is returned.
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        boolean inTransaction = false;
        try {
            helper = getHelper(uri);
            if (helper == null) {
                throw new SQLException("Cannot get Database Helper");
            }
            // A release request returns -1 without opening the database; finally then closes the
            // helper, and db stays null so only the helper is closed.
            if (uri.getLastPathSegment().equals("release")) {
                // ヘルパーはfinallyで解放する
                return -1;
            }
            db = helper.getWritableDatabase();
            if (db == null) {
                return -1;
            }

            // テーブルインスタンス取得
            BaseTable table = tableMap.get(uri.getLastPathSegment());

            // トランザクション開始
            db.beginTransaction();
            inTransaction = true;
            boolean result = true;
            // count starts as the number of rows and is set below to that number on success or to
            // 0 on failure.
            int count = values.length;
            for (int i = ZERO; i < count; i++) {
                // データ文字列のエスケープを削除
                ContentValues escaped = ServerSyncUtils.stripQuotes(values[i]);
                
                if (db.insert(table.getTableName(), null, escaped) == -1) {
                    result = false;
                    break;
                }
            }
            if (result) {
                db.setTransactionSuccessful();
                count = values.length;
            } else {
                count = ZERO;
            }
            return count;

        } catch (SQLException e) {
            throw e;
        } finally {
            // トランザクション終了
            if (inTransaction) {
                // endTransaction runs only if beginTransaction ran. The db and helper are closed
                // only for a release request, since the database is shared with other requests.
                db.endTransaction();
            }
            if (db != null && "release".equals(uri.getLastPathSegment())) {
                db.close();
            }
            if (helper != null && "release".equals(uri.getLastPathSegment())) {
                helper.close();
            }
        }
    }

    /**
     * uri.getLastPathSegment()のカンマ区切りのテーブルキーから、テーブル定義のリストを取得する。<br>
     * @param uri 権限部分のない、uri.getLastPathSegmentの値。
     * @return テーブル定義のリスト
     * @exception IllegalArgumentException uri が、既存のテーブルを示さない場合
     */
    static ArrayList<BaseTable> resolveTables(final String uri) {
        // カンマ区切りの接続で、複数テーブルにjoin
        String[] uris = uri.split(",");
        // Keys are resolved in order and duplicates are kept, so "k1,k2" yields both definitions
        // in that order; an unknown key throws at once. tableMap must already be filled by
        // initTables.
        ArrayList<BaseTable> result = new ArrayList<BaseTable>();
        if (uris != null) {
            for (int i = 0 ; i < uris.length ; i++) {
                BaseTable t = tableMap.get(uris[i]);
                if (t == null) {
                    throw new IllegalArgumentException("Unknown URL: table uri = " + uris[i]);
                }
                result.add(t);
            }
        }
        return result;
    }
    
    /**
     * テーブルリストからテーブル名をカンマ区切りで一連に並べた文字列を構成して返します。
     * @param list テーブルのリスト
     * @return カンマで区切った文字列(末尾にカンマは入らない)
     */
    static String buildTableNames(ArrayList<BaseTable> list) {
        // Appends each name followed by a comma, then removes the last character, so names A and B
        // give "A,B"; the list must not be empty, because removing at index -1 throws.
        StringBuffer buf = new StringBuffer();
        for (int i = 0 ; i < list.size() ; i++) {
            BaseTable t = list.get(i);
            buf.append(t.getTableName());
            buf.append(",");
        }
        // 余分な末尾のカンマを削除して返す
        buf.deleteCharAt(buf.length() - 1);
        return buf.toString();
    }

    /**
     * 各テーブルを識別するセレクションを追加する処理。<br>
     * @param p 検索パラメータ
     * @param t テーブルリスト
     * @return 新たに作成されたセレクションをAND条件でつなげた形の検索パラメータ。
     */
    static String buildSelection(ArrayList<BaseTable> t, String p) {
        // Starts from the caller's selection and appends each non-null filter, adding AND only
        // when text is already present: null with filters f1 and f2 gives "f1 AND f2", and "x=1"
        // with f1 gives "x=1 AND f1". With nothing to add it returns an empty string, not null.
        StringBuffer buf = new StringBuffer();
        if (p != null) {
            buf.append(p);
        }
        for (int i = 0 ; i < t.size() ; i++) {
            String sel = t.get(i).getSelectionFilter();
            if (sel != null) {
                if (buf.length() != 0) {
                    buf.append(" AND ");
                }
                buf.append(sel);
            }
        }
        return buf.toString();
    }
    /**
     * uri.getPath()の先頭の要素(app または mw)からテーブルの種別を取得する。<br>
     * @param uri コンテントプロバイダのURI
     * @return テーブルの種別(TYPE_APP または TYPE_MW)
     * @exception IllegalArgumentException uri が、既知の種別を示さない場合
     */
    static int getTableType(final Uri uri) {
    	if (uri == null) {
            throw new IllegalArgumentException("Unknown URL is null");
    	}
    	String u = uri.getPath();
    	if (u == null) {
    		throw new IllegalArgumentException("Unknown URL: uri.getPath() = null");
    	}
    	// A path such as "/app/key" splits into "", "app" and "key", so index 1 holds the root
    	// segment; any root other than app or mw throws.
    	String[] uris = u.split("/");
    	if (uris == null) {
    		throw new IllegalArgumentException("Unknown URL: uri.getPath() = " + u);
    	}
    	if (uris[1].equals("app")) {
    		return TYPE_APP;
    	} else if (uris[1].equals("mw")) {
    		return TYPE_MW;
    	} else {
    		throw new IllegalArgumentException("Unknown URL: uri.getPath() = " + u);
    	}
    }
}
