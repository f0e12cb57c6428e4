/*
 * Robolectric checks of DolyMenuItemView rows inflated through the application's LayoutInflater.
 * One test sets an icon and a single label and reads them back from the row's icon_view and
 * text_view children. The other gives two labels, then flips setUseEnabledText and setEnabled to
 * see which label text_view shows.
 */
package com.alvelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvelio.menu.util.DolyMenuItemView;
import com.alvelio.menu.util.MenuResIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.util.R;

/**
 * The menu item rows of the item, settings and scrap panels: icon from the bottom-bar table,
 * label from the menu-item table, and the checked/unchecked label switch of setItemChecked.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuItemViewTest {

    /**
     * Inflates a fresh row on every call, so the tests share no view state.
     */
    private DolyMenuItemView inflate(int mode) {
        return DolyMenuItemView.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()), mode);
    }

    @Test
    public void itemShowsIconAndLabelFromTheTables() {
        DolyMenuItemView item = inflate(DolyMenuItemView.MODE_COMPACT);
        item.setIcon(MenuResIds.BottomBarIds.b);
        // Passes 0 as the second label, because this test only reads the label shown by default.
        item.setTexts(MenuResIds.MenuItemIds.b, 0);

        // A non-null drawable is enough to show that setIcon resolved the bottom-bar id to an
        // image.
        assertNotNull(((ImageView) item.findViewById(R.id.icon_view)).getDrawable());
        assertEquals("Bookmark", ((TextView) item.findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void checkedItemSwitchesBetweenItsTwoLabels() {
        // Setting item 24: the enabled label while the rotation state is 0, the variant otherwise.
        DolyMenuItemView item = inflate(DolyMenuItemView.MODE_WIDE);
        item.setTexts(MenuResIds.MenuItemIds.m, MenuResIds.MenuItemIds.l);
        TextView label = item.findViewById(R.id.text_view);

        item.setUseEnabledText(false);
        assertEquals("Rotation locked", label.getText().toString());
        item.setUseEnabledText(true);
        assertEquals("Rotation unlocked", label.getText().toString());
        // Disabling the row brings back the locked label while setUseEnabledText is still true, so
        // the other label needs both the flag and an enabled row.
        item.setEnabled(false);
        assertEquals("Rotation locked", label.getText().toString());
    }
}
