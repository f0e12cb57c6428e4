package jp.co.welrirel.xmdf.xmdfng.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alvelio.app.BookmarkProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.util.ConstantAliases.IntAliasGroupH;

/** The "move to the other auto bookmark?" dialog as XmdfUIActivity.showMoveAutoBookmarkDialog builds it. */
@RunWith(RobolectricTestRunner.class)
public class MoveAutoBookmarkDialogTest {

    private final StringBuilder calls = new StringBuilder();

    @Test
    public void showsTheOtherPageAndReportsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookmarkProperty current = new BookmarkProperty();
        current.setPageNumber("3");
        final BookmarkProperty other = new BookmarkProperty();
        other.setPageNumber("12");
        other.setUpdateTime("2024/05/06 07:08:09");
        MoveAutoBookmarkDialog dialog = new MoveAutoBookmarkDialog(activity, false, current, other,
                new MoveAutoBookmarkDialog.MoveListener() {
                    @Override
                    public void onMove(boolean isChecked, BookmarkProperty otherBookmark) {
                        calls.append("move:").append(isChecked).append(':').append(otherBookmark == other).append(' ');
                    }

                    @Override
                    public void onStay(boolean isChecked) {
                        calls.append("stay:").append(isChecked).append(' ');
                    }
                });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        String text = ((TextView) dialog.findViewById(IntAliasGroupH.move_auto_bookmark_message)).getText().toString();
        assertTrue(text, text.startsWith("現在のページは3です。\n2024/05/06 07:08に読んだページ12へ移動しますか？(12)"));
        dialog.findViewById(IntAliasGroupH.move_auto_bookmark_check).performClick();
        dialog.findViewById(IntAliasGroupH.move_auto_bookmark_move_button).performClick();
        dialog.findViewById(IntAliasGroupH.move_auto_bookmark_not_move_button).performClick();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("move:true:true stay:true stay:true ", calls.toString());
    }
}
