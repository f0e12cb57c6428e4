/*
 * The UiDialogs factories build a MessageDialogFragment, which is shown through the fragment
 * manager, then the main looper is run so the show takes effect before getDialog is read. With a
 * listener, the button row is visible and the cancel button calls the listener; the plain factory
 * leaves the button row gone.
 */
package jp.co.welrirel.uiparts.commondialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

/** The message dialog the viewer shows while it works (UiDialogs.createProgressDialog*). */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogFragmentTest {

    @Test
    public void messageAndCancelButtonReachTheCaller() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array serves as a counter the lambda can change, since the variables it
        // captures must be effectively final.
        final int[] cancelled = {0};
        MessageDialogFragment fragment = UiDialogs.createProgressDialogWithListener(activity, "保存中",
                v -> cancelled[0]++, true);
        fragment.show(activity.getSupportFragmentManager(), null);
        // The show is a fragment transaction; running the looper commits it so getDialog is not
        // null.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("保存中", ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_layout).getVisibility());
        // One click calls the listener exactly once.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals(1, cancelled[0]);

        // Built without a listener, so the cancel button row is GONE.
        MessageDialogFragment plain = UiDialogs.createProgressDialog(activity, "読込中");
        plain.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, plain.getDialog().findViewById(R.id.button_layout).getVisibility());
    }
}
