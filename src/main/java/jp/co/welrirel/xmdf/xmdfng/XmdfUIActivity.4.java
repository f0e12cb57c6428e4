package jp.co.welrirel.xmdf.xmdfng;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.core.content.ContextCompat;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;

import java.io.File;
import java.util.ArrayList;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsInfo;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.menu.ViewerMenu;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer.BrowserViewerView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.PageZoomEffect;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.FileUtil;
import jp.co.welrirel.xmdf.xmdfng.util.PageEffectManager;
import jp.co.welrirel.xmdf.xmdfng.util.PowerOffSwitch;
import jp.co.welrirel.xmdf.xmdfng.util.TransitionUtil;
import app.error.ViewerException;
import viewer.ContentView;
import viewer.DisplayPage;
import app.viewer.ViewerActivityControl;

public class XmdfUIActivity extends DialogHostActivity implements
        ViewerActivityControl {

    /**
     * Shared full-size params used for attaching the blank measuring view.
     */
    private static final ViewGroup.LayoutParams FILL_LAYOUT = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Static, so it is shared by all instances and read through isPinchMode.
     */
    private static boolean mIsPinchMode = false;

    /**
     * 履歴ジャンプの情報
     */
    private BookmarkData _historyInfo;

    /**
     * Null until a fold state arrives. XmdfBookView replays the last known state.
     */
    private Boolean mIsFoldSpreadEnabled = null;

    private boolean mIsOutOfMemoryError;

    /**
     * ブックマークデータ管理クラス
     */
    private BookmarkManager mBookMarkManager;

    private PageZoomEffect mPageZoomEffect;

    private String _contentPath;

    private Handler mHandler;

    private boolean mIsContentCloseNow;

    private boolean mWaitRotationFlg;

    private boolean mIsBackOrDeskKeyPress;

    private boolean mConfigurationChange;

    private boolean mThumbnailViewerRotate;

    private boolean mNowActionDown;

    private boolean mIsPdfPortrait;

    private View mBlankView;

    private ViewGroup mContentViewGroup;

    private PointF mTmpPoint;

    private String mSearchString;

    private boolean mIsReceiveSdcardStateChange;

    private boolean mIsLoadOpeningViewerOrientation;

    private boolean mIsKillProcess;

    /**
     * getViewRectの処理完了後に次に行う処理を保持. 0の時: なし 1の時: onResumeProcessing 2の時: 画面回転の処理
     */
    private int mViewRectNextProcess;

    private EBookUtil.AddScrapPageRequire mAddScrapPageRequire;

    private ScrapbookInfo mDestScrapInfo;

    private int mProcessCount;

    private EffectListener mHistoryJumpEffectListener;

    private BrowserViewerView.BrowserViewerViewListener mBrowserViewerViewListener;

    /**
     * Only the FIX_CONVERT results carry the bookmark lists onward through PostingClickListener.
     * The other results never use them.
     */
    private void dispCheckScrapDbDialogAfterOpen(final int requestType, EBookUtil.ScrapDbCheckResult result,
                                                 ArrayList<BookmarkProperty> bookmarks,
                                                 ArrayList<BookmarkProperty> extraBookmarks) {
        EBookUtil.CheckResultDialog dialogInfo = EBookUtil.getCheckResultDialog(requestType, result);
        if (result == EBookUtil.ScrapDbCheckResult.DAMAGE_DELETE_DB) {
            onShowAlertDialog(dialogInfo.getMessageId(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The destination scrap dir is read when the button is clicked, not when the
                    // dialog is shown.
                    XmdfUIActivity activity = XmdfUIActivity.this;
                    XmdfUIActivity.requestScrapBookmarkOf(activity, requestType,
                            XmdfUIActivity.destScrapInfoOf(activity).getContentDirPath());
                }
            }, 1, dialogInfo.getMessageArgs());
            return;
        }
        if (result == EBookUtil.ScrapDbCheckResult.NO_DB) {
            requestScrapBookmark(requestType, mDestScrapInfo.getContentDirPath());
            return;
        }
        if (result != EBookUtil.ScrapDbCheckResult.FIX_CONVERT
                && result != EBookUtil.ScrapDbCheckResult.FIX_CONVERT_AND_DELETE_BOOKMARK) {
            // The pending page move applies only to request types 1 to 4, and only when adding a
            // scrap page was required.
            if ((requestType == 1 || requestType == 2 || requestType == 3 || requestType == 4)
                    && mAddScrapPageRequire.isRequired()) {
                startPrepareMovePaged(mAddScrapPageRequire.getPageIndex());
            }
            if (dialogInfo.isShowMessage()) {
                onShowAlertDialog(dialogInfo.getMessageId(), null, 1);
            }
            return;
        }
        onShowAlertDialog(dialogInfo.getMessageId(),
                new PostingClickListener(this, requestType, bookmarks, extraBookmarks), 1,
                dialogInfo.getMessageArgs());
    }

    /**
     * Error results show a viewer error whose button finishes the activity. Results that are not
     * listed do nothing.
     */
    private void dispCheckScrapDbDialogBeforeOpen(EBookUtil.ScrapDbCheckResult result) {
        switch (result) {
            case DAMAGE_DISK_FULL_ERROR:
                onViewerException(new ViewerException(77126, "90226", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.finish();
                    }
                }));
                return;
            case DAMAGE_FATAL_ERROR:
                onViewerException(new ViewerException(77127, "90227", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.finish();
                    }
                }));
                return;
            case FIX_DISK_FULL_ERROR:
                onViewerException(new ViewerException(77128, "90228", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.finish();
                    }
                }));
                return;
            case FIX_FATAL_ERROR:
                onViewerException(new ViewerException(77129, "90229", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.finish();
                    }
                }));
                return;
            case AUTOBOOKMARK_DISK_FULL_ERROR:
                onViewerException(new ViewerException(77122, "90222", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.finish();
                    }
                }));
                return;
            case AUTOBOOKMARK_FATAL_ERROR:
                onViewerException(new ViewerException(77123, "90223", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.finish();
                    }
                }));
                return;
            case PROCESSCOUNT_OVERFLOW:
                onViewerException(new ViewerException(77200, "90300", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.finish();
                    }
                }));
                return;
            case SET_SI_ERROR:
                onViewerException(new ViewerException(70003, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.finish();
                    }
                }));
                return;
            case DAMAGE_DELETE_DB:
                onShowAlertDialog(77047, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is removed before recovery, and recovery is posted so it runs
                        // after this click handler returns.
                        XmdfUIActivity.this.removeAlertDialog();
                        XmdfUIActivity.handlerOf(XmdfUIActivity.this).post(new Runnable() {
                            @Override
                            public void run() {
                                XmdfUIActivity.recoverDamagedScrapDb(XmdfUIActivity.this,
                                        ContentsManager.getInstance().getContentPath(),
                                        ContentsManager.getInstance().getContentName());
                            }
                        });
                    }
                }, 1);
                return;
            case FIX_CONVERT:
                onShowAlertDialog(78049, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.removeAlertDialog();
                        XmdfUIActivity.handlerOf(XmdfUIActivity.this).post(new Runnable() {
                            @Override
                            public void run() {
                                XmdfUIActivity.convertScrapDb(XmdfUIActivity.this);
                            }
                        });
                    }
                }, 1, "\u30b5\u30fc\u30d0\u306e");
                return;
            case FIX_CONVERT_AND_DELETE_BOOKMARK:
                onShowAlertDialog(78050, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XmdfUIActivity.this.removeAlertDialog();
                        XmdfUIActivity.handlerOf(XmdfUIActivity.this).post(new Runnable() {
                            @Override
                            public void run() {
                                XmdfUIActivity.convertScrapDb(XmdfUIActivity.this);
                            }
                        });
                    }
                }, 1, "\u30b5\u30fc\u30d0\u306e");
                return;
            default:
                return;
        }
    }

    static void removeAddingScrapDialogOf(XmdfUIActivity activity) {
        activity.removeAddingScrapDialog();
    }

    /**
     * TransitionUtil.prepare runs at once. The view notice, the go-to-desk flag and the start of
     * the next activity are posted to run later, in that order.
     */
    private void effectTransitionActivity(final Intent intent) throws ViewerException {
        TransitionUtil.prepare();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (XmdfUIActivity.this.mContentView != null) {
                    XmdfUIActivity.this.mContentView.onTransitionStart();
                }
                XmdfUIActivity activity = XmdfUIActivity.this;
                XmdfUIActivity.setGotoDeskOf(activity, activity.checkGoToDesk());
                // Started from the application context. Android requires FLAG_ACTIVITY_NEW_TASK on
                // intents started from a non-Activity context.
                XmdfUIActivity.this.getApplicationContext().startActivity(intent);
            }
        });
    }

    /**
     * Search state is torn down only while a search string is set. The dialog power-off callback
     * is released in every case.
     */
    private void endQuickSearchBox() {
        if (mSearchString != null) {
            endAnyCharSelect();
            showBookMarkIcon();
            mSearchString = null;
        }
        PowerOffSwitch.CallbackHandle mPoweroffSwitchForDalog = this.mPoweroffSwitchForDalog;
        if (mPoweroffSwitchForDalog != null) {
            mPoweroffSwitchForDalog.release();
        }
    }

    /**
     * The process count is captured before the flags are reset. If shutting down the scrap engine
     * throws, onResumeProcessingExec does not run.
     */
    private void exeOnResumeProcessingExec() {
        mProcessCount = EBookUtil.getValueInt();
        EBookUtil.resetFlags();
        finalSrapManagerNotOpenViewer();
        onResumeProcessingExec();
    }

    /**
     * The pending step is read and then reset to 0 before it runs, so a repeated call does
     * nothing. 1 runs onResumeProcessing and 2 runs orientationChanged with the current
     * configuration. Any other value is ignored.
     */
    private void execGetViewRectNextProcess() {
        int mViewRectNextProcess = this.mViewRectNextProcess;
        setViewRectNextProcess(0);
        if (mViewRectNextProcess != 1) {
            if (mViewRectNextProcess != 2) {
                return;
            }
            orientationChanged(getResources().getConfiguration());
            return;
        }
        onResumeProcessing();
    }

    private void execLoadOpeningViewerOrientation() {
        // The opening orientation is applied at most once per instance. The flag is set even when
        // the feature is off, so it is never applied later.
        if (!mIsLoadOpeningViewerOrientation && ViewerConfig.isOpeningOrientationEnabled()) {
            setScreenOrientation();
        }
        mIsLoadOpeningViewerOrientation = true;
    }

    static void removeBlankViewOf(XmdfUIActivity activity, boolean immediately) {
        activity.removeBlankView(immediately);
    }

    /**
     * The scrap engine is shut down after files/tmp under the app files dir is deleted. A non-zero
     * engine result throws XmdfException(-99).
     */
    private void finalSrapManagerNotOpenViewer() throws XmdfException {
        AppLogger.logDebug("[XmdfUiActivity]finalSrapManagerNotOpenViewer");
        String tmpPath = getFilesDir().getPath() + "/tmp/";
        if (new File(tmpPath).exists()) {
            FileUtil.delete(new File(tmpPath), true);
        }
        int final_ScrapModuleEngine = ScrapBookModuleManager.final_ScrapModuleEngine();
        if (final_ScrapModuleEngine != 0) {
            AppLogger.logDebug("[[XmdfUiActivity]finalSrapManager failed. error:" + final_ScrapModuleEngine);
            throw new XmdfException(-99);
        }
    }

    static void requestCreateScrapbookOf(XmdfUIActivity activity, int scrapType) {
        activity.requestCreateScrapbook(scrapType);
    }

    /**
     * The content view is chosen from the MIME type and stored in mContentView. Neo XMDF types get
     * NeoXmdfView, XMDF and XMDF dict get XmdfBookView, and the browser-viewer type gets
     * BrowserViewerView. Any other type throws ViewerException.
     */
    private View getContentDisplayView(String path) throws ViewerException {
        if (!ContentsManager.getInstance().getMimeType().equals("application/x-sharp-neo-xmdf")
                && !ContentsManager.getInstance().getMimeType().equals("application/x-sharp-xmdf-litera-dict")
                && !ContentsManager.getInstance().getMimeType().equals("application/x-sharp-neo-xmdf-scrap")) {
            if (!ContentsManager.getInstance().getMimeType().equals("application/x-sharp-xmdf")
                    && !ContentsManager.getInstance().getMimeType().equals("application/x-sharp-xmdf-dict")) {
                if (!ContentsManager.getInstance().getMimeType().equals("application/x-sharp-xmdf-browser-viewer")) {
                    throw new ViewerException(71010, "90062");
                }
                BrowserViewerView browserViewerView = new BrowserViewerView(this);
                browserViewerView.setBrowserViewerViewListener(mBrowserViewerViewListener);
                mContentView = browserViewerView;
            } else {
                ((DisplayPage) (mContentView = new XmdfBookView(this))).initView();
                // Null means no fold state has been received yet. Otherwise the last state is
                // replayed into the new view.
                Boolean mIsFoldSpreadEnabled = this.mIsFoldSpreadEnabled;
                if (mIsFoldSpreadEnabled != null) {
                    onFoldFullyOpenChanged(mIsFoldSpreadEnabled);
                }
            }
        } else {
            mContentView = new NeoXmdfView(this);
        }
        mContentView.setContentEventListener(this);
        return mContentView.getDisplayView();
    }

    /**
     * ビューア領域外のタッチ位置を領域内に補正したイベントを返す
     */
    private MotionEvent getCorrectionMotionEvent(MotionEvent event) {
        // Returns the event unchanged when it is null or its raw position lies inside the viewer
        // rect. Otherwise it returns a new event from MotionEvent.obtain in which only pointer 0
        // is moved to the nearest point inside the rect. The content view's rect is used first,
        // then the decor view's rect. If both are null, no correction is made.
        MotionEvent corrected = event;
        if (event != null) {
            Rect viewRect = mContentView.getViewRect();
            if (viewRect == null) {
                viewRect = getDecorViewRect();
            }
            if (viewRect != null && (event.getRawX() < viewRect.left || event.getRawY() < viewRect.top
                    || viewRect.right <= event.getRawX() || viewRect.bottom <= event.getRawY())) {
                this.mTmpPoint.set(event.getRawX(), event.getRawY());
                PointF mTmpPoint = this.mTmpPoint;
                float x = mTmpPoint.x;
                int left = viewRect.left;
                if (x < left) {
                    mTmpPoint.x = left;
                }
                float y = mTmpPoint.y;
                int top = viewRect.top;
                if (y < top) {
                    mTmpPoint.y = top;
                }
                int right = viewRect.right;
                // Right and bottom are exclusive edges, so they clamp to one pixel inside. For
                // example, with rect (0, 0, 1080, 1920), a raw point (1100, -5) becomes (1079, 0).
                if (right <= mTmpPoint.x) {
                    right--;
                    mTmpPoint.x = right;
                }
                int bottom = viewRect.bottom;
                if (bottom <= mTmpPoint.y) {
                    bottom--;
                    mTmpPoint.y = bottom;
                }
                int pointerCount = event.getPointerCount();
                MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
                MotionEvent.PointerCoords[] coordsArray = new MotionEvent.PointerCoords[pointerCount];
                // Every pointer's properties and coords are copied so the rebuilt event keeps the
                // same pointer count and IDs. Only index 0 gets the clamped position.
                for (int i = 0; i < pointerCount; i++) {
                    event.getPointerProperties(i, properties[i] = new MotionEvent.PointerProperties());
                    event.getPointerCoords(i, coordsArray[i] = new MotionEvent.PointerCoords());
                    if (i == 0) {
                        MotionEvent.PointerCoords coords = coordsArray[i];
                        PointF tmpPoint = this.mTmpPoint;
                        coords.x = tmpPoint.x;
                        coords.y = tmpPoint.y;
                    }
                }
                corrected = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                        event.getPointerCount(), properties, coordsArray, event.getMetaState(), event.getButtonState(),
                        event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(),
                        event.getSource(), event.getFlags());
            }
        }
        return corrected;
    }

    /**
     * Returns null below API 35, so callers must handle a missing value. "window" is the
     * Context.WINDOW_SERVICE name.
     */
    private Insets getInsets(Context context, int typeMask) {
        if (Build.VERSION.SDK_INT >= 35) {
            return ((WindowManager) context.getSystemService("window")).getCurrentWindowMetrics().getWindowInsets()
                    .getInsets(typeMask);
        }
        return null;
    }

    /**
     * Only NeoXmdfView and XmdfBookView report a page count. A browser view or a null content view
     * gives 0.
     */
    private int getPageCntInCurDisplay() {
        ContentView mContentView = this.mContentView;
        if (mContentView instanceof NeoXmdfView) {
            return ((NeoXmdfView) mContentView).getPageCntInCurDisplay();
        }
        if (mContentView instanceof XmdfBookView) {
            return ((XmdfBookView) mContentView).getPageCntInCurDisplay();
        }
        return 0;
    }

    /**
     * Returns false for any other content view, including null, and info is left untouched.
     */
    private boolean getScrapOrigContentInfo(ScrapOriginContentsInfo info) {
        ContentView mContentView = this.mContentView;
        if (mContentView instanceof NeoXmdfView) {
            return ((NeoXmdfView) mContentView).getScrapOrigContentInfo(info);
        }
        if (mContentView instanceof XmdfBookView) {
            return ((XmdfBookView) mContentView).getScrapOrigContentInfo(info);
        }
        return false;
    }

    /**
     * On API 24 and above, the pending step waits until a blank full-size view has been laid out
     * with a real size. Below 24 it runs at once. Any earlier blank view is removed first, so only
     * one is attached at a time.
     */
    private void getViewerRect(int nextProcess) {
        setViewRectNextProcess(nextProcess);
        if (Build.VERSION.SDK_INT >= 24) {
            if (mBlankView != null) {
                removeBlankView(true);
            }
            mBlankView = new FrameLayout(this);
            // The blank view is white when it becomes the whole content, and transparent when it
            // is laid over an existing content group.
            int colorRes = getContentViewGroup() == null ? android.R.color.white : android.R.color.transparent;
            mBlankView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorRes));
            mBlankView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes with zero width or height are ignored, and the listener keeps
                    // waiting for a sized pass.
                    if (right - left != 0 && bottom - top != 0) {
                        XmdfUIActivity.removeBlankViewOf(XmdfUIActivity.this, false);
                        // While the recreate count is positive, it is decremented and the activity
                        // is recreated instead of going on. The rect is measured again after
                        // recreation.
                        if (XmdfUIActivity.getRecreateCount() > 0) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                XmdfUIActivity.setRecreateCount(XmdfUIActivity.getRecreateCount() - 1);
                                XmdfUIActivity.this.recreate();
                                return;
                            }
                        } else {
                            XmdfUIActivity.onViewerRectReady(XmdfUIActivity.this);
                        }
                    }
                }
            });
            if (getContentViewGroup() == null) {
                setContentView(mBlankView, FILL_LAYOUT);
                return;
            }
            addContentView(mBlankView, FILL_LAYOUT);
            return;
        }
        execGetViewRectNextProcess();
    }

    static boolean requestScrapBookmarkOf(XmdfUIActivity activity, int requestType, String contentDirPath) {
        return activity.requestScrapBookmark(requestType, contentDirPath);
    }

    private boolean historyJumpJudge() throws ViewerException {
        if ((_historyInfo = HistoryManager.getInstance().getLatest()) != null) {
            if (mPageZoomEffect != null) {
                PageEffectManager.getInstance(this).start();
                mPageZoomEffect.setEffectListener(mHistoryJumpEffectListener);
                ContentView mContentView = this.mContentView;
                if (mContentView != null && mContentView.getActiveView() != null) {
                    // The zoom effect uses the active page's background color so the transition
                    // matches the page.
                    int backColor = ((DisplayPage) this.mContentView.getActiveView()).getBackColor();
                    mPageZoomEffect.setBackColor(backColor);
                }
            }
            return true;
        }
        String contentId = ContentsManager.getInstance().getJumpBackContentId();
        if (contentId != null) {
            Intent intent = new Intent(getApplicationContext(), XmdfUIActivity.class);
            Uri uri = Uri.parse("gpbook://open?content_id=" + contentId);
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ContentJumpBack", true);
            getApplicationContext().startActivity(intent);
            return true;
        }
        return false;
    }

    static String contentPathOf(XmdfUIActivity activity) {
        return activity._contentPath;
    }

    static void setDisableScrapAddMenuIfSearchFlowOf(XmdfUIActivity activity, ViewerMenu menu) {
        activity.setDisableScrapAddMenuIfSearchFlow(menu);
    }

    /**
     * Resets the per-session flags. mIsPinchMode is static, so resetting it here also changes what
     * isPinchMode reports for every instance.
     */
    private void initialize() {
        mProgressDialogClose = false;
        mProgressDialogCancel = false;
        mNowDisplayProgressBar = false;
        mIsPdfPortrait = false;
        mNowActionDown = false;
        mThumbnailViewerRotate = false;
        mConfigurationChange = false;
        mIsEffectingNow = false;
        mIsBackOrDeskKeyPress = false;
        mWaitRotationFlg = false;
        mIsActivityRestartNow = false;
        mIsContentCloseNow = false;
        mIsPinchMode = false;
        mIsReceiveSdcardStateChange = false;
        mIsOutOfMemoryError = false;
        mIsKillProcess = false;
        closeDialog();
    }

    /**
     * The bookmark callback is detached first, then the content is closed, then the views are
     * removed. The history is cleared before the flags are reset and memory is released.
     */
    private void initializeActivity() {
        BookmarkManager mBookMarkManager = this.mBookMarkManager;
        if (mBookMarkManager != null) {
            mBookMarkManager.setCallback(null);
        }
        if (mContentView != null) {
            contentClose();
            mContentView = null;
        }
        HistoryManager.getInstance().clear();
        ViewGroup mContentViewGroup = this.mContentViewGroup;
        if (mContentViewGroup != null) {
            mContentViewGroup.removeAllViews();
            this.mContentViewGroup = null;
        }
        initialize();
        releaseMemory();
    }

    /**
     * Only NeoXmdfView and XmdfBookView can report a big image. Any other view gives false.
     */
    private boolean isBigImage() {
        ContentView mContentView = this.mContentView;
        if (mContentView instanceof NeoXmdfView) {
            return ((NeoXmdfView) mContentView).isBigImage();
        }
        if (mContentView instanceof XmdfBookView) {
            return ((XmdfBookView) mContentView).isBigImage();
        }
        return false;
    }

    /**
     * This checks the active view, not the content view itself, and mContentView must already be
     * set.
     */
    private boolean isEnableVerticalFlip() {
        View activeView = mContentView.getActiveView();
        if (activeView instanceof XmdfBookView) {
            return ((XmdfBookView) activeView).isEnableVerticalFlip();
        }
        return false;
    }

    /**
     * スクラップへのページ追加可否を返す. -1: エラー 0: 上限超過 1: 追加可能
     */
    private int isEnabledAddPageToScrap(String contentDirPath, long addPageCount, CheckScrapbookInfo info) {
        // A failed checkScrapBook returns -1. An XmdfException is first reported through
        // onViewerException and then also returns -1.
        long volumeNum;
        try {
            boolean checkScrapBook = checkScrapBook(contentDirPath, info);
            AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] checkScrapBook bRet:" + checkScrapBook);
            if (!checkScrapBook) {
                return -1;
            }
            volumeNum = info.getVolumeNum();
        } catch (XmdfException e) {
            onViewerException(e);
            return -1;
        }
        // At most 1000 pages in total are allowed. For example, volumeNum 990 with addPageCount 10
        // gives 1000, which is allowed, while 11 gives 1001, which returns 0.
        if (1000L < addPageCount + volumeNum) {
            return 0;
        }
        return 1;
    }

    public static boolean isPinchMode() {
        return mIsPinchMode;
    }

}
