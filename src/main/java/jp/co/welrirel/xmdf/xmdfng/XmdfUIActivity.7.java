package jp.co.welrirel.xmdf.xmdfng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.MenuManager;

import app.error.ViewerException;
import app.viewer.ScrapControl;
import app.viewer.ViewerActivityControl;
import java.io.File;
import java.util.ArrayList;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager;
import jp.co.welrirel.android.xmdf.scrap.ScrapInitInfo;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.ScrapPageUtil;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ItemViewContract;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.SynchroBookmarksManager;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {

    private   boolean          mNowActionDown          = false;
    private   boolean          mIsKillProcess          = false;
    private   boolean          mIsGotoDesk             = false;
    private   boolean          mIsBackOrDeskKeyPress   = false;
    private   boolean          mConfigurationChange    = false;
    private   boolean          mWaitRotationFlg        = false;
    private   boolean          mIsContentCloseNow      = false;
    private   Handler          mHandler;
    private   ViewGroup        mContentViewGroup;
    private   BookmarkManager  mBookMarkManager;

    private   boolean          mIsOutOfMemoryError     = false;
    private   int              mHaveLimitInfo;

    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTouch;
    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTB;

    private int                mProcessCount = 0;
    private MotionEvent        mCorrectionMotionEvent;

    private SynchroBookmarksManager mSynchroBookmarksManager;

    private int                mViewerEventType;

    private ItemViewContract   mDictSearchManager;

    private LoupeLayout        mLoupeViewManager;

    MarginInsetsController marginLayoutManagerAtViewer;

    private UiDialogs.ValueCallback2 mOnShowAlertDialogListener;

    private KeyEventHandler    mOnKeyEventHookListener;

    public AddScrapPageInfo createAddScrapPageInfo(ScrapPageUtil.PageSource source, String value) {
        // This delegates to whichever content view type is active. Any other content view yields
        // null.
        ScrapControl contentView = mContentView;
        if (contentView instanceof ViewerWebView) {
            return ((ViewerWebView) contentView).createAddScrapPageInfo(source, value);
        }
        if (contentView instanceof XmdfBookView) {
            return ((XmdfBookView) contentView).createAddScrapPageInfo(source, value);
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent currentEvent) {
        AppLogger.logDebug("start");

        if (isProcessing()) {
            return true;
        }
        if (isShownDialog()) {
            return true;
        }
        try {
            if (currentEvent == null) {
                AppLogger.logError("KeyEvent is null");
                return true;
            }
            if (mPoweroffSwitchForTB == null) {
                AppLogger.logError("mPoweroffSwitchForTB is null");
                return true;
            }

            // As in touch dispatch, the power-off switch is paired on DOWN and UP before the
            // effect and close checks, so a swallowed key never leaves it shown.
            if (currentEvent.getAction() == KeyEvent.ACTION_DOWN) {
                mPoweroffSwitchForTB.onShow();
            } else if (currentEvent.getAction() == KeyEvent.ACTION_UP) {
                mPoweroffSwitchForTB.onDismiss();
            }

            if (mIsEffectingNow) {
                return true;
            }

            if (MenuManager.getInstance() != null) {
                MenuManager.getInstance().clearSelection();
            }

            final int keyCode = currentEvent.getKeyCode();
            // While a touch is held, every key except BACK is swallowed unless dictionary search
            // reports it is searchable.
            if (keyCode != KeyEvent.KEYCODE_BACK && mNowActionDown) {
                if (mDictSearchManager == null
                 || mDictSearchManager.isSearchable() == false) {
                    return true;
                }
            }

            if (mIsContentCloseNow) {
                return true;
            }

            CallbackRegistry.onStart();

            if (mOnKeyEventHookListener != null) {
                if (mOnKeyEventHookListener.handleKeyEvent(currentEvent)) {
                    return true;
                }
            }

            // The menu key acts only on ACTION_UP, where it resumes a loaded menu or shows a new
            // one. Its ACTION_DOWN falls through to the menu and content dispatch below.
            if (keyCode == KeyEvent.KEYCODE_MENU
             && currentEvent.getAction() == KeyEvent.ACTION_UP) {
                AppLogger.logDebug("pressed menu key");

                if (MenuManager.getInstance() != null) {
                    if (MenuManager.getInstance().isLoaded()) {
                        MenuManager.getInstance().resumeMenu();
                    } else {
                        MenuManager.getInstance().show();
                    }
                } else {
                    AppLogger.logError("getInstanse() is null(KEYCODE_MENU)");
                }

                return true;
            }

            // Without a MenuManager instance, every remaining key is consumed here and never
            // reaches the content view.
            if (MenuManager.getInstance() == null) {
                AppLogger.logError("getInstanse() is null(onKeyEvent)");
                return true;
            }
            if (MenuManager.getInstance().dispatchKeyEvent(currentEvent)) {
                return true;
            }

            ScrapControl contentView = mContentView;
            if (contentView == null) {
                AppLogger.logError("mContentView is null(dispatchKeyEvent)");
                return true;
            }

            if (contentView.onKeyEvent(currentEvent)) {
                return true;
            }
        } catch (final Exception oome) {
            onViewerException(new ViewerException(70004, oome));
        }
        AppLogger.logDebug("end");
        return super.dispatchKeyEvent(currentEvent);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {

        if (isShownDialog()) {
            return true;
        }

        if (mContentView == null) {
            return true;
        }
 
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                mCorrectionMotionEvent = ev;
                // While the menu is shown, touches on the system bar insets are swallowed
                if(MenuManager.getInstance().isLoaded()) {
                    Insets insets = ViewerUtils.getSystemInsets(this.getApplicationContext());
                    Rect windowSize = ViewerUtils.getWindowBounds(this.getApplicationContext());
                    // While the menu is loaded, touches inside the system bar insets are
                    // swallowed. For example, with a window width of 1080 and a right inset of 48,
                    // any x above 1032 is dropped.
                    if(mCorrectionMotionEvent.getX() < insets.left) {
                        return true;
                    }
                    if(windowSize.width()-insets.right < mCorrectionMotionEvent.getX()) {
                        return true;
                    }
                    if(mCorrectionMotionEvent.getY() < insets.top) {
                        return true;
                    }
                    if(windowSize.height()-insets.bottom < mCorrectionMotionEvent.getY()) {
                        return true;
                    }
                }
            } else {
                mCorrectionMotionEvent = getCorrectionMotionEvent(ev);
            }

            // The power-off switch is shown on DOWN and dismissed on UP or CANCEL before any early
            // return below. This keeps each onShow paired with an onDismiss even when the event
            // itself is swallowed.
            if (mCorrectionMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mPoweroffSwitchForTouch.onShow();
            } else if (mCorrectionMotionEvent.getAction() == MotionEvent.ACTION_UP
                    || mCorrectionMotionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                mPoweroffSwitchForTouch.onDismiss();
                mNowActionDown = false;
            }

            if (mIsEffectingNow) {
                return true;
            }

            if (MotionEvent.ACTION_MOVE == mCorrectionMotionEvent.getAction() && mConfigurationChange) {
                mCorrectionMotionEvent.setAction(MotionEvent.ACTION_UP);
            }

            // DOWN marks a touch as held. Key and trackball dispatch read mNowActionDown to block
            // input while a finger is on the screen.
            if (mCorrectionMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mConfigurationChange = false;
                mNowActionDown = true;
            }

            if (mIsContentCloseNow || mIsBackOrDeskKeyPress) {
                return true;
            }

            if (mContentView != null) {
                mContentView.prepareTouch();
            }

            if (!mConfigurationChange){
            // The loupe sees the event only after the view hierarchy has handled it. The loupe's
            // result does not change the return value.
            boolean res = super.dispatchTouchEvent(mCorrectionMotionEvent);
            mLoupeViewManager.onTouchAction(mCorrectionMotionEvent);
            return res;
            } else
                return false;

        } catch (final Exception oome) {
            // A failure during touch dispatch is reported and the event is treated as consumed.
            oome.printStackTrace();
            onViewerException(new ViewerException(70006, oome));
        }
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(final MotionEvent ev) {

        if (isShownDialog()) {
            return true;
        }
        if (mIsEffectingNow) {
            return true;
        }
        if (mIsContentCloseNow) {
            return true;
        }
        // Unlike key dispatch, this blocks all trackball input while a touch is held, with no BACK
        // exception.
        if (mNowActionDown) {
            if (mDictSearchManager == null
                    || mDictSearchManager.isSearchable() == false) {
                return true;
            }
        }

        CallbackRegistry.onStart();
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public void doOverridePendingTransition(int enterAnim, int exitAnim) {
        overridePendingTransition(enterAnim, exitAnim);
    }

    boolean doReopenScrapContents(final int dispPageIdx) {
        boolean retBool = true;
        AppLogger.logDebug("[XmdfUiActivity]doReopenScrapContents dispPageIdx:" + dispPageIdx);
        mBookMarkManager.loadBookmarks();

        MenuManager.getInstance().hideMenu();
        setNaviData();

        // The reopen is posted, so it runs after this call returns and after the bookmarks are
        // reloaded and the menu is hidden. Only web view content is reopened, and the result is
        // always true.
        if (mContentView instanceof ViewerWebView) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ViewerWebView) mContentView).reopenScrapContents(getContentPath(XmdfUIActivity.this), dispPageIdx);
                }
            });
        }

        return retBool;
    }

    @Override
    public boolean doSynchroBookmark(final Context context) throws ViewerException {
        return mSynchroBookmarksManager.synchronizeBookmarks(context);
    }

    public void doSynchroBookmarkWhenClose(final Context context) {
        // The current bookmark is cleared before syncing. A sync failure is only printed, so
        // closing goes ahead.
        mSynchroBookmarksManager.clearCurrentBookmark();
        try {
            doSynchroBookmark(context);
        } catch (ViewerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void endAnyCharSelect() {
        AppLogger.logDebug("char select has been deselected");
        // Ending a character selection also disables and releases the loupe and suppresses the
        // menu.
        if (mLoupeViewManager != null){
            LoupeLayout.LoupeController lc = mLoupeViewManager.getLoupeController();
            lc.setLoupeEnabled(false);
            lc.release();
        }
        MenuManager.getInstance().setSuppressed(true);
    }

    public void endSearchBodyEvent() {
        // This acts only when a rotation was held back during the search. The jump back to the
        // bookmark runs first, and the orientation is released to the sensor afterwards, on a
        // posted task.
        if (mWaitRotationFlg) {
            mWaitRotationFlg = false;
            if (mContentView instanceof XmdfBookView) {
                ((XmdfBookView) mContentView.getActiveView()).jumpToBookMark2();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } catch (Exception e) {
                        onViewerException(e);
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        // A pending transition has to be set right after finish() to apply to this exit. The
        // default animation is used only when the exit did not come from the back or desk key.
        // Otherwise the activity closes with no animation.
        super.finish();
        if (!mIsBackOrDeskKeyPress) {
            FenroLorLogger.info("Invalid state finish. exec default transiton");

            overridePendingTransition(ConstantAliases.IntAliasGroupA.enterAnim,
                    ConstantAliases.IntAliasGroupA.exitAnim);
        } else {
            if (mIsGotoDesk) {
                overridePendingTransition(0,
                        0);
            } else {
                overridePendingTransition(0,
                        0);
            }
        }

        // After an out-of-memory error, finishing also marks the process to be killed.
        if (mIsOutOfMemoryError) {
            mIsKillProcess = true;
        }
    }

    @Override
    public void finishFromAlert(final boolean isErrordFinish) {
        try {
            // On error, the error intent carries event type 0 and the previous exception. The
            // activity transitions to it before finishing.
            if (isErrordFinish) {
                mViewerEventType = 0;
                Intent intent = ViewerUtils.buildViewerErrorIntent(getApplicationContext(), ContentsManager.getInstance().getContentsId(),
                                    mViewerEventType, _preException);
                effectTransitionActivity(intent);
                finish();
            } else {
                effectFinishActivity();
            }
        } catch (Exception e) {
            onViewerException(e);
        }
    }

    @Override
    public void functionCancel(final boolean isPressedBackKey, final boolean isPressedDeskKey) {
        // Both key flags are ignored. Cancelling only removes this dialog.
        removeDialogAdapter(2147483645);

    }

    @Override
    public ViewerWebView getBaseWebView() {
        if (mContentView instanceof ViewerWebView) {
            return (ViewerWebView) mContentView;
        } else {
            return null;
        }
    }

    @Override
    public ViewGroup getContentViewGroup() {
        return mContentViewGroup;
    }

    protected String getContentsIDAndMarkerID() {
        String destContentsID;
        Intent it = getIntent();
        destContentsID = getIntent().getStringExtra("MarkerID");

        // A missing extra is returned as an empty string, never null.
        if (destContentsID == null) {
            return "";
        }
        return destContentsID;
    }

    @Override
    public int getCureProcessCount() {
        return mProcessCount;
    }

    protected BookmarkData getCurrentPosition() {
        BookmarkData bookmarkData = null;
        if (mContentView != null) {
            bookmarkData = mContentView.getBookMarkInfo();
        }
        return bookmarkData;
    }

    @Override
    public Rect getDecorViewRect() {
        Rect viewerRect = new Rect();
        View decorView = this.getWindow().getDecorView();
        if (decorView != null) {
            decorView.getWindowVisibleDisplayFrame(viewerRect);
        }
        return viewerRect;
    }

    @Override
    public int getEnableScrapAdd() {
        String mimeType = ContentsManager.getInstance().getMimeType();
        
        if (0 != mHaveLimitInfo) {
            return 0;
        }

        if (mimeType.equals("application/pdf")
                || mimeType.equals("text/plain")
                || mimeType.equals("application/x-zaurus-zbk")
                || mimeType.equals("application/x-sharp-neo-xmdf-scrap")) {
            return 0;
        } else {
            View view = mContentView.getActiveView();
            if (mContentView instanceof ViewerWebView) {
                if( ((ViewerWebView)mContentView).getViewIdCount() != 1 ){
                    return 0;
                }
            }
            if (view instanceof XmdfBookView) {
                if (ContentsManager.getInstance().getLimitStartDate() != null &&
                    ContentsManager.getInstance().getLimitStartDate().length() > 0) {
                    return 0;
                }

                if (ContentsManager.getInstance().getLimitEndDate() != null &&
                    ContentsManager.getInstance().getLimitEndDate().length() > 0) {
                    return 0;
                }
                return ((XmdfBookView) view).getEnableScrapAdd();
            }
        }
        return 0;
    }

    @Override
    public int getNextProcessCount() {
        // The counter stops at Integer.MAX_VALUE instead of wrapping to a negative value. From
        // then on every call reports an error and returns -1. Starting from 0, the first call
        // returns 1.
        if (mProcessCount == Integer.MAX_VALUE) {
            onViewerException(new ViewerException(77200, "90300"));
            return -1;
        }
        this.mProcessCount = ++mProcessCount;

        return mProcessCount;
    }

    @Override
    public BookmarkProperty getSyncAutoBookmark() {
        return mSynchroBookmarksManager.getCurrentBookmark();
    }

    @Override
    public Rect getViewerUseRect() {
        Rect viewerUseRect = getDecorViewRect();
        // On API 35 and later the visible frame is further shrunk by the insets of the type chosen
        // by marginLayoutManagerAtViewer. This happens only when the window has an insets
        // controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && marginLayoutManagerAtViewer != null) {
            if (this.getWindow().getInsetsController() != null) {
                viewerUseRect.inset(getInsets(this.getApplicationContext(), marginLayoutManagerAtViewer.getInsetType()));
            }
        }
        return viewerUseRect;
    }

    public void initSrapManagerNotOpenViewer() throws XmdfException {
        AppLogger.logDebug("[XmdfUiActivity]initSrapManagerNotOpenViewer");
        // The tmp directory under the app files directory is created before the scrap engine
        // starts. A non-zero engine result becomes XmdfException(-99).
        String path = getFilesDir().getPath() +"/tmp/";
        File checkFile = new File(path);
        if (!checkFile.exists()) {
            checkFile.mkdirs();
        }
        ScrapInitInfo info = new ScrapInitInfo(path);
        int ret = ScrapBookModuleManager.init_ScrapModuleEngine(info);
        if (0 != ret) {
            AppLogger.logDebug("[XmdfUiActivity]initSrapManager failed. error:" + ret);
            throw new XmdfException(-99);
        }
    }
    
    public
    int isEnableAddPageSizeWithErrDialog(String dirPath, AddScrapPageInfo addScrapPageInfo, MoveScrapPageInfo moveScrapPageInfo, UiDialogs.ValueCallback2 resultCallback) {
        // This is true when a non-empty dirPath is given or the current content has a directory
        // path.
        boolean backUpOrRest = (null != dirPath && 0 != dirPath.length()) || (null != ContentsManager.getInstance().getContentDirPath());
        ArrayList<BookmarkProperty> bookmarkList = BookPropertyUtil.getBookmarkMarkerHistroyList();
        String contentsID = null;
        if (null != addScrapPageInfo) {
            contentsID = addScrapPageInfo.getContentsID();
        } else if (null != moveScrapPageInfo) {
            contentsID = moveScrapPageInfo.getContentsID();
        }
        // If neither scrap info is given, no check runs and 1 is returned.
        int bresult = 1;

        ArrayList<BookmarkProperty> selectBookmarkList = new ArrayList<BookmarkProperty>();
        for (BookmarkProperty bkmkProp : bookmarkList) {
            selectBookmarkList.add(bkmkProp);
        }

        if (null != addScrapPageInfo) {
            bresult = ScrapBookModuleManager.checkAddPageSize(backUpOrRest, addScrapPageInfo, selectBookmarkList.size(), selectBookmarkList);
        }else if(null != moveScrapPageInfo){
            bresult = ScrapBookModuleManager.checkCopyPageSize(backUpOrRest, moveScrapPageInfo, dirPath, selectBookmarkList.size(), selectBookmarkList);
        }

        if (bresult == 0) {
            AppLogger.logDebug("[isEnableAddPageSizeWithErrDialog] add scrap page size over");
            // Only one pending result callback is held at a time, so a later dialog replaces it.
            // It is called once, on the positive button, and then cleared.
            mOnShowAlertDialogListener = resultCallback;

            String limitSizeText = ScrapBookModuleManager.getLimitSizeString();

            // Without a limit text no dialog is posted, and -1 is returned in place of 0.
            if(null == limitSizeText) {
                return -1;
            }

            int dialogId;
            if (isScrapAddMove()) {
                dialogId = 78045;
            }else{
                dialogId = 78044;
            }
            postShowAlertDialog(dialogId,
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     if (which == AlertDialog.BUTTON_POSITIVE) {
                         AppLogger.logDebug("[isEnableAddPageSizeWithErrDialog] add scrap page size over dialog Ok btn");
                         if (mOnShowAlertDialogListener != null) {
                             mOnShowAlertDialogListener.onResult(null);
                         }
                         mOnShowAlertDialogListener = null;
                     }
                }
            },
            1, limitSizeText, null, null);
            return bresult;
        }else{
            return bresult;
        }
    }

    @Override
    public int isEnableDuringBackupRestoreToScrapWithErrDialog(String dirPath, UiDialogs.ValueCallback2 resultCallback){
        int bresult = checkDuringBackupRestore(dirPath);

        // A result of 0 means the add falls during a backup or restore. The alert is shown, and
        // the callback runs on OK. Any other value is passed back unchanged.
        if (bresult == 0) {
            AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] add page during Backup or Restore");
            mOnShowAlertDialogListener = resultCallback;

            int dialogId = 78043;
            postShowAlertDialog(dialogId,
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     if (which == AlertDialog.BUTTON_POSITIVE) {
                         AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] add page during Backup or Restore");
                         if (mOnShowAlertDialogListener != null) {
                             mOnShowAlertDialogListener.onResult(null);
                         }
                         mOnShowAlertDialogListener = null;
                     }
                }
            },
            1);
            return bresult;
        } else {
            return bresult;
        }
    }

    @Override
    public int isEnabledAddPageToScrapWithErrDialog(int paramNumForDialogCall, String contentsID15, long addPageCount, AddScrapPageInfo addScrapPageInfo, MoveScrapPageInfo moveScrapPageInfo, UiDialogs.ValueCallback2 resultCallback) {

        int bresult = 1;
        CheckScrapbookInfo scrapBookInfo = new CheckScrapbookInfo();

        int isEnabledAddPageToScrapRet = isEnabledAddPageToScrap(contentsID15, addPageCount, scrapBookInfo);
        AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] isEnabledAddPageToScrap ret:"+isEnabledAddPageToScrapRet);
        bresult = isEnabledAddPageToScrapRet;
        if (isEnabledAddPageToScrapRet == 0) {
            // The page limit is fixed at 1000, and the remaining count is clamped at zero. For
            // example, 980 pages in use leaves 20 pages, and 1003 pages in use leaves 0.
            long limitSize = 1000;
            long unLimit   = limitSize - scrapBookInfo.getVolumeNum();
            if (unLimit < 0) {
                unLimit = 0;
            }
            AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] add page over addPage:" + addPageCount + " curPage:" + scrapBookInfo.getVolumeNum() + " Max:" + limitSize);

            this.mOnShowAlertDialogListener = resultCallback;

            Long local_addPageCount = null;
            Long local_unLimit   = null;
            Integer local_limitSize = (int) limitSize;

            // Only these dialogs show the page counts
            switch (paramNumForDialogCall) {
                case 78039:
                case 78041:
                case 78042: {
                    local_addPageCount = addPageCount;
                    local_unLimit   = unLimit;
                    break;
                }

            }

            postShowAlertDialog(paramNumForDialogCall,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == AlertDialog.BUTTON_POSITIVE) {
                                AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] add scrap page over dialog Ok btn");
                                if (mOnShowAlertDialogListener != null) {
                                    mOnShowAlertDialogListener.onResult(null);
                                }
                                mOnShowAlertDialogListener = null;
                            }
                        }
                    },
                    1, local_limitSize, local_addPageCount, local_unLimit);
            return bresult;
        } else if (isEnabledAddPageToScrapRet == 1) {
            bresult = isEnableAddPageSizeWithErrDialog(contentsID15, addScrapPageInfo, moveScrapPageInfo, resultCallback);
            if (bresult == 1) {
                bresult = isEnableDuringBackupRestoreToScrapWithErrDialog(contentsID15, resultCallback);
            }
            return bresult;
        } else {
            bresult = isEnabledAddPageToScrapRet;
            return bresult;
        }
    }

 }
