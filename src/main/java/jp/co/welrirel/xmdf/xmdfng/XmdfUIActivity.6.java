package jp.co.welrirel.xmdf.xmdfng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.WindowLayoutInfo;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.ScrapMenuController;
import com.alvelio.menu.view.FooterBarView;
import com.alvelio.menu.view.ScrapAddRangeDialog;
import com.alvelio.menu.view.TransProgressDialog;
import app.error.ViewerException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsDetailInfo;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.uiparts.commondialog.CommonAlertDialog;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.ColorPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectFrameLayout;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.SynchroBookmarksManager;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import viewer.PageView;
import app.viewer.ViewerActivityControl;
import viewer.ViewerContentView;

public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {
    /**
     * -1 is MATCH_PARENT for both width and height. This one static instance is reused for every
     * blank view.
     */
    private static final ViewGroup.LayoutParams FILL_LAYOUT = new ViewGroup.LayoutParams(-1, -1);
    /**
     * Static, so the value is shared by all instances and kept across activity recreation within
     * the process.
     */
    private static int recreateFlgConunt = 0;
    private UiDialogs.ValueCallback2 mOnShowAlertDialogListener;
    private WindowInfoTrackerCallbackAdapter mWindowInfoTrackerCallbackAdapter;
    private Consumer<WindowLayoutInfo> mWindowLayoutInfoConsumer;
    private LoupeLayout mLoupeViewManager;
    private EffectFrameLayout mPageZoomEffect;
    private MarkerColorManager mMarkerManager;
    private View mBlankView;
    MarginInsetsController marginLayoutManagerAtViewer;
    MarginInsetsController marginLayoutManagerAtOtherView;
    MarginInsetsController marginLayoutManagerAtMovieView;
    private ViewGroup mContentViewGroup;
    private ShutdownReceiver shutdownReceiver;
    private boolean mIsRegistReceiver;
    private boolean mIsForceOrientationLock;
    private int mWaitRequestedOrientation;
    private boolean mIsOverrideViewerOrientationLock;
    private int mViewerEventType;
    private String mShareMessage;
    private boolean mIsMultiWindowMode;
    private int mViewRectNextProcess;
    private EBookUtil.ScrapPageState mAddScrapPageRequire;
    private KeyEventHandler mOnKeyEventHookListener;
    private Timer mShowAddingScrapDialogTimer;
    private ProgressDialogTask mShowProgressDialogTimerTask;
    private FooterBarView mScrapAddMoveView;
    private boolean mOnceScrapbookSelected;
    private SynchroBookmarksManager mSynchroBookmarksManager;
    private ScrapMenuController mOnDolyMenuListener;
    private final BroadcastReceiver sdCardStateReceiver;
    private BroadcastReceiver volumeChangeReceiver;
    private TransProgressDialog.OnTransProgressDialogListener mOnTransProgressDialogListener;

    /**
     * Does nothing unless a forced lock is active. The waiting orientation is applied only when
     * asked to and one was recorded; -1 means none. The waiting value is reset to -1 either way.
     */
    @SuppressLint("WrongConstant")
    private void unlockForceOrientation(boolean paramBoolean) {
        if (mIsForceOrientationLock) {
            mIsForceOrientationLock = false;
            // With paramBoolean false, the lock is dropped but the orientation requested while
            // locked is discarded, not applied.
            if (paramBoolean && mWaitRequestedOrientation != -1)
                setRequestedOrientation(mWaitRequestedOrientation);
            mWaitRequestedOrientation = -1;
        }
    }

    private void setScreenOrientation() {
        ViewerDatabase viewerDatabase = ViewerDatabase.getInstance();
        int iMoveDirection = viewerDatabase.getMoveDirection(); //Get MoveDirection

        int orientation = ViewerUtils.toRequestedOrientation(getApplicationContext(), iMoveDirection);
        setRequestedOrientation(orientation);
    }

    /**
     * Stores the current display rotation as the view setting orientation
     * unless the setting is 0, then applies the screen orientation.
     */
    private void setViewSettingCurrentOrientation() {
        ViewerDatabase viewerDatabse = ViewerDatabase.getInstance();
        int iMoveDirection = viewerDatabse.getMoveDirection(); //Get MoveDirection

        // A move direction of 0 keeps the stored orientation setting unchanged.
        if (iMoveDirection != 0) {
            setViewSettingOrientation(ViewerUtils.getDisplay(this).getRotation());
        }
        // The override is cleared before applying so the stored move direction decides the
        // orientation.
        mIsOverrideViewerOrientationLock = false;
        setScreenOrientation();
    }

    /**
     * Setting of viewsettingorientation.
     */
    private void setViewSettingOrientation(int paramInt) {
        ViewerDatabase viewerDatabase = ViewerDatabase.getInstance();
        viewerDatabase.setViewSettingOrientation(ViewerUtils.toViewSettingOrientation(getApplicationContext(), paramInt));
    }

    /**
     * Once the pending step is 1, a request for 2 is ignored and 1 is kept; any other value
     * replaces it. For example, 1 then 2 stays 1, while 1 then 0 becomes 0.
     */
    private void setViewRectNextProcess(int paramInt) {
        if (mViewRectNextProcess != 1) {
            mViewRectNextProcess = paramInt;
        } else if (paramInt != 2) {
            mViewRectNextProcess = paramInt;
        }
    }

    /**
     * Replaces the adding scrap dialog with the progress dialog.<br>
     */
    private class ProgressDialogTask extends TimerTask {
        FragmentActivity activity;

        ProgressDialogTask(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // TimerTask.run executes on the timer thread, so the dialog swap is posted to the
            // activity's handler to run on the UI thread.
            getHandler(XmdfUIActivity.this).post(new java.lang.Runnable() {
                @Override
                public void run() {
                    dismissAddingScrapDialog(XmdfUIActivity.this);
                    removeScrapAddRangeDialog();
                    DialogHostActivity activity = XmdfUIActivity.this;
                    activity.showProgressDialog(activity.createProgressDialog());
                }
            });
        }
    }

    private void setWindowLayoutParams() {
        // The multi-window layout applies only from API 24. Single-window mode, or multi-window
        // below API 24, always takes the fullscreen branch.
        if (mIsMultiWindowMode && Build.VERSION.SDK_INT >= 24) {
            // Fullscreen Mode Off
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // From API 30 the content is replaced by a fresh blank FrameLayout. Any earlier one is
            // removed first so only one is attached.
            if (Build.VERSION.SDK_INT >= 30) {
                if (mBlankView != null) {
                    removeBlankView(true);
                }
                mBlankView = new FrameLayout(this);
                setContentView(mBlankView, FILL_LAYOUT);

                android.view.WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    // From API 35 the navigation bar is shown as well; earlier levels only show
                    // the status bar.
                    if (Build.VERSION.SDK_INT >= 35) {
                        controller.show(android.view.WindowInsets.Type.statusBars()
                                | android.view.WindowInsets.Type.navigationBars());
                    } else {
                        controller.show(android.view.WindowInsets.Type.statusBars());
                    }
                }
                // The callback is posted to the blank view so it runs after this layout pass, not
                // during setup.
                mBlankView.post(() -> onMultiWindowLayoutPosted());

            } else {
                // Status Bar display
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Keyboard non-display
            getWindow().
                    setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            // Fullscreen Mode On
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            |View.SYSTEM_UI_FLAG_FULLSCREEN
                            |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            if (Build.VERSION.SDK_INT >= 30) {
                if (mBlankView != null) {
                    removeBlankView(true);
                }
                mBlankView = new FrameLayout(this);
                setContentView(mBlankView, FILL_LAYOUT);

                android.view.WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    // Hidden bars can come back briefly with a swipe, then hide again.
                    controller.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    if (Build.VERSION.SDK_INT >= 35) {
                        controller.hide(android.view.WindowInsets.Type.statusBars()
                                | android.view.WindowInsets.Type.navigationBars());
                    } else {
                        controller.hide(android.view.WindowInsets.Type.statusBars());
                    }
                }
                // The fullscreen callback is also posted, so it runs only after the new content
                // view has been laid out.
                mBlankView.post(() -> onFullscreenLayoutPosted());
            } else {
                // Status Bar non-display
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Keyboard non-display
            getWindow().
                    setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Show the adding scrap dialog, replaced by the progress dialog after 3 seconds.<br>
     */
    private void showAddingScrapDialog() {
        showCustomDialog(createTransparentDialog());
        // The timer is created only once, so a second call shows another transparent dialog but
        // does not restart the 3000 ms countdown. Timer(true) runs on a daemon thread.
        if (mShowAddingScrapDialogTimer == null) {
            mShowProgressDialogTimerTask = new ProgressDialogTask(this);
            mShowAddingScrapDialogTimer = new Timer(true);
            mShowAddingScrapDialogTimer.schedule(mShowProgressDialogTimerTask, 3000L);
        }
    }

    /**
     * Show the marker palette on the active view.<br>
     */
    private void showMarkWindow() {
        PageView activeView = (PageView) mContentView.getActiveView();
        mMarkerManager.setActiveView(activeView);
        ColorPalette oldPalette = mMarkerManager.getPalette();
        // The old palette is removed from the same container the new one goes into
        // (marginLayoutManagerAtViewer from API 35, otherwise mPaletLayout), so at most one
        // palette is attached.
        if (oldPalette != null) {
            if (Build.VERSION.SDK_INT >= 35) {
                marginLayoutManagerAtViewer.removeView(oldPalette);
            } else {
                mPaletLayout.removeView(oldPalette);
            }
        }
        ColorPalette palette = mMarkerManager.createPalette();
        // Listeners and the loupe controller are connected before the palette is added and made
        // visible.
        activeView.setMarkerEventListener(mMarkerManager);
        activeView.setISelectPaletteListener(palette);
        LoupeLayout.LoupeController loupeController = mLoupeViewManager.getLoupeController();
        mLoupeViewManager.setOnLoupeViewListener(activeView.createLoupeViewListener(loupeController));
        palette.setLoupeManagerController(loupeController);
        activeView.setPaletShowNowListener(true);
        palette.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        if (Build.VERSION.SDK_INT >= 35) {
            marginLayoutManagerAtViewer.addView(palette);
        } else {
            mPaletLayout.addView(palette);
        }
        palette.setVisiblePalette(true);
    }

    /**
     * Show the dialog to select the range of pages to add to scrap.<br>
     */
    private void showScrapAddRangeDialog() {
        AppLogger.logDebug("[XmdfUiActivity]show scrapAddRangeView");
        Dialog dialog = new ScrapAddRangeDialog(this, mOnDolyMenuListener, new ScrapAddRangeDialog.OnScrapRangeListener() {
            @Override
            public void onRangeSelected(int startPage, int endPage) {
                XmdfUIActivity.this.saveAddScrapPageRequire(new EBookUtil().new ScrapPageState(3, startPage, endPage, false, false));
                XmdfUIActivity activity = XmdfUIActivity.this;
                // The page count is inclusive: a range of 5 to 7 gives 7 - 5 + 1 = 3 pages.
                int enabledAddPageToScrapWithErrDialog = activity.isEnabledAddPageToScrapWithErrDialog(78042, null,
                        endPage - startPage + 1,
                        activity.createAddScrapPageInfo(XmdfUIActivity.getAddScrapPageRequire(activity),
                                ContentsManager.getInstance().getContentsCode()),
                        null,
                        new UiDialogs.ValueCallback2() {
                            @Override
                            public void onResult(Object paramObject) {
                                XmdfUIActivity.this.resetOnceScrapbookSelected();
                            }
                        });
                // 0 does nothing. 1 marks a scrapbook as chosen and starts the task with trigger
                // 3, matching the ScrapPageState type above. Any other result closes the range
                // dialog and shows alert 77035.
                if (enabledAddPageToScrapWithErrDialog != 0) {
                    if (enabledAddPageToScrapWithErrDialog != 1) {
                        XmdfUIActivity.this.removeScrapAddRangeDialog();
                        XmdfUIActivity.this.onShowAlertDialog(77035, null, 1);
                        return;
                    }
                    XmdfUIActivity.this.setOnceScrapbookSelected();
                    XmdfUIActivity.this.startNewScrapAndAddScrapAsyncTask(3);
                }
            }

            @Override
            public void onCancel() {
                AppLogger.logDebug("[XmdfUiActivity]hide scrapAddRangeView");
                XmdfUIActivity.this.removeScrapAddRangeDialog();
            }
        });
        // Back dismisses the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        showScrapAddRangeDialog(dialog);
    }

    /**
     * Show the spread scrap confirm dialog when needed, otherwise notify the listener at once.<br>
     */
    private void showScrapSpreadConfirmIfNeed(boolean paramBoolean, UiDialogs.ValueCallback2 listener) {
        // The listener is held in a field until OK is pressed. The dialog cannot be cancelled and
        // has only a positive button, so OK is its only exit, and the listener always receives
        // true and is then cleared.
        if (paramBoolean && ViewerDatabase.getInstance().isScrapSpreadConfirm()) {
            AppLogger.logDebug("[XmdfUiActivity]show showScrapSpreadConfirmIfNeed");
            this.mOnShowAlertDialogListener = listener;
            AlertDialog.Builder builder = new CommonAlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(ConstantAliases.Layout.scrap_spread_confirm_dialog, null);
            builder.setView(dialogView);
            builder.setTitle(getString(ConstantAliases.Strings.scrap_spread_confirm_title));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton(getString(ConstantAliases.Strings.scrap_spread_confirm_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    AppLogger.logDebug("delete showScrapSpreadConfirmIfNeed dialog clicked OK");
                    // Do not show again when checked
                    if (((CheckBox) dialogView.findViewById(ConstantAliases.Ids.scrap_spread_confirm_checkbox)).isChecked()) {
                        ViewerDatabase.getInstance().setScrapSpreadConfirm(false);
                    }
                    if (XmdfUIActivity.getOnShowAlertDialogListener(XmdfUIActivity.this) != null) {
                        XmdfUIActivity.getOnShowAlertDialogListener(XmdfUIActivity.this).onResult(new Boolean(true));
                    }
                    XmdfUIActivity.setOnShowAlertDialogListener(XmdfUIActivity.this, null);
                }
            });
            builder.setCancelable(false);
            showScrapSpreadConfirmDialog(builder.create());
            return;
        }
        // When no dialog is needed, the listener gets the flag itself, so false is passed through
        // unchanged. A null listener is allowed.
        if (listener != null) {
            listener.onResult(new Boolean(paramBoolean));
        }
    }

    /**
     * Any failure from the menu is rethrown as ViewerException 76501.
     */
    private void showSearchBodyWindow(boolean paramBoolean) throws ViewerException {
        try {
            MenuManager.getInstance().showSearchBody(false);
        } catch (Exception e) {
            throw new ViewerException(76501, e);
        }
    }

    private void startAddScrapAsyncTaskWithTrigger(int trigger, ArrayList<BookmarkProperty> scrapSelectedItems,
            ArrayList<BookmarkProperty> scrapHiddenItems, int scrapFolderNodeId) {
        // Triggers 1 to 4 start the scrap task here. 8 and 9 go to MenuManager.setBookmarks
        // instead. Every other trigger is ignored without notice.
        if (trigger != 1 && trigger != 2 && trigger != 3 && trigger != 4) {
            if (trigger != 8 && trigger != 9) {
                return;
            }
            MenuManager.getInstance().setBookmarks(trigger, scrapSelectedItems, scrapHiddenItems, scrapFolderNodeId);
            return;
        }
        startAddScrapAsyncTask(null, trigger, scrapSelectedItems, scrapHiddenItems, scrapFolderNodeId);
    }

    private void startLibraryActivity(int menuSelected) {
        mViewerEventType = 0;
        Intent intent = ViewerUtils.createLibraryIntent(getApplicationContext(), ContentsManager.getInstance().getContentsInfo(), 0, null);
        // Menu id 10105 is not passed on, so the library starts without a menuSelected extra.
        if (menuSelected != 10105) {
            intent.putExtra("menuSelected", menuSelected);
        }
        intent.putExtra("defaultScrapbookId", ContentsManager.getInstance().getDefaultScrapbookId());
        // The viewer closes right after handing off to the library.
        startActivity(intent);
        finish();
    }

    private void startLibraryActivityOpenOrigContent(ScrapOriginContentsDetailInfo info) {
        // Event type 2 matches the mode 2 passed to createLibraryIntent for opening the original
        // contents.
        mViewerEventType = 2;
        Intent intent = ViewerUtils.createLibraryIntent(getApplicationContext(), ContentsManager.getInstance().getContentsInfo(), 2, null);
        intent.putExtra("originalContentsCode", info.getContentsID());
        BookmarkProperty property = new BookmarkProperty(info);
        AppLogger.logDebug("[XmdfUiActivity]startLibraryActivityOpenOrigContent conentID:"
                + property.getContentsId() + ", type:" + property.getBookmarkType() + ", viewId:" + property.getViewId()
                + ", startOffset:" + property.getStartOffset() + ", endOffset:" + property.getEndOffset()
                + ", flowIndex:" + property.getFlowIndex() + ", position:" + property.getPosition()
                + ", currentposition:" + property.getCurrentPosition());
        intent.putExtra("originalContentsBookmarkInfo", property);
        intent.putExtra("defaultScrapbookId", ContentsManager.getInstance().getDefaultScrapbookId());
        startActivity(intent);
        finish();
    }

    public boolean checkAllPermission(Context paramContext) {
        try {
            return checkAllPermission(paramContext, new ArrayList<String>());
        } catch (Exception localException) {
            // A failure is reported as "not all granted" and puts the check state at 3, the same
            // as in checkAndRequestPermission.
            mPermissionCheckState = 3;
            AppLogger.logError("exception = " + localException.getMessage());
            return false;
        }
    }

    public void checkAndRequestPermission(Context paramContext) {
        try {
            // State 2 is set before checking and stays 2 below API 23, or when nothing is left to
            // request. State 1 means a request was sent with request code 1, and state 3 means an
            // exception occurred.
            mPermissionCheckState = 2;
            if (Build.VERSION.SDK_INT >= 23) {
                ArrayList localArrayList = new ArrayList();
                if (!checkAllPermission(paramContext, localArrayList)) {
                    // This loop only logs whether a rationale would be shown; it does not change
                    // the request.
                    for (int i = 0; i < localArrayList.size(); i++) {
                        AppLogger.logDebug("requestPermission is " + (String) localArrayList.get(i));

                        if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, (String) localArrayList.get(i))) {
                            AppLogger.logDebug("shouldShowRequestPermissionRationale return false");
                        } else {
                            AppLogger.logDebug("shouldShowRequestPermissionRationale return true");
                        }
                    }

                    if (!localArrayList.isEmpty()) {
                        requestPermissions((String[]) localArrayList
                                .toArray(new String[localArrayList.size()]), 1);
                        mPermissionCheckState = 1;
                    }
                }
            }
        } catch (Exception localException) {
            mPermissionCheckState = 3;
            AppLogger.logError("exception = " + localException.getMessage());
        }
    }

    @Override
    public boolean checkSystemSettingCanWrite() {
        boolean bool = true;
        // The result starts as true, so an exception thrown by canWrite yields true. Below API 23
        // the answer is always true. The request dialog is shown only when writing is refused.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(getApplicationContext())) {
                    AppLogger.logDebug("SettingsSystem can Write");
                    bool = true;
                } else {
                    AppLogger.logDebug("SettingsSystem can not Write");
                    bool = false;
                    showDialogAdapter(Integer.MAX_VALUE - 10);
                }
            } else
                bool = true;
        } catch (Exception localException) {
            AppLogger.logError("exception = " + localException.getMessage());
        }
        return bool;
    }

    private void stopObserveFoldFullyOpen() {
        try {
            // Errors are only logged, so a failed listener removal does not interrupt teardown.
            if (mWindowInfoTrackerCallbackAdapter != null && mWindowLayoutInfoConsumer != null) {
                mWindowInfoTrackerCallbackAdapter.removeWindowLayoutInfoListener(mWindowLayoutInfoConsumer);
            }
        } catch (Exception e) {
            AppLogger.logDebug("[XmdfUIActivity]stopObserveFoldFullyOpen error: " + e.getMessage());
        }
    }

    /**
     * These static accessors give the inner and anonymous classes access to private state.
     */
    static ScrapMenuController getOnDolyMenuListener(XmdfUIActivity activity) {
        return activity.mOnDolyMenuListener;
    }

    static void setRecreateFlgConunt(int paramInt) {
        recreateFlgConunt = paramInt;
    }

    static KeyEventHandler getOnKeyEventHookListener(XmdfUIActivity activity) {
        return activity.mOnKeyEventHookListener;
    }

    private void unRegisterViewerReceiver() {
        // The flag ensures each receiver is unregistered only once; unregistering one that is not
        // registered throws IllegalArgumentException.
        if (mIsRegistReceiver) {
            unregisterReceiver(shutdownReceiver);
            unregisterReceiver(sdCardStateReceiver);
            unregisterReceiver(volumeChangeReceiver);
            mIsRegistReceiver = false;
        }
    }

    static UiDialogs.ValueCallback2 getOnShowAlertDialogListener(XmdfUIActivity activity) {
        return activity.mOnShowAlertDialogListener;
    }

    static TransProgressDialog.OnTransProgressDialogListener getOnTransProgressDialogListener(XmdfUIActivity activity) {
        return activity.mOnTransProgressDialogListener;
    }

    static boolean isOnceScrapbookSelected(XmdfUIActivity activity) {
        return activity.mOnceScrapbookSelected;
    }

    static EffectFrameLayout getPageZoomEffect(XmdfUIActivity activity) {
        return activity.mPageZoomEffect;
    }

    static String getShareMessage(XmdfUIActivity activity) {
        return activity.mShareMessage;
    }

    /**
     * Prepare to move pages.<br>
     */
    private void startPrepareMovePaged(boolean paramBoolean) {
        // Content views of other types are left untouched.
        if ((mContentView instanceof ViewerWebView)) {
            ((ViewerWebView) mContentView).setTouchEnabled(paramBoolean);
        } else if ((mContentView instanceof XmdfBookView)) {
            ((XmdfBookView) mContentView).postPageLoaded(paramBoolean);
        }
    }

    /**
     * Start add scrap move.<br>
     */
    private void startScrapAddMove() {
        if (mScrapAddMoveView != null) {
            mScrapAddMoveView.show();
        }
        // Bookmark views stay disabled while the scrap add move runs.
        BookmarkManager2.getInstance(this).setViewEnabled(false);
        if ((mContentView instanceof ViewerWebView)) {
            ((ViewerWebView) mContentView).notifyScrapUpdated();
        } else if ((mContentView instanceof XmdfBookView)) {
            ((XmdfBookView) mContentView).startScrapAddMove();
        }
    }

    @Override
    public void addMarginLayoutViewAtOtherView(View view) {
        // The view is silently dropped when no margin controller exists.
        if (marginLayoutManagerAtOtherView != null) {
            marginLayoutManagerAtOtherView.addView(view);
        }
    }

    /**
     * Add the current page, or the selected range when there is one, to scrap.<br>
     */
    @Override
    public void addScrapCurPage() {
        // Trigger 1 adds only the current page; trigger 2 is used when a range is selected.
        // mAddScrapPageRequire must be non-null.
        startNewScrapAndAddScrapAsyncTask(mAddScrapPageRequire.getSelectedRange() == null ? 1 : 2);
    }

    public void cancelAddScrapAsyncTask(boolean paramBoolean) {
        ViewerContentView contentView = mContentView;
        if (contentView instanceof ViewerWebView) {
            ((ViewerWebView) contentView).cancelAddScrapAsyncTask(paramBoolean);
        } else if (contentView instanceof XmdfBookView) {
            ((XmdfBookView) contentView).cancelAddScrapAsyncTask(paramBoolean);
        }
    }

    @Override
    public void clearSyncAutoBookmark() {
        mSynchroBookmarksManager.clear();
    }

    @Override
    public void closeMovieView(View view) {
        // Steps run in this order: the system area is hidden, the movie layout is detached from
        // the content group, the view is removed from the layout, and the controller is
        // deactivated.
        setIsSystemAreaDisplay(false);
        mContentViewGroup.removeView(marginLayoutManagerAtMovieView.getLayout());
        marginLayoutManagerAtMovieView.removeView(view);
        marginLayoutManagerAtMovieView.setActive(false);
    }

    @Override
    public LoupeLayout.LoupeController connectLoupeManager(LoupeView.OnLoupeViewListener listener) {
        // Without a loupe layout the listener is dropped and null is returned, so callers must
        // handle null.
        if (mLoupeViewManager != null) {
            mLoupeViewManager.setOnLoupeViewListener(listener);
            return mLoupeViewManager.getLoupeController();
        }
        return null;
    }

}
