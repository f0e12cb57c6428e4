/*
 * Static tables of MenuItemDescriptor rows, each row pairing an id with BottomBarIds and
 * MenuItemIds resources. MAIN_ITEMS feeds ItemPanelView, which builds its row in array order, so
 * reordering entries reorders the on-screen items and shifts findItemView's index lookups with
 * them. resolve maps a ViewId to a MenuPanel.
 */
package com.alvelio.menu;

import com.alvelio.menu.util.MenuResIds.BottomBarIds;
import com.alvelio.menu.util.MenuResIds.MenuItemIds;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;

public class MenuItemTables {

    /**
     * Ids must stay unique here because findItemView returns the first match; 24 and 25 are the
     * pair toggled by the ItemPanelView rotation helpers.
     */
    static final MenuItemDescriptor[] MAIN_ITEMS = new MenuItemDescriptor[] {
        new MenuItemDescriptor(28,
                BottomBarIds.p,
                MenuItemIds.t),
        new MenuItemDescriptor(37,
                BottomBarIds.y,
                MenuItemIds.u),
        new MenuItemDescriptor(29,
                BottomBarIds.q,
                MenuItemIds.u),
        new MenuItemDescriptor(12,
                BottomBarIds.b,
                MenuItemIds.b),
        new MenuItemDescriptor(2,
                BottomBarIds.e,
                MenuItemIds.e),
        new MenuItemDescriptor(10001,
                BottomBarIds.f,
                MenuItemIds.f),
        new MenuItemDescriptor(22,
                BottomBarIds.h,
                MenuItemIds.h,
                false),
        new MenuItemDescriptor(24,
                BottomBarIds.j,
                MenuItemIds.k,
                false),
        new MenuItemDescriptor(25,
                BottomBarIds.k,
                MenuItemIds.k,
                false)
    };

    /**
     * Shares ids 30 to 33, 35 and 36 with SEARCH_ITEMS; only this table has 34, and id 33 uses
     * MenuItemIds.y here but MenuItemIds.A there.
     */
    static final MenuItemDescriptor[] PANEL_ITEMS = new MenuItemDescriptor[] {
        new MenuItemDescriptor(30,
                BottomBarIds.r,
                MenuItemIds.v),
        new MenuItemDescriptor(31,
                BottomBarIds.s,
                MenuItemIds.w),
        new MenuItemDescriptor(32,
                BottomBarIds.t,
                MenuItemIds.x),
        new MenuItemDescriptor(33,
                BottomBarIds.u,
                MenuItemIds.y),
        new MenuItemDescriptor(34,
                BottomBarIds.v,
                MenuItemIds.z),
        new MenuItemDescriptor(35,
                BottomBarIds.w,
                MenuItemIds.B),
        new MenuItemDescriptor(36,
                BottomBarIds.x,
                MenuItemIds.C)
    };

    /**
     * Every row is checkable. The id-24 row uses the five-argument constructor, so MenuItemIds.l
     * is its variant and MenuItemIds.m its description, unlike the MAIN_ITEMS row with the same
     * id.
     */
    public static final MenuItemDescriptor[] SCRAP_ITEMS = new MenuItemDescriptor[] {
        new MenuItemDescriptor(13,
                BottomBarIds.g,
                MenuItemIds.g,
                true),
        new MenuItemDescriptor(24,
                BottomBarIds.j,
                MenuItemIds.m,
                MenuItemIds.l,
                true),
        new MenuItemDescriptor(14,
                BottomBarIds.o,
                MenuItemIds.s,
                true)
    };

    /**
     * The first two rows are not checkable and the last three are; rows 21 and 23 carry a variant
     * resource as their fourth argument.
     */
    public static final MenuItemDescriptor[] BOOKMARK_ITEMS = new MenuItemDescriptor[] {
        new MenuItemDescriptor(22,
                BottomBarIds.h,
                MenuItemIds.h,
                false),
        new MenuItemDescriptor(4,
                BottomBarIds.l,
                MenuItemIds.n,
                false),
        new MenuItemDescriptor(20,
                BottomBarIds.i,
                MenuItemIds.i,
                true),
        new MenuItemDescriptor(21,
                BottomBarIds.n,
                MenuItemIds.r,
                MenuItemIds.q,
                true),
        new MenuItemDescriptor(23,
                BottomBarIds.m,
                MenuItemIds.p,
                MenuItemIds.o,
                true)
    };

    /**
     * Id 38 reuses BottomBarIds.u, the same title resource as id 33.
     */
    public static final MenuItemDescriptor[] SEARCH_ITEMS = new MenuItemDescriptor[] {
        new MenuItemDescriptor(30,
                BottomBarIds.r,
                MenuItemIds.v),
        new MenuItemDescriptor(31,
                BottomBarIds.s,
                MenuItemIds.w),
        new MenuItemDescriptor(32,
                BottomBarIds.t,
                MenuItemIds.x),
        new MenuItemDescriptor(33,
                BottomBarIds.u,
                MenuItemIds.A),
        new MenuItemDescriptor(35,
                BottomBarIds.w,
                MenuItemIds.B),
        new MenuItemDescriptor(36,
                BottomBarIds.x,
                MenuItemIds.C),
        new MenuItemDescriptor(38,
                BottomBarIds.u,
                MenuItemIds.D)
    };

    /**
     * Both ViewId constants fall through to default, so this returns null for every id and callers
     * must cope with null.
     */
    static MenuPanel resolve(ReaderMenuView view, ViewId id) {
        switch (id) {
            case SETTING_PANEL:
            case SCRAP_MENU_PANEL:
            default:
                return null;
        }
    }

    public static void setVisibleState(ScrapMenuController menu, int i) {
    }

    public static void applyMenu(ReaderMenuView view, MenuState state) {
    }
}
