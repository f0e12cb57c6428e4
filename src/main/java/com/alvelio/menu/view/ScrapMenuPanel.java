/*
 * Builds a vertical panel with one item row for each entry in MenuItemTables.SEARCH_ITEMS, held
 * inside an inflated container. A row click forwards its menu id and checkable flag to the
 * listener passed to setup, so setup must run before any click. bind sizes the container to the
 * width of the menu's item panel, and setup applies the current MenuState to every row.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.welrirel.util.R;

import com.alvelio.menu.ItemPanelView;
import com.alvelio.menu.MenuItemDescriptor;
import com.alvelio.menu.MenuItemTables;
import com.alvelio.menu.MenuPanel;
import com.alvelio.menu.ReaderMenuView;
import com.alvelio.menu.ViewId;
import com.alvelio.menu.util.DolyMenuItemView;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;

public class ScrapMenuPanel extends LinearLayout implements MenuPanel {
    private static final MenuItemDescriptor[] scrapItems = MenuItemTables.SEARCH_ITEMS;
    private LinearLayout container;
    private ReaderMenuView.OnMenuActionListener menuListener;

    /**
     * Clears the pressed look, then hands the row's id and checkable flag to the listener.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            DolyMenuItemView item = (DolyMenuItemView) view;
            item.setPressed(false);
            menuListener.hideMenuForPageIndex(item.menuId, item.pressedState);
        }
    };

    public ScrapMenuPanel(Context context) {
        super(context);
        initViews();
    }

    public ScrapMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Copies the id and checkable flag onto the row for the click handler, hides the icon and sets
     * the text margins, then attaches the handler.
     */
    private void bindItem(MenuItemDescriptor item, DolyMenuItemView view) {
        view.menuId = item.id;
        view.pressedState = item.checkable;
        view.setIcon(item.titleRes);
        view.setIconVisibility(View.GONE);
        view.setTextMargins(48, 24, 48, 24);
        view.setTexts(item.descriptionRes, item.variant);
        view.setOnClickListener(clickListener);
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        container = (LinearLayout) inflater.inflate(R.layout.scrap_panel_layout, null);
        addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Rows are added in table order, so child i matches descriptor i.
        LinearLayout targetLayout = findViewById(R.id.scrap_item_list);
        for (MenuItemDescriptor item : scrapItems) {
            DolyMenuItemView child = DolyMenuItemView.inflate(inflater, 1);
            targetLayout.addView(child);
            bindItem(item, child);
        }
    }

    private void setViewSize(final int width) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = width;
        // The width comes from the caller; a height of -1 is MATCH_PARENT.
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
        // Falls back to WRAP_CONTENT when the menu has no item panel with id 1002.
        ItemPanelView itemPanel = menuView.findViewById(1002);
        int width = itemPanel != null ? itemPanel.getPanelWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
        setViewSize(width);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void setup(MenuState menuState, ReaderMenuView.OnMenuActionListener menuActionListener) {
        setOnMenuSelectedListener(menuActionListener);
        ViewGroup targetLayout = findViewById(R.id.scrap_item_list);
        int count = targetLayout.getChildCount();
        // Applies the state to each row built in initViews.
        for (int i = 0; i < count; ++i) {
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
        // Drops the rows, the container and the listener.
        removeAllViews();
        container = null;
        menuListener = null;
    }

    @Override
    public ViewId getViewId() {
        return ViewId.SCRAP_MENU_PANEL;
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
