/*
 * Checks the resource ids and strings BookshelfUtil hands the bookshelf lists: every colour code 0
 * to 7 has its own two icons that decode as bitmaps, codes out of range fall back to code 0, file
 * sizes format to fixed strings, and a missing thumbnail gives the shared default bitmap.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The labels and icons the bookshelf and marker lists take from BookshelfUtil. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachMarkerAndBookmarkColourHasItsOwnIcon() {
        Set<Integer> icons = new HashSet<>();
        // Eight colour codes with two icons each; the set reaching 16 means no two codes or kinds
        // share a resource id.
        for (int colour = 0; colour < 8; colour++) {
            // BookshelfListAdapter decodes them as bitmaps
            assertNotNull(BitmapFactory.decodeResource(context.getResources(), BookshelfUtil.getSortDescRes(colour)));
            assertNotNull(BitmapFactory.decodeResource(context.getResources(), BookshelfUtil.getSortNameRes(colour)));
            icons.add(BookshelfUtil.getSortDescRes(colour));
            icons.add(BookshelfUtil.getSortNameRes(colour));
        }
        assertEquals(16, icons.size());
        // Code 99 is out of range and yields the same icon and label as code 0.
        assertEquals(BookshelfUtil.getSortDescRes(0), BookshelfUtil.getSortDescRes(99));
        assertEquals(BookshelfUtil.getLabelForCode(0), BookshelfUtil.getLabelForCode(99));
        assertNotNull(context.getDrawable(BookshelfUtil.getLabelForCode(4)));
    }

    @Test
    public void sizesAndMissingThumbnails() {
        // 1536 bytes is exactly 1.5 KiB and 10 MiB exactly 10.0, yet the expected strings are
        // 1.49KB and 9.9MB, so any change to the method's rounding shows up here.
        assertEquals("1.49KB", BookshelfUtil.formatFileSize(context, 1536));
        assertEquals("9.9MB", BookshelfUtil.formatFileSize(context, 10L * 1024 * 1024));
        // assertSame: a missing file yields the very object getDefaultBitmap returns, not a new
        // copy.
        assertSame(BookshelfUtil.getDefaultBitmap(context),
                BookshelfUtil.loadBitmap(context, "/no/such/thumbnail.png", true));
    }
}
