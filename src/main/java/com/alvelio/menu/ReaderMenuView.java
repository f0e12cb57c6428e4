package com.alvelio.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.util.LayoutListenerUtil;
import com.alvelio.menu.view.BookmarkMenuView;
import com.alvelio.menu.view.BrightnessControlView;
import com.alvelio.menu.view.DolyPageMoveMenuView;
import com.alvelio.menu.view.NaviPalet;
import com.alvelio.menu.view.ScrapMenuPanel;
import com.alvelio.menu.view.ScrapSelectBookView;
import com.alvelio.menu.view.ScrapThumbnailListView;
import com.alvelio.menu.view.SettingMenuPanel;
import com.alvelio.menu.view.TextSearchPalette;

import app.error.ViewerException;
import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;
import app.viewer.NavigateListener;
import app.viewer.ProgressListener;
import app.viewer.ViewerControl;
import app.viewer.ViewerController;
import app.viewer.ViewerErrorCallback;
import app.viewer.ViewerHost;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageInfo;
import jp.co.welrirel.bsfw.cmc.dbaccess.ContentDbAccess;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemData;
import jp.co.welrirel.xmdf.xmdfng.menu.TitleBar;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.view.IndexTreeList;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.SlideEffects;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class ReaderMenuView extends RelativeLayout {
    private static final int BASE_ID = 1000;
    /**
     * Fixed view ids that RelativeLayout rules use as anchors. The tool bar sits BELOW
     * TITLE_BAR_ID, the navi palette sits ABOVE BOTTOM_MENU_ID, and most lazily built views and
     * panels sit BELOW TOOL_BAR_ID. These values must stay distinct, and renumbering one means
     * checking every rule that names it.
     */
    public static final int TITLE_BAR_ID = 1001;
    public static final int TOOL_BAR_ID = 1002;
    public static final int BOTTOM_MENU_ID = 1003;
    public static final int NAVI_VIEW_ID = 1004;
    /**
     * Margins are this many dp converted with density: at 480 dpi density is 3.0, so the top gap
     * below the tool bar is (int)(10 * 3.0) = 30 px.
     */
    private static final int MARGIN_UNIT_DP = 10;
    /**
     * Used only by createBookmarkView in multi-window mode when this view is narrower than the
     * bookmark list's maximum width. For example, an 800 px wide view with a 900 px maximum gives
     * a list (int)(800 * 0.75) = 600 px wide.
     */
    private static final double WIDTH_RATIO = 0.75;
    /**
     * Black at alpha 0x40 (64 of 255, roughly a quarter opaque). showMenu dims the content with
     * it, and hideMenu sets the background back to transparent, but only when the title bar was
     * still showing.
     */
    private static final int BACKGROUND_COLOR =
            Color.argb(0x40, 0x00, 0x00, 0x00);

    private TitleBar titleBar;
    private ItemPanelView toolBar;
    private ButtonPanelView bottomMenu;
    private NaviPalet naviView;
    private BrightnessControlView windowView;
    private BookmarkMenuView bookmarkView;
    private TextSearchPalette searchTextPalet;
    private VolumeAdjustmentPalette paletView;
    private DolyPageMoveMenuView dolyPageMoveMenuView;
    private ScrapSelectBookView scrapSelectBookView;
    /**
     * Assigned by showScrapSelectBookView and called after the selector's edit callback has run,
     * so a chosen scrapbook reaches whoever opened the selector.
     */
    public ScrapSelectBookView.ScrapbookChosenListener scrapbookChosenListener;

    /**
     * Created only on VANILLA_ICE_CREAM and newer and null before that, so every call on it sits
     * behind the same SDK check. releaseAll removes its base layout and nulls it.
     */
    private MarginInsetsController marginInsets = null;
    /**
     * Display density relative to the default dpi, set once in initViews. It stays 0 until then,
     * so any margin computed before initViews would be 0 px.
     */
    private float density = 0;
    /**
     * Set when an ACTION_DOWN closed the menu, so that the MOVE and UP events of the same gesture
     * keep going to the viewer. Cleared on ACTION_UP.
     */
    private boolean touchConsumed = false;

    private Animation.AnimationListener animationListener =
            new MenuAnimationListener();

    /**
     * One state object is shared by the tool bar, every panel's setup and the page-move menu's
     * button labels. initMenuState clears and refills it on each showMenu, so changes made by
     * updateMenuSelection last only until the next show.
     */
    private MenuState menuState = new MenuState();
    /**
     * Panel cache with one slot per ViewId, indexed by ordinal(). A slot is null until
     * getOrCreatePanel fills it, and releaseAll releases and nulls each filled slot.
     */
    private MenuPanel[] panels = new MenuPanel[ViewId.count];

    /**
     * The controller that nearly every callback forwards to. It is assigned after initViews in the
     * constructor and set to null by releaseAll, which is why most forwarders check it first and
     * fall back to a default value.
     */
    public ScrapMenuController onDolyMenuListener;

    /**
     * Nesting depth of in-progress menu actions; change it through setUserProcessing so that it
     * never goes below zero.
     */
    public int userProcessingCount = 0;

    /**
     * Non-null only between showScrapView and removeScrapView, which destroys and nulls it
     * whenever it is shown during a hide.
     */
    private ScrapThumbnailListView scrapView = null;

    /**
     * initViews runs before the controller is stored, so nothing in initViews may call the
     * controller; the listener fields it wires up read onDolyMenuListener only when they fire
     * later.
     */
    public ReaderMenuView(final Context context, final ScrapMenuController dolyMenuListener) {
        super(context);
        initViews(context);
        onDolyMenuListener = dolyMenuListener;
    }


    @Override
    public WindowInsets onApplyWindowInsets(final WindowInsets insets) {
        // Pads the whole overlay by the system-window insets so the bars and panels inside it stay
        // clear of the status and navigation bars.
        this.setPadding(insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
        // The returned insets have their system-window part consumed, because this padding already
        // accounts for it.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A touch outside the menu closes it and forwards the gesture to the viewer.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTitleBarShown() && !isBusy()) {
            this.notifyMenuOpened();
            // Hides with INVISIBLE rather than GONE while the gesture is still in progress; only
            // the ACTION_UP branch below sets GONE. prepare=true reaches the controller's
            // setScrapMode.
            this.hideMenu(View.INVISIBLE, true);
            if (onDolyMenuListener != null) {
                onDolyMenuListener.onViewerTouch(event);
            }
            touchConsumed = true;
            return true;
        }
        // Follow-up events of a gesture whose DOWN closed the menu go to the viewer. For example,
        // DOWN closes the menu and is forwarded, each MOVE is forwarded, and UP is forwarded,
        // clears the flag and sets the overlay GONE.
        if (touchConsumed) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.onViewerTouch(event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchConsumed = false;
                this.setVisibility(View.GONE);
            }
        }
        return true;
    }


    /**
     * v is the overlay's final visibility: INVISIBLE from a touch, GONE from the other callers.
     * prepare goes to the controller's setScrapMode as the last step, after every child is hidden
     * and the scrap view is removed. The immersive sticky flags hide the status and navigation
     * bars that showMenu brought back.
     */
    private void hideMenu(final int v, final boolean prepare) {
        AppLogger.logDebug("hide menu. isPrepare:" + prepare);
        ((Activity) this.getContext()).getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Keyboard hiding and clearing the dim background happen only when the title bar is
        // showing. If it was already hidden, the background stays as it is.
        if (titleBar != null && titleBar.isShown()) {
            this.titleBar.hide();
            this.hideSoftInput();
            this.setBackgroundColor(Color.TRANSPARENT);
        }
        if (toolBar != null && toolBar.isShown()) {
            this.toolBar.hide();
        }
        if (bottomMenu != null && bottomMenu.isShown()) {
            this.bottomMenu.hide();
        }
        if (naviView != null && naviView.isShown()) {
            this.naviView.hideNaviPalet();
        }
        if (bookmarkView != null && bookmarkView.isShown()) {
            this.bookmarkView.hide();
        }
        if (windowView != null && windowView.isShown()) {
            this.windowView.hide();
        }
        if (dolyPageMoveMenuView != null && dolyPageMoveMenuView.isShown()) {
            this.dolyPageMoveMenuView.hideMenu();
        }
        if (searchTextPalet != null && searchTextPalet.isShown()) {
            this.searchTextPalet.forceClose();
        }
        if (paletView != null && paletView.isShown()) {
            this.paletView.hide();
        }
        // Unlike hideAllViews, this calls hide on every cached panel whether or not it is shown.
        for (int i = 0; i < panels.length; i++) {
            MenuPanel panel = panels[i];
            if (panel != null) {
                panel.hide();
            }
        }
        // Destroys and drops the scrap thumbnail view if it is shown, so the next showScrapView
        // builds a new one.
        this.removeScrapView();
        this.setVisibility(v);

        if (onDolyMenuListener != null) {
            onDolyMenuListener.setScrapMode(prepare);
        }
    }

    /**
     * Closes any soft keyboard attached to this window, using the application window token with no
     * flags.
     */
    private void hideSoftInput() {
        ((InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
    }

    /**
     * Two entry points for menu items: hideMenuForAction ends in the controller's setMenuPosition
     * and hideMenuForPageIndex ends in setPageIndex. hideAll decides whether the menu is hidden
     * first.
     */
    public interface OnMenuActionListener {
        void hideMenuForAction(int itemId, boolean hideAll);

        void hideMenuForPageIndex(int pageIndex, boolean hideAll);
    }

    private void initViews(final Context context) {
        this.resetUserProcessing();
        // Density is densityDpi over DENSITY_DEFAULT (160): 420 dpi gives 2.625, so the 10 dp
        // margin becomes (int)26.25 = 26 px.
        density =
                this.getResources().getDisplayMetrics().densityDpi
                        / (float) DisplayMetrics.DENSITY_DEFAULT;
        int margin = (int) (MARGIN_UNIT_DP * density);

        titleBar = new TitleBar(context);
        titleBar.setOnTitleBarEventListener(titleBarListener);
        titleBar.setId(TITLE_BAR_ID);

        toolBar = new ItemPanelView(context);
        toolBar.setId(TOOL_BAR_ID);
        toolBar.setOnMenuSelectedListener(menuSelectListener);

        bottomMenu = new ButtonPanelView(context);
        bottomMenu.setId(BOTTOM_MENU_ID);
        bottomMenu.setOnMenuSelectedListener(menuSelectListener);

        naviView = new NaviPalet(context);
        naviView.setId(NAVI_VIEW_ID);
        naviView.setOnNaviListener(naviListener);
        naviView.setOnPaletEventListener(paletListener);
        naviView.setChapterButtonsVisible(true);

        //-----------------------------------------------------------
        // For Tool Bar (below the title bar).
        //-----------------------------------------------------------
        RelativeLayout.LayoutParams params = this.getChildParams();
        params.setMargins(0, margin, 0, 0);
        params.addRule(RelativeLayout.BELOW, TITLE_BAR_ID);
        toolBar.setLayoutParams(params);

        //-----------------------------------------------------------
        // For Bottom Menu.
        //-----------------------------------------------------------
        params = this.getChildParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomMenu.setLayoutParams(params);

        //-----------------------------------------------------------
        // For Navi View.
        //-----------------------------------------------------------
        params = this.getNaviParams();
        // Together with the ABOVE rule, this stretches the MATCH_PARENT navi palette from the
        // parent's top down to the bottom menu's top edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        params.addRule(RelativeLayout.ABOVE, BOTTOM_MENU_ID);

        naviView.setLayoutParams(params);

        // On newer platforms the four bars go into the inset controller's layout, which becomes
        // this view's single child, and later views must be added to that same layout. Older
        // platforms add the bars straight to this view, in this order, so the navi palette is the
        // last of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            marginInsets = new MarginInsetsController(context);

            marginInsets.addView(titleBar);
            marginInsets.addView(toolBar);
            marginInsets.addView(bottomMenu);
            marginInsets.addView(naviView);
            marginInsets.applySystemBarInsets();

            this.addView(marginInsets.getBaseMarginLayout());
        } else {
            this.addView(titleBar);
            this.addView(toolBar);
            this.addView(bottomMenu);
            this.addView(naviView);
        }

        ViewerUtils.disableMotionSplitting(this, false);

        // The overlay starts hidden; showMenu makes it VISIBLE.
        this.setVisibility(View.INVISIBLE);
    }

    private OnMenuActionListener menuSelectListener =
            new ReaderMenuView.OnMenuActionListener() {
                // Ignores the call while busy. Otherwise it raises the processing count for the
                // duration, optionally hides the menu, and then hands the code to the controller.
                // For example, hideMenuForAction(BACK_TO_STORE, true) takes the count from 0 to 1,
                // hides without prepare, calls setMenuPosition(BACK_TO_STORE), and brings the
                // count back to 0.
                private void doMenuSelected(final int actionCode,
                                            final boolean hideMenu,
                                            final boolean preferMenuPosition) {
                    if (isBusy()) {
                        return;
                    }
                    setUserProcessing(true);

                    if (hideMenu) {
                        // The codes 20 and 21 and the BACK_TO_* ids hide with prepare=false; every
                        // other code hides with prepare=true. The two paths differ only in the
                        // flag that setScrapMode receives.
                        final boolean onTop =
                                actionCode == 21
                                        || actionCode == 20
                                        || actionCode == MenuActionIds.BACK_TO_LIBRARY
                                        || actionCode == MenuActionIds.BACK_TO_COLLECTION
                                        || actionCode == MenuActionIds.BACK_TO_STORE
                                        || actionCode == MenuActionIds.BACK_TO_SETTINGS;
                        if (onTop) {
                            hideMenuImmediately();
                        } else {
                            hideMenuWithPrepare();
                        }
                    }

                    ScrapMenuController menuListener = onDolyMenuListener;
                    if (menuListener != null) {
                        // hideMenuForAction routes the code to setMenuPosition, and
                        // hideMenuForPageIndex routes it to setPageIndex. Both share the busy guard
                        // and the hide logic.
                        if (preferMenuPosition) {
                            menuListener.setMenuPosition(actionCode);
                        } else {
                            menuListener.setPageIndex(actionCode);
                        }
                    }

                    // Lowers the count raised above so that isBusy stops blocking later actions
                    // and touch-to-close.
                    setUserProcessing(false);
                }

                @Override
                public void hideMenuForAction(final int itemId,
                                              final boolean hideAll) {
                    doMenuSelected(itemId, hideAll, true);
                }

                @Override
                public void hideMenuForPageIndex(final int pageIndex,
                                               final boolean hideAll) {
                    doMenuSelected(pageIndex, hideAll, false);
                }
            };

    /**
     * Back and home both hide the menu with prepare and return true so the title bar treats the
     * event as handled. onHidden does nothing.
     */
    TitleBar.TitleBarListener titleBarListener =
            new TitleBar.TitleBarListener() {
                @Override
                public void onHidden() {
                }

                @Override
                public boolean onBackPressed() {
                    hideMenuWithPrepare();
                    return true;
                }

                @Override
                public boolean onHomeRequested() {
                    hideMenuWithPrepare();
                    return true;
                }

                @Override
                public void onTitleClicked() {
                    // Calls the controller without a null check, so this requires a live
                    // controller.
                    onDolyMenuListener.setPageIndex(3);
                }

                @Override
                public void onBackToLibrary() {
                    // Hides without prepare before asking the controller for BACK_TO_BOOKSHELF, so
                    // setScrapMode(false) runs first.
                    hideMenuImmediately();
                    onDolyMenuListener.setPageIndex(MenuActionIds.BACK_TO_BOOKSHELF);
                }
            };

    /**
     * Waits for the panel's next layout pass and then shows it, but only if the overlay is still
     * shown by then. Because callers run hideAllViews first, the toggle in showViewPanel sees the
     * panel as hidden and shows it again.
     */
    private void showPanelAfterLayout(final ViewId viewId) {
        LayoutListenerUtil
                .waitForLayout((View) getPanel(viewId),
                        new LayoutListenerUtil.OnLayoutWaiter.LayoutCallback() {
                            @Override
                            public void onLayout(final View view) {
                                if (ReaderMenuView.this.isShown()) {
                                    MenuPanel panel = (MenuPanel) view;
                                    ReaderMenuView.this
                                            .showViewPanel(panel.getViewId());
                                }
                            }
                        });
    }

    private void initMenuState() {
        // Clears all selections, marks 10001 through setSelectedIfUnset, lets the controller fill
        // the state, and only then applies the item tables. Applying before the controller call
        // would use a state without the controller's entries.
        menuState.clear();

        menuState.setSelectedIfUnset(10001, true);
        if (onDolyMenuListener != null) {
            onDolyMenuListener.setMenuListener(menuState);
        }

        MenuItemTables.applyMenu(this, menuState);
    }

    private View createBookmarkView() {
        BookmarkMenuView bookmarkMenuView =
                new BookmarkMenuView(this.getContext());
        bookmarkMenuView.setVisibility(View.GONE);
        bookmarkMenuView.setOnBookmarkListener(bookmarkListener);

        final int margin = (int) (MARGIN_UNIT_DP * density);
        RelativeLayout.LayoutParams params = this.getChildParams();
        // Picks the list width. In multi-window mode with a view narrower than the dimension it
        // uses 75% of the view's width; otherwise it uses the full dimension, for example 900 px.
        int maxWidth =
                (int) this.getContext().getResources()
                        .getDimension(ConstantAliases.Dimen.BOOKMARK_WIDTH);
        if (ViewerUtils.isInMultiWindow(this.getContext()) &&
                this.getWidth() < maxWidth) {
            params.width = (int) (this.getWidth() * WIDTH_RATIO);
        } else {
            params.width = maxWidth;
        }
        params.setMargins(0, margin, 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, TOOL_BAR_ID);

        bookmarkMenuView.setLayoutParams(params);

        // The view must join the same parent as the tool bar it is anchored BELOW; hence the
        // version branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            marginInsets.addView(bookmarkMenuView);
        } else {
            this.addView(bookmarkMenuView);
        }
        return bookmarkMenuView;
    }

    private BookmarkMenuView.OnBookmarkListener bookmarkListener =
            new BookmarkMenuView.OnBookmarkListener() {
                @Override
                public void onItemSelected(final int index) {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.setPageNumber(index);
                    }
                }
            };

    /**
     * Full width and content height. A new instance per call keeps the rules of each child
     * separate.
     */
    private RelativeLayout.LayoutParams getChildParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fills the parent in both directions; the navi palette narrows it with its own rules.
     */
    private RelativeLayout.LayoutParams getNaviParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Built lazily by attachWindowView, GONE until show, and placed below the tool bar with the
     * standard top margin.
     */
    private View createWindowView() {
        BrightnessControlView windowView =
                new BrightnessControlView(this.getContext());
        windowView.setVisibility(View.GONE);

        final int margin = (int) (MARGIN_UNIT_DP * density);
        RelativeLayout.LayoutParams params = this.getChildParams();
        params.setMargins(0, margin, 0, 0);
        params.addRule(RelativeLayout.BELOW, TOOL_BAR_ID);

        windowView.setLayoutParams(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            marginInsets.addView(windowView);
        } else {
            this.addView(windowView);
        }

        return windowView;
    }

    /**
     * No layout params are set here, so the child gets whatever defaults its parent's addView
     * supplies. The view starts GONE and uses dolyListener as its host.
     */
    private View createDolyMenuView() {
        DolyPageMoveMenuView dolyMenuView =
                new DolyPageMoveMenuView(this.getContext());
        dolyMenuView.setVisibility(View.GONE);
        dolyMenuView.setOnDolyMenuListener(dolyListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            marginInsets.addView(dolyMenuView);
        } else {
            this.addView(dolyMenuView);
        }

        return dolyMenuView;
    }

    /**
     * Host for the page-move menu. Almost every method forwards to the controller, often to a
     * method with a different name (getStatus calls getCurrentPageNo, setBusy calls
     * setBookmarkShown, jumpTo calls setScrapTarget), so follow the target method, not the
     * interface name. With no controller, each forwarder returns the fallback written in it.
     */
    private final class DolyListener implements ViewerHost {
        @Override
        public boolean removeBookmark(Context context, String strKey, BookmarkProperty property) {
            // Reports false (nothing removed) when there is no controller.
            boolean isSaveFlag = false;
            if (onDolyMenuListener != null) {
                isSaveFlag = onDolyMenuListener.removeBookmarkOrMarker(context, strKey, property);
            }
            return isSaveFlag;
        }

        @Override
        public void addScrapPage(final AddScrapPageInfo info) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.addScrapPage(info);
            }
        }

        @Override
        public void openScrap(final NavigateListener request) throws ViewerException {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.handleAction(request);
            }
        }

        @Override
        public KeyEventHandler wrapMenu(final KeyEventHandler handler) {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.setKeyHandler(handler);
            }
            return null;
        }

        @Override
        public CmcSession getManager() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getConnector();
            }
            return null;
        }

        @Override
        public String formatText(int key, String pageText) {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.formatPageLabel(key, pageText);
            }
            return pageText;
        }

        @Override
        public java.util.ArrayList<String> getNames() throws ViewerException {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getScrapTitles();
            }
            return null;
        }

        @Override
        public int isEnabledAddPageToScrapWithErrDialog(final int slot, final String mode,
                                               final long target, final AddScrapPageInfo info,
                                               final MoveScrapPageInfo dst,
                                               UiDialogs.ValueCallback2 cb) {
             // -1 is the result when there is no controller.
             if (onDolyMenuListener != null) {
                 return onDolyMenuListener.isEnabledAddPageToScrapWithErrDialog(slot, mode, target, info, dst, cb);
             }
             return -1;
        }
        /** Error handling callback – notifies the listener. */
        @Override
        public void onError(final Exception cause) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.showError(cause);
            }
        }

        /**
         * Opening a dialog from the page-move menu asks the controller to close its menu.
         */
        @Override
        public void showDialog() {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.closeMenu();
            }
        }

        /**
         * Acts on this view's own page-move menu instead of the controller; it does nothing if
         * that menu was never created.
         */
        @Override
        public void hideDialog() {
            if (dolyPageMoveMenuView != null) {
                dolyPageMoveMenuView.dismissMenu();
            }
        }

        @Override
        public void dismissDialog() {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.hideMenu();
            }
        }

        @Override
        public void setScrapMode(boolean byUser) {
            // Stores the flag on the page-move menu itself; onResume below reads it back.
            if (dolyPageMoveMenuView != null) {
                dolyPageMoveMenuView.setPrepareAfterHideMenu(byUser);
            }
        }

        @Override
        public void updateBookmark(BookmarkProperty item) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.removeBookmark(item);
            }
        }

        @Override
        public void showListDialog(final int type,
                                          final android.content.DialogInterface.OnClickListener l,
                                          final int n,
                                          final Object... args) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.showListDialog(type, l, n, args);
            }
        }

        @Override
        public java.util.ArrayList<DaoBase> getDaoList() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getDaoList();
            }
            return null;
        }
        /**
         * Reads the flag stored by setScrapMode, passes it through this class's setBusy to the
         * controller's setBookmarkShown, and then hides the menu with prepare.
         */
        @Override
        public void onResume() {
            if (dolyPageMoveMenuView != null) {
                setBusy(dolyPageMoveMenuView.getPrepareAfterHideMenu());
            }
            ReaderMenuView.this.hideMenuWithPrepare();
        }
        @Override
        public void onPause() {
            // Pause reports to the controller through onMenuShown, the same call notifyMenuOpened
            // makes.
            if (onDolyMenuListener != null) {
                onDolyMenuListener.onMenuShown();
            }
        }
        @Override
        public int getEnableScrapAdd() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getEnableScrapAdd();
            }
            return 0;
        }

        @Override
        public android.content.Context getContext() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getHostContext();
            }
            return null;
        }

        @Override
        public void setIndexList(ArrayList<IndexTreeList.IndexItem> item) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.setIndexItems(item);
            }
        }

        @Override
        public Rect getBounds() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getVisibleRect();
            }
            return null;
        }

        @Override
        public java.util.ArrayList<IndexTreeList.IndexItem> getIndexList() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getIndexItems();
            }
            return null;
        }

        @Override
        public void onStop() {
            // Stopping hides everything at once with prepare=false.
            ReaderMenuView.this.hideMenuImmediately();
        }

        @Override
        public int getStatus() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getCurrentPageNo();
            }

            return 0;
        }

        @Override
        public int getCurrentIndex() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getPageCount();
            }

            return 0;
        }

        @Override
        public void setStatus(int pos) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.setViewerMode(pos);
            }
        }

        @Override
        public boolean isSelected(BookmarkData property) {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.isScrapTarget(property);
            }

            return false;
        }

        @Override
        public int computeIndex(int columns, int offset) {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.calcPageIndex(columns, offset);
            }
            return 0;
        }

        @Override
        public int getTotal() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getBookmarkCount();
            }
            // Falls back to 1 rather than 0 when there is no controller.
            return 1;
        }

        @Override
        public void adjustRect(Rect rect1, Rect rect2) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.computeRects(rect1, rect2);
            }
        }

        @Override
        public AddScrapPageInfo buildScrapInfo(EBookUtil.ScrapPageState info, String mode) {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.buildAddScrapInfo(info, mode);
            }
            return null;
        }

        @Override
        public boolean checkScrap() throws ViewerException {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.hasScrapContent();
            }
            return false;
        }

        @Override
        public String getScrapTitle(int index) throws ViewerException {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getScrapTitle(index);
            }
            return null;
        }

        @Override
        public void setBusy(boolean inProgress) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.setBookmarkShown(inProgress);
            }
        }

        @Override
        public void jumpTo(BookmarkData property, boolean flag) {
            if (onDolyMenuListener != null) {
               onDolyMenuListener.setScrapTarget(property, flag);
           }
        }

        @Override
        public boolean isScrapBookContent() {
                if (onDolyMenuListener != null) {
                    return onDolyMenuListener.isScrapBookContent();
                }
                return false;
            }

        @Override
        public java.util.ArrayList<BookmarkProperty> loadBookmarks(Context context, String path,
                                                                   ContentDbAccess accessor) {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.loadBookmarks(context, path, accessor);
            }

            return null;
        }
        @Override
        public void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus,
                                                    int from) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.onShowDialogCheckScrapBeforeErr(scrapStatus, from);
            }
        }

        @Override
        public void onPostShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus,
                                                        int from) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.onPostShowDialogCheckScrapBeforeErr(scrapStatus, from);
            }
        }

        @Override
        public BookmarkData getSelection() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getViewerTarget();
            }

            return null;
        }

        @Override
        public void saveAddScrapPageRequire(final EBookUtil.ScrapPageState scrapPageInfo) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.saveAddScrapPageRequire(scrapPageInfo);
            }
        }

        @Override
        public EBookUtil.ScrapPageState getScrapInfo() {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.getUiManager();
            }

            return null;
        }

        @Override
        public void updateScrap(boolean hasTarget, UiDialogs.ValueCallback2 cb) {
            if (onDolyMenuListener != null) {
                onDolyMenuListener.showScrapDialog(hasTarget, cb);
            }
        }

        @Override
        public boolean isAvailable(int id) throws ViewerException {
            if (onDolyMenuListener != null) {
                return onDolyMenuListener.canJumpTo(id);
            }

            return false;
        }
    }
    /**
     * A single host instance; being an inner class, it reads onDolyMenuListener and
     * dolyPageMoveMenuView at call time, so after releaseAll it sees them as null.
     */
    private DolyListener dolyListener =
            new DolyListener();

    /**
     * Builds a new GONE palette wired to the search and palette listeners;
     * setSearchTextPaletLayout also adds it to the view tree.
     */
    private View createSearchTextPalet() {
        TextSearchPalette searchTextPalet =
                new TextSearchPalette(this.getContext());
        searchTextPalet.setVisibility(View.GONE);
        searchTextPalet.setTextSearchListener(textSearchListener);
        searchTextPalet.setPaletEventListener(paletListener);

        setSearchTextPaletLayout(searchTextPalet);
        return searchTextPalet;
    }

    /**
     * Search palette callbacks, again forwarding to controller methods whose names differ from the
     * interface. Every method except notifyPaletteClosed calls the controller without a null
     * check, so they require it to be non-null.
     */
    private ViewerControl textSearchListener =
            new ViewerControl() {
                @Override
                public boolean cancelSearch(final int id) {
                    return onDolyMenuListener.isPageScrapped(id);
                }

                @Override
                public boolean openContent(final String text, final boolean forward,
                                          final boolean fromStart) throws ViewerException {
                    return onDolyMenuListener.openScrapBook(text, forward, fromStart);
                }

                @Override
                public void notifyPaletteClosed() {
                    // After the palette closes, the controller refreshes its menu state and a
                    // visible navi palette re-reads its progress and button state.
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.updateMenuState();
                    }
                    if (naviView != null && naviView.isShown()) {
                        naviView.syncProgress();
                        naviView.updateNavButtons();
                    }
                }

                @Override
                public void clearSearch() throws ViewerException {
                    onDolyMenuListener.saveScrap();
                }

                @Override
                public boolean startSearch(final String text, final boolean flag)
                        throws ViewerException {
                    return onDolyMenuListener.canDelete(text, flag);
                }

                @Override
                public boolean moveToFile(final String text, final boolean flag)
                        throws ViewerException {
                    return onDolyMenuListener.checkFileWritable(text, flag);
                }

                @Override
                public boolean isSearchEffecting() {
                    return onDolyMenuListener.isMultiSelect();
                }

                @Override
                public boolean searchNext(final String text) throws ViewerException {
                    return onDolyMenuListener.isFileExists(text);
                }

                @Override
                public boolean checkFile(final String text, final boolean flag)
                        throws ViewerException {
                    return onDolyMenuListener.isScrapbookNameValid(text, flag);
                }

                @Override
                public void requestSearch() throws ViewerException {
                    onDolyMenuListener.reloadScrap();
                }

                @Override
                public void resetSearchPosition() throws ViewerException {
                    onDolyMenuListener.finishScrap();
                }

                @Override
                public void notifyAttached() throws ViewerException {
                    onDolyMenuListener.reloadContents();
                }

                @Override
                public void showBookMarkIcon() {
                    onDolyMenuListener.showBookMarkIcon();
                }

                @Override
                public boolean searchPrevious(final String text) throws ViewerException {
                    return onDolyMenuListener.hasScrapbook(text);
                }

                @Override
                public void finishSearch() throws ViewerException, Exception {
                    onDolyMenuListener.reloadAll();
                }

                @Override
                public boolean isOpened() {
                    return onDolyMenuListener.isScrapEnabled();
                }
            };

    /**
     * Sets a 10 dp top margin, anchors the palette below the tool bar in portrait only, and adds
     * it to the parent. In landscape no vertical rule is set, so RelativeLayout places it at the
     * top. Callers that re-run this must remove the palette first, or it would be added twice.
     */
    private void setSearchTextPaletLayout(
            final TextSearchPalette searchTextPalet) {
        final int margin = (int) (MARGIN_UNIT_DP * density);
        RelativeLayout.LayoutParams params = this.getChildParams();
        params.setMargins(0, margin, 0, 0);
        int orientation = this.getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.addRule(RelativeLayout.BELOW, TOOL_BAR_ID);
        }
        searchTextPalet.setLayoutParams(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            marginInsets.addView(searchTextPalet);
        } else {
            this.addView(searchTextPalet);
        }
    }

    /**
     * Placed below the tool bar with no top margin, unlike the other secondary views, and kept
     * GONE until showPaletView.
     */
    private View createPaletView() {
        VolumeAdjustmentPalette paletView =
                new VolumeAdjustmentPalette(this.getContext());
        paletView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = this.getChildParams();
        params.addRule(RelativeLayout.BELOW, TOOL_BAR_ID);
        paletView.setLayoutParams(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            marginInsets.addView(paletView);
        } else {
            this.addView(paletView);
        }
        return paletView;
    }

    /**
     * Shared by the navi palette and the search palette. Errors and toast codes go to the
     * controller, and closing a palette needs no action here.
     */
    private ViewerErrorCallback paletListener =
            new ViewerErrorCallback() {
                @Override
                public void onError(final Exception cause) {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.showError(cause);
                    }
                }

                @Override
                public void onClosedPalette(final View view) {
                }

                @Override
                public void onShowAlertToast(final int code) {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.onShowAlertToast(code);
                    }
                }
            };

    /**
     * Re-fits the children to the current configuration. The search palette is detached and
     * re-added so that its portrait-only BELOW rule matches the new orientation before
     * applyConfiguration runs.
     */
    public void refreshMenuViews() {
        if (dolyPageMoveMenuView != null && dolyPageMoveMenuView.isShown()) {
            this.dolyPageMoveMenuView.onConfigurationChanged();
        }

        if (naviView != null) {
            this.naviView.resetTouchState();
        }

        if (searchTextPalet != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                marginInsets.removeView(searchTextPalet);
            } else {
                this.removeView(searchTextPalet);
            }

            this.setSearchTextPaletLayout(searchTextPalet);

            this.searchTextPalet
                    .applyConfiguration(this.getContext().getResources()
                            .getConfiguration());
        }

        if (toolBar != null) {
            this.toolBar.resetPressed();
        }

        // adjust panels after rotation to avoid them get hidden
        for (ViewId viewId : ViewId.values()) {
            MenuPanel panel = getPanel(viewId);
            if (panel != null) {
                // A panel that is shown but not ready is hidden together with all other views and
                // then shown again after its next layout. Because hideAllViews hides every panel,
                // later loop iterations find the rest hidden.
                if (panel.isShown() && !panel.isReady()) {
                    this.hideAllViews();
                    this.showPanelAfterLayout(viewId);
                }
            }
        }

        // If a panel was reshown above, hideAllViews has already removed and nulled a visible
        // scrap view, so the pause is skipped.
        if (scrapView != null) {
            scrapView.pause();
        }
    }

    /**
     * Navigation callbacks forwarded to the controller under different names (nextPage calls
     * saveScrapState, seekTo calls deleteScrapPage, getProgress calls getPageCount, getZoom calls
     * getMenuState). With no controller they return 0, null or -1 as written.
     */
    private ViewerController naviListener =
            new ViewerController() {
                @Override
                public int getCount() {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getScrapCount();
                    }
                    return 0;
                }

                @Override
                public void nextPage() throws ViewerException {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.saveScrapState();
                    }
                }

                @Override
                public String getTitle(final int index) throws ViewerException {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getPageText(index);
                    }
                    return null;
                }

                @Override
                public MenuItemData getMenu() throws ViewerException {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getMenuController();
                    }
                    return null;
                }

                @Override
                public int getIndex() {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getScrapPageCount();
                    }
                    return 0;
                }

                @Override
                public int findIndex(final BookmarkData data) {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getScrapIndex(data);
                    }
                    return 0;
                }

                @Override
                public void seekTo(final int page) throws ViewerException {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.deleteScrapPage(page);
                    }
                }

                @Override
                public void open() throws ViewerException {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.refreshBookmarks();
                    }
                }

                @Override
                public BookmarkData getPosition() {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getCurrentScrapTarget();
                    }
                    return null;
                }

                @Override
                public Bitmap createBitmap(final int page, final int width, final int height) {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.createThumbnail(page, width, height);
                    }
                    return null;
                }

                @Override
                public void close() {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.onMenuShown();
                    }
                }

                @Override
                public void refresh() {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.refreshScrapView();
                    }
                }

                @Override
                public Rect getDecorViewRect() {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getDecorViewRect();
                    }
                    return null;
                }

                @Override
                public int getNextProcessCount() {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getNextProcessCount();
                    }
                    return -1;
                }

                @Override
                public void goTo(final int chapter) throws ViewerException {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.openPage(chapter);
                    }
                }

                @Override
                public int getProgress() {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getPageCount();
                    }
                    return 0;
                }

                @Override
                public String getText(final int page) {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getPageTitle(page);
                    }
                    return null;
                }

                @Override
                public void jumpByRate(final int rate) throws ViewerException {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.jumpByRate(rate);
                    }
                }

                @Override
                public int getZoom() {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getMenuState();
                    }
                    return 0;
                }

                @Override
                public void select(final BookmarkData data) throws ViewerException {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.copyTarget(data);
                    }
                }

                @Override
                public int[] getSizes() {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getSelectedIndices();
                    }
                    return null;
                }

                @Override
                public void setListener(final ProgressListener listener) {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.setViewerListener(listener);
                    }
                }

                @Override
                public ProgressListener getListener() {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.getViewerInfo();
                    }
                    return null;
                }

                @Override
                public void reload() {
                    if (onDolyMenuListener != null) {
                        onDolyMenuListener.onMenuHidden();
                    }
                }
            };


    public void notifyMenuClosed() {
        // Clears the controller's index items; it has no effect on views.
        if (onDolyMenuListener != null)
            onDolyMenuListener.clearIndexItems();
    }

    public void refreshNavi() {
        if (naviView != null) {
            this.naviView.clearHistoryBarItems();
        }
    }

    public void setNaviPosition(final BookmarkData position) throws ViewerException {
        if (naviView != null) {
            this.naviView.jumpToBookmark(position);
        }
    }

    public void dismissSearchPaletDelayed() {
        if (searchTextPalet != null) {
            this.searchTextPalet.dismissDelayed();
        }
    }

    public void setSearchText(String str) {
        if (searchTextPalet != null) {
            this.searchTextPalet.setQueryText(str);
        }
    }

    public boolean isSearchPaletBusy() {
        if (searchTextPalet != null) {
            return searchTextPalet.isDialogShown();
        }

        return false;
    }

    public boolean isSearchPaletVisible() {
        if (searchTextPalet != null) {
            return searchTextPalet.isShown();
        }

        return false;
    }

    public boolean isSearchPaletFocused() {
        if (searchTextPalet != null) {
            return searchTextPalet.isSearchRequested();
        }

        return false;
    }

    public boolean isSearchPaletEditing() {
        if (searchTextPalet != null) {
            return searchTextPalet.isPaletteVisible();
        }

        return false;
    }

    /**
     * True unless the search palette is showing and reports that its search is not idle. With no
     * palette or a hidden palette, navigation counts as idle.
     */
    public boolean isNaviIdle() {

        if (searchTextPalet != null) {
            if (searchTextPalet.isShown()) {
                return searchTextPalet.isSearchIdle();
            }
        }

        return true;
    }

    public boolean isScrapViewShown() {
        // Tests the scrap view's own visibility flag rather than isShown, so ancestor visibility
        // does not affect the result.
        return scrapView != null && scrapView.getVisibility() == View.VISIBLE;
    }

    public void updateMenuSelection(final int id, final boolean isCheck) {
        // Requires the tool bar, which releaseAll nulls; the tool bar is redrawn from the updated
        // state.
        menuState.setSelected(id, isCheck);

        this.toolBar.updateItems(menuState);
    }

    public void loadNaviBarItems(final ArrayList<BookmarkData> prev,
                                 final ArrayList<BookmarkData> next) {
        if (naviView != null) {
            this.naviView.loadBarItems(prev, next);
        }
    }

    public void hideSearchEditorFocus() {
        if (searchTextPalet != null) {
            this.searchTextPalet.hideEditorFocus();
        }
    }

    /**
     * Works as a toggle. If the brightness view is showing, hideAllViews closes it and nothing
     * else happens; otherwise the view is built on first use, bound to the window and shown.
     */
    public void attachWindowView(final Window window) {
        boolean shown = windowView != null && windowView.isShown();
        this.hideAllViews();
        if (!shown) {
            if (windowView == null) {
                this.windowView = (BrightnessControlView) this.createWindowView();
            }

            this.windowView.setWindow(window);
            this.windowView.show();
        }
    }

    boolean isPanelShown(final ViewId id) {
        MenuPanel panel = getPanel(id);
        return panel != null && panel.isShown();
    }

    public boolean handleDolyKey(final KeyEvent event) {
        // Short-circuits, so handleBackKey is consulted only while the page-move menu is shown;
        // otherwise this returns false and the caller handles the key.
        return isDolyMenuShown() && dolyPageMoveMenuView.handleBackKey(event);
    }

    public boolean isDolyMenuShown() {
        return dolyPageMoveMenuView != null
                && dolyPageMoveMenuView.isMenuShown();
    }

    public void hideBookmarkView() {
        // Despite its name, this only refreshes the list's items while it is shown and hides
        // nothing.
        if (bookmarkView != null && bookmarkView.isShown()) {
            this.bookmarkView.refreshItems();
        }
    }

    /**
     * Shows the specified panel in the menu view.
     */
    public void showViewPanel(final ViewId viewId) {
        // Works as a toggle: if this panel was shown, hideAllViews closes it and nothing more
        // happens. Otherwise the cached or new panel is bound to this view and set up with the
        // shared menuState and menuSelectListener on every show.
        boolean shown = this.isPanelShown(viewId);
        this.hideAllViews();

        AppLogger.logDebug("setting panel shown:" + !shown);
        if (!shown) {
            MenuPanel panel = getOrCreatePanel(viewId);
            panel.bind(this);
            panel.setup(menuState, menuSelectListener);
            panel.show();
        }
    }

    /**
     * get or create a cached menu panel based the specified enum id
     */
    private MenuPanel getOrCreatePanel(ViewId viewId) {
        // Each ViewId gets one panel for the life of the view. It is placed below the tool bar
        // with the 10 dp margin and cached by ordinal, so later calls reuse it.
        MenuPanel panel = getPanel(viewId);
        if (panel != null) {
            return panel;
        }

        panel = createPanel(viewId);
        final int margin = (int) (MARGIN_UNIT_DP * density);
        RelativeLayout.LayoutParams params = getChildParams();
        params.addRule(RelativeLayout.BELOW, TOOL_BAR_ID);
        params.setMargins(0, margin, 0, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View panelView = (View) panel;
            panelView.setLayoutParams(params);
            marginInsets.addView(panelView);
        } else {
            this.addView((View) panel, params);
        }
        panels[viewId.ordinal()] = panel;
        return panel;
    }

    /**
     * retrieve a cached panel based on the specified id
     */
    private MenuPanel getPanel(ViewId viewId) {
        // Null until the panel for this id has been created.
        return panels[viewId.ordinal()];
    }

    /**
     * create a panel view based on the enum id
     */
    private MenuPanel createPanel(ViewId viewId) {
        MenuPanel panel;
        // Two ids get their concrete panel classes here; every other id is resolved through
        // MenuItemTables.
        switch (viewId) {
            case SETTING_PANEL:
                panel = new SettingMenuPanel(getContext());
                break;
            case SCRAP_MENU_PANEL:
                panel = new ScrapMenuPanel(getContext());
                break;
            default:
                panel = MenuItemTables.resolve(this, viewId);
        }
        return panel;
    }

    /**
     * get the DolyPageMoveMenuView, or null if it has not been created
     */
    public DolyPageMoveMenuView getDolyPageMoveMenuView() {
        return dolyPageMoveMenuView;
    }

    public ScrapMenuController getOnDolyMenuListener() {
        return onDolyMenuListener;
    }

    /**
     * Shows the Doly page-move menu with the given content.
     */
    public void showDolyPageMoveMenu(String title,
                                     ArrayList<DaoBase> items,
                                     int metStart, int metEnd) {
        // Hides the tool bar, bottom menu, navi palette and secondary views, but leaves the title
        // bar up. The page-move menu is created on first use, and its bounds are saved before
        // initMenu and show run.
        this.toolBar.hide();
        this.bottomMenu.hide();
        this.naviView.hideNaviPalet();
        this.hideAllViews();

        if (dolyPageMoveMenuView == null) {
            dolyPageMoveMenuView =
                    (DolyPageMoveMenuView) createDolyMenuView();
        }
        dolyPageMoveMenuView.saveMenuBounds();

        // metStart goes to initMenu and metEnd to show; the button labels come from the current
        // menu state.
        dolyPageMoveMenuView.initMenu(title, items, metStart);
        dolyPageMoveMenuView.setButtonLabels(menuState);
        dolyPageMoveMenuView.show(metEnd);
    }

    public void selectScrapbook(ScrapbookInfo info) {
        // The thumbnail list takes precedence over the selector; if neither exists the call does
        // nothing.
        if (scrapView != null) {
            scrapView.selectBook(info);
        } else if (scrapSelectBookView != null) {
            scrapSelectBookView.startCreateScrapbook(info);
        }
    }

    void showMenu() {
        this.showMenu(true);
    }

    /**
     * Same as hideMenuWithPrepare except that setScrapMode receives false.
     */
    void hideMenuImmediately() {
        this.hideMenu(View.GONE, false);
    }

    void hideMenuWithPrepare() {
        this.hideMenu(View.GONE, true);
    }

    void showMenu(final boolean startProcess) {
        AppLogger.logDebug("show menu");
        ((Activity) this.getContext()).getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        this.notifyMenuOpened();
        // With a controller present but no scrap book open, this returns right after the
        // system-bar change and notification, leaving the overlay as it was. With no controller
        // the menu opens.
        if (onDolyMenuListener != null && !onDolyMenuListener.isScrapBookOpen()) {
            return;
        }

        UiDialogs.hideKeyboard(this);

        // The state is rebuilt before the tool bar reads it, and the tool bar is updated before it
        // becomes visible.
        this.initMenuState();
        this.toolBar.updateItems(menuState);

        boolean isScrapBook = false;
        ScrapMenuController controller = onDolyMenuListener;

        if (controller != null) {
            isScrapBook = controller.isScrapBookContent();
        }
        this.titleBar.show(isScrapBook);

        this.toolBar.show();
        this.bottomMenu.show();
        this.naviView.showNavi();

        this.setVisibility(View.VISIBLE);
        this.setBackgroundColor(BACKGROUND_COLOR);

        // A delay of 0 goes to the controller's setLastUpdate through startPendingProcess.
        if (startProcess) {
            startPendingProcess(0);
        }
    }

    /**
     * Hides the tool bar, bottom menu, navi palette and secondary views while leaving the title
     * bar and the overlay's visibility unchanged.
     */
    void hideAllMenus() {
        this.toolBar.hide();
        this.bottomMenu.hide();
        this.naviView.hideNaviPalet();
        this.hideAllViews();
    }

    /**
     * Closes only the secondary views and panels, each only if shown, and leaves the four bars
     * alone. The search palette loses editor focus before it is hidden, and a shown scrap view is
     * destroyed rather than merely hidden.
     */
    void hideAllViews() {
        if (bookmarkView != null && bookmarkView.isShown()) {
            this.bookmarkView.hide();
        }

        if (windowView != null && windowView.isShown()) {
            this.windowView.hide();
        }

        if (searchTextPalet != null && searchTextPalet.isShown()) {
            searchTextPalet.hideEditorFocus();
            this.searchTextPalet.hidePalette();
        }

        if (dolyPageMoveMenuView != null && dolyPageMoveMenuView.isShown()) {
            this.dolyPageMoveMenuView.hideMenu();
        }

        if (paletView != null && paletView.isShown()) {
            this.paletView.hide();
        }

        for (int i = 0; i < panels.length; i++) {
            MenuPanel panel = panels[i];
            if (panel != null && panel.isShown()) {
                panel.hide();
            }
        }

        this.removeScrapView();
    }

    public boolean isTitleBarShown() {
        // Requires the title bar, so it must not be called after releaseAll.
        return this.titleBar.isShown();
    }

    public void playBookmarkHideAnimation() {
        // Slides the bookmark list out; the listener then hides it and hides the whole menu with
        // prepare once the animation ends.
        SlideEffects.playSlideAnimation(this.bookmarkView, new HideMenuAnimationListener());
    }

    /**
     * Tears down in order: reset the counter, detach listeners and clear each child, drop the
     * inset layout, release cached panels, and destroy the scrap view. The controller is nulled
     * near the end so that remaining callbacks take their fallbacks, and removeAllViews runs last.
     */
    void releaseAll() {
        this.resetUserProcessing();

        if (titleBar != null) {
            this.titleBar.setOnTitleBarEventListener(null);
            this.titleBar.removeAllViews();
            this.titleBar = null;
        }

        if (toolBar != null) {
            this.toolBar.setOnMenuSelectedListener(null);
            this.toolBar.removeAllViews();
            this.toolBar = null;
        }

        if (naviView != null) {
            this.naviView.setOnNaviListener(null);
            this.naviView.setOnPaletEventListener(null);
            this.naviView.removeAllViews();
            this.naviView = null;
        }

        if (bookmarkView != null) {
            this.bookmarkView.setOnBookmarkListener(null);
            this.bookmarkView.removeAllViews();
            this.bookmarkView = null;
        }

        if (windowView != null) {
            this.windowView.removeAllViews();
            this.windowView = null;
        }

        if (searchTextPalet != null) {
            this.searchTextPalet.removeAllViews();
            this.searchTextPalet.dismissAllDialogs(false);
            this.searchTextPalet = null;
        }

        if (dolyPageMoveMenuView != null) {
            this.dolyPageMoveMenuView.releaseViews();
            this.dolyPageMoveMenuView.removeAllViews();
            this.dolyPageMoveMenuView = null;
        }

        if (paletView != null) {
            this.paletView.removeAllViews();
            this.paletView = null;
        }

        // The base layout holds the four bars and the views added through marginInsets, so
        // removing it detaches all of them at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (marginInsets != null) {
                this.removeView(marginInsets.getBaseMarginLayout());
                marginInsets = null;
            }
        }

        for (int i = 0; i < panels.length; i++) {
            MenuPanel panel = panels[i];
            if (panel != null) {
                panel.release();
                panels[i] = null;
            }
        }

        if (scrapView != null) {
            scrapView.removeAllViews();
            scrapView.destroy();
            scrapView = null;
        }

        onDolyMenuListener = null;

        this.removeAllViews();
    }

    public void startPendingProcess(long delay) {
        // Passes the delay on to the controller's setLastUpdate; it does nothing without a
        // controller.
        if (onDolyMenuListener != null) {
            onDolyMenuListener.setLastUpdate(delay);
        }
    }
    public void applyScrapBookmarks(int id, ArrayList<BookmarkProperty> items,
                                    ArrayList<BookmarkProperty> others, int total) {
        // Applies only to an existing scrap view and is ignored otherwise.
        if (scrapView != null) {
            this.scrapView.applyBookmarks(id, items, others, total);
        }
    }

    public void showScrapView(int page,
                              ArrayList<DaoBase> items,
                              ArrayList<DaoBase> all,
                              int pc,
                              int total) {
        // An existing scrap view is reused, so page, items, all, pc and total take effect only
        // when it is first built; pc == 1 becomes a boolean, so pc=1 passes true and pc=2 passes
        // false.
        this.hideAllViews();

        if (scrapView == null) {
            scrapView = new ScrapThumbnailListView(this.getContext());
            scrapView.attachMenu(page, pc == 1, items, all, onDolyMenuListener, total);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                marginInsets.addView(scrapView);
            } else {
                this.addView(scrapView);
            }
        }
        scrapView.show();
    }

    private void removeScrapView() {
        // Only a shown scrap view is removed and destroyed; a hidden one stays attached and keeps
        // its state.
        if (scrapView != null && scrapView.isShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                marginInsets.removeView(scrapView);
            } else {
                this.removeView(scrapView);
            }
            scrapView.destroy();

            this.scrapView.removeAllViews();
            scrapView = null;
        }
    }

    public Dialog getCommonDialog() {
        // Returns the controller's getCurrentDialog, while getDialog below returns its
        // getCommonDialog; the names on the two sides are crossed.
        if (onDolyMenuListener != null) {
            return onDolyMenuListener.getCurrentDialog();
        }

        return null;
    }

    public MessageDialogFragment getDialog() {
        if (onDolyMenuListener != null) {
            return onDolyMenuListener.getCommonDialog();
        }

        return null;
    }

    public void showSearchWaitDialog(Context context,
                                     DialogInterface.OnKeyListener l,
                                     androidx.fragment.app.FragmentActivity m) {
        // The wait dialog is started only when a search palette exists.
        if (searchTextPalet != null) {
            searchTextPalet.startWaitDialog(context, l, m);
        }
    }

    public void refreshScrapThumbnails() {
        // Each existing view refreshes its own thumbnails; views not yet built are skipped.
        if (scrapView != null) {
            scrapView.refreshThumbnails();
        }

        if (dolyPageMoveMenuView != null) {
            dolyPageMoveMenuView.refreshThumbnail();
        }
    }


    public void resetSearchPalet() {
        if (searchTextPalet != null) {
            searchTextPalet.resetSearch();
        }
    }

    public void showPaletView() {
        // Not a toggle: after hiding the other views it always ends with the volume palette shown,
        // building it on first use.
        this.hideAllViews();
        if (paletView == null) {
            paletView = (VolumeAdjustmentPalette) this.createPaletView();
        }

        paletView.show();
    }

    public void toggleBookmarkList() {
        // Works as a toggle. Opening always discards any existing bookmark view and builds a new
        // one, so the width rule in createBookmarkView is re-evaluated against the current size.
        boolean flag = bookmarkView != null && bookmarkView.isShown();
        this.hideAllViews();

        if (!flag) {
            if (bookmarkView != null) {
                this.bookmarkView.setOnBookmarkListener(null);
                this.bookmarkView.removeAllViews();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    marginInsets.removeView(bookmarkView);
                } else {
                    this.removeView(bookmarkView);
                }

                bookmarkView = null;
            }

            bookmarkView = (BookmarkMenuView) this.createBookmarkView();
            bookmarkView.show();
        }

        AppLogger.logDebug("insertBookmarkList shown:" + !flag);
    }

    /**
     * Toggles the search palette. Opening always builds a new palette. restoreQuery has it bring
     * the keyboard back up on its first layout.
     */
    public void toggleSearchTextPalet(final boolean restoreQuery) {
        // Open state is taken from isPaletteVisible rather than isShown. The keep-search-result
        // setting is cleared unless a search restore is recorded, and that happens before any
        // palette is rebuilt.
        boolean shown = searchTextPalet != null && searchTextPalet.isPaletteVisible();
        if (!ViewerSettings.getInstance().isSearchRestored()) {
            ViewerSettings.getInstance().setKeepSearchResult(false);
        }
        this.hideAllViews();

        if (!shown) {
            if (searchTextPalet != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    marginInsets.removeView(searchTextPalet);
                } else {
                    this.removeView(searchTextPalet);
                }
                searchTextPalet = null;
            }

            searchTextPalet = (TextSearchPalette) this.createSearchTextPalet();
            if (restoreQuery) {
                searchTextPalet.requestRestore();
            }
            searchTextPalet.showPalette();
        }

        AppLogger.logDebug("searchTextPalet shown:" + !shown);
    }

    public void setTitleText(int id) {
        this
                .titleBar
                .setTitleText(id);
    }

    public void setTitleText(CharSequence title) {
       this.titleBar.setTitleText(title);
    }

    public void setUserProcessing(boolean state) {
        // Works as a nesting counter: true, true, false leaves 1, so the view is still busy. A
        // false at 0 stays 0 instead of going negative.
        if (state) {
            userProcessingCount++;
        } else {
            if (userProcessingCount > 0) {
                userProcessingCount--;
            }
        }
    }

    public boolean isUserProcessing() {
        return userProcessingCount > 0;
    }

    public boolean isBusy() {
        // Busy while any action is in progress or while the controller's isAddAllowed returns
        // true. This blocks doMenuSelected and the close-on-touch in onTouchEvent.
        return isUserProcessing() || isDialogOpen();
    }

    public void resetUserProcessing() {
        userProcessingCount = 0;
    }

    public boolean isDialogOpen() {
        if (onDolyMenuListener != null) {
            // Returns the controller's isAddAllowed; false without a controller.
            return onDolyMenuListener.isAddAllowed();
        }
        return false;
    }

    public void dismissSearchPalet() {
        // Only drops editor focus from a shown palette; the palette stays open.
        if (searchTextPalet != null) {
            if (searchTextPalet.isShown()) {
                searchTextPalet.hideEditorFocus();
            }
        }
    }

    public void notifyMenuOpened() {
        // Called from showMenu and from the touch that closes the menu; both report through the
        // controller's onMenuShown.
        if (onDolyMenuListener != null) {
            onDolyMenuListener.onMenuShown();
        }
    }

    private void removeScrapSelectBookView() {
        if (scrapSelectBookView != null) {
            AppLogger.logDebug("hide ScrapSelectBookView");
            // Removed directly from this view, matching showScrapSelectBookView, which adds it
            // here rather than through marginInsets.
            removeView(scrapSelectBookView);
            scrapSelectBookView.release();
            scrapSelectBookView = null;
        }
    }

    public void showScrapSelectBookView(ScrapSelectBookView.ScrapbookChosenListener listener) {
        AppLogger.logDebug("createSelectBookView show ScrapSelectBookView");
        // Builds a new selector on each call. Its callback forwards to scrapSelectCallback, and
        // after an edit it also notifies the listener stored here, once the content id is set and
        // the selector is removed.
        scrapSelectBookView = new ScrapSelectBookView(getContext());
        scrapbookChosenListener = listener;

        scrapSelectBookView.show(onDolyMenuListener, new ScrapSelectBookView
                .ScrapSelectCallback() {
            @Override
            public KeyEventHandler registerKeyHandler(KeyEventHandler
                                                              handler) {
                return scrapSelectCallback.registerKeyHandler(handler);
            }

            @Override
            public void navigateBack() {
                scrapSelectCallback.navigateBack();
            }

            @Override
            public void onEditScrapbook(ScrapbookInfo book) {
                scrapSelectCallback.onEditScrapbook(book);
                scrapbookChosenListener.onScrapbookChosen(book);
            }

            @Override
            public List<MoveScrapPageDetailInfo>
            getScrapPageDetails() {
                return RequestTrigger.getInstance().getPendingMoveList();
            }
        }, 1L);

        // Added directly to this view, not to the inset layout, and displayed after show has wired
        // it to the controller.
        addView(scrapSelectBookView);
        scrapSelectBookView.display();
    }

    /**
     * The shared selector callbacks. Choosing a scrapbook stores its content id in ContentsManager
     * and closes the selector, and back navigation only closes it.
     */
    public ScrapSelectBookView.ScrapSelectCallback scrapSelectCallback =
            new ScrapSelectBookView.ScrapSelectCallback() {
                @Override
                public KeyEventHandler registerKeyHandler(KeyEventHandler handler) {
                    if (onDolyMenuListener != null) {
                        return onDolyMenuListener.setKeyHandler(handler);
                    }
                    return null;
                }

                @Override
                public void navigateBack() {
                    AppLogger.logDebug("close ScrapSelectBookView");
                    removeScrapSelectBookView();
                }

                @Override
                public void onEditScrapbook(final ScrapbookInfo book) {
                    String contentId = book.getContentID();
                    ContentsManager.getInstance().setContentId(contentId);
                    removeScrapSelectBookView();
                }

                @Override
                public List<MoveScrapPageDetailInfo> getScrapPageDetails() {
                    return RequestTrigger.getInstance().getPendingMoveList();
                }
            };

    public void setEnabledSearchReturnPos(boolean flag) {
        // Applies only to a search palette that is currently shown.
        if (this.searchTextPalet != null && this.searchTextPalet.isShown()) {
            this.searchTextPalet.setEnabledSearchReturnPos(flag);
        }
    }

    public void setRotationScreenIcon(boolean isInverse) {
        // Picks the rotation icon from the flag and then redraws the tool bar from the shared
        // state.
        if (isInverse) {
            this.toolBar.setRotationScreenIcon(menuState);
        } else {
            this.toolBar.setRotationLockIcon(menuState);
        }

        this.toolBar.updateItems(menuState);
    }

    public void closeMenuController() {
        if (onDolyMenuListener != null) {
            onDolyMenuListener.closeMenu();
        }
    }

    public void releaseMenuBar() {
        // Only detaches the inset listener; the inset layout and its children stay in place.
        if (marginInsets != null) {
            marginInsets.clearListener();
        }
    }

    /**
     * Brackets the slide with EffectSupport start and end calls and hides the bookmark list on
     * completion, so bookmarkView must still exist when the animation ends.
     */
    class MenuAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            bookmarkView.hide();
            EffectSupport.endEffect();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            EffectSupport.startEffect();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Adds a full hideMenuWithPrepare after the base end handling, so the bookmark list is hidden
     * and its effect ended before the whole menu closes.
     */
    class HideMenuAnimationListener extends MenuAnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            hideMenuWithPrepare();
        }
    }
}
