/*
 * Ids of the two menu panels; count holds how many constants exist.
 */
package com.alvelio.menu;

public enum ViewId {
    SETTING_PANEL,
    SCRAP_MENU_PANEL;

    static final int count = ViewId.values().length;
}
