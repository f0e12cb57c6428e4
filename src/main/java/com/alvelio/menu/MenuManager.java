/*
 * Facade that owns one ReaderMenuView and forwards nearly every call to it, kept as a single
 * static instance behind synchronized create, getInstance and destroy. create builds a new
 * instance and replaces the static reference. destroy runs release, which tears down the menu bar
 * and the ReaderMenuView, then clears the reference. Its only state of its own is the suppressed
 * flag, which blocks showPanel and show.
 */
package com.alvelio.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.view.DolyPageMoveMenuView;
import com.alvelio.menu.view.ScrapSelectBookView;

import java.util.ArrayList;

import app.error.ViewerException;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

public class MenuManager {

    /**
     * Read and written only under the MenuManager class lock in the static methods.
     */
    private static MenuManager instance;
    public static final int MODE_FIRST = 1;
    public static final int MODE_NONE = 0;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    private boolean suppressed = false;
    private ReaderMenuView menu;

    /**
     * Package-private, so code outside this package obtains an instance through create.
     */
    MenuManager(Context context, ScrapMenuController menuController) {
        menu = new ReaderMenuView(context, menuController);
    }

    /**
     * Releases the current instance before dropping it; with no instance it only clears the
     * reference.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    /**
     * Overwrites any existing instance without releasing it, so call destroy first to free the
     * previous ReaderMenuView.
     */
    public static synchronized void create(Context context, ScrapMenuController menuController) {
        instance = new MenuManager(context, menuController);
    }

    public static synchronized MenuManager getInstance() {
        return instance;
    }

    /**
     * Takes the same class lock as the synchronized static methods, so it sees the latest create
     * or destroy.
     */
    public static boolean isCreated() {
        synchronized (MenuManager.class) {
            if (instance != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each query below answers by calling one ReaderMenuView method and returning its result
     * unchanged; none caches state here.
     */
    public boolean isMenuLocked() {
        return menu.isDolyMenuShown();
    }

    public boolean isPageMoveEnabled() {
        return menu.isSearchPaletBusy();
    }

    public boolean isSearchShown() {
        return menu.isScrapViewShown();
    }

    public boolean isBookmarkShown() {
        return menu.isSearchPaletVisible();
    }

    public boolean isScrapShown() {
        return menu.isUserProcessing();
    }

    /**
     * Propagates ViewerException from setNaviPosition to the caller.
     */
    public void addItem(BookmarkData bookmarkData) throws ViewerException {
        menu.setNaviPosition(bookmarkData);
    }

    public void reset() {
        menu.refreshMenuViews();
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return menu.dispatchKeyEvent(keyEvent);
    }

    public void updateMenu() {
        menu.hideBookmarkView();
    }

    public void showMenu() {
        menu.notifyMenuClosed();
    }

    public void refreshNavi() {
        menu.refreshNavi();
    }

    public void dismissSearchPaletDelayed() {
        menu.dismissSearchPaletDelayed();
    }

    public void setSearchWord(String word) {
        menu.setSearchText(word);
    }

    public void setSearchReturnPosEnabled(boolean flag) {
        menu.setEnabledSearchReturnPos(flag);
    }

    /**
     * Stores the inverse: setSuppressed(true) allows showing, and setSuppressed(false) makes
     * showPanel return without showing.
     */
    public void setSuppressed(boolean enabled) {
        suppressed = !enabled;
    }

    public void setItemChecked(int id, boolean isCheck) {
        menu.updateMenuSelection(id, isCheck);
    }

    public void setPanelItems(ArrayList<BookmarkData> list, ArrayList<BookmarkData> list2) {
        menu.loadNaviBarItems(list, list2);
    }

    public void clearSearchResults() {
        menu.dismissSearchPalet();
    }

    public void setRotationScreenIcon(boolean isInverse) {
        menu.setRotationScreenIcon(isInverse);
    }

    /**
     * Takes a resource id, while setTitleText below takes the text itself; both reach
     * ReaderMenuView.setTitleText overloads.
     */
    public void setTitleTextRes(int id) {
        menu.setTitleText(id);
    }

    public void setTitleText(CharSequence title) {
        menu.setTitleText(title);
    }

    public void setProcessing(boolean state) {
        menu.setUserProcessing(state);
    }

    /**
     * Same as showPanel(true), so it is also blocked while suppressed.
     */
    public void show() {
        showPanel(true);
    }

    /**
     * Checks suppression first; startProcess reaches showMenu only when not suppressed.
     */
    public void showPanel(boolean startProcess) {
        if (suppressed) {
            return;
        }
        menu.showMenu(startProcess);
    }

    public void hideAll() {
        menu.hideAllViews();
    }

    public void toggleBookmarkList() {
        menu.toggleBookmarkList();
    }

    public void attachWindow(Window window) {
        menu.attachWindowView(window);
    }

    public void selectView(ViewId viewId) {
        menu.showViewPanel(viewId);
    }

    public void releaseMenuBar() {
        menu.releaseMenuBar();
    }

    /**
     * metStart and metEnd are handed to showDolyPageMoveMenu unchanged, along with the title and
     * items.
     */
    public void setSearchResults(String title, ArrayList<DaoBase> items, int metStart, int metEnd) {
        menu.showDolyPageMoveMenu(title, items, metStart, metEnd);
    }

    public void cancelDialog() {
        menu.resetUserProcessing();
    }

    public void showDialog(Context context, DialogInterface.OnKeyListener onKeyListener, androidx.fragment.app.FragmentActivity activity) {
        menu.showSearchWaitDialog(context, onKeyListener, activity);
    }

    /**
     * Returns the fragment-based dialog; getDialog below returns a plain Dialog from a different
     * ReaderMenuView method.
     */
    public MessageDialogFragment getCommonDialog() {
        return menu.getDialog();
    }

    /**
     * Arguments reach showScrapView in the same order: page, items, all, pc, total.
     */
    public void setBookmarkItems(int page, ArrayList<DaoBase> items, ArrayList<DaoBase> all, int pc, int total) {
        menu.showScrapView(page, items, all, pc, total);
    }

    public void showScrapSelectBookView(ScrapSelectBookView.ScrapbookChosenListener scrapbookChosenListener) {
        menu.showScrapSelectBookView(scrapbookChosenListener);
    }

    public void toggleSearchTextPalet(boolean restoreQuery) {
        menu.toggleSearchTextPalet(restoreQuery);
    }

    public Dialog getDialog() {
        return menu.getCommonDialog();
    }

    public void resetMenu() {
        menu.showPaletView();
    }

    /**
     * releaseMenuBar must come before menu is cleared because it dereferences menu. Afterwards every
     * delegating method here throws NullPointerException, so drop the instance through destroy.
     */
    void release() {
        releaseMenuBar();
        menu.releaseAll();
        menu = null;
    }

    public void setScrapbookInfo(ScrapbookInfo info) {
        menu.selectScrapbook(info);
    }

    public void resetSearchPalet() {
        menu.resetSearchPalet();
    }

    public void setBookmarks(int id, ArrayList<BookmarkProperty> items, ArrayList<BookmarkProperty> others, int total) {
        menu.applyScrapBookmarks(id, items, others, total);
    }

    public void hideMenuPanel() {
        menu.hideSearchEditorFocus();
    }

    public void clearList() {
        menu.refreshScrapThumbnails();
    }

    public void showPopup() {
        menu.playBookmarkHideAnimation();
    }

    public void clearSelection() {
        menu.notifyMenuOpened();
    }

    public DolyPageMoveMenuView getPageMoveMenuView() {
        return menu.getDolyPageMoveMenuView();
    }

    /**
     * Reads ReaderMenuView's onDolyMenuListener field directly, while getDolyMenuListener goes
     * through its getter.
     */
    public ScrapMenuController getListener() {
        return menu.onDolyMenuListener;
    }

    /**
     * Exposes the owned ReaderMenuView, which becomes null after release.
     */
    public ReaderMenuView getMenu() {
        return menu;
    }

    public ScrapMenuController getDolyMenuListener() {
        return menu.getOnDolyMenuListener();
    }

    public void resumeMenu() {
        menu.hideMenuWithPrepare();
    }

    public void pauseMenu() {
        menu.hideAllMenus();
    }

    public boolean isBookmarkMode() {
        return menu.isDialogOpen();
    }

    public boolean isScrapMode() {
        return menu.isSearchPaletEditing();
    }

    /**
     * The only query answered from this object's own state rather than from the menu.
     */
    public boolean isSuppressed() {
        return suppressed;
    }

    public boolean isPageSelectable() {
        return menu.isBusy();
    }

    public boolean isDolyVisible() {
        return menu.isNaviIdle();
    }

    public boolean isOpenState() {
        return menu.isSearchPaletFocused();
    }

    public boolean isLoaded() {
        return menu.isTitleBarShown();
    }
}
