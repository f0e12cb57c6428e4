/*
 * Builds a two-column settings panel: the left column holds rows for MenuItemTables.SCRAP_ITEMS
 * and the right column rows for MenuItemTables.BOOKMARK_ITEMS, with a divider between them. Rows
 * forward clicks to the listener passed to setup, which also applies the current MenuState to both
 * columns. bind sizes the container to the item panel width and then marks three rows by id, using
 * the viewer database and the menu's listener. findItemById finds those rows by matching a
 * descriptor's table index to a child index.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import jp.co.welrirel.util.R;

import com.alvelio.menu.ItemPanelView;
import com.alvelio.menu.MenuItemDescriptor;
import com.alvelio.menu.MenuItemTables;
import com.alvelio.menu.MenuPanel;
import com.alvelio.menu.ReaderMenuView;
import com.alvelio.menu.ViewId;
import com.alvelio.menu.util.DolyMenuItemView;

import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;

public class SettingMenuPanel extends LinearLayout implements MenuPanel {
    private static final MenuItemDescriptor[] leftItems = MenuItemTables.SCRAP_ITEMS;
    private static final MenuItemDescriptor[] rightItems = MenuItemTables.BOOKMARK_ITEMS;
    private LinearLayout container;
    private ReaderMenuView.OnMenuActionListener menuListener;

    /**
     * Clears the pressed look, then hands the row's id and checkable flag to the listener; setup
     * must have set the listener first.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DolyMenuItemView item = (DolyMenuItemView) view;
            item.setPressed(false);
            menuListener.hideMenuForPageIndex(item.menuId, item.pressedState);
        }
    };

    public SettingMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SettingMenuPanel(Context context) {
        super(context);
        initViews();
    }

    /**
     * Row lookup relies on initViews adding rows in table order, so the descriptor at index i is
     * child i of its column. The left table is searched first, so an id present in both tables
     * resolves to the left row; an id in neither table returns null.
     */
    private DolyMenuItemView findItemById(int id) {
        int i;
        for (i = 0; i < leftItems.length; ++i) {
            if (leftItems[i].id == id) {
                LinearLayout targetLayout = findViewById(R.id.setting_left_item_list);
                return (DolyMenuItemView) targetLayout.getChildAt(i);
            }
        }

        for (i = 0; i < rightItems.length; ++i) {
            if (rightItems[i].id == id) {
                LinearLayout targetLayout = findViewById(R.id.setting_right_item_list);
                return (DolyMenuItemView) targetLayout.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Unlike the scrap panel, the icon stays visible and no text margins are set.
     */
    private void bindItem(MenuItemDescriptor item, DolyMenuItemView view) {
        view.menuId = item.id;
        view.pressedState = item.checkable;
        view.setIcon(item.titleRes);
        view.setTexts(item.descriptionRes, item.variant);
        view.setOnClickListener(clickListener);
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        container = (LinearLayout) inflater.inflate(R.layout.setting_panel_layout, null);
        addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout firstColumnLayout = findViewById(R.id.setting_columns_layout);
        LinearLayout targetLayout1 = findViewById(R.id.setting_left_item_list);
        LinearLayout targetLayout2 = findViewById(R.id.setting_right_item_list);
        // The divider padding is 15 dp converted to pixels and truncated: 30 px at density 2.0 and
        // 22 px at density 1.5.
        firstColumnLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.setting_divider));
        firstColumnLayout.setDividerPadding((int) (15f * getContext().getResources().getDisplayMetrics().density));
        firstColumnLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);

        for (MenuItemDescriptor item : leftItems) {
            // Left rows are inflated with argument 0 and right rows with argument 1.
            DolyMenuItemView child = DolyMenuItemView.inflate(inflater, 0);
            targetLayout1.addView(child);
            bindItem(item, child);
        }

        for (MenuItemDescriptor item : rightItems) {
            DolyMenuItemView child = DolyMenuItemView.inflate(inflater, 1);
            targetLayout2.addView(child);
            bindItem(item, child);
        }
    }

    private void setViewSize(final int width) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = -1;
        container.setLayoutParams(layoutParams);
        requestLayout();
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(ReaderMenuView menuView) {
        ItemPanelView itemPanel = menuView.findViewById(1002);
        // Falls back to WRAP_CONTENT when there is no item panel 1002.
        int width = itemPanel != null ? itemPanel.getPanelWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
        setViewSize(width);
        // Row 24 gets enabled text only when the database rotation state is 0. Rows 23 and 21
        // follow the listener's menu visibility and horizontal-fit state, so the menu's
        // onDolyMenuListener must be set.
        setItemChecked(24, ViewerDatabase.getInstance().getRotationState() == 0);
        setItemChecked(23, menuView.onDolyMenuListener.isMenuVisible());
        setItemChecked(21, menuView.onDolyMenuListener.getHorizonFitState());
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void setup(MenuState menuState, ReaderMenuView.OnMenuActionListener menuActionListener) {
        setOnMenuSelectedListener(menuActionListener);
        int i;
        ViewGroup targetLayout = findViewById(R.id.setting_left_item_list);
        // Both columns get the same state, left column first, then right.
        for (i = 0; i < targetLayout.getChildCount(); ++i) {
            DolyMenuItemView item = (DolyMenuItemView) targetLayout.getChildAt(i);
            item.applyMenu(menuState);
        }
        targetLayout = findViewById(R.id.setting_right_item_list);
        for (i = 0; i < targetLayout.getChildCount(); ++i) {
            DolyMenuItemView item = (DolyMenuItemView) targetLayout.getChildAt(i);
            item.applyMenu(menuState);
        }
    }

    @Override
    public boolean isReady() {
        // Always reports not ready.
        return false;
    }

    @Override
    public void release() {
        removeAllViews();
        container = null;
        menuListener = null;
    }

    @Override
    public ViewId getViewId() {
        return ViewId.SETTING_PANEL;
    }

    /**
     * Ids that have no row are ignored.
     */
    public void setItemChecked(int itemId, boolean checked) {
        DolyMenuItemView item = findItemById(itemId);
        if (item != null) {
            item.setUseEnabledText(checked);
        }
    }

    @Override
    public boolean isShown() {
        // Unlike View.isShown, this checks only this view's own visibility and ignores its
        // ancestors.
        return getVisibility() == View.VISIBLE;
    }

    public boolean isVisibleNow() {
        return getVisibility() == View.VISIBLE;
    }

    public void setOnMenuSelectedListener(ReaderMenuView.OnMenuActionListener menuActionListener) {
        menuListener = menuActionListener;
    }
}
