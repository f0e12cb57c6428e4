/*
 * Brings the app's SQLite file under the files directory up to the schema shipped in assets. For
 * one specific previous version, the file and its -shm and -wal companions are deleted and the
 * asset copy is written in their place. Otherwise the existing file is opened read-only; if it has
 * no sx_migrations table, the asset is copied to a temporary file and rows of two tables are
 * copied into it. The old connection is then closed and the temporary file is renamed over the
 * original. A file that already has sx_migrations is left untouched.
 */
package app.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvelio.doly.dataservice.utils.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseMigrator {

    private static final String TMP_DB_NAME = "tmp_SXFenroLor.sqlite3";

    private static final String DB_NAME = "SXFenroLor.sqlite3";

    private static final String DB_DIR = "db" + File.separator;

    private Context context = SystemUtil.getContext();

    private static DatabaseMigrator instance = null;

    private String baseDir;

    public static DatabaseMigrator getInstance() {
        // Locks on the DB_NAME string constant so that concurrent first calls build only one
        // migrator.
        synchronized (DB_NAME) {
            if (instance == null) {
                instance = new DatabaseMigrator();
            }
            return instance;
        }
    }

    private DatabaseMigrator() {
        super();
        // Resolved once; every path below hangs off the app's private files directory, e.g.
        // <files>/db/SXFenroLor.sqlite3.
        baseDir = context.getFilesDir().getPath();
    }

    public void migrate(String lastVersionCode) throws IOException {
        // A version code of exactly "2.36.0" skips the table check and the row copy entirely; any
        // other string goes through the check. A null argument throws NullPointerException here.
        if (lastVersionCode.equals("2.36.0")) {
            // バージョン2.36.0の場合はDBを再インストールする
            reinstallDatabase();
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
            boolean isPresent = false;
            // Counts the sqlite_master entries for a table named sx_migrations; a count of 1 or
            // more marks the file as already on the new schema.
            Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name='sx_migrations'", new String[] {});
            try {
                if (cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    if (count >= 1) {
                        isPresent = true;
                    }
                }
            } finally {
                cursor.close();
            }
            if (!isPresent) {
                copyAssetDatabase();
                // Rows are copied while the source is still open; the source is then closed and
                // nulled before the rename so the finally block does not close it a second time.
                migrateTables(db);
                db.close();
                db = null;
                replaceWithTmpDatabase();
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 現在のDBファイルを削除し、assetDBファイルをinstallディレクトリに記録する。
     * @throws IOException
     */
    private void reinstallDatabase() throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            File currentDB = new File(getDatabasePath());
            File shm = new File(getDatabasePath() + "-shm");
            File wal = new File(getDatabasePath() + "-wal");
            // The -shm and -wal files are removed along with the main file so that SQLite does not
            // apply stale write-ahead data to the fresh copy.
            if (currentDB.exists()) {
                currentDB.delete();
            }
            if (shm.exists()) {
                shm.delete();
            }
            if (wal.exists()) {
                wal.delete();
            }
            is = context.getAssets().open(DB_DIR + DB_NAME);
            // データベースのアウトプットストリームを定義
            os = new FileOutputStream(new File(getDatabasePath()));
            copyStream(is, os);
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }

    }

    /**
     * assetsに格納されたDB(新しい)を一時ファイルにコピーする。
     * @throws IOException
     */
    private void copyAssetDatabase() throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(DB_DIR + DB_NAME);
            // データベースのアウトプットストリームを定義
            os = new FileOutputStream(getTmpDatabasePath());
            copyStream(is, os);
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Copies in 2048-byte chunks until read returns -1; the streams are left open for the caller's
     * finally block to close.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buff = new byte[2048];
        int readLen;
        while ((readLen = is.read(buff)) != -1) {
            os.write(buff, 0, readLen);
        }
    }

    private void migrateTables(SQLiteDatabase srcDB) {
        SQLiteDatabase destDB = SQLiteDatabase.openDatabase(getTmpDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            for (String table : new String[] {
                    "all_bookmark_info",
                    "book_config"
            }) {
                // Each table is read in full; an empty table is skipped because copyTable expects
                // the cursor to be on its first row already.
                Cursor cursor = srcDB.rawQuery("select * from " + table, new String[] {});
                try {
                    if (cursor.moveToFirst()) {
                        copyTable(destDB, table, cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } finally {
            destDB.close();
        }
    }

    /**
     * Inserts every row from the cursor's current position to its end into the same-named table,
     * all inside one transaction. Only INTEGER and TEXT values are put. A null, float or blob
     * column is left out of that row's ContentValues, so the destination gets its column default.
     */
    private static void copyTable(SQLiteDatabase db, String table, Cursor cursor) {
        String[] columns = cursor.getColumnNames();
        int[] indexes = new int[columns.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = cursor.getColumnIndex(columns[i]);
        }
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            do {
                // values is reused across rows, so it is cleared first to keep one row's columns
                // from carrying over into the next.
                values.clear();
                for (int i = 0; i < columns.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(columns[i], cursor.getLong(indexes[i]));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values.put(columns[i], cursor.getString(indexes[i]));
                            break;
                        default:
                            break;
                    }
                }
                db.insert(table, null, values);
            } while (cursor.moveToNext());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 一時ファイルをdbファイルとして置き換え
     */
    private void replaceWithTmpDatabase() {
        File currentDBFile = new File(getDatabasePath());
        File migratedDBFile = new File(getTmpDatabasePath());
        // The migrated temporary file takes over the original file's path, so later opens see the
        // asset schema with the copied rows.
        migratedDBFile.renameTo(currentDBFile);
    }

    private String getDatabasePath() {
        return baseDir + File.separator + DB_DIR + DB_NAME;
    }

    private String getTmpDatabasePath() {
        return baseDir + File.separator + DB_DIR + TMP_DB_NAME;
    }
}
