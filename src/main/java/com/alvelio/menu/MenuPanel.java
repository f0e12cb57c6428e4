/*
 * Contract for one menu panel: binding to a ReaderMenuView, setup with a MenuState and listener,
 * visibility, and release.
 */
package com.alvelio.menu;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;

public interface MenuPanel {
    void bind(ReaderMenuView view);

    void hide();

    boolean isReady();

    boolean isShown();

    void release();

    void setup(MenuState state, ReaderMenuView.OnMenuActionListener listener);

    void show();

    ViewId getViewId();
}
