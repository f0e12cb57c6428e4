package jp.co.welrirel.xmdf.xmdfng;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.view.FooterBarView;
import java.util.ArrayList;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.uiparts.commondialog.CommonAlertDialog;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.AutoHideOverlay;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ItemViewContract;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectFrameLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.SynchroBookmarksManager;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import app.error.ViewerException;
import app.viewer.ExtendedPaletteControl;
import app.viewer.MarkerView;
import app.viewer.PaletteControl;
import app.viewer.ScrapControl;
import app.viewer.ViewerActivityControl;

public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {

    private ViewGroup mContentViewGroup;

    // コンテントのパス
    private String _contentPath;
    // 履歴保存用ブックマーク
    private BookmarkData _historyInfo;
    // Handler
    private Handler mHandler;
    // Footer(スクラップ追加処理時の選択ページ移動用)
    private FooterBarView mScrapAddMoveView;
    // 全体のデータサイズ
    private int mTotalSize;
    // 現在の処理ページ
    private int mProcessCount;
    // メニューのレイアウト
    private ViewGroup mMenuLayout;

    // 退避イベント
    private MotionEvent mCorrectionMotionEvent;

    // 画面回転の再表示待ちフラグ
    private boolean mWaitRotationFlg;
    // 辞書検索および類語辞書の機能制御
    private ItemViewContract mDictSearchManager;
    // ブックマーク機能の制御
    private BookmarkManager mBookMarkManager;
    // 囲みマーカー機能の制御
    private MarkerColorManager mMarkerManager;

    private boolean mConfigurationChange;

    // Pageを拡大、縮小するViewを管理するクラス
    private LoupeLayout mLoupeViewManager;
    // PageLinkなどで移動した際に移動先の状態を表示するための透明なViewを管理するクラス
    private EffectFrameLayout mPageZoomEffect;

    private boolean mIsBackOrDeskKeyPress;

    private boolean mIsContentCloseNow;

    private boolean mIsPdfPortrait;

    /**
     * 余白、カバーぺーじView設定用コントローラ
     */
    MarginInsetsController marginLayoutManagerAtViewer;
    MarginInsetsController marginLayoutManagerAtOtherView;
    MarginInsetsController marginLayoutManagerAtMovieView;

    // ページ移動アイコン表示View
	private AutoHideOverlay mPageMoveIconView;

    // 辞書選択用のキーワード 選択後にActivityに処理を委譲する。
    private String mSearchString;

    private boolean mIsForceOrientationLock;

    private int mWaitRequestedOrientation;

    private boolean mIsOverrideViewerOrientationLock;

    private boolean mIsLoadOpeningViewerOrientation;

    /**
     * onStop時にプロセスを終了するか
     */
    private boolean mIsKillProcess;

    /**
     * マルチウィンドウ対応
     */
    private boolean mIsMultiWindowSupport;

    /**
     * マルチウィンドウモードか否かのフラグ
     */
    private boolean mIsMultiWindowMode;

    /**
     * スクラップブック選択画面で追加ページに遷移されたかどうかを保持する
     */
    private EBookUtil.ScrapPageState mAddScrapPageRequire;

    /**
     * スクラップブック表示、編集中に１度でもスクラップページ画面を見たかどうかのチャック用フラグ
     */
    private boolean mOnceScrapbookSelected;

    /**
     * 電子書籍自動しおり同期の管理
     */
    private SynchroBookmarksManager mSynchroBookmarksManager;

    private SearchManager.OnDismissListener mOnDismissListenerBySearchManager;

    /**
     * A unit of work for onShowProgressBar. By default it allows progress, shows an indeterminate
     * bar, is supported and does nothing on execute().
     */
    public static abstract class ProgressTask {

        public boolean canShowProgress() {
            return true;
        }

        public abstract boolean isReady();

        public abstract void setActive(boolean z);

        public boolean isIndeterminate() {
            return true;
        }

        public void execute() {
        }

        public boolean isSupported() {
            return true;
        }
    }

    @Override
    public boolean onShowProgressBar(final ProgressTask task) {
        // Return rules: false when the task refuses progress or a bar already exists. True once
        // the task has been handed off, and also true when a back or desk key press or a content
        // close is under way, in which case nothing is shown and the task is not executed.
        if (!task.canShowProgress()) {
            return false;
        } else if (task.isReady()) {
            if (mProgressBarView != null) {
                FenroLorLogger.error("error:exists progress bar");
                return false;
            } else if (mIsBackOrDeskKeyPress || mIsContentCloseNow) {
                return true;
            }
            // 既存のダイアログを削除
            removeDialogAdapter(2147483643);
            removeDialogAdapter(2147483639);
            // ダイアログを表示
            if (task.isIndeterminate()) {
                showDialogAdapter(2147483643);
            } else {
                showDialogAdapter(2147483639);
            }

            // プログレス処理
            mGetUnlinkFDInfoThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if (task.isSupported()) {
                        task.execute();
                    }
                }
            });
            mGetUnlinkFDInfoThread.start();
        } else {
            // A task that is not ready runs synchronously on the calling thread, with no dialog.
            task.execute();
        }
        return true;
    }

    @Override
    public void onShowPwdDialog(final int msgID,final int titleId, final int layoutId,
            final int posAction, final DialogInterface.OnClickListener posListener, final int negAction,
            final DialogInterface.OnClickListener negListener, final DialogInterface.OnCancelListener cancelListener,
            final DialogInterface.OnKeyListener keyListener) {

        // The dialog flag is set before the dialog exists. The layout is inflated with no parent
        // and set as the dialog body.
        mIsShowDialog = true;
        AlertDialog.Builder builder = new CommonAlertDialog.CommonAlertDialogBuilder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        builder.setTitle(titleId);
        builder.setMessage(msgID);
        View layout = inflater.inflate(layoutId, null);
        builder.setView(layout);
        builder.setPositiveButton(posAction, posListener);
        builder.setNegativeButton(negAction, negListener);
        builder.setOnCancelListener(cancelListener);
        builder.setOnKeyListener(keyListener);
        AlertDialog dialog = builder.create();
        // The dismiss message lets the host react when this dialog closes.
        dialog.setDismissMessage(getDismissMessForDialog());
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.logDebug("onStart");
        // Permission states 1, 4 and 5 skip the request; every other state asks again on each
        // start.
        if (mPermissionCheckState != 1
                && mPermissionCheckState != 4
                && mPermissionCheckState != 5) {
            // パーミッションが未取得の場合は取得を要求する
            checkAndRequestPermission(getApplicationContext());
        }

        // マルチウィンドウモードをサポートする機種の場合
        if (mIsMultiWindowSupport) {
            // マルチウィンドウの状態に応じた処理を行う
            onResumeInitProcessing();
        }

    }

    @Override
    protected void onStop() {

        super.onStop();
        AppLogger.logDebug("onStop");

        // マルチウィンドウモードのサポート可否
        if (mIsMultiWindowSupport) {
            // 閉じる処理中ではない場合
            if (!isFinishing()) {
                onPauseProcessing();
            }
        }

        delayedStatusBarReset();

        // killProcess ends the whole process, so this must stay the last step of onStop: anything
        // placed after it would never run.
        if (mIsKillProcess) {
            // ライフサイクル終了時にプロセスを削除する
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onViewerException(final Exception e) {
        // The viewer status is set before the base handler runs, so it is already updated by the
        // time that handler reacts.
        FenroLorApi.getInstance().setViewerStatus(3);
        super.onViewerException(e);
    }

    @Override
    public void openMovieView(View movieView) {

        // ステータスバーを表示する。
        setIsSystemAreaDisplay(true);

        // The margin layout is attached to the content group before the movie view is added and
        // made visible.
        mContentViewGroup.addView((marginLayoutManagerAtMovieView.getLayoutView()));
        marginLayoutManagerAtMovieView.addContentView(movieView);
        marginLayoutManagerAtMovieView.setVisible(true);
    }

    @Override
    public void openViewInfo(boolean isViewer, boolean isContentCopy, boolean isDeleteContent,
            boolean isRepair, boolean isRebuilt, boolean isPath) {
        openViewInfo(isViewer, isContentCopy, isDeleteContent, isRepair, isRebuilt, isPath, false);
    }

    /**
     * 画面の向きが変更した時の処置を行う。
     * <p>
     * XMDF コンテントの画面サイズを変更する。
     * </p>
     *
     * @param newConfig
     *            新しい構成情報。
     */
    public void orientationChanged(Configuration newConfig) {
        try {
            if (ViewerDatabase.getInstance().isOpen()) {
                if (ViewerDatabase.getInstance().getOrientationSetting() == 0) {
                    // 回転待ちの間は何もしない
                    if (mWaitRotationFlg) {
                        return;
                    }
                    // The rotation is answered by requesting the opposite orientation, which holds
                    // the screen in the orientation it had. The method returns before
                    // mConfigurationChange is set or the content is resized. Until
                    // mWaitRotationFlg is cleared, every later call returns at the check above.
                    if (MenuManager.getInstance().isDolyVisible() == false) {

                        // 画面回転が行われた場合にフラグをON
                        mWaitRotationFlg = true;

                        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            return;
                        }
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        return;
                    }
                }
                mConfigurationChange = true;

                // 画面の向きに合わないダイアログが表示されている場合は削除
                if (mRecommendMessageInfo != null) {
                    int messageCode = mRecommendMessageInfo.getMessageCode();
                    // && binds tighter than ||, so each message code is paired only with its own
                    // orientation: 78003 with portrait, 78004 with landscape. A match deletes
                    // dialog 2147483644; any other code leaves it up.
                    if (messageCode == 78003 && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                            || messageCode == 78004 && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        super.deleteDialog(2147483644);
                    }
                }

                if (mContentView != null) {
                    // 表示可能な画面の大きさを取得

                    Rect rect = getViewerUseRect();

                    // Activityロジック層の向きが変更された
                    mContentView.onOrientationChanged(newConfig.orientation, rect.width(), rect.height());
                }
            }
        } catch (Exception e) {
            onViewerException(new ViewerException(70006, e));
        } catch (OutOfMemoryError e) {
            onViewerException(new ViewerException(76426, e));
        }
    }

    public void orientationChangedCloseView(Configuration newConfig) {
        // 画面サイズの変更に従い変更
        if (mDictSearchManager != null) {
            // The dictionary view resizes before the menu is reset and the context menu closed.
            mDictSearchManager.onConfigurationChanged(newConfig);
        }
        // MenuMgrの制御に従いクローズ
        try {
            // reset() runs only on a loaded menu. Failures are reported the same way as in
            // orientationChanged.
            if (MenuManager.getInstance() != null
                    && MenuManager.getInstance().isLoaded()) {
                MenuManager.getInstance().reset();
            }

            this.closeContextMenu();
        } catch (Exception e) {
            onViewerException(new ViewerException(70006, e));
        } catch (OutOfMemoryError e) {
            onViewerException(new ViewerException(76426, e));
        }
    }

    public void postShowAlertDialog(final int msgId, final DialogInterface.OnClickListener listener,
            final int titleId,
            final Object... formatArgs) {
        removeAlertDialog();
        // The old alert is removed at once, but the new one is shown only when the handler runs
        // the posted task, so callers return before it appears.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onShowAlertDialog(msgId, listener, titleId, formatArgs);
            }
        });
    }

    @Override
    public void releaseMemory() {
        mDictSearchManager = null;
        if (mBookMarkManager != null) {
            mBookMarkManager.release();
            mBookMarkManager = null;
        }
        mMarkerManager = null;
        _historyInfo = null;
        mContentView = null;
        if (mPaletLayout != null) {
        	// Sub-function views are destroyed before the palette's children are removed.
        	destroySubFunctionView();
            mPaletLayout.clearAnimation();
            mPaletLayout.removeAllViews();
        }
        mPaletLayout = null;
        if (mMenuLayout != null) {
            mMenuLayout.clearAnimation();
            mMenuLayout.removeAllViews();
        }
        mMenuLayout = null;

        if (mPageZoomEffect != null) {
            mPageZoomEffect.resetView();
        }
        mPageZoomEffect = null;
        _preException = null;
        _contentPath = null;
        _messageInfo = null;
        if (mPageMoveIconView != null) {
			mPageMoveIconView.release();
			mPageMoveIconView.removeAllViews();
			mPageMoveIconView = null;
		}
		// Both progress dialog ids are deleted before the bar view is cleared, matching the pair
		// used by onShowProgressBar.
		if (mProgressBarView != null) {
			deleteDialog(2147483643);
			deleteDialog(2147483639);
			mProgressBarView.removeAllViews();
			mProgressBarView = null;
		}
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.clearAnimation();
			mProgressBar = null;
		}
        if (mLoupeViewManager != null) {
            mLoupeViewManager.removeAllViews();
            mLoupeViewManager = null;
        }

        if (mDialogs != null) {
            mDialogs.clear();
        }
        mCorrectionMotionEvent = null;

        // エラーキャッシュクリア
        ViewerUtils.clearErrorCache();
        // エフェクト管理クラスを削除
        EffectSupport.clearEffects();
        // ダイアログ表示時のメッセージセット値
        mDialogMsgSetValue = null;
        // 画面回転のロック状況を保持するフラグをクリア
        mIsForceOrientationLock = false;
        mWaitRequestedOrientation = -1;
        mIsOverrideViewerOrientationLock = false;
        mIsLoadOpeningViewerOrientation = false;

        // 最下部の黒帯を消去
        removeBlankView(true);
        if (mScrapAddMoveView != null) {
            mScrapAddMoveView.removeAllViews();
            mScrapAddMoveView = null;
        }
        mCustomerId = null;
        mIsPDL = false;

    }

    @Override
    public void removeMarginLayoutViewAtOtherView(View otherView) {
        if (marginLayoutManagerAtOtherView != null) {
            marginLayoutManagerAtOtherView.removeContentView(otherView);
        }
    }

    @Override
    public void removeMoveAutoBookmarkDialog() {
        super.removeMoveAutoBookmarkDialog();
    }

    @Override
    public void removePageLinkJumpEffectBg() {
        if (mPageZoomEffect != null) {
            mPageZoomEffect.postHide();
        }
    }

    @Override
    public void removePageLinkJumpEffectBgImmediately() {
        if (mPageZoomEffect != null) {
            mPageZoomEffect.runHide();

        }
    }

    @Override
    public boolean reopenScrapContents(int pageNum) {
        return doReopenScrapContents(pageNum);
    }

    @Override
    public void requestBookmarkInfoListUpdate(ArrayList<BookmarkProperty> commonBookMark, ArrayList<BookmarkProperty> personalBookMark) {
        // Null ids are replaced with "" in place, so the caller's lists are changed. A null list
        // is passed to notifyBookmarks as it is.
        if (commonBookMark != null) {
            final int size = commonBookMark.size();
            for (int i = 0; i < size; i++) {
                final BookmarkProperty property = commonBookMark.get(i);
                if (property.getId() == null) {
                    property.setId("");
                }
            }
        }

        if (personalBookMark != null) {
            final int size = personalBookMark.size();
            for (int i = 0; i < size; i++) {
                final BookmarkProperty property = personalBookMark.get(i);
                if (property.getId() == null) {
                    property.setId("");
                }
            }
        }

        FenroLorApi.getInstance().notifyBookmarks(commonBookMark, personalBookMark);
    }

    @Override
    public void requestFocusToContentView() {

        if (mContentView instanceof ViewerWebView) {
            ((ViewerWebView) mContentView).refreshActiveView();
        } else if (mContentView instanceof XmdfBookView) {
            ((XmdfBookView) ((ScrapControl) mContentView).getActiveView()).requestViewFocus();
        }
    }

    @Override
    public void resetBookmark() {
        // mBookMarkManager is nulled by releaseMemory, so this must not run after it.
        mBookMarkManager.loadBookmars();
        if (MenuManager.getInstance().isLoaded()) {
            final ArrayList<BookmarkProperty> BurlGetPropertyList = BookPropertyUtil
                    .getBookmarkMarkerList();
            // Menu item 3 is enabled only when the marker list is non-empty. The menu is hidden
            // whether or not it was loaded.
            if (BurlGetPropertyList == null || BurlGetPropertyList.size() == 0) {
                setMenuItemEnabled(3, false);
            } else {
                setMenuItemEnabled(3, true);
            }
        }
        MenuManager.getInstance().hideMenu();
        setNaviData();
    }

    public void resetOnceScrapbookSelected() {
        mOnceScrapbookSelected = false;
    }

    @Override
    public void saveAddScrapPageRequire(EBookUtil.ScrapPageState addScrapPageRequire) {
        mAddScrapPageRequire = addScrapPageRequire;
    }

    @Override
    public void saveAutoBookmarkBrowserViewer(String id, BookmarkData bookmarkData) {
        // 自動ブックマーク保存機設定がONの場合、自動ブックマークを追加する。
        if (isSaveAutoBookmark()) {
            if (bookmarkData != null) {
                bookmarkData.setFlowId(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK));
                try {
                    mBookMarkManager.saveBookmark(getApplicationContext(), bookmarkData, 0, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void saveAutoBookmarkLvf(String id, ViewerWebView.NamedValue allBookmarkName) {
        // 自動ブックマーク保存機設定がONの場合、自動ブックマークを追加する。
        if (isSaveAutoBookmark()) {
            if (allBookmarkName != null) {
                // Only ViewerWebView content can build bookmark info here; the result goes through
                // saveAutoBookmarkZbf, which checks the auto-bookmark setting again.
                ScrapControl contentView = mContentView;
                if (contentView instanceof ViewerWebView) {
                    BookmarkData bookmarkInfo = ((ViewerWebView) contentView).createBookmarkInfo(allBookmarkName, true);
                    saveAutoBookmarkZbf(id, bookmarkInfo);
                }
            }
        }
    }

    @Override
    public void saveAutoBookmarkZbf(String id, BookmarkData bookmarkData) {
        // 自動ブックマーク保存機設定がONの場合、自動ブックマークを追加する。
        if (isSaveAutoBookmark()) {
            if (bookmarkData != null) {
                bookmarkData.setFlowId(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK));
                // Unlike saveAutoBookmarkBrowserViewer, the XMDF flow index offset is applied
                // here, after the flow id has been set.
                bookmarkData = addFlowIndexOffsetWhenXmdf(bookmarkData);
                try {
                    mBookMarkManager.saveBookmark(getApplicationContext(), bookmarkData, 0, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void searchBySearchManager(String keyWord) {
        // ビューアに保持しているキーワードを保持する
        mSearchString = keyWord;
        SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // 終了時にビューアに渡すためのコールバック
        manager.setOnDismissListener(mOnDismissListenerBySearchManager);
        // 選択へActivity側へ移動するためにonSearchRequested関数をコール
        onSearchRequested();

    }

    @Override
    public void setBookMovieOrientation(boolean forceSensorOrientation) {
        // Nothing changes while a back or desk key press is in progress.
        if (mIsBackOrDeskKeyPress == false) {

            if (forceSensorOrientation == false) {

                // Without a forced sensor orientation, the view-setting orientation is restored
                // first if it was overridden, then the book's lock is released.
                if (mIsOverrideViewerOrientationLock) {
                    setViewSettingCurrentOrientation();
                }

                // 書籍で画面回転のロックが掛かっている場合、ロックを解除する
                unlockForceOrientation(true);
            }

            // Only orientation setting 0 changes the requested orientation. Other settings leave
            // it as it is.
            if (ViewerDatabase.getInstance().getOrientationSetting() == 0) {

                if (forceSensorOrientation) {
                    // 機器の設定に従う。
                    setMachineOrientation();

                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }

        }
    }

    @Override
    public void setCureProcessCount(int processCount) {
        mProcessCount = processCount;
    }

    @Override
    public void setIsShowMoveAutoBookmarkDialog(boolean isShow){
        mSynchroBookmarksManager.setEnabled(isShow);
    }

    @Override
    @TargetApi(30)
    public void setIsSystemAreaDisplay(boolean isShow) {
        // In multi-window mode the system bars are left untouched. getInsetsController needs API
        // 30, hence @TargetApi(30).
        if (mIsMultiWindowMode == false) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                if (isShow) {
                    controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                } else {
                    controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                }
            }
        }
    }

    @Override
    public void setMarginLayoutBackGroundColor(boolean isMovieMode) {
        if (isMovieMode) {
            // Movie mode uses a black margin; otherwise the margin follows the book view's
            // background colour.
            marginLayoutManagerAtViewer.setBackGroundColor(Color.BLACK);
        } else {
            marginLayoutManagerAtViewer.setBackGroundColor(XmdfBookView.getBackGroundColor());
        }
    }

    @Override
    public void setMenuItemEnabled(int id, boolean enabled) {
        MenuManager.getInstance().setItemChecked(id, enabled);
    }

    public void setOnceScrapbookSelected() {
        mOnceScrapbookSelected = true;
    }

    @Override
    public void setPageLinkJumpEffectBgListener(EffectListener effectListener) {
        if (mPageZoomEffect != null) {
            mPageZoomEffect.setEffectRemoveBgListener(effectListener);
        }
    }

    @Override
    public void setPdfOrientation() {
        if (ViewerDatabase.getInstance().getOrientationSetting() != 0) {
            mIsPdfPortrait = false;
        } else {
            // mIsPdfPortrait is true only under orientation setting 0, where the device
            // orientation is applied.
            mIsPdfPortrait = true;
            setMachineOrientation();
        }
    }

    @Override
    public void setProgressRate(int processCount) {
        if (mProgressBar != null) {
            // A worked example: processCount 30 of mTotalSize 120 gives a rate of 0.25 and a
            // progress of 25. setTotalProgressSize must be called first.
            final float rate = (float) processCount / (float) mTotalSize;
            mProgressBar.setProgress((int) (rate * 100));
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Every single-argument request goes through the two-argument form with false.
        setRequestedOrientation(requestedOrientation, false);
    }

    @Override
    public void setTotalProgressSize(int size) {
        mTotalSize = size;
    }

    @Override
    public void setupAnyCharSelect() {
        MenuManager.getInstance().setSuppressed(false);
        MarkerView anyCharSelectView = null;
        // mContentView must be non-null here. A MarkerView active view also receives
        // mMarkerManager as its event listener even when that is null.
        if (mContentView.getActiveView() instanceof MarkerView) {
            anyCharSelectView = (MarkerView) mContentView.getActiveView();
            // マーカーイベント監視リスナを登録
            anyCharSelectView.setMarkerEventListener(mMarkerManager);
            // マークカラーが選択されている場合に、表示Viewリスナーを登録する。
            if (mMarkerManager != null) {
                mMarkerManager.setMarkColorListener(anyCharSelectView);
                mMarkerManager.reapplyColor();
            }
        }

        // Paletteの無いViewではnullとなる。
        PaletteControl paletteControlListener = null;
        if (mContentView.getActiveView() instanceof ExtendedPaletteControl) {
            paletteControlListener = (ExtendedPaletteControl) mContentView.getActiveView();
        }
        // The dictionary listener is attached only when a dictionary manager exists.
        if (mContentView.getActiveView() instanceof ItemViewContract.BookItemListener
                && mDictSearchManager != null) {
            ((ItemViewContract.BookItemListener) mContentView.getActiveView())
                .setDictSearchListener(mDictSearchManager.getOnRequestSearchListener());
        }
        // The loupe takes the marker view's listener in preference to the palette's. With neither,
        // the previous listener stays, yet the loupe is still enabled.
        if (mLoupeViewManager != null) {
            LoupeLayout.LoupeController loupeController = mLoupeViewManager.getLoupeController();
            // アンカー文字一括選択が出来るView
            if (anyCharSelectView != null) {
                mLoupeViewManager.setOnLoupeViewListener(anyCharSelectView
                        .createLoupeListener(loupeController));
            }
            else if (paletteControlListener != null) {
                mLoupeViewManager.setOnLoupeViewListener(paletteControlListener
                        .createLoupeListener(loupeController));
            }
            loupeController.setLoupeEnabled(true);
        }
    }

    @Override
    public void showBookMarkIcon() {
        if(mContentView != null){
            mContentView.showBookMarkIcon();
        }
    }

}
