/*
 * Binds a ThumbnailViewPort the way ThumbnailPopupView does and checks, through one event log,
 * what it reads, when it shows itself and what a tap reports. The grid reads an in-memory SQLite
 * database with tbl_viewID and tbl_thumbnail rows, and a CmcSession subclass serves the same PNG
 * for every file name and logs each read. The binding order is initialize, setContentsViewId,
 * recycle, then the listener; the test then waits until the grid turns visible before tapping the
 * first cell.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.bsfw.cmc.manager.ContentData;
import jp.co.welrirel.exapps.thumbnailview.ThumbnailViewBase;

/**
 * The thumbnail grid as ThumbnailPopupView binds it: the rows of the thumbnail table are loaded
 * through the content session, the grid shows itself once the first row is drawn, and a tap
 * reports the tapped thumbnail's file name and view id.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailGridTest {

    /**
     * getFile and the listener both append here; StringBuffer's appends are synchronized, so the
     * log holds together even if they run on different threads.
     */
    private final StringBuffer events = new StringBuffer();

    @Test
    public void gridShowsLoadedThumbnailsAndReportsTheTappedOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null path gives an in-memory database that goes away when closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE tbl_viewID (view_id INTEGER, binding INTEGER)");
        db.execSQL("CREATE TABLE tbl_thumbnail (view_id INTEGER, dsp_order INTEGER, level TEXT,"
                + " file_name TEXT, caption TEXT, page_expression INTEGER, link TEXT)");
        // View id 7 with binding 0; the thumbnail rows below carry the same view id, so
        // setContentsViewId(7) selects all three.
        db.execSQL("INSERT INTO tbl_viewID VALUES (7, 0)");
        for (int i = 1; i <= 3; i++) {
            // Rows get dsp_order 1 to 3, file names thumb1.png to thumb3.png and the order number
            // as a string link.
            db.execSQL("INSERT INTO tbl_thumbnail VALUES (7, ?, '0', ?, ?, 0, ?)",
                    new Object[] {i, "thumb" + i + ".png", "Page " + i, String.valueOf(i)});
        }
        // One 100 by 100 black PNG made with the JDK's ImageIO serves every file the grid asks
        // for.
        final byte[] png = png(100, 100);
        CmcSession session = new CmcSession(activity.getContentResolver()) {
            @Override
            public ContentData getFile(String path) {
                events.append("read:").append(path).append(' ');
                return new ContentData(png.length, png);
            }

            @Override
            public void unload(String path) {
            }
        };

        // The null is cast so the constructor taking an AttributeSet is picked.
        ThumbnailViewPort grid = new ThumbnailViewPort(activity, (AttributeSet) null);
        activity.setContentView(grid);
        grid.initialize(session, db);
        grid.setContentsViewId(7);
        grid.recycle();
        grid.setThumbnailViewListener(new ThumbnailViewBase.ThumbnailViewListener() {
            @Override
            public void onItemSelected(String binding, long fileId, int funcId) {
                events.append("selected:").append(binding).append('/').append(fileId).append('/')
                        .append(funcId);
            }

            @Override
            public void onViewChanged() {
                events.append("shown ");
            }

            @Override
            public void onBackPressed() {
            }
        });
        // Up to 200 rounds of a 10 ms real sleep plus 20 ms of looper time, stopping as soon as
        // the grid is visible, so the wait is bounded instead of hanging.
        for (int i = 0; i < 200 && grid.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(View.VISIBLE, grid.getVisibility());

        // The first cell's image lies below its header, centred in the only column.
        float x = grid.getWidth() / 2f;
        // The tap point is the middle of the width and half a cell below the header height.
        float y = grid.headerHeight + grid.cellSize.height / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        grid.refresh();

        // The selection reports the file name, the view id 7 and 0; the reads of thumb2 and thumb3
        // are cut out, so only the order of the first read, the show and the tap is checked.
        assertEquals("read:thumb1.png shown selected:thumb1.png/7/0",
                events.toString().replaceAll("read:thumb[23].png ", ""));
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
