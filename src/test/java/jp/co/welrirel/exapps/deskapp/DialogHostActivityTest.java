package jp.co.welrirel.exapps.deskapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.alvelio.app.ContentsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity;
import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;

/** The dialogs of DialogHostActivity, driven through ViewWrapperActivity as another app starts it. */
@RunWith(RobolectricTestRunner.class)
public class DialogHostActivityTest {

    @After
    public void forgetTheBook() {
        ContentsManager.getInstance().setContentsInfo(null);
    }

    private static DialogHostActivity start() {
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("C0001");
        info.setMimeType("application/x-sharp-xmdf");
        info.setContenstsFilepath("/sdcard/book.bvf");
        ContentsManager.getInstance().setContentsInfo(info);
        return Robolectric.buildActivity(ViewWrapperActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/book.bvf"))).setup().get();
    }

    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void alertByErrorNumberShowsItsMessage() {
        DialogHostActivity activity = start();
        activity.onShowAlertDialog(79013, null, 1);
        AlertDialog dialog = latest();
        assertTrue(dialog.isShowing());
        assertEquals("SDカードが取り外されたため、ビューアを終了します。", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void viewerExceptionShowsTheErrorAndOkEndsTheActivity() {
        DialogHostActivity activity = start();
        activity.onViewerException(new IllegalStateException("broken"));
        AlertDialog dialog = latest();
        assertEquals("処理中にエラーが発生しました。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressDialogCancelMarksTheProgressCancelled() {
        DialogHostActivity activity = start();
        activity.mPaletLayout = new FrameLayout(activity);
        activity.showDialogAdapter(DialogHostActivity.DIALOG_ID_PROGRESS);
        AlertDialog dialog = latest();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bar).getVisibility());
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
        assertEquals("SDカード", shadowOf(dialog).getTitle().toString());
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

    @Test
    public void writeSettingsDialogOpensTheSystemSettings() {
        DialogHostActivity activity = start();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the viewer the wrapper started
        }
        activity.showDialogAdapter(DialogHostActivity.DIALOG_ID_PERMISSION);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(activity.PERMISSION_CHECK_DONE_OK, activity.mPermissionCheckState);
    }
}
