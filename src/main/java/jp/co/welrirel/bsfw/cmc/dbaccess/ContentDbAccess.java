/*
 * Static helpers that route table reads and writes through a ContentResolver, to a caller-given
 * base Uri or to ProviderUtils.APP_URI or ProviderUtils.MW_URI, by appending the table name as a
 * path segment. Each call rethrows SQLiteFullException and SQLiteDatabaseCorruptException so
 * storage failures reach the caller. Any other exception is logged and turned into a neutral
 * result: 0, false, or a Cursor array whose slot is null. Transactions are driven by inserts to
 * the "transaction", "commit" and "rollback" paths under the same Uri, so a caller begins one and
 * then ends it with either commit or rollback. Query helpers return Cursor arrays so that
 * queryPaged can hand back a large result as several pages.
 */
package jp.co.welrirel.bsfw.cmc.dbaccess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import java.util.ArrayList;

import app.context.Logger2;
import jp.co.welrirel.bsfw.cmc.provider.ProviderUtils;

public class ContentDbAccess {

    private static final String logTag = "a";
    private static final float memoryThreshold = 0.8F;
    private static final float minFreeMemory = 10000000F;
    /**
     * Shared empty values object passed to the insert calls that begin and roll back a
     * transaction.
     */
    static ContentValues emptyValues = new ContentValues();
    /**
     * Rows per page in queryPaged; page offsets run 0, 5000, 10000 and so on.
     */
    private static int queryLimit = 5000;

    public ContentDbAccess() {
    }

    /**
     * Tries an update first and inserts only when the update touched no rows. It returns the
     * updated row count, 1 after a successful insert, or 0 when the insert returns a null Uri or a
     * non-storage exception is logged. The where clause gets no selection arguments, so it must be
     * complete in itself.
     */
    public static final int updateOrInsert(ContentResolver contentresolver, Uri uri, String table, ContentValues contentvalues, String where, String resetColumn)
            throws SQLiteFullException {
        try {
            Uri tableUri = Uri.withAppendedPath(uri, table);
            // Writes resetColumn = 0 into the caller's ContentValues, so the same value goes into
            // both the update and the fallback insert.
            contentvalues.put(resetColumn, Integer.valueOf(0));
            int count = contentresolver.update(tableUri, contentvalues, where, null);
            if (count > 0)
                return count;
            // Reached only when no row matched the where clause; the values already include the
            // reset column.
            tableUri = contentresolver.insert(tableUri, contentvalues);
            if (tableUri == null)
                return 0;
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
            return 0;
        }
        return 1;
    }

    /**
     * Opens a provider-side transaction by inserting empty values at "<uri>/transaction"; false
     * means a non-storage error was logged.
     */
    static final boolean beginTransaction(ContentResolver contentresolver, Uri uri)
            throws SQLiteFullException, SQLiteException {
        try {
            contentresolver.insert(Uri.withAppendedPath(uri, "transaction"), emptyValues);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Throws OutOfMemoryError only if heap use stays high after a forced garbage collection. The
     * literals 1E07F and 0.8F equal minFreeMemory and memoryThreshold.
     */
    static final void checkOutOfMemory()
            throws OutOfMemoryError {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long freeMemory = runtime.freeMemory();
        long totalMemory = runtime.totalMemory();
        long usedMemory = totalMemory - freeMemory;
        long unusedMemory = maxMemory - usedMemory;
        long freeAfterGc;
        long totalAfterGc;
        // Both tests must hold. With max 100,000,000 and used 95,000,000, unused is 5,000,000,
        // which is under 10,000,000, and 80,000,000 is under 95,000,000, so GC runs. With max
        // 1,000,000,000 and used 900,000,000, unused is 100,000,000, so the method returns at
        // once.
        if (unusedMemory < 1E07F && maxMemory * 0.8F < usedMemory) {
            System.gc();
            freeAfterGc = runtime.freeMemory();
            totalAfterGc = runtime.totalMemory();
        } else {
            return;
        }
        // re-evaluate the memory state after garbage collection
        usedMemory = totalAfterGc - freeAfterGc;
        unusedMemory = maxMemory - usedMemory;
        // Uses the same two tests again on the post-GC totals; only a heap that is still near its
        // limit raises the error.
        if (unusedMemory < 1E07F && maxMemory * 0.8F < usedMemory) {
            Logger2.logDebug(logTag, "cmc out of memory. max:" + maxMemory + " total:" + totalAfterGc + " free:" + freeAfterGc + " used:" + usedMemory + " unused:" + unusedMemory);
            throw new OutOfMemoryError("cmc out of memory. max:" + maxMemory + " total:" + totalAfterGc + " free:" + freeAfterGc + " used:" + usedMemory);
        }
    }

    /**
     * Ends the transaction at "<uri>/commit"; it uses a fresh ContentValues rather than the shared
     * emptyValues.
     */
    static final boolean commitTransaction(ContentResolver contentresolver, Uri uri)
            throws SQLiteFullException, SQLiteException {
        try {
            ContentValues contentvalues = new ContentValues();
            contentresolver.insert(Uri.withAppendedPath(uri, "commit"), contentvalues);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns the deleted row count. 0 stands both for no match and for a logged non-storage
     * error.
     */
    public static final int deleteRows(ContentResolver contentresolver, Uri uri, String table, String where)
            throws SQLiteFullException {
        try {
            return contentresolver.delete(Uri.withAppendedPath(uri, table), where, null);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
        }
        return 0;
    }

    /**
     * Same as deleteRows, but the table is always resolved under ProviderUtils.APP_URI.
     */
    static final int deleteFromBaseUri(ContentResolver contentresolver, String table, String where)
            throws SQLiteFullException {
        try {
            return contentresolver.delete(Uri.withAppendedPath(ProviderUtils.APP_URI, table), where, null);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
        }
        return 0;
    }

    /**
     * Returns a one-element array; its cursor is null if the query threw a logged exception or the
     * resolver returned null.
     */
    public static final Cursor[] queryRows(ContentResolver contentresolver, Uri uri, String table, String[] projection, String selection, String sortOrder)
            throws SQLiteFullException {
        Cursor[] cursors = new Cursor[1];
        try {
            cursors[0] = contentresolver.query(Uri.withAppendedPath(uri, table), projection, selection, null, sortOrder);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
        }
        return cursors;
    }

    public static final Cursor[] queryDefault(ContentResolver contentresolver, String table, String[] projection, String selection, String sortOrder)
            throws SQLiteFullException {
        Cursor[] cursors = new Cursor[1];
        try {
            cursors[0] = contentresolver.query(Uri.withAppendedPath(ProviderUtils.APP_URI, table), projection, selection, null, sortOrder);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
        }
        return cursors;
    }

    /**
     * Unlike the other APP_URI queries, this one passes selectionArgs, so the selection can use ?
     * placeholders.
     */
    public static final Cursor[] queryWithArgs(ContentResolver contentresolver, String table, String[] projection, String selection, String[] selectionArgs, String sortOrder)
            throws SQLiteFullException {
        Cursor[] cursors = new Cursor[1];
        try {
            cursors[0] = contentresolver.query(Uri.withAppendedPath(ProviderUtils.APP_URI, table), projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
        }
        return cursors;
    }

    /**
     * Fetches every matching row in pages, with no cancellation check.
     */
    static final Cursor[] queryAll(ContentResolver contentresolver, String table, String[] projection, String selection, String sortOrder)
            throws SQLiteFullException {
        return queryPaged(contentresolver, table, projection, selection, sortOrder, null);
    }

    /**
     * Splits a large result into pages by appending a LIMIT clause to sortOrder. Example with
     * sortOrder "name ASC" and 12,000 rows: "name ASC LIMIT 5000" returns 5000 rows, "LIMIT 5000,
     * 5000" returns 5000, and "LIMIT 10000, 5000" returns 2000, which ends the loop. The result
     * array has length 4, with its last slot null.
     */
    static final Cursor[] queryPaged(ContentResolver contentresolver, String table, String[] projection, String selection, String sortOrder, CancelChecker checker)
            throws SQLiteFullException {
        Cursor[] cursors = new Cursor[1];
        try {
            Uri uri = Uri.withAppendedPath(ProviderUtils.APP_URI, table);
            // Paging needs a sort order to append the clause to, and a sortOrder that already
            // holds LIMIT cannot take a second one, so either case runs as a single query.
            if (sortOrder == null || sortOrder.indexOf("LIMIT") != -1) {
                cursors[0] = contentresolver.query(uri, projection, selection, null, sortOrder);
                return cursors;
            }
            ArrayList<Cursor> pages = new ArrayList<>();
            cursors[0] = contentresolver.query(uri, projection, selection, null, sortOrder + " LIMIT " + queryLimit);
            // A first page shorter than queryLimit holds the whole result, so the method falls
            // through and returns the one-element array.
            if (cursors[0] != null && cursors[0].getCount() == queryLimit) {
                pages.add(cursors[0]);
                int offset = 0;
                Cursor page;
                // fetch further pages until one comes back short or the caller cancels
                do {
                    offset += queryLimit;
                    page = contentresolver.query(uri, projection, selection, null, sortOrder + " LIMIT " + offset + ", " + queryLimit);
                    pages.add(page);
                } while (page.getCount() == queryLimit && (checker == null || !checker.isCancelled()));

                // The array is one slot longer than the page list, so its final element stays null
                // after the copy.
                cursors = new Cursor[pages.size() + 1];
                for (int i = 0; i < pages.size(); i++)
                    cursors[i] = pages.get(i);

                return cursors;
            }
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
        }
        return cursors;
    }

    /**
     * Queries a table under ProviderUtils.MW_URI instead of APP_URI, and returns a one-element
     * array as the other queries do.
     */
    static final Cursor[] queryMwTable(ContentResolver contentresolver, String table, String[] projection, String selection, String sortOrder)
            throws SQLiteFullException {
        Cursor[] cursors = new Cursor[1];
        try {
            cursors[0] = contentresolver.query(Uri.withAppendedPath(ProviderUtils.MW_URI, table), projection, selection, null, sortOrder);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
        }
        return cursors;
    }

    /**
     * Performs exactly the same query against ProviderUtils.MW_URI as queryMwTable.
     */
    static final Cursor[] queryMwTableCopy(ContentResolver contentresolver, String table, String[] projection, String selection, String sortOrder)
            throws SQLiteFullException {
        Cursor[] cursors = new Cursor[1];
        try {
            cursors[0] = contentresolver.query(Uri.withAppendedPath(ProviderUtils.MW_URI, table), projection, selection, null, sortOrder);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
        }
        return cursors;
    }

    /**
     * Abandons the transaction by inserting emptyValues at "<uri>/rollback"; false means a
     * non-storage error was logged.
     */
    static final boolean rollbackTransaction(ContentResolver contentresolver, Uri uri)
            throws SQLiteFullException, SQLiteException {
        try {
            contentresolver.insert(Uri.withAppendedPath(uri, "rollback"), emptyValues);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns the updated row count, or 0 after a logged non-storage error; the where clause gets
     * no selection arguments.
     */
    public static final int updateRows(ContentResolver contentresolver, Uri uri, String table, ContentValues contentvalues, String where)
            throws SQLiteFullException {
        try {
            return contentresolver.update(Uri.withAppendedPath(uri, table), contentvalues, where, null);
        } catch (SQLiteFullException e) {
            throw e;
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } catch (Exception e) {
            Logger2.logDebug(logTag, e.getMessage());
        }
        return 0;
    }

}
