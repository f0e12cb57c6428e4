/*
 * Runs the settings and bookmark repositories from DaoFactory2 under Robolectric. The tests check
 * that a setting reads -1 until it is saved and that a later save replaces the earlier one. They
 * also check that type A keeps all 1000 bookmarks of a book, that type B keeps 100 by dropping the
 * oldest, and that deletion only touches the given book and type.
 */
package app.bookdata;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewer's settings (the sound volume of MediaManager, key 17) and bookmarks in xmdf.db. */
@RunWith(RobolectricTestRunner.class)
public class DaoFactory2Test {

    @Test
    public void aSettingReadsMinusOneUntilSavedThenItsValue() {
        SettingsRepository settings = DaoFactory2.getInstance(RuntimeEnvironment.getApplication()).getFontDao();
        assertEquals(-1, settings.getIntSetting(17));
        settings.saveSetting(17, 50000);
        // The second save of key 17 overwrites the first, and the count of 1 below shows that no
        // second row was added.
        settings.saveSetting(17, 70000);
        assertEquals(70000, settings.getIntSetting(17));
        assertEquals(1, settings.countSettings());
    }

    @Test
    public void aBookHoldsAThousandTypeABookmarks() throws Exception {
        BookMarkRepository bookMarks = DaoFactory2.getInstance(RuntimeEnvironment.getApplication()).getBookMarkDao();
        for (int flow = 0; flow < 1000; flow++) {
            // Flows 0 to 999 are all different positions, so no insert replaces another.
            bookMarks.addBookMarkByFlow("a", flow, 0, null);
        }
        assertEquals(1000, bookMarks.getBookMarkCount("a", BookMarkRepository.TYPE_A));
    }

    @Test
    public void theHundredAndFirstTypeBBookmarkReplacesTheOldest() {
        BookMarkRepository bookMarks = DaoFactory2.getInstance(RuntimeEnvironment.getApplication()).getBookMarkDao();
        // Adds 101 bookmarks with flows 0 to 100. The count of 100 and the oldest remaining flow
        // being 1 show that the flow-0 row was dropped.
        for (int flow = 0; flow <= 100; flow++) {
            bookMarks.addBlockBookMark("b", flow, 0, "w" + flow);
        }
        assertEquals(100, bookMarks.getBookMarkCount("b", BookMarkRepository.TYPE_B));
        // The rows come oldest first, so the first one is the oldest bookmark left.
        Cursor oldest = bookMarks.queryBookMarks("b", BookMarkRepository.TYPE_B);
        oldest.moveToFirst();
        assertEquals(1, oldest.getInt(oldest.getColumnIndex(BookMarkRepository.COLUMN_FLOW_ID)));
        oldest.close();
    }

    @Test
    public void deleteBookMarkRemovesTheBookmarksOfThatBookAndType() {
        BookMarkRepository bookMarks = DaoFactory2.getInstance(RuntimeEnvironment.getApplication()).getBookMarkDao();
        bookMarks.addBookMark("c", BookMarkRepository.TYPE_A, 1, 0, "w");
        bookMarks.addBookMark("c", BookMarkRepository.TYPE_B, 1, 0, "w");
        // One type A row goes, while the same book's type B row stays.
        assertEquals(1, bookMarks.deleteBookMark("c", BookMarkRepository.TYPE_A));
        assertEquals(0, bookMarks.getBookMarkCount("c", BookMarkRepository.TYPE_A));
        assertEquals(1, bookMarks.getBookMarkCount("c", BookMarkRepository.TYPE_B));
    }
}
