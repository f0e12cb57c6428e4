/*
 * Stores and reads per-book reading positions in SQLite through a BookMarkDao built on the given
 * database. addBookMark unpacks a BookMark and hands its fields to insertBookMark, which deletes
 * the book's rows of that type, inserts the new row and trims type-three rows, all inside one
 * transaction. getBookMark reads the first matching row back into a new BookMark, or returns null
 * when no row matches.
 */
package app.bookdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.app.db.dao.BookMarkDao;

public class BookMarkRepository2 {
    /**
     * The check uses a strict less-than, so ten type-three rows are kept and only an eleventh
     * triggers clearing a book.
     */
    private static final int MAX_HISTORY_COUNT  = 10;

    public static final int BOOKMARK_TYPE_ONE   = 1;
    public static final int BOOKMARK_TYPE_TWO   = 2;
    public static final int BOOKMARK_TYPE_THREE = 3;

    private BookMarkDao dao = null;

    public BookMarkRepository2(SQLiteDatabase db) {
        dao = new BookMarkDao(db);
    }

    /**
     * Private, so callers reach it only through addBookMark; the filePath parameter receives the
     * book ID from there.
     */
    private long insertBookMark(String filePath, int type, int flowID, int charID, int wordID,
            int blockNo, int offset, int secDirStartPos, int secClippingOffset) {
        long cnt;
        dao.beginTransaction();
        try {
            // The delete runs inside the same transaction as the insert and trim, so if a later
            // step throws, the delete is not committed either.
            removeBookMarks(filePath, type);
            cnt = dao.insertBookMark(filePath, type, flowID, charID, wordID, blockNo, offset, secDirStartPos, secClippingOffset);
            // Once type-three entries exceed the limit, the book reported by the dao loses all its bookmarks
            if (MAX_HISTORY_COUNT < dao.countBookMarks(BOOKMARK_TYPE_THREE)) {
                clearBookMarks(dao.getOldestBookID(BOOKMARK_TYPE_THREE));
            }
            // Reached only if every step above returned normally; an exception skips it, and
            // endTransaction in the finally block then ends the transaction without marking it
            // successful.
            dao.setTransactionSuccessful();
        } finally {
            dao.endTransaction();
        }
        return cnt;
    }

    public long removeBookMarks(String filePath, Integer type) {
        return dao.deleteBookMark(filePath, type);
    }

    public long clearBookMarks(String bookID) {
        return dao.deleteBookMarks(bookID);
    }

    public long addBookMark(BookMark bookMark, String bookID, int type) {
        // flowID, charID and offset are cast to int here, so any high bits beyond int range would
        // be dropped before storage.
        return insertBookMark(bookID, type, (int)bookMark.getFlowID(), (int)bookMark.getCharID(),
                              bookMark.getWordID(), bookMark.getBlockNo(), (int)bookMark.getOffset(),
                              bookMark.getSecDirStartPos(), bookMark.getSecClippingOffset());
    }

    public BookMark getBookMark(String bookID, Integer type) {
        BookMark bookmark = null;

        Cursor cursor = dao.queryBookMark(bookID, type);
        // moveToFirst is called before the count check; on an empty cursor it simply fails, and
        // the null bookmark is returned.
        cursor.moveToFirst();

        if (cursor.getCount() != 0) {
            // flowID and charID are read with getInt and only then widened to long, so they can
            // never exceed int range on the way back.
            long flowID            = cursor.getInt(cursor.getColumnIndex("flowID"));
            long charID            = cursor.getInt(cursor.getColumnIndex("charID"));
            int wordID             = cursor.getInt(cursor.getColumnIndex("wordID"));
            int blockNo            = cursor.getInt(cursor.getColumnIndex("blockNo"));
            int offset             = cursor.getInt(cursor.getColumnIndex("offset"));
            int secDirStartPos     = cursor.getInt(cursor.getColumnIndex("secDirStartPos"));
            int secClippingOffset  = cursor.getInt(cursor.getColumnIndex("secClippingOffset"));

            bookmark = new BookMark();
            bookmark.setFlowID(flowID);
            bookmark.setCharID(charID);
            bookmark.setWordID(wordID);
            bookmark.setBlockNo(blockNo);
            bookmark.setOffset(offset);
            // The two section fields are narrowed to short for their setters.
            bookmark.setSecDirStartPos((short)secDirStartPos);
            bookmark.setSecClippingOffset((short)secClippingOffset);
        }
        // The cursor is closed on both the found and empty paths before returning.
        cursor.close();
        return bookmark;
    }

}
