/*
 * Drives the provider only through ContentResolver calls on ProviderUtils.APP_URI plus a table
 * segment, the way the app's own code reaches it. Inserts with null values on the "transaction"
 * and "rollback" segments control a transaction around the bookmark insert between them. The tests
 * share the application's data, so each uses its own contents id and reads back only its own rows.
 * The last test changes a book_config value through the resolver and then lets BookViewSettings
 * restore it.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;

/** The settings and bookmark provider, reached through the resolver by its manifest authority. */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerConnectorProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * All columns, no sort order; the selection and its arguments are passed through unchanged.
     */
    private Cursor query(String table, String where, String... args) {
        return resolver.query(Uri.withAppendedPath(ProviderUtils.APP_URI, table), null, where, args, null);
    }

    /** A bookmark inserted as BookmarkStorage does is read back with its stamp filled. */
    @Test
    public void bookmarkInsertedThroughTheAppUriIsReadBack() {
        ContentValues v = new ContentValues();
        v.put(BookmarkTable.ID_COLUMN, "bm-1");
        // The id is stored with single quotes around it, yet the query below for the bare book-1
        // matches it.
        v.put(BookmarkTable.CONTENTS_ID_COLUMN, "'book-1'");
        v.put(BookmarkTable.KIND_COLUMN, 1);
        v.put(BookmarkTable.START_OFFSET_COLUMN, 2048L);
        // The page number goes in as a string and comes back as "3".
        v.put(BookmarkTable.PAGE_NUMBER_COLUMN, "3");
        assertNotNull(resolver.insert(Uri.withAppendedPath(ProviderUtils.APP_URI, "bookmarkinfo"), v));

        Cursor c = query("bookmarkinfo", "contents_id = ?", "book-1");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(2048L, c.getLong(c.getColumnIndex(BookmarkTable.START_OFFSET_COLUMN)));
        assertEquals("3", c.getString(c.getColumnIndex(BookmarkTable.PAGE_NUMBER_COLUMN)));
        // No updated value is supplied on insert, yet the row has one, so the provider fills it.
        assertFalse(c.isNull(c.getColumnIndex(BookmarkTable.UPDATED_COLUMN)));
        c.close();
    }

    /** An insert made inside a transaction is gone after the rollback. */
    @Test
    public void rollbackDiscardsTheTransactionsInsert() {
        // The insert on "transaction" comes first; the bookmark insert has to fall between it and
        // the "rollback" insert, or it would stay.
        resolver.insert(Uri.withAppendedPath(ProviderUtils.APP_URI, "transaction"), null);
        ContentValues v = new ContentValues();
        v.put(BookmarkTable.ID_COLUMN, "bm-2");
        v.put(BookmarkTable.CONTENTS_ID_COLUMN, "book-2");
        v.put(BookmarkTable.KIND_COLUMN, 1);
        resolver.insert(Uri.withAppendedPath(ProviderUtils.APP_URI, "bookmarkinfo"), v);
        resolver.insert(Uri.withAppendedPath(ProviderUtils.APP_URI, "rollback"), null);

        Cursor c = query("bookmarkinfo", "contents_id = ?", "book-2");
        assertEquals(0, c.getCount());
        c.close();
    }

    /** BookViewSettings.resetBookConfig puts the listed book_config keys back to their defaults. */
    @Test
    public void resetBookConfigRestoresTheDefaults() {
        ContentValues v = new ContentValues();
        v.put(BookConfigTable.VALUE_COLUMN, 77);
        // Key "14" is set to 77 first, so the reset has a changed value to undo; afterwards it
        // must read 8.
        resolver.update(Uri.withAppendedPath(ProviderUtils.APP_URI, "bookconfig"), v, "key = ?", new String[] { "14" });

        // resetBookConfig returns true when it has restored the keys.
        assertTrue(new BookViewSettings(RuntimeEnvironment.getApplication()).resetBookConfig());

        Cursor c = query("bookconfig", "key = ?", "14");
        c.moveToFirst();
        assertEquals(8, c.getInt(c.getColumnIndex(BookConfigTable.VALUE_COLUMN)));
        c.close();
    }
}
