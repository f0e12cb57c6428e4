/*
 * Checks EditDelText inflated from the scrapbook_edit layout: its clear button appears once the
 * field holds text, and a click empties the field and hides the button again.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.util.ConstantAliases.IntAliasGroupH;
import jp.co.welrirel.util.R;

/** The clearable title field of the scrapbook edit screen. */
@RunWith(RobolectricTestRunner.class)
public class EditDelTextTest {

    @Test
    public void clearButtonShowsWithTextAndEmptiesTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = LayoutInflater.from(activity).inflate(R.layout.scrapbook_edit, null);
        activity.setContentView(screen);
        EditDelText field = screen.findViewById(R.id.title_edit);
        // The button is looked up under the field, so it must be a descendant of EditDelText
        // itself.
        View clear = field.findViewById(IntAliasGroupH.DEL_EDIT_TEXT_BUTTON);

        field.setText("My scraps");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", field.getText().toString());
        // INVISIBLE rather than GONE means the hidden button keeps its space, so the field's
        // layout does not shift.
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
