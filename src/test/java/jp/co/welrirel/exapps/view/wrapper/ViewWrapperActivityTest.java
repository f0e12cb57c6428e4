package jp.co.welrirel.exapps.view.wrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.alvelio.app.ContentsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.xmdf.xmdfng.ContentsManager;

/** A VIEW intent for an XMDF file from another app is handed on to the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ViewWrapperActivityTest {

    @After
    public void forgetTheBook() {
        ContentsManager.getInstance().setContentsInfo(null);
    }

    @Test
    public void viewIntentForAnXmdfFileOpensTheViewer() {
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("C0002");
        info.setMimeType("application/x-sharp-xmdf");
        info.setContenstsFilepath("/sdcard/book.bvf");
        ContentsManager.getInstance().setContentsInfo(info);
        Uri data = Uri.parse("file:///sdcard/book.bvf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(data, "application/x-sharp-xmdf")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("from", "other");
        // the manifest routes the other app's intent to the wrapper
        assertEquals(ViewWrapperActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ViewWrapperActivity activity = Robolectric.buildActivity(ViewWrapperActivity.class, view).setup().get();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity", viewer.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(data, viewer.getData());
        assertEquals("other", viewer.getStringExtra("from"));
    }
}
