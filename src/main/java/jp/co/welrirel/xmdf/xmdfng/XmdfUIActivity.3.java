package jp.co.welrirel.xmdf.xmdfng;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import app.error.ViewerException;
import app.viewer.ActionCallback;
import app.viewer.ViewerActivityControl;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.ScrapMenuController;
import com.alvelio.menu.view.DragThumbListAdapter;
import com.alvelio.menu.view.TransProgressDialog;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLManager;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapbookPageInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcManagerLoader;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ui.view.DictSearchManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;
import jp.co.welrirel.xmdf.xmdfng.util.SynchroBookmarksManager;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

import java.io.File;
import java.util.ArrayList;

public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {

    /*****************************************************
     * Private field
     *****************************************************/

    private ViewGroup mMenuLayout;
    private UiDialogs.ValueCallback2 mOnShowAlertDialogListener;
    private DictSearchManager mDictSearchManager;

    /** コンテンツパス */
    private String _contentPath;

    private Handler mHandler;
    private boolean mIsContentCloseNow;
    private boolean mIsGotoDesk;
    MarginInsetsController marginLayoutManagerAtViewer;
    MarginInsetsController marginLayoutManagerAtOtherView;
    MarginInsetsController marginLayoutManagerAtMovieView;
    private ViewGroup mContentViewGroup;
    private boolean mIsSuspend;
    private StatusBarCloser sBarCloser;
    private String mSearchString;
    private boolean mIsReceiveSdcardStateChange;
    private boolean mIsForceOrientationLock;
    private boolean mIsOverrideViewerOrientationLock;
    private BroadcastReceiver mUnlockReceiver;
    private String mDelayed_open_path;
    private BookmarkData mDelayed_open_markInfo;
    private int mViewerEventType;
    private String mShareUrl;
    private KeyEventHandler mOnKeyEventHookListener;
    private ScrapbookInfo mDestScrapInfo;
    private EBookUtil.ScrapCheckResult mCheckScrapDbResultBeforeOpen;
    private int mProcessCount;
    private String mViewerMimeType;
    private SynchroBookmarksManager mSynchroBookmarksManager;
    private Runnable mContentViewGroupRemoveAllRunnable;
    private DialogInterface.OnClickListener mUSBDebugErrMsgListener;
    private Runnable checkUSC;
    private ScrapMenuController mOnDolyMenuListener;

    /*****************************************************
     * Private method
     *****************************************************/

    private boolean OpenOrigContent() {
        // This returns false when there is no last bookmark, when the lookup fails, or when any
        // exception occurs.
        boolean bRet = false;

        try {
            // ブックマークを元にオリジナルコンテンツを開く
            BookMark bookMark = mOnDolyMenuListener.getLastBookMark();
            if (bookMark == null) {
                return bRet;
            }

            // 現在のページ位置情報格納
            int pageNo = mOnDolyMenuListener.getCurrentPageNo();
            // The offset is cast to int before the page index is computed.
            int pageIndex = mOnDolyMenuListener.calcPageIndex(pageNo, (int)bookMark.getOffset());
            ScrapbookPageInfo scrapbookPageInfo = new ScrapbookPageInfo(pageNo, pageIndex, 0, 0);

            // オリジナルコンテンツパス取得
            ScrapOriginContentsDetailInfo origContentsDetailInfo = new ScrapOriginContentsDetailInfo();
            bRet = getScrapOrigContentInfo(new ScrapOriginContentsInfo(_contentPath,
                    ContentsManager.getInstance().getContentsId(), scrapbookPageInfo, origContentsDetailInfo));
            if (bRet == false) {
                AppLogger.logDebug("getScrapOrigContentInfo error");
            } else {
                startLibraryActivityOpenOrigContent(origContentsDetailInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return bRet;
    }

    private jp.co.welrirel.xmdf.xmdfng.util.BookmarkData addFlowIndexOffsetWhenXmdf(jp.co.welrirel.xmdf.xmdfng.util.BookmarkData data) {
        if (null != mContentView) {
            View pView = mContentView.getActiveView();
            if (pView instanceof XmdfBookView) {
                XmdfBookView xmdfBookView = (XmdfBookView) pView;
                BookMark[] marks = xmdfBookView.getStartEndBookmark();
                // With no start mark, data is returned unchanged.
                if (marks[0] != null) {
                    data.setStartPage((int) marks[0].getFlowIndex());
                    data.setColor((int) marks[0].getOffset());
                    // When there is no end mark, displayType falls back to the start mark's
                    // offset.
                    if (marks[1] != null) {
                        data.setDisplayType((int) marks[1].getOffset());
                    } else {
                        data.setDisplayType((int) marks[0].getOffset());
                    }
                }
            }
        }
        return data;
    }

    /**
     * スクラップブックのバックアップ・リストア状態をチェックする
     * */
    private int checkDuringBackupRestore(String scrapContentsDir) {

        //スクラップブックの一覧を取得する
        ArrayList<ScrapbookInfo> scrapbookInfos = ContentsManager.getInstance().getScrapbooks();

        // ステータスの格納
        int nScrapError = 1;

        // A null or empty directory falls back to the current scrapbook's directory.
        if (scrapContentsDir == null || scrapContentsDir.length() == 0) {
            ScrapbookInfo currentScrapbook = ContentsManager.getInstance().findCurrentScrapbook();
            if (currentScrapbook == null) {
                return 1;
            }

            scrapContentsDir = currentScrapbook.getContentDirPath();
        }

        for (int findIndex = 0; findIndex < scrapbookInfos.size(); findIndex++) {
            ScrapbookInfo info = scrapbookInfos.get(findIndex);
            if (scrapContentsDir.equals(info.getContentDirPath())) {
                // A stored status of 0 returns 1 at once, without querying ProgressiveDLManager.
                if (info.getScrapbookStatus() == 0) {
                    return 1;
                }

                // 現在のステータスを取得する
                int status = ProgressiveDLManager.getScrapbookCurrentStatus(info.getContentID());
                if (status == -1) {
                    nScrapError = -1;
                } else if (status != 0) {
                    nScrapError = 0;
                }

                // ステータスをセットする
                info.setScrapbookStatus(status);
                // The same object is written back, so the cached list keeps the freshly read
                // status.
                scrapbookInfos.set(findIndex, info);

                // The return codes are: 1 when the stored status is 0 or no current scrapbook
                // exists, 0 when the live status is neither 0 nor -1, and -1 when the live status
                // is -1 or no scrapbook matches the directory.
                return nScrapError;
            }
        }

        // 該当するスクラップブックが見つからない
        return -1;
    }

    private boolean checkLockScreen(final String path, final BookmarkData markInfo) {
        // ロック画面かどうかを判定
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean isKeyguard = false;
        // isKeyguardLocked is used from API 28; older releases use inKeyguardRestrictedInputMode.
        if (Build.VERSION.SDK_INT >= 28) {
            isKeyguard = km.isKeyguardLocked();
        } else {
            isKeyguard = km.inKeyguardRestrictedInputMode();
        }
        if (isKeyguard) {
            // ロック画面(ロック解除画面)表示中
            // 動作を保留する
            mDelayed_open_path = path;
            mDelayed_open_markInfo = markInfo;

            // ロック解除時のレシーバーを登録
            mUnlockReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The deferred fields are cleared only after openContents returns, so a throw
                    // leaves them set for the next unlock broadcast.
                    try {
                        // 保留していたコンテンツを開く
                        if (mDelayed_open_path != null) {
                            openContents(mDelayed_open_path, mDelayed_open_markInfo);
                        }
                        // 処理が終わったので解除
                        mDelayed_open_path = null;
                        mDelayed_open_markInfo = null;
                    } catch (Exception e) {
                        onViewerException(e);
                    } catch (OutOfMemoryError e) {
                        onViewerException(new ViewerException(76426, e));
                    }
                }

            };

            final IntentFilter unlockFilter = new IntentFilter("android.intent.action.USER_PRESENT");
            registerReceiver(mUnlockReceiver, unlockFilter);
            // Returning true means the open has been deferred until the user unlocks the device.
            return true;
        } else {
            // ロック画面(ロック解除画面)表示されていない
            // 何もしない
            return false;
        }
    }

    private boolean checkScrapBook(final String scrapbookPath, CheckScrapbookInfo checkInfo) {
        AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] checkScrapBook scrapbookPath:" + scrapbookPath
                + " checkInfo.getScrapbookPath:" + checkInfo.getScrapbookPath());
        if (mContentView instanceof ViewerWebView) {
            AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] mContentView instanceof BaseWebView");
            ViewerWebView webView = (ViewerWebView) mContentView;
            return webView.hasScrapAt(scrapbookPath, checkInfo);
        } else if (mContentView instanceof XmdfBookView) {
            AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] mContentView instanceof XMDFView");
            XmdfBookView xmdfView = (XmdfBookView) mContentView;
            return xmdfView.checkScrapbookAddable(scrapbookPath,checkInfo);
        }
        // Any view that is neither a web view nor an XMDF view reports false.
        return false;
    }

    /**
     * EBookUtilでフラグが立っていればDB処理をチェックし、ダイアログを表示させる
     */
    private void checkScrapDbAfterOpen(final int dlgId, final ArrayList<BookmarkProperty> srcPros, final ArrayList<BookmarkProperty> destPros) {

        if (EBookUtil.getPendingFlags() == 0) {
            // do nothing
            return;
        }

        // EBookUtil でDB処理のチェックを行う
        EBookUtil.ScrapCheckResult res = EBookUtil.checkScrapDbAfterOpen2(mDestScrapInfo.getContentDirPath(), mDestScrapInfo.getContentID(), srcPros, destPros);

        // CREATE_TBL_FAILED is handled like NO_ERROR here as well, and the flags are reset only on
        // this success path.
        if (!(res == EBookUtil.ScrapCheckResult.NO_ERROR
            || res == EBookUtil.ScrapCheckResult.CREATE_TBL_FAILED)) {

            dispCheckScrapDbDialogAfterOpen(dlgId, res, srcPros, destPros);
        } else {
            // エラーが無いのでスクラップ追加を開始
            startAddScrapAsyncTaskWithTrigger(dlgId, srcPros, destPros, EBookUtil.getValueInt());
            EBookUtil.resetFlags();
        }
    }

    /**
     * コンテンツを開く前にスクラップDBをチェックする
     */
    private void checkScrapDbBeforeOpen(String path, String contentId) {

        if (EBookUtil.getPendingFlags() == 0) {
            // do nothing
            return;
        }

        // The result is kept in a field so it stays available after this method returns.
        mCheckScrapDbResultBeforeOpen = EBookUtil.checkScrapDbBeforeOpen(getApplicationContext(), path, contentId);

        if (!(mCheckScrapDbResultBeforeOpen == EBookUtil.ScrapCheckResult.NO_ERROR
            || mCheckScrapDbResultBeforeOpen == EBookUtil.ScrapCheckResult.CREATE_TBL_FAILED)) {

            switch (mCheckScrapDbResultBeforeOpen) {
                case DAMAGE_DISK_FULL_ERROR:
                case DAMAGE_FATAL_ERROR:
                case FIX_DISK_FULL_ERROR:
                case FIX_FATAL_ERROR:
                case AUTOBOOKMARK_DISK_FULL_ERROR:
                case AUTOBOOKMARK_FATAL_ERROR:
                case PROCESSCOUNT_OVERFLOW:
                    // For these results, the flags are reset and the scrap manager is finished
                    // before the dialog is shown; the other error results keep their flags.
                    EBookUtil.resetFlags();
                    finalSrapManagerNotOpenViewer();
                    break;
                default:
                    break;
            }
            dispCheckScrapDbDialogBeforeOpen(mCheckScrapDbResultBeforeOpen);
        } else {
            // Only a clean result, or CREATE_TBL_FAILED, lets resume processing continue straight
            // away.
            exeOnResumeProcessingExec();
        }
    }

    private void checkScrapLimit(boolean isMove, long fileSize, AddScrapPageInfo errScrapInfo, final Runnable okRunnable) {
        int value = 78039;

        // A move uses 78039 and a non-move uses 78038.
        if (!isMove) {
            value = 78038;
        }

        int rc = isEnabledAddPageToScrapWithErrDialog(
            value, null, fileSize, errScrapInfo, null,
            new UiDialogs.ValueCallback2() {
                @Override
                public void onResult(Object value) {
                    resetOnceScrapbookSelected();
                }
            }
        );

        // rc 0 does nothing, rc 1 runs okRunnable, and any other value shows the list dialog
        // instead.
        if (rc != 0) {
            if (rc != 1) {
                mOnDolyMenuListener.showListDialog(77035, null, 1);
                return;
            }
            okRunnable.run();
        }
    }

    private synchronized boolean checkUS() {

        // USBデバッグ状態を取得
        int rc_bv = BookView.JNI_checkUD(getApplicationContext().getContentResolver(),
                getApplicationContext().getApplicationInfo());
        int rc = CmcManagerLoader.checkCmcManager(getApplicationContext().getContentResolver(),
                getApplicationContext().getApplicationInfo());

        boolean bRet = false;

        // USBデバッグ状態のエラー
        if (rc_bv != 0 || rc != 0) {
            AppLogger.logError("usb debug error.");
            onShowUsbTimeErrDialog(79009, mUSBDebugErrMsgListener, 2);
            bRet = true;
        }

        // The check re-posts checkUSC every 5000 ms whatever the result, so it keeps repeating
        // until that callback is removed from mHandler.
        mHandler.postDelayed(checkUSC, 5000);

        return bRet;
    }

    /**
     * WindowInsetsのリスナーを解除する
     */
    private void clearOnApplyWindowInsetsListener() {
        // Insets listeners are only cleared on API 35 and above.
        if (Build.VERSION.SDK_INT >= 35) {
            if (marginLayoutManagerAtOtherView != null) {
                marginLayoutManagerAtOtherView.clearInsetsListener();
            }

            if (marginLayoutManagerAtViewer != null) {
                marginLayoutManagerAtViewer.clearInsetsListener();
            }

            if (marginLayoutManagerAtMovieView != null) {
                marginLayoutManagerAtMovieView.clearInsetsListener();
            }

            if (mContentView != null) {
                mContentView.clearInsetsListener();
            }

            if (MenuManager.getInstance() != null) {
                MenuManager.getInstance().clearInsetsListener();
            }
        }
    }

    /**
     * コンテンツを閉じる処理
     */
    private void contentClose() {
        // The flag makes closing run only once, even if this method is called again.
        if (!mIsContentCloseNow) {
            // The async scrap task is cancelled before the views it may update are released.
            cancelAddScrapAsyncTask(false);

            TransProgressDialog.getInstance().stop();
            clearOnApplyWindowInsetsListener();

            if (isScrapAddMove()) {
                stopScrapAddMove(ConstantAliases.IntAliasGroupK.STOP_BY_CONTENT_CLOSE);
            }

            dismissProgressBar();
            mIsContentCloseNow = true;

            destroySubFunctionView();
            BookmarkManager2.getInstance(this).hideView();

            if (mPaletLayout != null) {
                mPaletLayout.removeAllViews();
            }

            if (mMenuLayout != null) {
                mMenuLayout.removeAllViews();
            }

            if (mDictSearchManager != null) {
                mDictSearchManager.close();
            }

            closeDialog();

            MenuManager menuManager = MenuManager.getInstance();
            if (menuManager != null) {
                menuManager.clearList();
            }

            DragThumbListAdapter.clearThumbCache();

            mSearchString = null;

            BookmarkData bMark = new BookmarkData();
            addFlowIndexOffsetWhenXmdf(bMark);

            if (mContentView != null) {
                // The view is released last, after its bookmark positions have been read.
                mContentView.releaseView();
            }

            if (mIsForceOrientationLock && mIsOverrideViewerOrientationLock) {
                setViewSettingCurrentOrientation();
            }

        }
    }

    /**
     * コンテンツ領域をクリアする。 (遅延処理に対処)
     */
    private void contentViewGroupRemoveAllView() {
        // Removing the pending runnable first stops a delayed clear from running later on a new
        // view.
        mHandler.removeCallbacks(mContentViewGroupRemoveAllRunnable);
        if (mContentViewGroup != null) {
            mContentViewGroup.removeAllViews();
        }
    }

    /**
     * ページ番号表記を変換する
     */
    private String convertPageNumberPercent(int page, String pageNumber) {
        // Only the web view uses the page argument; other views just pass pageNumber through
        // Convert.delSpFromPageNum.
        if (mContentView instanceof ViewerWebView) {
            return ((ViewerWebView) mContentView).convertPageNumberPercent(page, pageNumber);
        }
        return Convert.delSpFromPageNum(pageNumber);
    }

    private void delayedStatusBarReset() {
        // The pending sBarCloser is removed only when mIsGotoDesk is set; the flag is cleared
        // either way.
        if (mIsGotoDesk) {
            mHandler.removeCallbacks(sBarCloser);
        }
        mIsGotoDesk = false;
    }

    private void deleteAllPrivateFiles() throws Exception {

        // ビューワーの内部ディレクトリ配下のファイルを削除
        File filesDir = new File(getApplicationInfo().dataDir + File.separator + "files");
        deleteViewerFiles(filesDir);
    }

    private void deleteFiles(File file) throws Exception {

        // ディレクトリかどうか判断する
        if (file.isDirectory()) {
            // Children are deleted before their parent because File.delete fails on a directory
            // that is not empty; the delete results are not checked.
            String[] fileList = file.list();
            for (String name : fileList) {
                deleteFiles(new File(file, name));
            }
        }

        FenroLorLogger.info("delete fileName = [" + file.toString() + "]");
        file.delete();

    }

    /**
     * プログレッシブコンテンツを削除する
     *
     * @param contentDir コンテンツディレクトリ
     * @param contentId  コンテンツID
     * @param contentType コンテンツタイプ
     **/
    public static void deleteProgressiveContent(String contentDir, String contentId, String contentType) {
        // Exceptions are swallowed, so callers cannot tell whether deletion failed.
        try {
            ProgressiveDLManager.deleteProgressiveContent(contentDir, contentId, contentType);
        } catch (Exception e) {
        }
    }

    /** viewerのキャッシュファイルを削除する */
    private void deleteViewerFiles(File file) throws Exception {
        // ディレクトリかどうか判断する
        if (file.isDirectory()) {
            String[] fileList = file.list();
            for (String name : fileList) {
                // Only top-level entries named contents and pdl are skipped; deeper entries with
                // those names are still scanned.
                if (name.equals("contents") || name.equals("pdl")) {
                    continue;
                } else {
                    deleteViewerFilesTwoLevelLess(new File(file, name));
                }
            }
        }
    }

    /** viewerのキャッシュファイルを削除する */
    private void deleteViewerFilesTwoLevelLess(File file) throws Exception {
        // ディレクトリかどうか判断する
        if (file.isDirectory()) {
            String[] fileList = file.list();
            for (String name : fileList) {
                deleteViewerFilesTwoLevelLess(new File(file, name));
            }
        }

        // viewer_file_で始まるファイルは削除
        String fileFullName = file.getName();
        // Only names starting with viewer_file_ are deleted. Such a directory goes away only if
        // every child was removed first.
        if (fileFullName.startsWith("viewer_file_")) {
            file.delete();
            FenroLorLogger.info("delete fileName = [" + file.toString() + "]");
        }
    }

    /**
     * サブ機能ビューに関連するオブジェクトを破棄する。
     */
    private void destroySubFunctionView() {

        if (mPaletLayout != null) {
            int childCnt = mPaletLayout.getChildCount();
            for (int i = 0; i < childCnt; i++) {
                // Only children that implement ActionCallback are destroyed. The children stay
                // attached until the palette layout is cleared.
                if (mPaletLayout.getChildAt(i) instanceof ActionCallback) {
                    ((ActionCallback) mPaletLayout.getChildAt(i)).destroy();
                }
            }
        }
    }

}
