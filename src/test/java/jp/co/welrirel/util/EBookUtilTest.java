/*
 * Tests EBookUtil's static helpers while a scrapbook is the current book in the ContentsManager
 * singleton. EBookUtil keeps its own static state, read by getPendingFlags, and the @After method
 * resets both it and the singleton so no test sees another's flags or book. The scrap checks are
 * called in a set order: checkScrapStatus, a reset, then checkScrapDbBeforeOpen twice, to show the
 * second run finds nothing left to do. The store search test checks only the intent it starts.
 */
package jp.co.welrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alvelio.app.ContentsInfo;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.xmdf.xmdfng.ContentsManager;

/**
 * EBookUtil's scrap DB checks and store search link (sharing runs from the viewer in MenuActionsTest,
 * initNative in every viewer opened from the shelf).
 */
@RunWith(RobolectricTestRunner.class)
public class EBookUtilTest {

    @After
    public void forgetTheBook() {
        ContentsManager.getInstance().setContentsInfo(null);
        // resetState with FLAG_ALL clears every pending flag.
        EBookUtil.resetState(EBookUtil.FLAG_ALL, 0);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scrapDbChecksOfAFreshScrapbookRunOnce() throws Exception {
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("S0001");
        info.setMimeType("application/x-sharp-neo-xmdf-scrap");
        ContentsManager.getInstance().setContentsInfo(info);
        File dir = new File(app.getFilesDir(), "scrapbook");
        dir.mkdirs();
        // Neither the book nor the DB file is created; only their folder exists.
        String book = new File(dir, "book.bvf").getPath();
        String db = new File(dir, "scrap.db").getPath();

        // A scrapbook with no book or DB file yet reports NO_ERROR.
        assertEquals(EBookUtil.ScrapStatus.NO_ERROR, EBookUtil.checkScrapStatus(book, db));
        // The reset clears what checkScrapStatus may have set, so the before-open check starts
        // with no flags.
        EBookUtil.resetState(EBookUtil.FLAG_ALL, 0);
        // The first run may report NO_ERROR or FIX_CONVERT; either way it leaves no pending flags,
        // and the second run reports NO_ERROR.
        EBookUtil.ScrapCheckResult first = EBookUtil.checkScrapDbBeforeOpen(app, book, db);
        assertTrue(first.toString(), first == EBookUtil.ScrapCheckResult.NO_ERROR
                || first == EBookUtil.ScrapCheckResult.FIX_CONVERT);
        assertEquals(0, EBookUtil.getPendingFlags());
        assertEquals(EBookUtil.ScrapCheckResult.NO_ERROR, EBookUtil.checkScrapDbBeforeOpen(app, book, db));
    }

    @Test
    public void storeSearchOpensTheStoreLinkForTheTitle() {
        // The ampersand in A&B is encoded twice, as %2526, and the separator before res as %26, so
        // the search term and res stay inside one parameter of the link.
        EBookUtil.openStoreSearch(app, "A&B", null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith("jump://storeapp?url=http://"));
        assertTrue(view.getDataString(), view.getDataString().endsWith(
                "/device/book/search/result?sw=A%2526B%26res=false"));
    }
}
