/*
 * Reads and writes a book's bookmarks and its key/value viewer settings through the application's
 * content provider, addressing each table as a path appended to ProviderUtils.APP_URI.
 * Transactions are marked by inserting empty rows at the "transaction", "commit" and "rollback"
 * paths, so each public entry point brackets its provider calls with a begin and then a commit or
 * rollback. saveParameters2 replaces the bookmarkinfo rows with the given list and syncs
 * bookconfig by diffing the new settings against the stored rows. loadParameters2 reads the stored
 * settings back, and both entry points finish by comparing a row count with the list size and
 * logging the outcome.
 */
package com.alvelio.doly.bookreader.model.contents;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alvelio.doly.dataservice.entities.BookMark;
import com.alvelio.doly.dataservice.entities.SettingInfo;
import com.alvelio.doly.dataservice.log.Logger;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bsfw.cmc.provider.ProviderUtils;
import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;

public class BookmarkStorage {
    private static final Logger.Java logger = Logger.createJavaLogger(BookmarkStorage.class.getSimpleName());

    /**
     * Opens a provider-side transaction by inserting a null row at the "transaction" path; it must
     * be paired with commitTransaction or rollbackTransaction.
     */
    static void beginTransaction(ContentResolver resolver) {
        insertRow(resolver, "transaction", null);
    }

    static void commitTransaction(ContentResolver resolver) {
        insertRow(resolver, "commit", null);
    }

    /**
     * Runs a count(*) query against the table path with the given selection; null where and args
     * count every row.
     */
    static int countRows(ContentResolver resolver, String table, String where, String[] whereArgs) {
        Uri uri = Uri.withAppendedPath(ProviderUtils.APP_URI, table);

        Cursor c = null;
        try {
            c = resolver.query(uri, new String[] {"count(*)"}, where, whereArgs, null);
            // An empty cursor yields 0 rather than failing; the cursor is closed in finally
            // whether or not the read throws.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    static void deleteRows(ContentResolver resolver, String table, String where, String[] whereArgs) {
        resolver.delete(Uri.withAppendedPath(ProviderUtils.APP_URI, table), where, whereArgs);
    }

    /**
     * Looks up kv.key in curKvs and marks any match as existing so saveBookConfig can later delete
     * the stored keys that were never matched. It returns 0 when the values are equal, 1 when they
     * differ, and -1 when the key is absent; for example, key "a" with value 2 against a stored
     * "a" with value 3 returns 1.
     */
    private static int compareSetting(SettingInfo.KeyValue kv, List<SettingInfo.KeyValue> curKvs) {
        for (SettingInfo.KeyValue elm : curKvs) {
            if (kv.key.equals(elm.key)) {
                elm.exist = true;
                return kv.value == elm.value ? 0 : 1;
            }
        }
        return -1;
    }

    static void insertRow(ContentResolver resolver, String table, ContentValues value) {
        resolver.insert(Uri.withAppendedPath(ProviderUtils.APP_URI, table), value);
    }

    /**
     * Queries the bookmarkinfo rows whose contents_id equals contentsId and walks the cursor to
     * its end, closing it in finally.
     */
    private static void loadBookmarks(ContentResolver resolver, String contentsId, List<BookMark> out) {

        Cursor c = null;
        try {
            c = queryRows(resolver, "bookmarkinfo", "contents_id = ?", new String[] { contentsId });

            while (c.moveToNext()) {
                new BookMark();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Runs both reads inside one provider transaction, which is always closed by rollback because
     * no rows are written here.
     */
    public static void loadParameters2(Context context, String contentsId, List<BookMark> bookmarks, List<SettingInfo.KeyValue> key_values) {
        try {
            ContentResolver resolver = context.getContentResolver();
            beginTransaction(resolver);
            try {
                loadBookmarks(resolver, contentsId, bookmarks);
                loadBookConfig(resolver, key_values, true);
            } finally {
                rollbackTransaction(resolver);
            }

            // Counts every bookmarkinfo row with no filter and logs an error when that total
            // differs from the size of the list passed in.
            int cnt = countRows(resolver, "bookmarkinfo", null, null);
            if (cnt != bookmarks.size()) {
                logger.errorb(":Load Bookmark Info")
                        .add("loaded count", bookmarks.size())
                        .add("total count", cnt)
                        .build();
            } else {
                logger.infob(":Load Bookmark Info")
                        .add("loaded count", bookmarks.size())
                        .build();
            }
        } catch (Exception e) {
            logger.error(":loadParameters(), Some error has occured !!", e);
            // A checked exception is wrapped in a RuntimeException, because this method declares
            // no throws clause; unchecked ones are rethrown as they are.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    /**
     * Builds one KeyValue per bookconfig row from its "key" string and "value" int and appends it
     * to out.
     */
    private static void loadBookConfig(ContentResolver resolver, List<SettingInfo.KeyValue> out, boolean changeByViewer) {
        Cursor c = null;
        try {
            c = queryRows(resolver, "bookconfig", null, null);

            while (c.moveToNext()) {
                String k = c.getString(c.getColumnIndex("key"));
                int v = c.getInt(c.getColumnIndex("value"));
                SettingInfo.KeyValue input = new SettingInfo.KeyValue(k, v);
                // When changeByViewer is true, each entry is passed through
                // SettingInfo.convertKeyValueToBooks before it is added; saveBookConfig passes
                // false so that it compares the raw stored values.
                if (changeByViewer) {
                    SettingInfo.convertKeyValueToBooks(input);
                }
                out.add(input);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the open cursor to the caller, who must close it; a null projection selects all
     * columns.
     */
    static Cursor queryRows(ContentResolver resolver, String table, String where, String[] whereArgs) {
        return resolver.query(Uri.withAppendedPath(ProviderUtils.APP_URI, table), null, where, whereArgs, null);
    }

    static void rollbackTransaction(ContentResolver resolver) {
        insertRow(resolver, "rollback", null);
    }


    /**
     * Inserts one bookmarkinfo row per bookmark, stamping each with contentsId rather than any ID
     * held in the bookmark.
     */
    private static void insertBookmarks(ContentResolver resolver, String contentsId, List<BookMark> bookmarks) {
        for (BookMark elm : bookmarks) {
            ContentValues v = new ContentValues();
            v.put(BookmarkTable.ID_COLUMN, elm.get_Id());
            v.put(BookmarkTable.CONTENTS_ID_COLUMN, contentsId);
            v.put(BookmarkTable.KIND_COLUMN, Integer.valueOf(elm.getKind()));
            v.put(BookmarkTable.VIEW_ID_COLUMN, Integer.valueOf(elm.getViewId()));
            v.put(BookmarkTable.FLOW_INDEX_COLUMN, Integer.valueOf(elm.getFlowIndex()));
            v.put(BookmarkTable.START_OFFSET_COLUMN, Long.valueOf(elm.getStartOffset()));
            v.put(BookmarkTable.END_OFFSET_COLUMN, Long.valueOf(elm.getEndOffset()));
            v.put(BookmarkTable.POSITION_COLUMN, Integer.valueOf(elm.getPosition()));
            v.put(BookmarkTable.PAGE_NUMBER_COLUMN, elm.getPageNumber());
            v.put(BookmarkTable.CURRENT_POSITION_COLUMN, elm.getCurrentPosition());
            v.put(BookmarkTable.BOOKMARK_COLOR_COLUMN, Integer.valueOf(elm.getBookmarkColor()));
            v.put(BookmarkTable.COLOR_COLUMN, Integer.valueOf(elm.getMarkColor()));
            v.put(BookmarkTable.MARKER_COLUMN, elm.getMarkString());
            v.put(BookmarkTable.UPDATED_COLUMN, elm.getUpdatedForViewer());
            v.put(BookmarkTable.CREATED_COLUMN, elm.getCreatedForViewer());
            v.put(BookmarkTable.PROCESS_COUNT_COLUMN, Integer.valueOf(elm.getProcessCount()));
            v.put(BookmarkTable.ADD_FLAG_COLUMN, Integer.valueOf(elm.getAddFlg()));
            v.put(BookmarkTable.UPDATE_FLAG_COLUMN, Integer.valueOf(elm.getUpdateFlg()));
            insertRow(resolver, "bookmarkinfo", v);
        }
    }

    /**
     * Any failure inside the transaction rolls it back and is rethrown; the outer catch logs it
     * and rethrows it unchanged.
     */
    public static void saveParameters2(Context context, String contentsId, List<BookMark> bookmarks, SettingInfo settings) throws Exception {
        try {
            ContentResolver resolver = context.getContentResolver();
            beginTransaction(resolver);
            try {
                // The delete has no where clause, so every bookmarkinfo row is removed before the
                // given list is inserted.
                deleteRows(resolver, "bookmarkinfo", null, null);
                insertBookmarks(resolver, contentsId, bookmarks);
                saveBookConfig(resolver, settings);
                commitTransaction(resolver);
            } catch (Throwable e) {
                rollbackTransaction(resolver);
                throw e;
            }

            // Only rows with delete_flag "0" are counted; an error is logged when that count
            // differs from the number of bookmarks just saved.
            int cnt = countRows(resolver, "bookmarkinfo", "delete_flag = ?", new String[] { "0" });
            if (cnt != bookmarks.size()) {
                logger.errorb(":Save Bookmark Info")
                        .add("saved count", bookmarks.size())
                        .add("total count", cnt)
                        .build();
            } else {
                logger.infob(":Save Bookmark Info")
                        .add("saved count", cnt)
                        .build();
            }
        } catch (Exception e) {
            logger.error(":saveParameters(), Some error has occured !!", e);
            throw e;
        }
    }

    /**
     * Diffs the settings to save against the stored rows: a changed value becomes an update, a
     * missing key becomes an insert, and a stored key that is absent from the new set is deleted.
     */
    private static void saveBookConfig(ContentResolver resolver, SettingInfo settings) throws Exception {
        ArrayList<SettingInfo.KeyValue> newKvs = settings.toViewerKeyValues();
        ArrayList<SettingInfo.KeyValue> curKvs = new ArrayList<>();
        loadBookConfig(resolver, curKvs, false);

        for (SettingInfo.KeyValue item : newKvs) {

            // compareSetting sets the exist flag on matched curKvs entries, so this loop must
            // finish before the delete loop below reads those flags.
            int result = compareSetting(item, curKvs);
            if (result == 1) {
                ContentValues v = new ContentValues();
                v.put("value", item.value);
                String[] where = {String.valueOf(item.key)};
                updateRows(resolver, "bookconfig", v, "key = ?", where);
            } else if (result == -1) {
                ContentValues v = new ContentValues();
                v.put("key", Integer.valueOf(item.key));
                v.put("value", item.value);
                insertRow(resolver, "bookconfig", v);
            }
        }

        // For example, stored keys {a, b} and new keys {a} leave b unmarked, so b is deleted.
        for (SettingInfo.KeyValue item : curKvs) {
            if (!item.exist) {
                String[] where = {String.valueOf(item.key)};
                deleteRows(resolver, "bookconfig", "key = ?", where);
            }
        }
    }

    /**
     * Updates the rows of the table path that match the selection with the given values.
     */
    static void updateRows(ContentResolver resolver, String table, ContentValues values, String where, String[] whereArgs) {
        resolver.update(Uri.withAppendedPath(ProviderUtils.APP_URI, table), values, where, whereArgs);
    }
}
