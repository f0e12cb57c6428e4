/*
 * Builds ViewWrapperActivity, a DialogHostActivity subclass, with a book already set in the
 * ContentsManager singleton, then asks it for dialogs by id through showDialogAdapter. latest runs
 * the main looper before taking the newest AlertDialog, and each test idles again after a click or
 * dismiss before checking the activity's fields or whether it is finishing. The last test instead
 * opens a book with OpenedBook and reaches the write-settings dialog through the reader menu. The
 * @After method clears the singleton so one test's book never carries into the next.
 */
package jp.co.welrirel.exapps.deskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.alvelio.app.ContentsInfo;
import com.alvelio.menu.MenuManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity;
import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;

/**
 * The dialogs of DialogHostActivity: the write-settings one from the viewer of a book opened from
 * the shelf; those nothing in the viewer shows (progress bar, SD card, outside start) through
 * ViewWrapperActivity as another app starts it. The alert by error number and the viewer error are
 * covered from the start by XmdfUIActivityJobsTest and BrowserViewerViewTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogHostActivityTest {

    @After
    public void forgetTheBook() {
        // ContentsManager is a process-wide singleton; clearing it after each test keeps one
        // test's book out of the next.
        ContentsManager.getInstance().setContentsInfo(null);
    }

    /**
     * The contents info is set before the activity is built, so it is already in place when
     * setup() runs the create-start-resume lifecycle; returning the wrapper as a
     * DialogHostActivity needs no cast because it is a subclass.
     */
    private static DialogHostActivity start() {
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("C0001");
        info.setMimeType("application/x-sharp-xmdf");
        info.setContenstsFilepath("/sdcard/book.bvf");
        ContentsManager.getInstance().setContentsInfo(info);
        return Robolectric.buildActivity(ViewWrapperActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/book.bvf"))).setup().get();
    }

    /**
     * The looper is run first, because dialog work posted to the main thread only takes effect
     * then; getLatestDialog then gives the newest dialog.
     */
    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void progressDialogCancelMarksTheProgressCancelled() {
        DialogHostActivity activity = start();
        // mPaletLayout is given a fresh FrameLayout before the progress dialog is shown.
        activity.mPaletLayout = new FrameLayout(activity);
        activity.showDialogAdapter(DialogHostActivity.DIALOG_ID_PROGRESS);
        AlertDialog dialog = latest();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bar).getVisibility());
        // Clicking cancel and running the looper both set mProgressDialogCancel and close the
        // dialog.
        dialog.findViewById(R.id.progress_cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mProgressDialogCancel);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sdCardDialogEndsTheActivityWhenDismissed() {
        DialogHostActivity activity = start();
        activity.showDialogAdapter(DialogHostActivity.DIALOG_ID_SD_CHECK_ERROR);
        AlertDialog dialog = latest();
        // This title is checked against a fixed string, while the outside-start one is checked
        // against its string resource.
        assertEquals("SDカード", shadowOf(dialog).getTitle().toString());
        // Dismissing alone, with no button pressed, is enough for the activity to finish once the
        // looper has run.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outsideStartDialogEndsTheActivityWhenDismissed() {
        DialogHostActivity activity = start();
        activity.showDialogAdapter(DialogHostActivity.DIALOG_ID_OUTSIDE_START_CHECK);
        AlertDialog dialog = latest();
        assertEquals(activity.getString(R.string.outside_start_title), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    // from the start: the reader menu's brightness item asks for the WRITE_SETTINGS permission
    @Test
    public void brightnessItemAsksForWriteSettingsAndOpensTheSystemSettings() throws Exception {
        // OpenedBook is closed by try-with-resources; its activity field is the viewer's
        // DialogHostActivity.
        try (OpenedBook book = new OpenedBook(ContentsManager.XMDF_MIME)) {
            DialogHostActivity activity = book.activity;
            // the device has not let the app write system settings yet
            shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                    android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
            // The menu listener is driven directly with page index 22, and the dialog that follows
            // is confirmed with its positive button.
            MenuManager.getInstance().getListener().setPageIndex(22);
            latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The confirmation starts the system write-settings screen for this package's URI, and
            // the permission check state is already PERMISSION_CHECK_DONE_OK when it does.
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
            assertEquals("package:" + activity.getPackageName(), settings.getDataString());
            assertEquals(activity.PERMISSION_CHECK_DONE_OK, activity.mPermissionCheckState);
        }
    }
}
