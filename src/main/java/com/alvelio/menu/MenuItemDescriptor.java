/*
 * Immutable description of one menu item that bindItem copies onto a DolyMenuItemView. id becomes
 * its menuId and checkable its pressedState; titleRes goes to setIcon, and descriptionRes with
 * variant goes to setTexts. The shorter constructors default variant to 0 and checkable to false.
 * The five-argument form takes variant before checkable.
 */
package com.alvelio.menu;

public class MenuItemDescriptor {

    public final int id;
    public final int titleRes;
    public final int descriptionRes;
    public final boolean checkable;
    public final int variant;

    public MenuItemDescriptor(int id, int titleRes, int descriptionRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.variant = 0;
        this.checkable = false;
    }

    public MenuItemDescriptor(int id, int titleRes, int descriptionRes, boolean checkable) {
        this.id = id;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.checkable = checkable;
        this.variant = 0;
    }

    public MenuItemDescriptor(int id, int titleRes, int descriptionRes, int variant, boolean checkable) {
        this.id = id;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.checkable = checkable;
        this.variant = variant;
    }
}
