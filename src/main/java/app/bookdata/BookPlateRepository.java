/*
 * Wraps a BookPlateDao over the given SQLite database and turns its cursors into BookPlate
 * objects. getBookPlate and getBookPlateAt each get a cursor, from queryAllPlates or
 * queryPlatesAt, and pass it to readBookPlate. readBookPlate copies the first row's eight columns
 * into a new BookPlate and closes the cursor, returning null when the cursor is empty. The count
 * and the maximum plate number come straight from the dao.
 */
package app.bookdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.BookPlate;
import jp.co.welrirel.android.xmdf.app.db.dao.BookPlateDao;

public class BookPlateRepository {

    private BookPlateDao dao = null;

    public BookPlateRepository(SQLiteDatabase db) {
        dao = new BookPlateDao(db);
    }

    public BookPlate getBookPlate() {
        Cursor cursor = queryAllPlates();
        return readBookPlate(cursor);
    }

    /**
     * The first argument is passed as queryPlatesAt's platePageNo, so idx is treated as a plate
     * page number.
     */
    public BookPlate getBookPlateAt(int idx, int plateNo) {
        Cursor cursor = queryPlatesAt(idx, plateNo);
        return readBookPlate(cursor);
    }

    /**
     * Public and consumes the cursor it is given: it closes it before returning, so a caller must
     * not reuse that cursor.
     */
    public BookPlate readBookPlate(Cursor cursor) {

        cursor.moveToFirst();
        BookPlate bookPlate = null;

        // Only the first row is read; further rows, such as those queryAllPlates may return, are
        // ignored.
        if (cursor.getCount() != 0) {
            int ID           = cursor.getInt(cursor.getColumnIndex("ID"));
            int platePageNo  = cursor.getInt(cursor.getColumnIndex("plate_page_no"));
            int orientation  = cursor.getInt(cursor.getColumnIndex("orientation"));
            String plateRoot = cursor.getString(cursor.getColumnIndex("plate_root"));
            int itemNum      = cursor.getInt(cursor.getColumnIndex("item_num"));
            int itemEffectFlg = cursor.getInt(cursor.getColumnIndex("item_effect_flag"));
            int spreadFlg     = cursor.getInt(cursor.getColumnIndex("spread_flag"));
            int backColor     = cursor.getInt(cursor.getColumnIndex("back_color"));

            bookPlate = new BookPlate();
            bookPlate.setID(ID);
            bookPlate.setPlatePageNo(platePageNo);
            bookPlate.setOrientation(orientation);
            bookPlate.setPlateRoot(plateRoot);
            bookPlate.setItemNum(itemNum);
            bookPlate.setItemEffectFlag(itemEffectFlg);
            bookPlate.setSpreadFlag(spreadFlg);
            bookPlate.setBackColor(backColor);

        }
        cursor.close();
        return bookPlate;
    }

    public int getPlateCount() {
        return dao.getPlateCount();
    }

    public int getMaxPlateNo() {
        return dao.getMaxPlateNo();
    }

    /**
     * Returns the dao's cursor open, so whoever receives it must close it, as readBookPlate does.
     */
    public Cursor queryAllPlates() {
        return dao.queryAllPlates();
    }

    public Cursor queryPlatesAt(int platePageNo, int plateNo) {
        return dao.queryPlatesAt(platePageNo, plateNo);
    }
}
