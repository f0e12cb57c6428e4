package com.alvelio.menu;

public class MenuActionIds {

    /**
     * ITEM_ID_2 to ITEM_ID_6 (10100 to 10104) equal the literals ButtonPanelView sends; change
     * both together.
     */
    public static final int ITEM_ID_0 = 10000;
    public static final int ITEM_ID_1 = 10001;
    public static final int ITEM_ID_2 = 10100;
    public static final int ITEM_ID_3 = 10101;
    public static final int ITEM_ID_4 = 10102;
    public static final int ITEM_ID_5 = 10103;
    public static final int ITEM_ID_6 = 10104;
    public static final int ITEM_ID_7 = 10105;
    public static final int ITEM_ID_8 = 10106;
}
