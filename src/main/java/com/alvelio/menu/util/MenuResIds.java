package com.alvelio.menu.util;

import app.res2.Resources2;

/**
 * Holds names for Resources2 ids. Each constant just copies its source id.
 */
public class MenuResIds {
    /**
     * String resource ids for bottom bar labels.
     */
    public static class BottomBarIds {
        public final static int BAR_1 = Resources2.Str.BOTTOM_BAR_1;

        public final static int BAR_2 = Resources2.Str.BOTTOM_BAR_2;

        public final static int BAR_3 = Resources2.Str.BOTTOM_BAR_3;

        public final static int BAR_4 = Resources2.Str.BOTTOM_BAR_4;

        public final static int BAR_5 = Resources2.Str.BOTTOM_BAR_5;

        public final static int BAR_6 = Resources2.Str.BOTTOM_BAR_6;

        public final static int BAR_7 = Resources2.Str.BOTTOM_BAR_7;

        public final static int BAR_8 = Resources2.Str.BOTTOM_BAR_8;

        public final static int BAR_9 = Resources2.Str.BOTTOM_BAR_9;

        public final static int BAR_10 = Resources2.Str.BOTTOM_BAR_10;

        public final static int BAR_11 = Resources2.Str.BOTTOM_BAR_11;

        public final static int BAR_12 = Resources2.Str.BOTTOM_BAR_12;

        public final static int BAR_13 = Resources2.Str.BOTTOM_BAR_13;

        public final static int BAR_14 = Resources2.Str.BOTTOM_BAR_14;

        public final static int BAR_15 = Resources2.Str.BOTTOM_BAR_15;

        public final static int BAR_16 = Resources2.Str.BOTTOM_BAR_16;

        public final static int BAR_17 = Resources2.Str.BOTTOM_BAR_17;

        /**
         * BAR_18 is an alias of BAR_17, not a separate string. Changing BAR_17 changes both.
         */
        public final static int BAR_18 = BAR_17;

        public final static int BAR_19 = Resources2.Str.BOTTOM_BAR_19;

        /**
         * BAR_20 is an alias of BAR_16, so both always show the same label.
         */
        public final static int BAR_20 = BAR_16;

        public final static int BAR_21 = Resources2.Str.BOTTOM_BAR_21;

        public final static int BAR_22 = Resources2.Str.BOTTOM_BAR_22;

        public final static int BAR_23 = Resources2.Str.BOTTOM_BAR_23;

        public final static int BAR_24 = Resources2.Str.BOTTOM_BAR_24;

        public final static int BAR_25 = Resources2.Str.BOTTOM_BAR_25;
    };

    /**
     * These are style resource ids, not strings. They cannot be passed where the BottomBarIds
     * strings are expected.
     */
    public static class MenuItemIds {
        public final static int ITEM_1 = Resources2.Style.MENU_ITEM_1;

        public final static int ITEM_2 = Resources2.Style.MENU_ITEM_2;

        public final static int ITEM_3 = Resources2.Style.MENU_ITEM_3;

        public final static int ITEM_4 = Resources2.Style.MENU_ITEM_4;

        public final static int ITEM_5 = Resources2.Style.MENU_ITEM_5;

        public final static int ITEM_6 = Resources2.Style.MENU_ITEM_6;

        public final static int ITEM_7 = Resources2.Style.MENU_ITEM_7;

        public final static int ITEM_8 = Resources2.Style.MENU_ITEM_8;

        public final static int ITEM_9 = Resources2.Style.MENU_ITEM_9;

        public final static int ITEM_10 = Resources2.Style.MENU_ITEM_10;

        public final static int ITEM_11 = Resources2.Style.MENU_ITEM_11;

        public final static int ITEM_12 = Resources2.Style.MENU_ITEM_12;

        public final static int ITEM_13 = Resources2.Style.MENU_ITEM_13;

        public final static int ITEM_14 = Resources2.Style.MENU_ITEM_14;

        public final static int ITEM_15 = Resources2.Style.MENU_ITEM_15;

        public final static int ITEM_16 = Resources2.Style.MENU_ITEM_16;

        public final static int ITEM_17 = Resources2.Style.MENU_ITEM_17;

        public final static int ITEM_18 = Resources2.Style.MENU_ITEM_18;

        public final static int ITEM_19 = Resources2.Style.MENU_ITEM_19;

        public final static int ITEM_20 = Resources2.Style.MENU_ITEM_20;

        public final static int ITEM_21 = Resources2.Style.MENU_ITEM_21;

        public final static int ITEM_22 = Resources2.Style.MENU_ITEM_22;

        public final static int ITEM_23 = Resources2.Style.MENU_ITEM_23;

        public final static int ITEM_24 = Resources2.Style.MENU_ITEM_24;

        public final static int ITEM_25 = Resources2.Style.MENU_ITEM_25;

        public final static int ITEM_26 = Resources2.Style.MENU_ITEM_26;

        public final static int ITEM_27 = Resources2.Style.MENU_ITEM_27;

        public final static int ITEM_28 = Resources2.Style.MENU_ITEM_28;

        public final static int ITEM_29 = Resources2.Style.MENU_ITEM_29;

        public final static int ITEM_30 = Resources2.Style.MENU_ITEM_30;
    };
}
