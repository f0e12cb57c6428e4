/*
 * Builds one DolyMenuItemView per MenuItemTables.MAIN_ITEMS entry in a horizontal row and reports
 * taps and long presses to the menu listener. initLayout adds and binds items in array order, so
 * the child at index i matches MAIN_ITEMS[i], and findItemView relies on that. updateItems pushes
 * a MenuState to every item, and the rotation helpers flip the visibility of ids 24 and 25 in a
 * MenuState.
 */
package com.alvelio.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvelio.menu.util.DolyMenuItemView;
import com.alvelio.menu.util.GestureBinder;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class ItemPanelView extends LinearLayout {

    private static final MenuItemDescriptor[] ITEMS = MenuItemTables.MAIN_ITEMS;
    private static final int MODE_PRIMARY = 0;

    private LinearLayout buttonRow;
    private ReaderMenuView.OnMenuActionListener listener;
    private LinearLayout topPanel;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DolyMenuItemView itemView = (DolyMenuItemView) view;
            // Clears the pressed look, then reports the item's id and checkable flag;
            // setOnMenuSelectedListener must have run before the first tap.
            itemView.setPressed(false);
            getListenerOf(ItemPanelView.this).hideMenuForPageIndex(itemView.menuId, itemView.pressedState);
        }
    };

    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    public ItemPanelView(Context context) {
        super(context);
        initLayout();
    }

    static ReaderMenuView.OnMenuActionListener getListenerOf(ItemPanelView panelView) {
        return panelView.listener;
    }

    /**
     * Returns the child at the first index whose MAIN_ITEMS id matches, or null. Example: id 2 is
     * MAIN_ITEMS[4], so the fifth child is returned.
     */
    private DolyMenuItemView findItemView(int id) {
        if (buttonRow != null) {
            int count = buttonRow.getChildCount();
            for (int i = 0; i < count; i++) {
                if (ITEMS[i].id == id) {
                    return (DolyMenuItemView) buttonRow.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Only MODE_PRIMARY yields a descriptor; any other mode leaves the view without an id, texts
     * or listeners.
     */
    private void bindItem(int mode, int index, DolyMenuItemView itemView) {
        MenuItemDescriptor descriptor = null;
        if (mode == MODE_PRIMARY) {
            descriptor = ITEMS[index];
        }
        if (descriptor != null) {
            itemView.menuId = descriptor.id;
            // The checkable flag is sent with both the tap report and the long-press report.
            itemView.pressedState = descriptor.checkable;
            itemView.setIcon(descriptor.titleRes);
            itemView.setTexts(descriptor.descriptionRes, descriptor.variant);
            itemView.setOnClickListener(this.itemClickListener);
            // Long presses go to hideMenuForAction rather than hideMenuForPageIndex, so the
            // listener can tell the two gestures apart.
            GestureBinder.attachGestureDetector(itemView.getContext(), itemView, new GestureBinder.SimpleGestureListener() {
                @Override
                public void onLongPress(MotionEvent event) {
                    itemView.setPressed(false);
                    getListenerOf(ItemPanelView.this).hideMenuForAction(itemView.menuId, itemView.pressedState);
                }
            });
        }
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        topPanel = (LinearLayout) inflater.inflate(ConstantAliases.IntAliasGroupJ.p, (ViewGroup) null);
        topPanel.setGravity(Gravity.START);
        topPanel.setOrientation(VERTICAL);
        addView(topPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        buttonRow = new LinearLayout(getContext());
        ViewerUtils.disableMotionSplitting(buttonRow, false);
        buttonRow.setOrientation(HORIZONTAL);
        topPanel.addView(buttonRow);
        int count = ITEMS.length;
        for (int i = 0; i < count; i++) {
            // Added before binding so that row index i stays aligned with ITEMS[i].
            DolyMenuItemView item = DolyMenuItemView.inflate(inflater, 0);
            buttonRow.addView(item);
            bindItem(0, i, item);
        }
    }

    /**
     * The same MenuState goes to every child, which updates itself from it.
     */
    void updateItems(MenuState state) {
        if (buttonRow != null) {
            int childCount = buttonRow.getChildCount();
            for (int i = 0; i < childCount; i++) {
                DolyMenuItemView itemView = (DolyMenuItemView) buttonRow.getChildAt(i);
                itemView.applyMenu(state);
            }
        }
    }

    /**
     * Ids absent from MAIN_ITEMS are ignored.
     */
    public void setItemPressed(int id, boolean pressed) {
        DolyMenuItemView itemView = findItemView(id);
        if (itemView != null) {
            itemView.setUseEnabledText(pressed);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Returns 0 until the top panel has been laid out.
     */
    public int getPanelWidth() {
        return topPanel.getWidth();
    }

    /**
     * Clears only the pressed look; texts and states set by setItemPressed or updateItems remain.
     */
    public void resetPressed() {
        if (buttonRow != null) {
            int childCount = buttonRow.getChildCount();
            for (int i = 0; i < childCount; i++) {
                buttonRow.getChildAt(i).setPressed(false);
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void setOnMenuSelectedListener(ReaderMenuView.OnMenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows id 25 and hides id 24, so only one of the two MAIN_ITEMS entries is visible;
     * setRotationScreenIcon does the reverse.
     */
    public void setRotationLockIcon(MenuState menu) {
        menu.setVisible(25, true);
        menu.setVisible(24, false);
    }

    public void setRotationScreenIcon(MenuState menu) {
        menu.setVisible(24, true);
        menu.setVisible(25, false);
    }
}
