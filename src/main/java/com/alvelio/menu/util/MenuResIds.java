/*
 * Maps single-letter constants to drawable ids for menu icons and to string ids for menu labels,
 * all taken from the shared R class. The two nested classes use separate letter sequences, so the
 * same letter does not name the same item in both. For example, BottomBarIds.l is the volume icon
 * while MenuItemIds.l is the rotation-locked label.
 */
package com.alvelio.menu.util;

import jp.co.welrirel.util.R;

/**
 * Holds names for the menu item resources that MenuItemTables pairs with each action id.
 */
public class MenuResIds {
    /**
     * Drawable resource ids for the menu item icons.
     */
    public static class BottomBarIds {
        /**
         * Letters start at b and skip c and d. The rotation icons take j for unlocked and k for
         * locked.
         */
        public final static int b = R.drawable.menu_icon_bookmark;

        public final static int e = R.drawable.menu_icon_search;

        public final static int f = R.drawable.menu_icon_setting;

        public final static int g = R.drawable.menu_icon_series;

        public final static int h = R.drawable.menu_icon_brightness;

        public final static int i = R.drawable.menu_icon_orientation;

        public final static int j = R.drawable.menu_icon_rotation_unlock;

        public final static int k = R.drawable.menu_icon_rotation_lock;

        public final static int l = R.drawable.menu_icon_volume;

        /**
         * Call-text and horizontal fit each have a single icon here, while MenuItemIds gives each
         * of them an off label and an on label.
         */
        public final static int m = R.drawable.menu_icon_call_text;

        public final static int n = R.drawable.menu_icon_horizon_fit;

        public final static int o = R.drawable.menu_icon_share;

        public final static int p = R.drawable.menu_icon_scrap_menu;

        public final static int q = R.drawable.menu_icon_scrap_add_menu;

        public final static int r = R.drawable.menu_icon_scrap_add;

        public final static int s = R.drawable.menu_icon_scrap_add_move;

        public final static int t = R.drawable.menu_icon_scrap_add_range;

        public final static int u = R.drawable.menu_icon_scrap_list;

        public final static int v = R.drawable.menu_icon_scrap_list_list;

        public final static int w = R.drawable.menu_icon_scrap_delete;

        public final static int x = R.drawable.menu_icon_scrap_open_orig;

        /**
         * y, the long scrap-add icon, has no label of its own in MenuItemIds.
         */
        public final static int y = R.drawable.menu_icon_scrap_add_long;
    };

    /**
     * String resource ids for the menu item labels.
     */
    public static class MenuItemIds {
        /**
         * b through i match the items in BottomBarIds; from k onward the letters diverge.
         */
        public final static int b = R.string.menu_item_bookmark;

        public final static int e = R.string.menu_item_search;

        public final static int f = R.string.menu_item_setting;

        public final static int g = R.string.menu_item_series;

        public final static int h = R.string.menu_item_brightness;

        public final static int i = R.string.menu_item_orientation;

        /**
         * k is the general rotation label, with l for locked and m for unlocked, the reverse of
         * the icon order in BottomBarIds, where j is unlock and k is lock.
         */
        public final static int k = R.string.menu_item_rotation;

        public final static int l = R.string.menu_item_rotation_locked;

        public final static int m = R.string.menu_item_rotation_unlocked;

        public final static int n = R.string.menu_item_volume;

        /**
         * o and p, like q and r below, are off/on label pairs for call-text and for horizontal
         * fit.
         */
        public final static int o = R.string.menu_item_call_text_off;

        public final static int p = R.string.menu_item_call_text_on;

        public final static int q = R.string.menu_item_horizon_fit_off;

        public final static int r = R.string.menu_item_horizon_fit_on;

        public final static int s = R.string.menu_item_share;

        public final static int t = R.string.menu_item_scrap_menu;

        public final static int u = R.string.menu_item_scrap_add_menu;

        public final static int v = R.string.menu_item_scrap_add;

        public final static int w = R.string.menu_item_scrap_add_move;

        public final static int x = R.string.menu_item_scrap_add_range;

        public final static int y = R.string.menu_item_scrap_list;

        public final static int z = R.string.menu_item_scrap_list_list;

        /**
         * The sequence moves to uppercase after z. A and D have no icon counterpart in
         * BottomBarIds.
         */
        public final static int A = R.string.menu_item_scrap_pages;

        public final static int B = R.string.menu_item_scrap_delete;

        public final static int C = R.string.menu_item_scrap_open_orig;

        public final static int D = R.string.menu_item_scrap_change_book;
    };
}
