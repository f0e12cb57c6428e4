/*
 * Wraps an SQLiteOpenHelper for a database that may live at an absolute path, creating the parent
 * folder first so opening succeeds. The inner helper forwards each lifecycle callback to the
 * abstract methods here, with onCreate going to onCreate2. Nothing is opened until
 * getWritableDatabase is called.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens the database file given by name (an absolute path is allowed) and hands creation,
 * upgrade and downgrade to the subclass.
 */
public abstract class DatabaseHelper {
    private final SQLiteOpenHelper helper;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // getParentFile is null for a bare name such as "app.db", so folder creation happens only
        // for paths with a directory part.
        File parent = new File(name).getParentFile();
        if (parent != null && !parent.exists()) {
            // mkdirs creates every missing ancestor, so a path like <files>/db/x.db works even
            // when <files>/db does not exist yet.
            parent.mkdirs();
        }
        // SQLiteOpenHelper calls onCreate or onUpgrade on the first open, choosing by comparing
        // the stored version with the version passed here.
        helper = new SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                onCreate2(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseHelper.this.onUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseHelper.this.onDowngrade(db, oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate2(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract int onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase() {
        // Opens or creates the database on first use, which is when the subclass callbacks run.
        return helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
}
