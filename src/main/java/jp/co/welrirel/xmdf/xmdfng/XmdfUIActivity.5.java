package jp.co.welrirel.xmdf.xmdfng;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;
import app.error.ViewerException;
import app.viewer.ScrapControl;
import app.viewer.ViewerActivityControl;
import window.LayoutInfoCallbackAdapter;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.view.FooterBarView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executor;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.AutoHideOverlay;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ItemViewContract;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectFrameLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectStatusListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;
import jp.co.welrirel.xmdf.xmdfng.util.DisplayUtil;
import jp.co.welrirel.xmdf.xmdfng.util.FoldingPostureUtil;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.ScrapSelectBookView;
import jp.co.welrirel.xmdf.xmdfng.util.SimpleFenroLor;

public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {
    /**
     * One shared MATCH_PARENT params object is reused for every full-screen layer this activity
     * adds.
     */
    private static final ViewGroup.LayoutParams FILL_LAYOUT = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Static, so the pinch flag is shared by every instance of this activity and is not reset when
     * a new one is created.
     */
    private static boolean mIsPinchMode = false;

    private BookmarkManager mBookMarkManager;
    private MarkerColorManager mMarkerManager;
    private ItemViewContract mDictSearchManager;
    private BookmarkData _historyInfo;
    private ViewGroup mMenuLayout;
    private AutoHideOverlay mPageMoveIconView;
    private LoupeLayout mLoupeViewManager;
    private Handler mHandler;
    private EffectFrameLayout mPageZoomEffect;
    private int mItemType;
    private View mBlankView;
    private ViewGroup mContentViewGroup;
    private EffectStatusListener mEffectStatusListener;
    private boolean mIsShowPageMoveIcon;
    private ShutdownReceiver shutdownReceiver;
    private LayoutInfoCallbackAdapter mWindowInfoTrackerCallbackAdapter;
    private Consumer<WindowLayoutInfo> mWindowLayoutInfoConsumer;
    private Executor mWindowLayoutInfoExecutor;
    /**
     * Null means no fold report has arrived yet, so the first report is always applied in
     * onFoldFullyOpenChanged.
     */
    private Boolean mIsFoldSpreadEnabled = null;
    private static int recreateFlgConunt = 0;
    private boolean mIsRegistReceiver;
    private boolean mIsReceiveSdcardStateChange;
    private DialogCallback mShowDialogListener;
    private boolean mChangeDictionaryWindow;
    private boolean mIsForceOrientationLock;
    private String mDelayed_open_path;
    private BookmarkData mDelayed_open_markInfo;
    private int mEnableCopyCharNum;
    private String mShareMessage;
    private String mShareUrl;
    private ArrayList<BookmarkData> mBarHistoryList;
    private boolean mIsMultiWindowMode;
    private EBookUtil.ScrapPageState mAddScrapPageRequire;
    private Timer mShowAddingScrapDialogTimer;
    private ProgressDialogTask mShowProgressDialogTimerTask;
    private FooterBarView mScrapAddMoveView;
    private int mHaveLimitInfo;
    private boolean mOnceScrapbookSelected;
    private ScrapbookInfo mDestScrapInfo;
    private EffectListener mActivityRotateEffectListener;

    MarginInsetsController marginLayoutManagerAtViewer;
    MarginInsetsController marginLayoutManagerAtOtherView;
    MarginInsetsController marginLayoutManagerAtMovieView;

    private View.OnClickListener mOnClickListenerScrapAddMoveView;

    private DialogInterface.OnClickListener mGoDeskClickListener;

    private final BroadcastReceiver sdCardStateReceiver;

    private BroadcastReceiver volumeChangeReceiver;

    /**
     * Returns false when no MenuManager instance exists yet.
     */
    private boolean isProcessing() {
        if (MenuManager.getInstance() != null) {
            return MenuManager.getInstance().isPageSelectable();
        }

        return false;
    }

    /**
     * Item types 8 and 10 never save an automatic bookmark; every other type does.
     */
    private boolean isSaveAutoBookmark() {
        boolean isSave = true;

        switch (mItemType) {

            case 8:
                isSave = false;
                break;

            case 10:
                isSave = false;
                break;

            default:
                break;

        }

        return isSave;
    }

    /**
     * Only a web view with an active selection or a book view in spread state counts; any other
     * content view gives false.
     */
    private boolean isScrapAddMove() {
        ScrapControl contentView = this.mContentView;
        boolean isScrapAddMove = false;
        if (contentView instanceof ViewerWebView) {
            isScrapAddMove = ((ViewerWebView)contentView).isSelectionActive();
        }
        else if(contentView instanceof XmdfBookView) {
            isScrapAddMove = ((XmdfBookView)contentView).isSpreadPageState();
        }
        return isScrapAddMove;
    }


    /**
     * A dialog counts as shown if any tracked dialog is showing, or if mIsShowDialog is set even
     * with none of them showing.
     */
    private boolean isShownDialog() {
        int count = mDialogs.size();
        for (int cnt = 0; cnt < count; cnt++) {
            if (mDialogs.valueAt(cnt).isShowing()) {
                return true;
            }
        }
        if (mIsShowDialog) {
            return true;
        }

        return false;
    }

    private void notifyInitEnableScrapAddMode(int mode) {
        ScrapControl contentView = this.mContentView;
        if (contentView instanceof ViewerWebView) {
            ((ViewerWebView)contentView).initEnableScrapAddMode(mode);
        }
        else if(contentView instanceof XmdfBookView) {
            ((XmdfBookView)contentView).initEnableScrapAddMode(mode);
        }
    }

    /**
     * The adapter, executor and consumer are built on the first call only; later calls register
     * the same consumer again. Any failure is only logged, so fold reports may never arrive and
     * mIsFoldSpreadEnabled stays null.
     */
    private void observeFoldFullyOpen() {
        try {
            if(mWindowInfoTrackerCallbackAdapter == null) {
                mWindowInfoTrackerCallbackAdapter = new LayoutInfoCallbackAdapter(WindowInfoTracker.getOrCreate(this));
                // The main executor makes fold reports arrive on the UI thread, where the views
                // are touched.
                mWindowLayoutInfoExecutor = ContextCompat.getMainExecutor(this);
                mWindowLayoutInfoConsumer = new Consumer<WindowLayoutInfo>() {
                    @Override
                    public void accept(WindowLayoutInfo windowLayoutInfo) {
                        boolean isFullyOpen = FoldingPostureUtil.hasTableTopFold(windowLayoutInfo);
                        onFoldFullyOpenChanged(isFullyOpen);
                    }
                };
            }
            mWindowInfoTrackerCallbackAdapter.addLayoutInfoListener(this, mWindowLayoutInfoExecutor, mWindowLayoutInfoConsumer);
        }
        catch (Exception e) {
            AppLogger.logDebug("[XmdfUIActivity]observeFoldFullyOpen error: " + e.getMessage());
        }
    }

    private void onFoldFullyOpenChanged(final boolean isFullyOpen) {
        // Acts only when the state changes, so repeated identical reports do not relayout the
        // book.
        if(mIsFoldSpreadEnabled == null || mIsFoldSpreadEnabled.booleanValue() != isFullyOpen) {
            mIsFoldSpreadEnabled = isFullyOpen;
            XmdfViewer.setFoldFullyOpenForBigImage(isFullyOpen);
            ScrapControl contentView = this.mContentView;
            if(contentView != null && contentView instanceof XmdfBookView) {
                ((XmdfBookView)contentView).setFoldFullyOpen(isFullyOpen);
                try {
                    Rect rect = getViewerUseRect();
                    // The relayout reuses the orientation path with the current orientation and
                    // viewer rect, because a fold change may not raise a configuration change. A
                    // failure here is only logged; the fold flag is already stored by then.
                    contentView.onOrientationChanged(getResources().getConfiguration().orientation, rect.width(), rect.height());
                }
                catch (Exception e) {
                    AppLogger.logDebug("[XmdfUIActivity]onFoldFullyOpenChanged onConfigrationChanged error: " + e.getMessage());
                }
            }
        }
    }

    private void onShowUsbTimeErrDialog(int which, DialogInterface.OnClickListener listener, int value) {
        _messageInfo = new ScrapSelectBookView(which, listener, value);
        // The message info is stored before the dialog is requested so it is in place when the
        // dialog is built.
        showDialogAdapter(2147483642);
    }

    private void openContents(String contentPath,BookmarkData data) throws ViewerException {
        // The layers added below stack in order: content, zoom effect, palette, then menu. Each
        // later layer draws above the earlier ones.
        mContentViewGroup = new FrameLayout(this);

        int os_version = Build.VERSION.SDK_INT;
        // From API 35 the content is wrapped in margin-inset layouts. The viewer one uses the book
        // background colour so the inset margins match the page.
        if(os_version >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            int backGroundColor = XmdfBookView.getBackGroundColor();

            marginLayoutManagerAtViewer = new MarginInsetsController(getApplicationContext(), backGroundColor);

            marginLayoutManagerAtOtherView = new MarginInsetsController(getApplicationContext(), 0);
            marginLayoutManagerAtMovieView = new MarginInsetsController(getApplicationContext());
            
            View contentView = getContentDisplayView(contentPath);
            // The movie controller gets all insets applied but starts hidden.
            marginLayoutManagerAtMovieView.applyAllInsets();
            marginLayoutManagerAtMovieView.setVisible(false);

            marginLayoutManagerAtViewer.addView(contentView);

            mContentViewGroup.addView(marginLayoutManagerAtViewer.getBaseMarginLayout());
        }
        else {
            View contentView = getContentDisplayView(contentPath);
            mContentViewGroup.addView(contentView);
        }

        // Hides the status bar, navigation bar and cutout areas, and turns off the contrast scrim
        // behind the bars. This is skipped when the window has no insets controller.
        if(os_version >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(android.view.WindowInsets.Type.statusBars());
                insetsController.hide(WindowInsets.Type.navigationBars());
                insetsController.hide(WindowInsets.Type.displayCutout());
                getWindow().setStatusBarContrastEnforced(false);
                getWindow().setNavigationBarContrastEnforced(false);
            }
        }

        // Passing true removes the blank view even when no content group exists yet. It must still
        // be attached to a ViewGroup.
        removeBlankView(true);

        setContentView(mContentViewGroup, FILL_LAYOUT);

        mPageZoomEffect = new EffectFrameLayout(getApplicationContext());

        // getMimeType() must be non-null here and at the browser-viewer check below. For PDF the
        // zoom effect keeps its default visibility.
        if(!ContentsManager.getInstance().getMimeType().equals("application/pdf")){
            mPageZoomEffect.setVisibility(View.VISIBLE);
        }

        addContentView(mPageZoomEffect, FILL_LAYOUT);
        EffectSupport.setStatusListener(mEffectStatusListener);

        mPaletLayout = new FrameLayout(this);
        addContentView(mPaletLayout, FILL_LAYOUT);

        MenuManager menuManager = MenuManager.getInstance();
        mMenuLayout = new FrameLayout(this);
        mMenuLayout.addView(menuManager.getMenu(), FILL_LAYOUT);
        addContentView(mMenuLayout, FILL_LAYOUT);
        if (ContentsManager.getInstance().getTitle() != null) {
            menuManager.setTitleText(ContentsManager.getInstance().getTitle());
        }

        mLoupeViewManager = new LoupeLayout(this);
        mBookMarkManager = new BookmarkManager(this);
        mContentView.setBookMarkManagerListener(mBookMarkManager);
        View bookmarkView = BookmarkManager2.getInstance(this).getBookmarkView();

        mDictSearchManager = new ItemViewContract(this);
        mMarkerManager = new MarkerColorManager(this);
        mPageMoveIconView = new AutoHideOverlay(this);

        mScrapAddMoveView = new FooterBarView(this, mOnClickListenerScrapAddMoveView);

        // On API 35+ the loupe sits in the viewer margin layout inside the content layer, below
        // the zoom effect. Bookmark, dictionary, scrap footer and page-move icon go into the
        // other-view margin layout in the palette. Before API 35 all five go straight into the
        // palette, in the same order.
        if( os_version >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            bookmarkView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            marginLayoutManagerAtOtherView.addView(bookmarkView);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLoupeViewManager.setLayoutParams(lp);
            mDictSearchManager.setLayoutParams(lp);
            mScrapAddMoveView.setLayoutParams(lp);
            mPageMoveIconView.setLayoutParams(lp);
            marginLayoutManagerAtViewer.addView(mLoupeViewManager);
            marginLayoutManagerAtOtherView.addView(mDictSearchManager);
            marginLayoutManagerAtOtherView.addView(mScrapAddMoveView);
            marginLayoutManagerAtOtherView.addView(mPageMoveIconView);
            // The dictionary search display starts turned off.
            marginLayoutManagerAtOtherView.setDictSearchDisplay(false);
            mPaletLayout.addView(marginLayoutManagerAtOtherView.getBaseMarginLayout());
        }
        else{
            mPaletLayout.addView(mLoupeViewManager, FILL_LAYOUT);
            mPaletLayout.addView(bookmarkView,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
            mPaletLayout.addView(mDictSearchManager, FILL_LAYOUT);

            mPaletLayout.addView(mScrapAddMoveView, FILL_LAYOUT);
            mPaletLayout.addView(mPageMoveIconView, FILL_LAYOUT);
        }

        // The browser viewer hides the zoom, palette and menu layers; the content layer alone
        // stays visible.
        if(ContentsManager.getInstance().getMimeType().equals("application/x-sharp-xmdf-browser-viewer")){
            mPageZoomEffect.setVisibility(View.GONE);
            mPaletLayout.setVisibility(View.GONE);
            mMenuLayout.setVisibility(View.GONE);
        }

        // Every exception in this block, including the 70003 from native init, is caught below and
        // rethrown as 71006, so callers never see 70003.
        try {
            int result = EBookUtil.initNative(getApplicationContext());
            if (result != 0) {
                throw new ViewerException(70003);
            }

            mIsShowPageMoveIcon = true;
            mChangeDictionaryWindow = false;
            SimpleFenroLor sbv = new SimpleFenroLor(this);
            // The limit check runs before the book is opened.
            mHaveLimitInfo = sbv.checkLimit(this, contentPath);

            mContentView.open(contentPath, data);
            // The opening orientation is applied only after open, so it follows the opened
            // content.
            execLoadOpeningViewerOrientation();

            // A forced orientation lock is released only when no search is pending.
            if(mIsForceOrientationLock == true) {
                if(mContentView.isSearchPending(0) == false) {
                    unlockForceOrientation(true);
                }
            }

            // The exit animation replaces the default transition when a view exists but the book
            // failed to open.
            if((mContentView.getActiveView() != null) && (mContentView.isBookOpen() == false)) {
                overridePendingTransition(0, jp.co.welrirel.util.R.anim.exit);
            }
        } catch (Exception e) {
            throw new ViewerException(71006, "90009", e);
        }

        // Everything from here runs only after a successful open. An exception above skips the
        // callback, copy limit, keywords and navigation data.
        mBookMarkManager.setCallback(mShowDialogListener);

        mContentView.setEnableCopyCharNum(mEnableCopyCharNum);

        mContentView.setKeywords(mShareMessage, mShareUrl);
        mOnceScrapbookSelected = false;

        // Must come after mBookMarkManager is created, since it reads the bookmarks from it.
        setNaviData();
    }

    private void orientationLockOnContentsClose() {
        setMachineOrientation();
    }

    private void registerViewerReceiver() {

        IntentFilter pwrFilter = new IntentFilter();
        pwrFilter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, pwrFilter);
        IntentFilter sdCardFilter = new IntentFilter();
        sdCardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount broadcasts carry a file URI, and a filter with no data scheme would not
        // match intents that have data.
        sdCardFilter.addDataScheme("file");
        registerReceiver(sdCardStateReceiver, sdCardFilter);
        IntentFilter volumeFilter = new IntentFilter();
        volumeFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(volumeChangeReceiver, volumeFilter);
        // Records that the receivers are registered.
        mIsRegistReceiver = true;
    }

    private void removeAddingScrapDialog() {
        if (mShowAddingScrapDialogTimer != null) {
            // Cancelling the timer also discards its scheduled progress task, so the task
            // reference only needs dropping.
            mShowAddingScrapDialogTimer.cancel();
            mShowAddingScrapDialogTimer = null;
        }
        if (mShowProgressDialogTimerTask != null) {
            mShowProgressDialogTimerTask = null;
        }
        removeCustomDialog();
    }

    private void removeBlankView(boolean isCancelFlg) {
        if(mBlankView != null ){
            if(getContentViewGroup() != null || isCancelFlg == true){
                ViewParent parent = mBlankView.getParent();
                ((ViewGroup)parent).removeView(mBlankView);
                mBlankView = null;
            }
        }
    }

    /**
     * Modes 1 to 4 start the add-scrap task and mode 5 hands the info to the menu; any other mode
     * does nothing. A null info is passed on as is.
     */
    private void requestCreateScrapbook(int mode) {
        AppLogger.logDebug("requestCreateScrapbook");
        FenroLorApi fenroLor = FenroLorApi.getInstance();
        ScrapbookInfo info = fenroLor.createScrapbookInfo();
        if (info != null) {
            AppLogger.logDebug("[ScrapbookInfo]id:" + info.getContentID() + ", path:" + info.getContentDirPath());
        }
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 4:
                startAddScrapAsyncTask(info, mode, null, null, 0);
                break;

            case 5:
                MenuManager.getInstance().setScrapbookInfo(info);
                break;

            default:
                break;
        }
    }

    private boolean requestScrapBookmark(final int mode, String path) {
        AppLogger.logDebug("requestScrapBookmark");
        ContentsManager contentsMgr = ContentsManager.getInstance();
        // mDestScrapInfo is overwritten even on a miss, so it becomes null when no scrapbook
        // matches the path.
        mDestScrapInfo = contentsMgr.findScrapbookByDir(path);
        if (mDestScrapInfo == null) {
            return false;
        }

        showAddingScrapDialog();
        
        FenroLorApi fenroLor = FenroLorApi.getInstance();
        ArrayList<BookmarkProperty> list = fenroLor.requestBookmarks(mDestScrapInfo.getContentID());
        ArrayList<BookmarkProperty> bookmarkList;
        // A null bookmark result is treated as an empty list, so the check below always receives a
        // list.
        if (list == null) {
            bookmarkList = new ArrayList<>();
        }
        else {
            bookmarkList = list;
        }
        EBookUtil.logBookmarkList("書棚からしおり情報を通知", bookmarkList);

        // The adding dialog is removed before the check, which then runs with an empty second
        // list.
        removeAddingScrapDialog();
        ArrayList<BookmarkProperty> emptyList = new ArrayList<>();
        checkScrapDbAfterOpen(mode, bookmarkList, emptyList);

        return true;
    }

    private void restartActivity() {
        // Guards against re-entry. The flag is set before the effect starts and is not cleared
        // here.
        if(mIsActivityRestartNow == true) {
            return;
        }
        try {

            mIsActivityRestartNow = true;

            if(mPageZoomEffect == null){
                // With no zoom effect the rotate listener is called directly with -1. Otherwise an
                // opaque black colour effect runs and the listener continues from it.
                mActivityRotateEffectListener.onStateChanged(-1);
            }
            else{
                mPageZoomEffect.setEffectListener(mActivityRotateEffectListener);
                mPageZoomEffect.showColorEffect(0xff000000);
            }
        } catch (Exception e) {
            onViewerException(new ViewerException(70006, e));
            return;
        }
    }

    private void setDisableScrapAddMenuIfSearchFlow(MenuState menuState) {
        View view = mContentView.getActiveView();
        final int viewIdCount;
        if(mContentView instanceof ViewerWebView) {
            ViewerWebView viewerWeb = (ViewerWebView)mContentView;
            viewIdCount = viewerWeb.getViewIdCount();
        }
        else {
            // Non-web content always counts as a single view.
            viewIdCount = 1;
        }
        // Only a single book view with contents type 2 gets items 30 and 31 marked unselected, and
        // only where they are still unset.
        if(viewIdCount == 1 && view instanceof XmdfBookView){
            XmdfBookView webView = (XmdfBookView) view;
            if(webView.getContentsType() == 2){
                menuState.setSelectedIfUnset(30, false);
                menuState.setSelectedIfUnset(31, false);
            }
        }
    }

    private void setIsMultiWindowFlg() {
        // Multi-window mode does not exist before Android N, so the flag is false there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(isInMultiWindowMode()) {
                mIsMultiWindowMode = true;
            }
            else {
                mIsMultiWindowMode = false;
            }
        }
        else {
            mIsMultiWindowMode = false;
        }
    }

    private void setMachineOrientation() {
        // Uses the current display rotation with false as the second argument.
        setMachineOrientation(DisplayUtil.getDisplay(this).getRotation(), false);
    }

    private void setNaviData() {
        ArrayList<BookmarkManager.BookmarkEntry> list = mBookMarkManager.getBookmarks();
        ArrayList<BookmarkData> data = new ArrayList<>();
        for(BookmarkManager.BookmarkEntry entry : list) {
            data.add(BookmarkManager.fromProperty(entry.getProperty()));
        }
        MenuManager.getInstance().setPanelItems(data, mBarHistoryList);
    }

    /**
     * Static, so this sets pinch mode for every instance.
     */
    public static void setPinchMode(boolean flg) {
        mIsPinchMode = flg;
    }
}
