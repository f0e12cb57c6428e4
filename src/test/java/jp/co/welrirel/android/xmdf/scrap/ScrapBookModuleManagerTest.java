/*
 * Drives the scrapbook engine's static calls on folders under the app's files dir and reads the
 * results back through the engine's own queries. volume counts a scrapbook's pages through
 * check_ScrapBook, and dspOrder finds a page's display order in view 1 by its start offset. A
 * scrapbook must exist, made by make_ScrapBook, before pages or bookmarks go into it. The tests
 * then add, sort, move and delete pages and check the counts and orders that follow. Bookmarks go
 * through EBookUtil with an .lvf path inside the scrapbook folder, and the last test repeats the
 * cross-process lock file check for the engine's lock calls.
 */
package jp.co.welrirel.android.xmdf.scrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.welrirel.util.EBookUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scrapbook engine: make a scrapbook, add, sort, move and delete its pages, delete it; its bookmark table. */
@RunWith(RobolectricTestRunner.class)
public class ScrapBookModuleManagerTest {

    /**
     * Returns the page count that check_ScrapBook fills into the info object; a newly made
     * scrapbook gives 0.
     */
    private static int volume(String path) {
        CheckScrapbookInfo check = new CheckScrapbookInfo(path);
        ScrapBookModuleManager.check_ScrapBook(check);
        return (int) check.getVolumeNum();
    }

    /**
     * Finds where the page of view 1 starting at offset sits in the display order, counted from 0.
     */
    private static int dspOrder(String path, int offset) {
        ScrapPageDspOrder order = new ScrapPageDspOrder();
        order.setContentsPath(path);
        order.setViewID(1);
        order.setOffset(offset);
        ScrapBookModuleManager.get_DspOrderInfo(order);
        return order.getDspOrder();
    }

    @Test
    public void scrapbookPagesAreEdited() {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        String path = new File(root, "scrap1").getPath();
        ScrapbookInfo book = new ScrapbookInfo();
        book.setContentDirPath(path);
        // 0 is the success value for make_ScrapBook, as for the other engine calls checked here.
        assertEquals(0, ScrapBookModuleManager.make_ScrapBook(book));
        assertEquals(0, volume(path));

        List<AddScrapPageDetailInfo> pages = new ArrayList<>();
        // Three pages of view 1 with start offsets 100, 200 and 300, so each page can be found
        // again by its offset.
        for (int offset : new int[] { 100, 200, 300 }) {
            AddScrapPageDetailInfo page = new AddScrapPageDetailInfo();
            page.setStartPageInfo(new ScrapbookPageInfo(1, 0, 0, offset));
            pages.add(page);
        }
        AddScrapPageInfo add = new AddScrapPageInfo();
        add.setScrapbookPath(path);
        add.setAddPageInfoList(pages);
        ValueInfo added = new ValueInfo();
        assertEquals(0, ScrapBookModuleManager.add_ScrapBookPage(1L, add, null, null, added));
        // added reports how many pages went in, here 3.
        assertEquals(3, added.getValInt());

        // the last page moves to the front
        List<MoveScrapPageDetailInfo> moved = Collections.singletonList(
                new MoveScrapPageDetailInfo(new ScrapbookPageInfo(1, 2), false));
        // The page at index 2 (offset 300) moves to insert position 0, which gives the order 300,
        // 100, 200: offset 300 is at 0 and offset 200 at 2.
        ScrapBookModuleManager.sorting_ScrapBookPage(new MoveScrapPageInfo(path, "c1", 1, moved, false),
                new MoveInsertPageInfo(0), null, new ValueInfo());
        assertEquals(0, dspOrder(path, 300));
        assertEquals(2, dspOrder(path, 200));

        // The range from index 1 to index 1 deletes one page, offset 100 after the sort, which
        // leaves 300 and 200, so 200 moves up to index 1.
        List<DeleteScrapPageDetailInfo> deleted = Arrays.asList(new DeleteScrapPageDetailInfo(
                new ScrapbookPageInfo(1, 1), new ScrapbookPageInfo(1, 1), false));
        ScrapBookModuleManager.delete_ScrapBookPage(new DeleteScrapPageInfo(path, "c1", 1, deleted), null, new ValueInfo());
        // The count drops from 3 to 2.
        assertEquals(2, volume(path));
        assertEquals(1, dspOrder(path, 200));

        assertEquals(0, ScrapBookModuleManager.delete_ScrapBook(book));
        JudgeScrapBookContent judge = new JudgeScrapBookContent();
        judge.setContentsPath(path);
        ScrapBookModuleManager.is_ScrapBook(judge);
        // is_ScrapBook fills the flag into judge, and it is false once the scrapbook is deleted.
        assertFalse(judge.getIsScrapBook());
        // Deleting the scrapbook leaves the files dir that held it in place.
        assertTrue(root.exists());
    }

    /** The scrapbook's bookmark table keeps the rows the viewer adds (EBookUtil) and drops deleted ones. */
    @Test
    public void scrapbookBookmarksAreKeptInItsTable() {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scrap2").getPath();
        // EBookUtil is given a file path inside the scrapbook folder, not the folder itself.
        String lvf = path + "/sample.lvf";
        BookmarkProperty mark = new BookmarkProperty();
        mark.setId("b1");
        // no scrapbook, no table: the add fails
        assertTrue(EBookUtil.addScrapBookmark(lvf, "c1", mark) < 0);
        ScrapbookInfo book = new ScrapbookInfo();
        book.setContentDirPath(path);
        ScrapBookModuleManager.make_ScrapBook(book);
        // Making the scrapbook creates the bookmark table, which isExistTblBookmark reports for c1
        // as 1.
        assertEquals(1, ScrapBookModuleManager.isExistTblBookmark(path, "c1"));

        assertEquals(0, EBookUtil.addScrapBookmark(lvf, "c1", mark));
        ArrayList<BookmarkProperty> rows = new ArrayList<>();
        // BOOKMARKTYPE_FLG_ALL asks for rows of every bookmark type.
        ScrapBookModuleManager.getBookmarkData(path, "c1", ScrapBookModuleManager.BOOKMARKTYPE_FLG_ALL, rows);
        assertEquals("b1", rows.get(0).getId());

        // The same BookmarkProperty, with id b1, removes the row it added.
        assertEquals(0, EBookUtil.deleteScrapBookmark(lvf, "c1", mark));
        rows.clear();
        ScrapBookModuleManager.getBookmarkData(path, "c1", ScrapBookModuleManager.BOOKMARKTYPE_FLG_ALL, rows);
        assertTrue(rows.isEmpty());
    }

    /** Moving a page takes it out of one scrapbook and puts it at the end of the other. */
    @Test
    public void pagesMoveBetweenScrapbooks() {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        String from = new File(root, "scrapFrom").getPath();
        String to = new File(root, "scrapTo").getPath();
        // Both scrapbooks are made first, because a move into one that does not exist fails.
        for (String path : new String[] { from, to }) {
            ScrapbookInfo book = new ScrapbookInfo();
            book.setContentDirPath(path);
            ScrapBookModuleManager.make_ScrapBook(book);
        }
        List<AddScrapPageDetailInfo> pages = new ArrayList<>();
        for (int offset : new int[] { 100, 200 }) {
            AddScrapPageDetailInfo page = new AddScrapPageDetailInfo();
            page.setStartPageInfo(new ScrapbookPageInfo(1, 0, 0, offset));
            pages.add(page);
        }
        AddScrapPageInfo add = new AddScrapPageInfo();
        // Here the pages go in through an .lvf path inside the folder and not through the folder
        // path.
        add.setScrapbookPath(from + "/sample.lvf");
        add.setAddPageInfoList(pages);
        // null for the count output, because the number added is not checked here.
        ScrapBookModuleManager.add_ScrapBookPage(1L, add, null, null, null);

        List<MoveScrapPageDetailInfo> moved = Collections.singletonList(
                new MoveScrapPageDetailInfo(new ScrapbookPageInfo(1, 0), false));
        // The page at index 0 (offset 100) leaves from, which keeps 1 page, and becomes the first
        // page of the empty to, so its order there is 0.
        assertEquals(0, ScrapBookModuleManager.moving_ScrapBookPage(new MoveScrapPageInfo(from, "c1", 1, moved, false),
                to, null, null, new ValueInfo(), new ValueInfo(), new ValueInfo()));
        assertEquals(1, volume(from));
        assertEquals(0, dspOrder(to, 100));
        // a scrapbook that does not exist takes no pages
        assertTrue(ScrapBookModuleManager.moving_ScrapBookPage(new MoveScrapPageInfo(from, "c1", 1, moved, false),
                new File(root, "none").getPath(), null, null, new ValueInfo(), new ValueInfo(), new ValueInfo()) < 0);
    }

    /** A process waiting on the lock file gets the lock when this one ends it, and a third one is kept out. */
    @Test
    public void lockFileStaysForAProcessWaitingOnIt() throws Exception {
        // The cache dir is used here; only the .lock suffix ties the waiter's file to the engine's
        // lock.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scrapLock").getPath();
        assertTrue(ScrapBookModuleManager.LockStartOtherProcess(path));
        try (FileChannel waiter = new RandomAccessFile(path + ".lock", "rw").getChannel()) {
            // LockEnd succeeds while the waiter's channel is open on the same file.
            assertTrue(ScrapBookModuleManager.LockEndOtherProcess(path));
            // lock() blocks while the engine still holds the lock, so returning shows that LockEnd
            // released it.
            waiter.lock();
            // While the waiter holds the lock, LockStartOtherProcess reports false instead of
            // taking it.
            assertFalse(ScrapBookModuleManager.LockStartOtherProcess(path));
        }
    }
}
