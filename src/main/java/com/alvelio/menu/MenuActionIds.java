/*
 * Integer action codes passed to the menu listener; ButtonPanelView sends 10100 to 10104, and
 * 10001 also appears as a MAIN_ITEMS id.
 */
package com.alvelio.menu;

public class MenuActionIds {

    public static final int ITEM_ID_0 = 10000;
    public static final int ITEM_ID_1 = 10001;
    public static final int ITEM_ID_2 = 10100;
    public static final int BACK_TO_LIBRARY = 10101;
    public static final int BACK_TO_COLLECTION = 10102;
    public static final int BACK_TO_STORE = 10103;
    public static final int BACK_TO_SETTINGS = 10104;
    public static final int BACK_TO_BOOKSHELF = 10105;
    public static final int ITEM_ID_8 = 10106;
}
