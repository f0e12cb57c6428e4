/*
 * Checks how the wrapper takes another app's VIEW intent: the manifest must resolve it for the
 * link scheme and not for a file URI, the wrapper then starts XmdfUIActivity with the same data
 * and extras, and a viewer built from that forwarded intent opens the book. Each test first opens
 * and closes an OpenedBook so ContentsManager already holds the book's contents. The second test
 * runs the wrapper through a stop and restart and expects it to finish rather than start the
 * viewer again.
 */
package jp.co.welrirel.exapps.view.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;

/** A VIEW intent for an XMDF file from another app is handed on to the viewer, which opens the book. */
@RunWith(RobolectricTestRunner.class)
public class ViewWrapperActivityTest {

    @Test
    public void viewIntentForAnXmdfFileOpensTheViewer() throws Exception {
        // a book read from the shelf before: the viewer keeps its contents in ContentsManager
        OpenedBook read = new OpenedBook(ContentsManager.XMDF_MIME);
        read.close();
        Uri data = Uri.parse("gpbook://open?content_id=C0001");
        // another app's link to the book (the wrapper and the viewer read gpbook://open links)
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(data, "application/x-sharp-xmdf")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("from", "other");
        // the manifest hands the wrapper such links, and no file:// ones, which it can't read
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Exactly one activity answers the link intent, and none answers the same intent with a
        // file URI.
        assertEquals(1, pm.queryIntentActivities(view, 0).size());
        // Copying the intent keeps its action, category and extras, so only the data URI differs
        // from the one above.
        Intent file = new Intent(view).setDataAndType(Uri.parse("file:///sdcard/book.bvf"), "application/x-sharp-xmdf");
        assertEquals(0, pm.queryIntentActivities(file, 0).size());
        // setup() runs create, start and resume, during which the wrapper starts the viewer.
        ViewWrapperActivity activity = Robolectric.buildActivity(ViewWrapperActivity.class, view).setup().get();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(XmdfUIActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(data, viewer.getData());
        // Extras of the incoming intent reach the viewer unchanged.
        assertEquals("other", viewer.getStringExtra("from"));
        // Opening the viewer from the forwarded intent shows the book opens exactly as the wrapper
        // would start it; find locates the XmdfBookView inside.
        try (OpenedBook opened = new OpenedBook(viewer)) {
            assertTrue(opened.find(XmdfBookView.class).isBookOpen());
        }
    }

    @Test
    public void theWrapperEndsWhenTheViewerIsClosed() throws Exception {
        // The same earlier reading as in the first test, with the book closed right away.
        new OpenedBook(ContentsManager.XMDF_MIME).close();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("gpbook://open?content_id=C0001"), "application/x-sharp-xmdf");
        ActivityController<ViewWrapperActivity> wrapper = Robolectric.buildActivity(ViewWrapperActivity.class, view).setup();
        assertEquals(XmdfUIActivity.class.getName(),
                shadowOf(wrapper.get()).getNextStartedActivity().getComponent().getClassName());
        // the viewer covers the wrapper; the user closes it and the wrapper comes back
        wrapper.pause().stop().restart().start().resume();
        assertNull(shadowOf(wrapper.get()).getNextStartedActivity());
        assertTrue(wrapper.get().isFinishing());
    }
}
