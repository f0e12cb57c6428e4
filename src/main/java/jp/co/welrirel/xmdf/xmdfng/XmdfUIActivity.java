/*
 * Hosts the book viewer screen. It picks a content view from the MIME type and stacks layers over
 * it: the content group, a page-effect layer, a palette layer and a menu layer. It drives that
 * stack through the lifecycle and routes dialogs, key, touch and trackball input, orientation and
 * fold changes to it. Opening runs onResumeInitProcessing → initializeActivity → getViewerRect(1);
 * once a blank view has a laid-out size, onResumeProcessing runs, then an optional scrap database
 * check, then onResumeProcessingExec and openContents. onPauseProcessing undoes all of this.
 * Adding pages to a scrapbook chains a page-count check, a size check and a backup/restore check
 * before an asynchronous add task runs on the content view.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.ScrapMenuController;
import com.alvelio.menu.view.FooterBarView;
import com.alvelio.menu.view.TransProgressDialog;
import app.viewer.ViewerActivityControl;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.AutoHideOverlay;
import jp.co.welrirel.xmdf.xmdfng.ui.view.IndexTreeList;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ItemViewContract;
import jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer.BrowserViewerView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectFrameLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectStatusListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.PlatformStubs;
import jp.co.welrirel.xmdf.xmdfng.util.SynchroBookmarksManager;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.pm.ActivityInfo;
import android.os.BaseBundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import com.alvelio.app.BookmarkProperty;
import app.error.ViewerException;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import android.app.KeyguardManager;
import android.content.IntentFilter;
import android.os.Build;
import app.viewer.ActionCallback;
import com.alvelio.menu.MenuActionIds;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.view.DragThumbListAdapter;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLManager;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapbookPageInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcManagerLoader;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;
import java.io.File;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.core.content.ContextCompat;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager;
import app.viewer.ViewerView;
import android.media.AudioManager;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import androidx.core.util.Consumer;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;
import app.viewer.ScrapControl;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.util.FoldingPostureUtil;
import jp.co.welrirel.xmdf.xmdfng.util.ScrapSelectBookView;
import jp.co.welrirel.xmdf.xmdfng.util.SimpleFenroLor;
import android.app.AlertDialog;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import com.alvelio.menu.view.ScrapAddRangeDialog;
import jp.co.welrirel.uiparts.commondialog.CommonAlertDialog;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.ColorPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeView;
import com.alvelio.app.BookPropertyUtil;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapInitInfo;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import com.alvelio.app.ContentsInfo;
import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.menu.view.BrightnessControlView;
import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import app.context.ExternalStorage;
import com.alvelio.app.BookProperty;
import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLErrorInfo;
import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.util.HttpErrorChecker;
import android.graphics.Color;
import android.view.LayoutInflater;
import app.viewer.ExtendedPaletteControl;
import app.viewer.MarkerView;
import app.viewer.PaletteControl;
import android.graphics.Bitmap;
import app.viewer.ProgressListener;
import java.util.Date;
import java.util.Set;
import jp.co.welrirel.util.PermissionChecker;
import jp.co.welrirel.xmdf.xmdfng.ui.dialog.MoveAutoBookmarkDialog;
import jp.co.welrirel.xmdf.xmdfng.ui.dialog.MoveAutoBookmarkDialog.MoveListener;
import jp.co.welrirel.xmdf.xmdfng.util.IntentGuard;

/**
 * ビューワ用アクティビティクラス<br>
 * このアクティビティがビューワにおけるUI処理を担う
 *
 */
public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {

    /**
     * Extra keys read from the launching intent. The same literals are also written out directly
     * where they are read, for example "ContentID" in onNewIntent when the action is not VIEW.
     */
    public static final String CONTENT_ID_KEY = "ContentID";
    public static final String PDL_CUSTOMER_ID_KEY = "CustomerID";
    private static final String ID_USER_ID_KEY = "userId";
    private static final String BOOKMARK_ERROR_MESSAGE = "BookMarkInfo is null.";
    /**
     * onCreate treats a value of 0 as "not started from the shelf": it launches the shelf intent
     * and finishes this activity.
     */
    public static int pid = 0;
    /**
     * Static, so it is shared by every instance of the activity. It is exposed through isPinchMode
     * and setPinchMode and cleared in initialize.
     */
    private static boolean mIsPinchMode = false;

    /** コンテントパス保持 */
    private String _contentPath = null;
    /**
     * Latest entry taken from HistoryManager by historyJumpJudge. The history-jump effect
     * listener's onEffectEnd passes it to jumpHistory. releaseMemory clears it.
     */
    private BookmarkData _historyInfo;
    /** メインスレッド用ハンドラー */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /** Value of current item type */
    private int mItemType = -1;
    /**
     * Holds the event that dispatchTouchEvent actually forwards. On API 35+ it is the original
     * event; below that it is the clamped copy from getCorrectionMotionEvent. releaseMemory drops
     * it.
     */
    private MotionEvent mCorrectionMotionEvent;

    /**
     * One-shot gate for the page-move icon. openContents sets it to true. openViewInfo shows the
     * icon only while it is true, or when the call is for the cutout area, and then resets it to
     * false.
     */
    private boolean mIsShowPageMoveIcon = false;

    /** Move icon for page change */
    private AutoHideOverlay mPageMoveIconView;
    /** Flag for screen rotation */
    private boolean mThumbnailViewerRotate = false;
    /**
     * Set by setPdfOrientation: true only when the orientation setting is 0.
     * onPdfReturnOrientation uses it to decide whether to go back to sensor orientation.
     */
    private boolean mIsPdfPortrait = false;
    /** Flag for whether the end of the viewer */
    private boolean mIsContentCloseNow = false;
    /** マーカ管理クラス */
    private MarkerColorManager mMarkerManager = null;
    private static final String CONTENTJUMPBACK_ID_KEY = "ContentJumpBack";
    /** アクションダウン拾ったか */
    private boolean mNowActionDown = false;
    /** Flag indicating backgrounded */
    private boolean mIsBackgroundFlg = false;
    private final int PERMISSIONS_REQUEST_STARTVIEWER = 1;
    /**
     * Placeholder view used by getViewerRect and setWindowLayoutParams. The step waiting for a
     * real window size runs once it has been laid out.
     */
    private View mBlankView = null;

    public static final String KEY_DICTIONARY_LIST = "DictionaryList";
    /** key of bundle information(scrapbook list) */
    public static final String KEY_SCRAPBOOK_LIST = "ScrapbookList";
    public static final String KEY_DEFAULT_SCRAPBOOK_ID = "DefaultScrapbookId";
    public static final String KEY_ENABLE_SCRAPBOOK = "EnableScrapbook";
    public static final String INTENT_ENABLE_COPY_CHAR_NUM = "EnableCopyCharNum";
    /** Key used to obtain content information */
    public static final String KEY_CONTENT_INFO = "ContentInfo";

    public static final String INTENT_SHARE_MESSAGE = "ShareMessage";
    public static final String INTENT_SHARE_URL = "ShareURL";

    /** Reference class of dictionary search function */
    private ItemViewContract mDictSearchManager = null;
    /** 拡大鏡（ルーペ表示）クラス */
    private LoupeLayout mLoupeViewManager = null;

    /**
     * Cleared in onResumeProcessingExec; getSuspend does not read it.
     */
    private boolean mIsSuspend = false;

    // サスペンド対応
    private ShutdownReceiver shutdownReceiver = new ShutdownReceiver();

    /** マルチウィンドウ対応か否かのフラグ */
    private boolean mIsMultiWindowSupport = false;
    /** Value indicating multiwindow mode */
    private boolean mIsMultiWindowMode = false;

    /** Keyboard hook function */
    KeyEventHandler mOnKeyEventHookListener = null;
    /**
     * Static count of recreations still to come. onConfigurationChanged increments it before
     * recreate(). The blank view's layout listener decrements it and recreates again while it is
     * positive, and runs the pending step only once it reaches 0. onMultiWindowModeChanged pauses
     * only when it is 0.
     */
    private static int recreateFlgConunt = 0;
    /** マーカー/しおり情報クラス */
    BookmarkManager mBookMarkManager = null;
    /**
     * Holds the current synchronised auto bookmark. The bookshelf listener writes into it;
     * doSynchroBookmark and the move-auto-bookmark dialog read it.
     */
    private SynchroBookmarksManager mSynchroBookmarksManager = new SynchroBookmarksManager();

    /** コンテントの総ページ数 */
    private int mTotalSize = 0;
    /** 回転フラグ */
    private boolean mConfigurationChange = false;

    /** メニューレイアウト */
    private ViewGroup mMenuLayout;

    /**
     * Last page request handed in by saveAddScrapPageRequire or by the range dialog.
     * addScrapCurPage picks mode 2 when it carries scrap pages and mode 1 otherwise, and the
     * after-open check reads isEnabled and isSelected from it.
     */
    EBookUtil.ScrapPageState mAddScrapPageRequire = null;

    /**
     * Scratch point reused by getCorrectionMotionEvent, so clamping a touch does not allocate a
     * new PointF.
     */
    private PointF mTmpPoint = new android.graphics.PointF();

    /** 画面遷移時のエフェクト */
    private EffectFrameLayout mPageZoomEffect = null;

    private Executor mWindowLayoutInfoExecutor;

    private Consumer<WindowLayoutInfo> mWindowLayoutInfoConsumer;

    /**
     * Null until the first fold report arrives, so onFoldFullyOpenChanged always applies the first
     * value. After that it applies only real changes. getContentDisplayView copies it into a new
     * XmdfBookView.
     */
    private Boolean mIsFoldSpreadEnabled = null;

    /**
     * Daemon timer created by showAddingScrapDialog. removeAddingScrapDialog cancels it and sets
     * it back to null, so at most one is pending.
     */
    private Timer mShowAddingScrapDialogTimer = null;

    /**
     * Posted with a 2000 ms delay from onPauseProcessing when going to the desk; it clears
     * mIsGotoDesk.
     */
    private class StatusBarCloser implements Runnable {
        @Override
        public void run() {
            delayedStatusBarReset();
        }
    }

    /**
     * Runs on the Timer's own thread 3000 ms after showAddingScrapDialog, unless
     * removeAddingScrapDialog cancels it first.
     */
    private class ProgressDialogTask extends TimerTask {
        FragmentActivity activity;

        ProgressDialogTask(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Dialogs must be changed on the UI thread, so the swap from the transparent dialog
            // and range dialog to a progress dialog is posted to mHandler.
            mHandler.post(new java.lang.Runnable() {
                @Override
                public void run() {
                    removeAddingScrapDialogOf(XmdfUIActivity.this);
                    removeScrapAddRangeDialog();
                    DialogHostActivity activity = XmdfUIActivity.this;
                    activity.showProgressDialog(activity.createProgressDialog());
                }
            });
        }
    }
    private ProgressDialogTask mShowProgressDialogTimerTask = null;


    /**
     * OnShowAlertDialog listener
     */
    private UiDialogs.ValueCallback2 mOnShowAlertDialogListener;

    /** 有効期限情報 */
    private int mHaveLimitInfo = 0;



    /**
     * Counter stamped on scrap bookmark updates. getNextProcessCount increments it. The add task's
     * result handler and exeOnResumeProcessingExec overwrite it with the values EBookUtil and
     * ValueInfo report.
     */
    private int mProcessCount = 0;
    private String mViewerMimeType = null;
    /** ビューワ起動時の向き読み込みフラグ */
    private boolean mIsLoadOpeningViewerOrientation = false;
    /**
     * This handle and mPoweroffSwitchForTouch are registered in onResumeProcessingExec and removed
     * in onPauseProcessing. dispatchKeyEvent consumes every key while this one is null.
     */
    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTB;
    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTouch;
    /** 各種ダイアログ描画を実装したシグナル */
    private DialogCallback mShowDialogListener = new DialogCallback() {
		@Override
		public void showAlertDialog(int messageId, DialogInterface.OnClickListener listener,
				int titleId) {
			XmdfUIActivity.this.onShowAlertDialog(messageId, listener, titleId);
		}

		@Override
		public void onError(Exception errorObject) {
			XmdfUIActivity.this.onViewerException(errorObject);
		}

		@Override
		public int getNextProcessCount() {
			return XmdfUIActivity.this.getNextProcessCount();
		}

		@Override
		public void onPostShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus status, int scrapPage) {
			XmdfUIActivity.this.onPostShowDialogCheckScrapBeforeErr(status, scrapPage);
		}

		@Override
		public void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int retCode) {
			XmdfUIActivity.this.onShowDialogCheckScrapBeforeErr(scrapStatus, retCode);
		}
	};
    private WindowInfoTrackerCallbackAdapter mWindowInfoTrackerCallbackAdapter;

    // 共有するURL
    ArrayList<IndexTreeList.IndexItem> mDataArray = null;
    /**
     * mPermissionCheckState uses 1 while a permission request is outstanding, 2 while checking, 3
     * after an exception or a wrong request code, 4 when write-settings access is still missing,
     * and 5 after a denial. 0 means check again on the next resume.
     */
    private final int PERMISSION_CHECK_DONE_UNAUTHORIZED = 4;
    /** 無権限フラグ(ErrorDialog表示)*/
    private final int PERMISSION_CHECK_DONE_DISP_ERRORDIALOG = 5;

    /**
     * Values of mViewRectNextProcess, the step run once the blank view has a real size: 1 runs
     * onResumeProcessing and 2 runs orientationChanged.
     */
    private final int NEXT_PROCESS_NONE = 0;
    private final int NEXT_PROCESS_RESUME = 1;
    private final int NEXT_PROCESS_CONFIGURATION = 2;
    private int mViewRectNextProcess = NEXT_PROCESS_NONE;

    public static final String PDL_HEADER = "ProgressiveDLHeader";
    public static final String PDL_URL    = "ProgressiveDLUrl";
    public static final String PDL_DIRECTORY 	= "ProgressiveDLDirectory";

    public static final String PDL_CONTENTDELETE = "ProgressiveDLContentDelete";
    private static final String ID_KEY = "ID";
    public static final String OLDCONTENT_ID_KEY = "OldContentID";
    private static final String MODE_KEY = "Mode";
    /** true回転禁止フラグの上書きが有効を意味する */
    private boolean mIsOverrideViewerOrientationLock = false;
    /**
     * One shared MATCH_PARENT layout used for every full-window layer added with setContentView or
     * addContentView.
     */
    private static final ViewGroup.LayoutParams FILL_LAYOUT =
            new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Root frame built by each openContents. getViewerRect reads it to choose a white blank view
     * (still null) or a transparent overlay (already built).
     */
    private ViewGroup mContentViewGroup = null;
    /** レイアウト調整クラス */
    MarginInsetsController marginLayoutManagerAtViewer = null;
    /**
     * These controllers are created only on API 35+ in openContents, so every use of them sits
     * behind that version check or a null check.
     */
    MarginInsetsController marginLayoutManagerAtOtherView = null;
    MarginInsetsController marginLayoutManagerAtMovieView = null;
    /**
     * アンロック時にレシーバー
     *
     */
    private BroadcastReceiver mUnlockReceiver = null;

    /** 検索文字列 */
    private String mSearchString = null;


    /** 遅延して開くコンテンツのパス */
    private String mDelayed_open_path = null;
    /** 遅延して開くコンテンツのマーカー情報保持 */
    private BookmarkData mDelayed_open_markInfo = null;
    private boolean mResetOrientationOnScreenHandOff = false;
    /** BACKKEY、DESKKEY退避 */
    private boolean mIsBackOrDeskKeyPress = false;
    /**
     * True between registerViewerReceiver and unRegisterViewerReceiver. It stops a double
     * unregister, and the SD card receiver checks it before acting.
     */
    private boolean mIsRegistReceiver = false;
    /**
     * Copy of the previous configuration that onConfigurationChanged diffs against. It is
     * refreshed with updateFrom after each diff and set to null in onDestroy.
     */
    private Configuration mOldConfiguration;
    /** 回転待ちの要求方向 */
    private int mWaitRequestedOrientation = -1;
    /** 回転待ちフラグ */
    private boolean mWaitRotationFlg = false;
    /** プロセス終了フラグ */
    private boolean mIsKillProcess = false;
    /**
     * onCreate sends the same action and extra names as literals in its screenshot broadcast.
     */
    private static final String DISABLE_SNAPSHOT    = "jp.co.welrirel.android.intent.action.DISABLE_SCREENSHOT";
    private static final String DISABLE_PACKAGE_NAME = "jp.co.welrirel.android.intent.extra.disable.PACKAGE_ACTIVITY_NAME";
    /** 自動回転禁止フラグ起動時true */
    private boolean mIsForceOrientationLock = false;
    private static final int ANDROID_OS_5 = 21;

    /**PDLコントンツ削除フラグ */
    private boolean mPDLContentDeleteFlag = false;
    /**ビューワのイベント種別 */
    private int mViewerEventType = -1;
    private BroadcastReceiver volumeChangeReceiver;
    private static final String TAG = "SC_TEST";

    /** コンテンツプロテクトチェック時間の定数 */
    private final int CONTENTS_PROTECT_CHECK_UPDATE_TIME = 5000;
    /** SDカード状態変更受信フラグ */
    private boolean mIsReceiveSdcardStateChange = false;

    /**
     * Maximum number of characters the content view may copy. onResumeProcessingExec clamps it: -1
     * becomes 10000, anything below -1 becomes 0 and anything above 10000 becomes 10000; for
     * example 12000 → 10000 and -5 → 0.
     */
    private int mEnableCopyCharNum = 0;
    // Share
    private String mShareMessage = null;
    // 共有する文字列
    String mShareUrl = null;

    /**
     * startIntent sets this extra to true so the overridden startActivity lets a BROWSABLE intent
     * through. startActivity removes it before launching.
     */
    private static final String EXTRA_KEY_THROUGH_CATEGORY_BROWSABLE
            = "jp.co.welrirel.galapagos.ThroughCategoryBrowsable";

    /** １度でもスクラップブックを選択したかどうか */
    private boolean mOnceScrapbookSelected = false;
    /** 追加先スクラップブック情報 */
    private ScrapbookInfo mDestScrapInfo = null;
    /** チェックが必要かフラグ */
    private boolean mIsCheckScrapBeforeOpen = false;
    /** オープン前スクラップチェック結果 */
    private EBookUtil.ScrapCheckResult mCheckScrapDbResultBeforeOpen = EBookUtil.ScrapCheckResult.NO_ERROR;
    /**
     * Footer bar shown by startScrapAddMove and hidden by stopScrapAddMove. Its stop button calls
     * stopScrapAddMove with the stop-button toast id.
     */
    private FooterBarView mScrapAddMoveView = null;
    /**
     * Same delay that showAddingScrapDialog writes as 3000L before the progress dialog replaces
     * the transparent one.
     */
    public static final int SHOW_ADDING_SCRAP_DIALOG_DELAY = 3000;



    /** 辞書時辞書ウィンドウ開時にtrue */
    private boolean mChangeDictionaryWindow = false;

    /** 辞書時最小隠しモード時true */
    private boolean mChangeDictionaryMinMode = false;

    /**
     * Final, so it must be assigned in the constructor, where it is built together with the other
     * listeners.
     */
    private final BroadcastReceiver sdCardStateReceiver;

    /** 辞書検索文字列 */
    private String mDictSearchText = "";
    /** 辞書パレットGravity状態の保存:Window Gravity */
    private int mDictionaryPaletteGravity = Gravity.BOTTOM;

    /** 凡庸エラー用画面遷移なし用リスナ */
    private DialogInterface.OnClickListener mOutSideErrorLitener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// このメソッドは意図的に処理なしであることに注意。
		}
	};
    /**
     * The MarkerListApp class name is kept here as a constant string.
     */
    private final static String bookMarkListClassName = "jp.co.welrirel.exapps.bookshelfapp.MarkerListApp";

    /** エフェクト開始終了状態リスナ */
    private EffectStatusListener mEffectStatusListener = new EffectStatusListener() {
		@SuppressLint({ "NewApi", "InlinedApi" })
		@Override
		public void onEffectingChanged(boolean isEffecting) {
			mIsEffectingNow = isEffecting;

			if (ContentsManager.getInstance().getState() == 0) {
				if (isEffecting == false) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					final int orientation = getResources().getConfiguration().orientation;
					final int rotation = ViewerUtils.getDefaultDisplay(XmdfUIActivity.this).getRotation();
					// Rotation and configured orientation together choose the pinned value. For
					// example rotation 90 in a portrait configuration gives reverse portrait,
					// rotation 90 in landscape gives landscape, and rotation 180 in landscape
					// gives reverse landscape.
					switch (rotation) {
						case Surface.ROTATION_0:
							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							break;

						case Surface.ROTATION_90:
							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							break;
						case Surface.ROTATION_180:
							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							}
							break;
						case Surface.ROTATION_270:
							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							}
							break;
						default:
							break;
					}
				}
			}
		}

		@Override
		public boolean isEffectingNow() {
			return mIsEffectingNow;
		}

	};

    /**
     * ブックマークなしでコンテンツを開くリスナ
     */
    private DialogInterface.OnClickListener nonBookmarkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				openContents(contentPathOf(XmdfUIActivity.this), null);
			}
			catch (final Exception e) {
				onViewerException(e);
			}
			catch (final OutOfMemoryError e) {
				onViewerException(new ViewerException(76426, e));
			}
		}
	};
    /** 自動ブックマークエラー時のリスナ */
    private DialogInterface.OnClickListener mAutoBookmarkErrorLitener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mContentView.resetOperation();
		}
	};

    private FenroLorApi.OnNotifyFromBookShelfListener mOnNotifyFromBookShelfListener;
    /**
     * ブックマークリスト一覧表示
     */
    private DialogInterface.OnDismissListener mBookmarkListOnDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mPoweroffSwitchForDalog != null) {
				mPoweroffSwitchForDalog.release();
			}

		}
	};
    /** DolyMenuControllerのリスナー */
    private ScrapMenuController mOnDolyMenuListener = new MenuCallbackAdapter(this);
    /** サーチ用のOnDismissListener */
    private SearchManager.OnDismissListener mOnDismissListenerBySearchManager = new SearchManager.OnDismissListener() {
		@Override
		public void onDismiss() {
			endQuickSearchBox();
		}
	};
    private DialogInterface.OnKeyListener mbookMarkListKeyListener;
    /** 「デスクに戻る」ダイアロググリックリスナー */
    private DialogInterface.OnClickListener mGoDeskClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				mViewerEventType = 0;
				Intent intent = ViewerUtils.buildViewerErrorIntent(getApplicationContext(),
						ContentsManager.getInstance().getContentsId(), mViewerEventType,
						_preException);
				getApplicationContext().startActivity(intent);
				finish();
			}
			catch (final Exception ex) {
				onViewerException(ex);
			}
		}
	};
    private DialogInterface.OnClickListener mOnClickListener;

    private int mDeviceOrientation;

    private View.OnClickListener mOnClickListenerScrapAddMoveView;

    private TransProgressDialog.ProgressTaskCallback mOnTransProgressDialogListener;
    /** USB DebugエラーメッセージのOnClickListener */
    private DialogInterface.OnClickListener mUSBDebugErrMsgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE){

				// The fallback intent uses CATEGORY_DEFAULT so the implicit settings action can
				// resolve.
				if(DeviceCompat.isSupported()){
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName("com.android.settings", "com.android.settings.DevelopmentSettings");
					try{
						startActivity(intent);
					}catch(ActivityNotFoundException e){
						Intent i = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						startActivity(i);
					}
				}else{
					Intent i = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					startActivity(i);
				}
			}else{
				finishFromAlert(false);
			}
		}
	};
    /** 日付設定Errメッセージのリスナ */
    private DialogInterface.OnClickListener mDateErrMsgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE){
				Intent i = new Intent("android.settings.DATE_SETTINGS");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(i);
			}else{
				finishFromAlert(false);
			}
		}
	};


    /** USCチェック処理 */
    private Runnable checkUSC = new Runnable() {
		@Override
		public void run() {
			checkUS();
		}
	};

    private ArrayList<BookmarkData> mBarHistoryList = new ArrayList<BookmarkData>();

    private static final String MARKER_ID = "MarkerID";

    /**
     * onPauseProcessing writes the same 2000 ms delay as 2000L when posting sBarCloser.
     */
    private static final long STATUS_BAR_RESET_DELAY = 2000;

    /** ContentViewGroupからContentViewを削除するRunnableクラス */
    private Runnable mContentViewGroupRemoveAllRunnable = new Runnable() {
		@Override
		public void run() {
			contentViewGroupRemoveAllView();
		}
	};

    private StatusBarCloser sBarCloser = new StatusBarCloser();

    private BrowserViewerView.BrowserViewerViewListener mBrowserViewerViewListener;

    /**
     * Resets the platform stubs and closes the content when the device shuts down. Unlike the SD
     * card path it does not start an error screen.
     */
    private class ShutdownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string is the value of Intent.ACTION_SHUTDOWN, which
            // registerViewerReceiver puts in the filter.
            if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
                AppLogger.logDebug("shutdown");
                PlatformStubs.reset();
                contentClose();
            }
        }
    }

    /**
     * Callbacks used to show dialogs while adding scraps.
     */
    public interface DialogCallback {
        /**
         * Method of processing if an error occurs.
         * @param e the Exception.
         */
        void onError(Exception e);

        void onPostShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus errorPages, int sumScrap);

        void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus errorPage, int sumScrap);

        void showAlertDialog(int pid, DialogInterface.OnClickListener listener, int sumScrap);

        int getNextProcessCount();
    }
    private EffectListener mHistoryJumpEffectListener;
    private EffectListener mActivityRotateEffectListener;




	/**
	 * The listeners that call back into instance methods are built here, and sdCardStateReceiver
	 * has to be, because it is final.
	 */
	public XmdfUIActivity() {
		/**
		 * 終了処理を行うリスナ
		 */
		mOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					effectFinishActivity();
				}
				catch (final Exception ex) {
					onViewerException(ex);
				}
			}
		};

		/** アクティビティ再起動終了のリスナ */
		mActivityRotateEffectListener = new EffectListener() {

			// Runs when the restart effect ends, or directly from restartActivity when there is no
			// effect layer. It closes the content, blanks every "MarkerID" value in the param_vals
			// extra and relaunches itself with FLAG_ACTIVITY_CLEAR_TOP, so the reopened viewer
			// does not jump to the original marker again.
			@Override
			public void onEffectEnd(int command) {
				if (mContentView != null) {
					try {
						if (mIsActivityRestartNow == true) {
							contentClose();

							// マーカーIDを空にしてアクティビティを再起動する
							Intent intent = getIntent();
							BaseBundle extras = intent.getExtras();

							String param_keys[] = extras.getStringArray("param_keys");
							String param_vals[] = extras.getStringArray("param_vals");

							// param_keys and param_vals are parallel arrays: the value at index i
							// belongs to the key at the same index.
							for (int i = 0; i < param_keys.length; i++) {
								if (param_keys[i].equals("MarkerID")) {
									param_vals[i] = "";
								}
							}

							intent.putExtra("param_vals", param_vals);

							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
					catch (final Exception ex) {
						onViewerException(new ViewerException(70006, ex));
					}
				}
			}

			@Override
			public void onEffectStart() {
			}
		};

		/** 履歴ジャンプエフェクトリスナ */
		mHistoryJumpEffectListener = new EffectListener() {
			@Override
			public void onEffectEnd(int command) {
				// The effect covered the screen. Refresh, jump to the saved history entry, then
				// hide the effect: at once when the jump failed while the menu is shown, otherwise
				// through postHide.
				if (mContentView != null) {
					EffectSupport.endEffect();

					mContentView.refresh();

					boolean jumpResult = mContentView.jumpHistory(_historyInfo);
					if (getPageZoomEffect(XmdfUIActivity.this) != null) {
						if (!jumpResult && mContentView.isMenuShown()) {
							getPageZoomEffect(XmdfUIActivity.this).runHide();
						}
						else {
							getPageZoomEffect(XmdfUIActivity.this).postHide();
						}
					}
				}
			}

			@Override
			public void onEffectStart() {
				if (mContentView != null) {
					EffectSupport.startEffect();
				}
			}
		};

		/** ブックマークリストのキーリスナ */
		mbookMarkListKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					event.getAction();
				}
				return false;
			}
		};

		/** SDカード状態変更のレシーバー */
		sdCardStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!mIsReceiveSdcardStateChange && mIsRegistReceiver) {
					mIsRegistReceiver = false;
					contentClose();
					contentViewGroupRemoveAllView();
					releaseMemory();
					onViewerException(new ViewerException(79013, ExternalStorage.getExternalStorageState()));
					mIsReceiveSdcardStateChange = true;
				}
			}
		};

		/** 音量変更のレシーバー */
		volumeChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				intent.getAction().equals("android.media.RINGER_MODE_CHANGED");
			}
		};

		/** スクラップ追加移動停止ボタンのリスナ */
		mOnClickListenerScrapAddMoveView = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLogger.logDebug("[XmdfUiActivity]clicked stopScrapAddMoveBtn");
				stopScrapAddMove(ConstantAliases.IntAliasGroupK.STOP_BUTTON);
			}
		};

		/** スクラップ追加処理中ダイアログのリスナ */
		mOnTransProgressDialogListener = new TransProgressDialog.ProgressTaskCallback() {
			ValueInfo valueInfo = null;

			@Override
			public void onResult(Object param, Object result) {
				// Result codes: 0 stores the new count and reopens at the position. A non-DB error
				// -19 raises 77200, and any other non-DB error shows alert 77034. DB error -48
				// raises 77100, and any other DB error raises 77101.
				int position = (Integer) param;
				int resultCode = (Integer) result;
				if (resultCode == 0) {
					setCureProcessCount(valueInfo.getValInt());
					reopenScrapContents(position);
					return;
				}
				if (!EBookUtil.isScrapDbError(resultCode)) {
					if (resultCode == -19) {
						onViewerException(new ViewerException(77200, "90300"));
						return;
					}
					onShowAlertDialog(77034, null, 1);
					return;
				}
				if (resultCode == -48) {
					onViewerException(new ViewerException(77100, "90200"));
					return;
				}
				onViewerException(new ViewerException(77101, "90201"));
			}

			@Override
			public Object work(Object param) {
				// Returns 0 without applying anything when the menu listener is absent, which
				// onResult then treats as success.
				ScrapMenuController menuListener = getOnDolyMenuListener(XmdfUIActivity.this);
				int result = 0;
				if (menuListener != null) {
					valueInfo = new ValueInfo(getCureProcessCount());
					result = getOnDolyMenuListener(XmdfUIActivity.this).applyValue(false, valueInfo);
				}
				return result;
			}

			@Override
			public void showDialog(Dialog dialog) {
				if (getOnDolyMenuListener(XmdfUIActivity.this) != null) {
					getOnDolyMenuListener(XmdfUIActivity.this).showDialog(dialog);
				}
			}

			@Override
			public void hideDialog() {
				if (getOnDolyMenuListener(XmdfUIActivity.this) != null) {
					getOnDolyMenuListener(XmdfUIActivity.this).hideMenu();
				}
			}

			@Override
			public void updateState(MessageDialogFragment commonDialog) {
				if (getOnDolyMenuListener(XmdfUIActivity.this) != null) {
					getOnDolyMenuListener(XmdfUIActivity.this).showCommonDialog(commonDialog);
				}
			}

			@Override
			public Dialog getDialog() {
				if (getOnDolyMenuListener(XmdfUIActivity.this) != null) {
					return getOnDolyMenuListener(XmdfUIActivity.this).getCurrentDialog();
				}
				return null;
			}

			@Override
			public MessageDialogFragment getDialogState() {
				if (getOnDolyMenuListener(XmdfUIActivity.this) != null) {
					return getOnDolyMenuListener(XmdfUIActivity.this).getCommonDialog();
				}
				return null;
			}
		};

		/** 本棚からのブックマーク更新通知リスナ */
		mOnNotifyFromBookShelfListener = new FenroLorApi.OnNotifyFromBookShelfListener() {
			@Override
			public void OnNotifyUpdateBookmarks(ArrayList<BookmarkProperty> bookmarks, BookmarkProperty property,
					ArrayList<BookmarkProperty> otherBookmarks, int processedCount, int requestId) {
				AppLogger.logDebug("[[XmdfUiActivity]OnNotifyUpdateBookmarks processedCount:" + processedCount
						+ " requestId:" + requestId);
				mSynchroBookmarksManager
						.saveUpdateBookmarks(ContentsManager.getInstance().getMimeType(), bookmarks, property,
								otherBookmarks, requestId, processedCount);
			}
		};

		/** brownserViewer用のViewListener **/
		mBrowserViewerViewListener = new jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer.BrowserViewerView.BrowserViewerViewListener() {
		};
	}

    /*****************************************************
     * Private method
     *****************************************************/

    boolean OpenOrigContent() {
        boolean bRet = false;

        try {
            // ブックマークを元にオリジナルコンテンツを開く
            BookMark bookMark = mOnDolyMenuListener.getLastBookMark();
            if (bookMark == null) {
                return bRet;
            }

            // 現在のページ位置情報格納
            int pageNo = mOnDolyMenuListener.getCurrentPageNo();
            // The bookmark's offset becomes a page index within the current page number; the last
            // two ScrapbookPageInfo fields stay 0.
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

    /**
     * Fills XMDF page-position fields from the active view's start and end bookmarks and returns
     * the same object it was given. Start page gets the first mark's flow index, color gets the
     * first mark's offset and display type gets the second mark's offset, or the first one's when
     * the second is null. Other views leave data unchanged.
     */
    jp.co.welrirel.xmdf.xmdfng.util.BookmarkData addFlowIndexOffsetWhenXmdf(jp.co.welrirel.xmdf.xmdfng.util.BookmarkData data) {
        if (null != mContentView) {
            View pView = mContentView.getActiveView();
            if (pView instanceof XmdfBookView) {
                XmdfBookView xmdfBookView = (XmdfBookView) pView;
                BookMark[] marks = xmdfBookView.getStartEndBookmark();
                if (marks[0] != null) {
                    data.setStartPage((int) marks[0].getFlowIndex());
                    data.setColor((int) marks[0].getOffset());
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

        // An empty or null directory falls back to the current scrapbook's directory; with no
        // current scrapbook the check passes with 1.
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
                // A stored status of 0 passes at once without querying ProgressiveDLManager.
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
                scrapbookInfos.set(findIndex, info);

                return nScrapError;
            }
        }

        // 該当するスクラップブックが見つからない
        return -1;
    }

    /**
     * Returns true and defers the open while the keyguard is showing, so the caller must then skip
     * openContents. API 28+ asks isKeyguardLocked and older versions
     * inKeyguardRestrictedInputMode.
     */
    private boolean checkLockScreen(final String path, final BookmarkData markInfo) {
        // ロック画面かどうかを判定
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean isKeyguard = false;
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
                    try {
                        // 保留していたコンテンツを開く
                        if (mDelayed_open_path != null) {
                            // The deferred path and bookmark are used once and cleared. The
                            // receiver itself stays registered until onPauseProcessing unregisters
                            // it.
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
            return true;
        } else {
            // ロック画面(ロック解除画面)表示されていない
            // 何もしない
            return false;
        }
    }

    /**
     * Asks the concrete content view whether the scrapbook can take pages and fills checkInfo,
     * including the volume count. Any other view type gives false, which isEnabledAddPageToScrap
     * reports as -1.
     */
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

        mCheckScrapDbResultBeforeOpen = EBookUtil.checkScrapDbBeforeOpen(getApplicationContext(), path, contentId);

        if (!(mCheckScrapDbResultBeforeOpen == EBookUtil.ScrapCheckResult.NO_ERROR
            || mCheckScrapDbResultBeforeOpen == EBookUtil.ScrapCheckResult.CREATE_TBL_FAILED)) {

            // For these fatal results the flags are reset and the scrap engine is finalised before
            // the dialog, whose OK button finishes the activity.
            switch (mCheckScrapDbResultBeforeOpen) {
                case DAMAGE_DISK_FULL_ERROR:
                case DAMAGE_FATAL_ERROR:
                case FIX_DISK_FULL_ERROR:
                case FIX_FATAL_ERROR:
                case AUTOBOOKMARK_DISK_FULL_ERROR:
                case AUTOBOOKMARK_FATAL_ERROR:
                case PROCESSCOUNT_OVERFLOW:
                    EBookUtil.resetFlags();
                    finalSrapManagerNotOpenViewer();
                    break;
                default:
                    break;
            }
            dispCheckScrapDbDialogBeforeOpen(mCheckScrapDbResultBeforeOpen);
        } else {
            exeOnResumeProcessingExec();
        }
    }

    /**
     * Checks the page limit and runs okRunnable only when adding is allowed. Message 78039 is used
     * for a move and 78038 for an add. Result 1 runs okRunnable, 0 does nothing more because the
     * limit dialog was already posted, and anything else shows list dialog 77035.
     */
    void checkScrapLimit(boolean isMove, long fileSize, AddScrapPageInfo errScrapInfo, final Runnable okRunnable) {
        int value = 78039;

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

        if (rc != 0) {
            if (rc != 1) {
                mOnDolyMenuListener.showListDialog(77035, null, 1);
                return;
            }
            okRunnable.run();
        }
    }

    /**
     * Synchronized, and reschedules itself every 5000 ms whatever the outcome. It returns true and
     * shows dialog 79009 when either the native check or the CMC check returns non-zero.
     */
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

        mHandler.postDelayed(checkUSC, 5000);

        return bRet;
    }

    /**
     * WindowInsetsのリスナーを解除する
     */
    private void clearOnApplyWindowInsetsListener() {
        if (Build.VERSION.SDK_INT >= 35) {
            if (marginLayoutManagerAtOtherView != null) {
                marginLayoutManagerAtOtherView.clearListener();
            }

            if (marginLayoutManagerAtViewer != null) {
                marginLayoutManagerAtViewer.clearListener();
            }

            if (marginLayoutManagerAtMovieView != null) {
                marginLayoutManagerAtMovieView.clearListener();
            }

            if (mContentView != null) {
                mContentView.clearInsetsListener();
            }

            if (MenuManager.getInstance() != null) {
                MenuManager.getInstance().releaseMenuBar();
            }
        }
    }

    /**
     * コンテンツを閉じる処理
     */
    private void contentClose() {
        if (!mIsContentCloseNow) {
            cancelAddScrapAsyncTask(false);

            TransProgressDialog.getInstance().stop();
            clearOnApplyWindowInsetsListener();

            if (isScrapAddMove()) {
                stopScrapAddMove(ConstantAliases.IntAliasGroupK.STOP_BY_CONTENT_CLOSE);
            }

            dismissProgressBar();
            // Set before the views are torn down, so input arriving during teardown is already
            // swallowed by the dispatch methods.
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
                mContentView.releaseView();
            }

            // When the content forced an orientation that overrode the viewer lock, the current
            // rotation is saved as the view setting and the normal orientation is applied again.
            if (mIsForceOrientationLock && mIsOverrideViewerOrientationLock) {
                setViewSettingCurrentOrientation();
            }

        }
    }

    /**
     * コンテンツ領域をクリアする。 (遅延処理に対処)
     */
    private void contentViewGroupRemoveAllView() {
        // A pending delayed clear is dropped first so it cannot run a second time later.
        mHandler.removeCallbacks(mContentViewGroupRemoveAllRunnable);
        if (mContentViewGroup != null) {
            mContentViewGroup.removeAllViews();
        }
    }

    /**
     * ページ番号表記を変換する
     */
    String convertPageNumberPercent(int page, String pageNumber) {
        if (mContentView instanceof ViewerWebView) {
            return ((ViewerWebView) mContentView).convertPageNumberPercent(page, pageNumber);
        }
        return Convert.delSpFromPageNum(pageNumber);
    }

    /**
     * Called by StatusBarCloser and by onStop. It removes a pending closer only while going to the
     * desk, and always clears mIsGotoDesk.
     */
    private void delayedStatusBarReset() {
        if (mIsGotoDesk) {
            mHandler.removeCallbacks(sBarCloser);
        }
        mIsGotoDesk = false;
    }

    /**
     * Targets dataDir/files. deleteViewerFiles skips its top-level "contents" and "pdl" entries
     * entirely.
     */
    private void deleteAllPrivateFiles() throws Exception {

        // ビューワーの内部ディレクトリ配下のファイルを削除
        File filesDir = new File(getApplicationInfo().dataDir + File.separator + "files");
        deleteViewerFiles(filesDir);
    }

    /**
     * Depth-first, so a directory's children are removed before the directory itself.
     */
    private void deleteFiles(File file) throws Exception {

        // ディレクトリかどうか判断する
        if (file.isDirectory()) {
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
                if (mPaletLayout.getChildAt(i) instanceof ActionCallback) {
                    ((ActionCallback) mPaletLayout.getChildAt(i)).release();
                }
            }
        }
    }

    /**
     * After-open scrap DB results. DAMAGE_DELETE_DB shows an alert whose OK requests the bookmarks
     * again, and NO_DB requests them at once. FIX_CONVERT and its delete variant show an alert
     * that continues with a PostingClickListener. Any other result re-enables paging for request
     * types 1–4 and shows the error alert when the ErrorInfo asks for one.
     */
    private void dispCheckScrapDbDialogAfterOpen(final int requestType, EBookUtil.ScrapCheckResult result,
                                                 ArrayList<BookmarkProperty> bookmarks,
                                                 ArrayList<BookmarkProperty> extraBookmarks) {
        EBookUtil.ErrorInfo dialogInfo = EBookUtil.getErrorInfo(requestType, result);
        if (result == EBookUtil.ScrapCheckResult.DAMAGE_DELETE_DB) {
            onShowAlertDialog(dialogInfo.getCode(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XmdfUIActivity activity = XmdfUIActivity.this;
                    XmdfUIActivity.requestScrapBookmarkOf(activity, requestType,
                            activity.mDestScrapInfo.getContentDirPath());
                }
            }, 1, dialogInfo.getMessage());
            return;
        }
        if (result == EBookUtil.ScrapCheckResult.NO_DB) {
            requestScrapBookmark(requestType, mDestScrapInfo.getContentDirPath());
            return;
        }
        if (result != EBookUtil.ScrapCheckResult.FIX_CONVERT
                && result != EBookUtil.ScrapCheckResult.FIX_CONVERT_AND_DELETE_BOOKMARK) {
            if ((requestType == 1 || requestType == 2 || requestType == 3 || requestType == 4)
                    && mAddScrapPageRequire.isEnabled()) {
                startPrepareMovePaged(mAddScrapPageRequire.isSelected());
            }
            if (dialogInfo.isEnabled()) {
                onShowAlertDialog(dialogInfo.getCode(), null, 1);
            }
            return;
        }
        onShowAlertDialog(dialogInfo.getCode(),
                new PostingClickListener(this, requestType, bookmarks, extraBookmarks), 1,
                dialogInfo.getMessage());
    }

    /**
     * Fatal results go through onViewerException with a listener that finishes the activity.
     * DAMAGE_DELETE_DB reruns the check after OK, and the FIX_CONVERT cases continue the open.
     */
    private void dispCheckScrapDbDialogBeforeOpen(EBookUtil.ScrapCheckResult result) {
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
                        XmdfUIActivity.this.removeAlertDialog();
                        // Posted, so the alert is gone before the check runs again and possibly
                        // shows another dialog.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                XmdfUIActivity.this.checkScrapDbBeforeOpen(
                                        ContentsManager.getInstance().getContentsFilepath(),
                                        ContentsManager.getInstance().getContentsId());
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
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                XmdfUIActivity.this.exeOnResumeProcessingExec();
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
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                XmdfUIActivity.this.exeOnResumeProcessingExec();
                            }
                        });
                    }
                }, 1, "\u30b5\u30fc\u30d0\u306e");
                return;
            default:
                return;
        }
    }

    public static void removeAddingScrapDialogOf(XmdfUIActivity activity) {
        activity.removeAddingScrapDialog();
    }

    /**
     * Any toast is cancelled at once. The view notice, the go-to-desk flag and the start of
     * the next activity are posted to run later, in that order.
     */
    private void effectTransitionActivity(final Intent intent) throws ViewerException {
        UiDialogs.cancelToast();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (XmdfUIActivity.this.mContentView != null) {
                    XmdfUIActivity.this.mContentView.onTransitionStart();
                }
                XmdfUIActivity activity = XmdfUIActivity.this;
                // Computed just before the next activity starts, so finish and onPauseProcessing
                // see the go-to-desk state.
                activity.mIsGotoDesk = activity.checkGoToDesk();
                XmdfUIActivity.this.getApplicationContext().startActivity(intent);
            }
        });
    }

    /**
     * A running quick search is ended (selection cleared and bookmark icon restored) only when a
     * search string is set; the dialog power-off handle is released either way.
     */
    private void endQuickSearchBox() {
        if (mSearchString != null) {
            endAnyCharSelect();
            showBookMarkIcon();
            mSearchString = null;
        }
        CallbackRegistry.CallbackHandle mPoweroffSwitchForDalog = this.mPoweroffSwitchForDalog;
        if (mPoweroffSwitchForDalog != null) {
            mPoweroffSwitchForDalog.release();
        }
    }

    /**
     * Takes the process count EBookUtil holds before resetting its flags, then shuts the scrap
     * engine down. It clears the before-open result so later resumes and pauses take the normal
     * path.
     */
    private void exeOnResumeProcessingExec() {
        mProcessCount = EBookUtil.getValueInt();
        EBookUtil.resetFlags();
        finalSrapManagerNotOpenViewer();
        mCheckScrapDbResultBeforeOpen = EBookUtil.ScrapCheckResult.NO_ERROR;
        onResumeProcessingExec();
    }

    /**
     * Reads the pending step and clears it before running it, so a second layout pass cannot run
     * it twice. 1 resumes, 2 re-lays out for the current configuration, and any other value does
     * nothing.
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

    /**
     * Applies the opening orientation at most once per open; releaseMemory resets the flag.
     */
    private void execLoadOpeningViewerOrientation() {
        if (!mIsLoadOpeningViewerOrientation && ViewerConfig.isOpeningOrientationEnabled()) {
            setScreenOrientation();
        }
        mIsLoadOpeningViewerOrientation = true;
    }

    static void removeBlankViewOf(XmdfUIActivity activity, boolean immediately) {
        activity.removeBlankView(immediately);
    }

    /**
     * Counterpart of initSrapManagerNotOpenViewer. It deletes files/tmp and finalises the engine,
     * and a non-zero engine result becomes XmdfException(-99).
     */
    private void finalSrapManagerNotOpenViewer() throws XmdfException {
        AppLogger.logDebug("[XmdfUiActivity]finalSrapManagerNotOpenViewer");
        String tmpPath = getFilesDir().getPath() + "/tmp/";
        if (new File(tmpPath).exists()) {
            ViewerUtils.deleteDir(new File(tmpPath), true);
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
     * ViewerWebView, XMDF and XMDF dict get XmdfBookView, and the browser-viewer type gets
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
                ((XmdfBookView) (mContentView = new XmdfBookView(this))).initView();
                Boolean mIsFoldSpreadEnabled = this.mIsFoldSpreadEnabled;
                if (mIsFoldSpreadEnabled != null) {
                    ((XmdfBookView) mContentView).setFoldFullyOpen(mIsFoldSpreadEnabled);
                }
            }
        } else {
            mContentView = new ViewerWebView(this);
        }
        // The activity registers as the content event listener before returning the view that
        // openContents places.
        mContentView.setContentEventListener(this);
        return mContentView.getDisplayView();
    }

    /**
     * ビューア領域外のタッチ位置を領域内に補正したイベントを返す
     */
    private MotionEvent getCorrectionMotionEvent(MotionEvent event) {
        MotionEvent corrected = event;
        if (event != null) {
            Rect viewRect = mContentView.getViewRect();
            // When the content view reports no rect, the visible decor frame is used instead.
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
     * Only API 35+ reads insets from the current window metrics; getViewerUseRect calls it only
     * under the same version check.
     */
    private Insets getInsets(Context context, int typeMask) {
        if (Build.VERSION.SDK_INT >= 35) {
            return ((WindowManager) context.getSystemService("window")).getCurrentWindowMetrics().getWindowInsets()
                    .getInsets(typeMask);
        }
        return null;
    }

    /**
     * Only ViewerWebView and XmdfBookView report a page count. A browser view or a null content view
     * gives 0.
     */
    int getPageCntInCurDisplay() {
        ScrapControl mContentView = this.mContentView;
        if (mContentView instanceof ViewerWebView) {
            return ((ViewerWebView) mContentView).getPageCntInCurDisplay();
        }
        if (mContentView instanceof XmdfBookView) {
            return ((XmdfBookView) mContentView).getPageCntInCurDisplay();
        }
        return 0;
    }

    /**
     * Fills info with the scrap's origin content; views other than the two known types give false.
     */
    private boolean getScrapOrigContentInfo(ScrapOriginContentsInfo info) {
        ScrapControl mContentView = this.mContentView;
        if (mContentView instanceof ViewerWebView) {
            return ((ViewerWebView) mContentView).addScrapOrigin(info);
        }
        if (mContentView instanceof XmdfBookView) {
            return ((XmdfBookView) mContentView).getScrapOrigContentInfo(info);
        }
        return false;
    }

    /**
     * On API 24+ the pending step waits for a blank view to be laid out with a real size. With no
     * content group yet it becomes the white content view; otherwise it is added transparent on
     * top. Below API 24 the step runs at once.
     */
    private void getViewerRect(int nextProcess) {
        setViewRectNextProcess(nextProcess);
        if (Build.VERSION.SDK_INT >= 24) {
            if (mBlankView != null) {
                removeBlankView(true);
            }
            mBlankView = new FrameLayout(this);
            int colorRes = getContentViewGroup() == null ? android.R.color.white : android.R.color.transparent;
            mBlankView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorRes));
            mBlankView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Zero-size layouts are ignored. The first real size removes the blank view
                    // and then either recreates, while recreations are pending, or runs the
                    // pending step.
                    if (right - left != 0 && bottom - top != 0) {
                        XmdfUIActivity.removeBlankViewOf(XmdfUIActivity.this, false);
                        if (recreateFlgConunt > 0) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                XmdfUIActivity.setRecreateFlgConunt(recreateFlgConunt - 1);
                                XmdfUIActivity.this.recreate();
                                return;
                            }
                        } else {
                            execGetViewRectNextProcess();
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

    /**
     * Back-key history handling. With a history entry it plays the color effect, and the jump
     * itself happens in the effect listener. Otherwise it relaunches the viewer for the content
     * popped from the path stack. It returns false only when there is nothing to go back to, so
     * onKeyUp passes the key to super.
     */
    private boolean historyJumpJudge() throws ViewerException {
        if ((_historyInfo = HistoryManager.getInstance().getLatest()) != null) {
            if (mPageZoomEffect != null) {
                PlatformStubs.start();
                mPageZoomEffect.setEffectListener(mHistoryJumpEffectListener);
                ScrapControl mContentView = this.mContentView;
                if (mContentView != null && mContentView.getActiveView() != null) {
                    int backColor = ((ViewerView) this.mContentView.getActiveView()).getBackColor();
                    mPageZoomEffect.showColorEffect(backColor);
                }
            }
            return true;
        }
        String contentId = ContentsManager.getInstance().popPath();
        if (contentId != null) {
            Intent intent = new Intent(getApplicationContext(), XmdfUIActivity.class);
            // The relaunch is a VIEW intent carrying the popped content id, plus ContentJumpBack
            // so onResumeProcessingExec keeps the path stack.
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

    static void setDisableScrapAddMenuIfSearchFlowOf(XmdfUIActivity activity, MenuState menu) {
        activity.setDisableScrapAddMenuIfSearchFlow(menu);
    }

    /**
     * Resets the per-open flags and closes any dialog; called from initializeActivity before
     * memory is released.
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
     * The content is closed (saving its auto bookmark), then the bookmark callback is detached,
     * then the views are removed. The history is cleared before the flags are reset and memory is released.
     */
    private void initializeActivity() {
        if (mContentView != null) {
            contentClose();
            mContentView = null;
        }
        BookmarkManager mBookMarkManager = this.mBookMarkManager;
        if (mBookMarkManager != null) {
            mBookMarkManager.setCallback(null);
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
     * Only ViewerWebView and XmdfBookView can report a big image. Any other view gives false.
     */
    boolean isBigImage() {
        ScrapControl mContentView = this.mContentView;
        if (mContentView instanceof ViewerWebView) {
            return ((ViewerWebView) mContentView).isBigImageVertical();
        }
        if (mContentView instanceof XmdfBookView) {
            return ((XmdfBookView) mContentView).isBigImage();
        }
        return false;
    }

    /**
     * Only an XmdfBookView active view can enable vertical flip.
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
        // The limit is 1000 pages in the scrapbook after the add. With 980 pages, adding 25 gives
        // 1005 and returns 0; adding 20 gives exactly 1000 and is allowed.
        if (1000L < addPageCount + volumeNum) {
            return 0;
        }
        return 1;
    }

    public static boolean isPinchMode() {
        return mIsPinchMode;
    }

    /**
     * While the menu is in page-select mode, dispatchKeyEvent consumes every key.
     */
    private boolean isProcessing() {
        if (MenuManager.getInstance() != null) {
            return MenuManager.getInstance().isPageSelectable();
        }

        return false;
    }

    /**
     * Item types 8 and 10 never store auto bookmarks; every other type does.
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
     * A scrap add move is in progress when the web view has selection enabled or the XMDF view is
     * in spread page state.
     */
    private boolean isScrapAddMove() {
        ScrapControl contentView = this.mContentView;
        boolean isScrapAddMove = false;
        if (contentView instanceof ViewerWebView) {
            isScrapAddMove = ((ViewerWebView)contentView).isSelectionEnabled();
        }
        else if(contentView instanceof XmdfBookView) {
            isScrapAddMove = ((XmdfBookView)contentView).isSpreadPageState();
        }
        return isScrapAddMove;
    }


    /**
     * True if any tracked dialog is showing or the password dialog flag is set; touch, key and
     * trackball dispatch all stop while it is true.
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

    void notifyInitEnableScrapAddMode(int mode) {
        ScrapControl contentView = this.mContentView;
        if (contentView instanceof ViewerWebView) {
            ((ViewerWebView)contentView).initEnableScrapAddMode(mode);
        }
        else if(contentView instanceof XmdfBookView) {
            ((XmdfBookView)contentView).initEnableScrapAddMode(mode);
        }
    }

    /**
     * The adapter, executor and consumer are built once. The consumer is added on each onResume
     * and removed in onPause, and failures are only logged.
     */
    private void observeFoldFullyOpen() {
        try {
            if(mWindowInfoTrackerCallbackAdapter == null) {
                mWindowInfoTrackerCallbackAdapter = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(this));
                mWindowLayoutInfoExecutor = ContextCompat.getMainExecutor(this);
                mWindowLayoutInfoConsumer = new Consumer<WindowLayoutInfo>() {
                    @Override
                    public void accept(WindowLayoutInfo windowLayoutInfo) {
                        boolean isFullyOpen = FoldingPostureUtil.hasTableTopFold(windowLayoutInfo);
                        onFoldFullyOpenChanged(isFullyOpen);
                    }
                };
            }
            mWindowInfoTrackerCallbackAdapter.addWindowLayoutInfoListener(this, mWindowLayoutInfoExecutor, mWindowLayoutInfoConsumer);
        }
        catch (Exception e) {
            AppLogger.logDebug("[XmdfUIActivity]observeFoldFullyOpen error: " + e.getMessage());
        }
    }

    /**
     * Acts only on a real change. The new state goes to the static XmdfViewer setting and to an
     * XmdfBookView, which is then re-laid out with the current usable rect.
     */
    private void onFoldFullyOpenChanged(final boolean isFullyOpen) {
        if(mIsFoldSpreadEnabled == null || mIsFoldSpreadEnabled.booleanValue() != isFullyOpen) {
            mIsFoldSpreadEnabled = isFullyOpen;
            XmdfViewer.setFoldFullyOpenForBigImage(isFullyOpen);
            ScrapControl contentView = this.mContentView;
            if(contentView != null && contentView instanceof XmdfBookView) {
                ((XmdfBookView)contentView).setFoldFullyOpen(isFullyOpen);
                try {
                    Rect rect = getViewerUseRect();
                    contentView.onOrientationChanged(getResources().getConfiguration().orientation, rect.width(), rect.height());
                }
                catch (Exception e) {
                    AppLogger.logDebug("[XmdfUIActivity]onFoldFullyOpenChanged onConfigrationChanged error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Uses the same message holder as alerts but its own dialog id.
     */
    private void onShowUsbTimeErrDialog(int which, DialogInterface.OnClickListener listener, int value) {
        _messageInfo = new ScrapSelectBookView(which, listener, value);
        showDialogAdapter(2147483642);
    }

    /**
     * Builds the whole view stack for one content. On API 35+ the content and overlays are wrapped
     * in MarginInsetsControllers; older versions add them directly. Layers added later sit above
     * earlier ones: content group, page effect, palette, then menu.
     */
    private void openContents(String contentPath,BookmarkData data) throws ViewerException {
        mContentViewGroup = new FrameLayout(this);

        int os_version = Build.VERSION.SDK_INT;
        if(os_version >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            int backGroundColor = XmdfBookView.getBackGroundColor();

            marginLayoutManagerAtViewer = new MarginInsetsController(getApplicationContext(), backGroundColor);

            marginLayoutManagerAtOtherView = new MarginInsetsController(getApplicationContext(), 0);
            marginLayoutManagerAtMovieView = new MarginInsetsController(getApplicationContext());
            
            View contentView = getContentDisplayView(contentPath);
            // The movie controller is prepared hidden; openMovieView adds it to the content group
            // and shows it.
            marginLayoutManagerAtMovieView.applyAllInsets();
            marginLayoutManagerAtMovieView.setVisible(false);

            marginLayoutManagerAtViewer.addView(contentView);

            mContentViewGroup.addView(marginLayoutManagerAtViewer.getBaseMarginLayout());
        }
        else {
            View contentView = getContentDisplayView(contentPath);
            mContentViewGroup.addView(contentView);
        }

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

        // The blank placeholder is removed first, forced, because setContentView replaces the
        // window content next.
        removeBlankView(true);

        setContentView(mContentViewGroup, FILL_LAYOUT);

        mPageZoomEffect = new EffectFrameLayout(getApplicationContext());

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
        // The bookmark manager must be set on the content view before open, so bookmarks are
        // available while it loads.
        mBookMarkManager = new BookmarkManager(this);
        mContentView.setBookMarkManagerListener(mBookMarkManager);
        View bookmarkView = BookmarkManager2.getInstance(this).getBookmarkView();

        mDictSearchManager = new ItemViewContract(this);
        // 辞書書籍は開いたときに辞書検索を求めるので、開く前にリスナを渡す
        if (mContentView instanceof ItemViewContract.BookItemListener) {
            ((ItemViewContract.BookItemListener) mContentView)
                .setDictSearchListener(mDictSearchManager.getOnRequestSearchListener());
        }
        mMarkerManager = new MarkerColorManager(this);
        mPageMoveIconView = new AutoHideOverlay(this);

        mScrapAddMoveView = new FooterBarView(this, mOnClickListenerScrapAddMoveView);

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

        // The browser viewer shows none of the overlay layers.
        if(ContentsManager.getInstance().getMimeType().equals("application/x-sharp-xmdf-browser-viewer")){
            mPageZoomEffect.setVisibility(View.GONE);
            mPaletLayout.setVisibility(View.GONE);
            mMenuLayout.setVisibility(View.GONE);
        }

        try {
            // Any exception in this block, including the ViewerException(70003) thrown here, is
            // rethrown as ViewerException 71006 with the cause kept.
            int result = EBookUtil.initNative(getApplicationContext());
            if (result != 0) {
                throw new ViewerException(70003);
            }

            mIsShowPageMoveIcon = true;
            mChangeDictionaryWindow = false;
            SimpleFenroLor sbv = new SimpleFenroLor(this);
            mHaveLimitInfo = sbv.checkLimit(this, contentPath);

            mContentView.open(contentPath, data);
            execLoadOpeningViewerOrientation();

            // A content-forced orientation lock is released at once unless the view still has a
            // search pending; the release also applies any orientation requested while locked.
            if(mIsForceOrientationLock == true) {
                if(mContentView.isSearchPending(0) == false) {
                    unlockForceOrientation(true);
                }
            }

            if((mContentView.getActiveView() != null) && (mContentView.isBookOpen() == false)) {
                overridePendingTransition(0, jp.co.welrirel.util.R.anim.exit);
            }
        } catch (Exception e) {
            throw new ViewerException(71006, "90009", e);
        }

        // Installed only after open succeeded, so bookmark callbacks reach the dialog listener
        // only for an opened content.
        mBookMarkManager.setCallback(mShowDialogListener);

        mContentView.setEnableCopyCharNum(mEnableCopyCharNum);

        mContentView.setKeywords(mShareMessage, mShareUrl);
        mOnceScrapbookSelected = false;

        // Loads the bookmark list into the menu's panel together with the bar history.
        setNaviData();
    }

    private void orientationLockOnContentsClose() {
        setMachineOrientation();
    }

    /**
     * Registers shutdown, media mount/unmount and ringer-mode receivers and marks them registered.
     * The media filter needs the "file" scheme because those broadcasts carry file URIs.
     */
    private void registerViewerReceiver() {

        IntentFilter pwrFilter = new IntentFilter();
        pwrFilter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, pwrFilter);
        IntentFilter sdCardFilter = new IntentFilter();
        sdCardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdCardFilter.addDataScheme("file");
        registerReceiver(sdCardStateReceiver, sdCardFilter);
        IntentFilter volumeFilter = new IntentFilter();
        volumeFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(volumeChangeReceiver, volumeFilter);
        mIsRegistReceiver = true;
    }

    /**
     * Cancelling the timer stops ProgressDialogTask from replacing the dialog later; then the
     * transparent dialog is removed.
     */
    private void removeAddingScrapDialog() {
        if (mShowAddingScrapDialogTimer != null) {
            mShowAddingScrapDialogTimer.cancel();
            mShowAddingScrapDialogTimer = null;
        }
        if (mShowProgressDialogTimerTask != null) {
            mShowProgressDialogTimerTask = null;
        }
        removeCustomDialog();
    }

    /**
     * Without a content group the blank view is removed only when forced. The layout listener
     * passes false, so during startup the white blank view stays until openContents removes it
     * with true.
     */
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
     * Modes 1–4 start the add with the newly created scrapbook info and mode 5 hands it to the
     * menu. A null info is logged nowhere and passed on as it is.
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

    /**
     * Returns false when no scrapbook has that directory. Otherwise the adding dialog covers a
     * synchronous bookmark fetch, where a null list becomes empty, and the after-open check runs
     * with an empty destination list.
     */
    private boolean requestScrapBookmark(final int mode, String path) {
        AppLogger.logDebug("requestScrapBookmark");
        ContentsManager contentsMgr = ContentsManager.getInstance();
        mDestScrapInfo = contentsMgr.findScrapbookByDir(path);
        if (mDestScrapInfo == null) {
            return false;
        }

        showAddingScrapDialog();
        
        FenroLorApi fenroLor = FenroLorApi.getInstance();
        ArrayList<BookmarkProperty> list = fenroLor.requestBookmarks(mDestScrapInfo.getContentID());
        ArrayList<BookmarkProperty> bookmarkList;
        if (list == null) {
            bookmarkList = new ArrayList<>();
        }
        else {
            bookmarkList = list;
        }
        EBookUtil.logBookmarkList("書棚からしおり情報を通知", bookmarkList);

        removeAddingScrapDialog();
        ArrayList<BookmarkProperty> emptyList = new ArrayList<>();
        checkScrapDbAfterOpen(mode, bookmarkList, emptyList);

        return true;
    }

    /**
     * Guarded by mIsActivityRestartNow, so repeated calls do nothing. Without an effect layer the
     * restart listener runs directly with command -1; otherwise a black color effect plays first.
     */
    private void restartActivity() {
        if(mIsActivityRestartNow == true) {
            return;
        }
        try {

            mIsActivityRestartNow = true;

            if(mPageZoomEffect == null){
                mActivityRotateEffectListener.onEffectEnd(-1);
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

    /**
     * For a single-view content whose active XmdfBookView has contents type 2, menu items 30 and
     * 31 are set unselected unless something set them already.
     */
    private void setDisableScrapAddMenuIfSearchFlow(MenuState menuState) {
        View view = mContentView.getActiveView();
        final int viewIdCount;
        if(mContentView instanceof ViewerWebView) {
            ViewerWebView viewerWeb = (ViewerWebView)mContentView;
            viewIdCount = viewerWeb.getViewIdCount();
        }
        else {
            viewIdCount = 1;
        }
        if(viewIdCount == 1 && view instanceof XmdfBookView){
            XmdfBookView webView = (XmdfBookView) view;
            if(webView.getContentsType() == 2){
                menuState.setSelectedIfUnset(30, false);
                menuState.setSelectedIfUnset(31, false);
            }
        }
    }

    private void setIsMultiWindowFlg() {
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

    /**
     * Requests the orientation matching the current display rotation without forcing the lock.
     */
    void setMachineOrientation() {
        setMachineOrientation(ViewerUtils.getDefaultDisplay(this).getRotation(), false);
    }

    /**
     * Converts each BookmarkEntry's property to BookmarkData for the menu panel.
     */
    private void setNaviData() {
        ArrayList<BookmarkManager.BookmarkEntry> list = mBookMarkManager.getBookmarks();
        ArrayList<BookmarkData> data = new ArrayList<>();
        for(BookmarkManager.BookmarkEntry entry : list) {
            data.add(BookmarkManager.fromProperty(entry.getProperty()));
        }
        MenuManager.getInstance().setPanelItems(data, mBarHistoryList);
    }

    public static void setPinchMode(boolean flg) {
        mIsPinchMode = flg;
    }

    @SuppressLint("WrongConstant")
    private void unlockForceOrientation(boolean applyWaitingOrientation) {
        if (mIsForceOrientationLock) {
            mIsForceOrientationLock = false;
            // With applyWaitingOrientation false, the lock is dropped but the orientation requested while
            // locked is discarded, not applied.
            if (applyWaitingOrientation && mWaitRequestedOrientation != -1)
                setRequestedOrientation(mWaitRequestedOrientation);
            // The waiting request is cleared in both cases, so it cannot be applied twice.
            mWaitRequestedOrientation = -1;
        }
    }

    private void setScreenOrientation() {
        ViewerDatabase viewerDatabase = ViewerDatabase.getInstance();
        int iMoveDirection = viewerDatabase.getMoveDirection(); //Get MoveDirection

        int orientation = ViewerUtils.getRotationForKind(getApplicationContext(), iMoveDirection);
        setRequestedOrientation(orientation);
    }

    /**
     * Stores the current display rotation as the view setting orientation
     * unless the setting is 0, then applies the screen orientation.
     */
    private void setViewSettingCurrentOrientation() {
        ViewerDatabase viewerDatabse = ViewerDatabase.getInstance();
        int iMoveDirection = viewerDatabse.getMoveDirection(); //Get MoveDirection

        if (iMoveDirection != 0) {
            setViewSettingOrientation(ViewerUtils.getDefaultDisplay(this).getRotation());
        }
        mIsOverrideViewerOrientationLock = false;
        setScreenOrientation();
    }

    /**
     * Setting of viewsettingorientation.
     */
    void setViewSettingOrientation(int rotation) {
        ViewerDatabase viewerDatabase = ViewerDatabase.getInstance();
        // Stored as the kind that ViewerUtils maps from the rotation, not as the raw rotation.
        viewerDatabase.setViewSettingOrientation(ViewerUtils.getKindForRotation(getApplicationContext(), rotation));
    }

    /**
     * A pending resume (1) cannot be replaced by a configuration step (2); any other change is
     * accepted. For example pending 1 plus a request for 2 stays 1, while 1 plus a request for 0
     * becomes 0.
     */
    private void setViewRectNextProcess(int nextProcess) {
        if (mViewRectNextProcess != 1) {
            mViewRectNextProcess = nextProcess;
        } else if (nextProcess != 2) {
            mViewRectNextProcess = nextProcess;
        }
    }

    /**
     * Multi-window keeps the system bars and uses ADJUST_NOTHING; otherwise the window goes
     * fullscreen with sticky immersive mode and ADJUST_PAN. On API 30+ the window content is
     * replaced with a fresh blank view, and the bars are controlled through
     * WindowInsetsController. Navigation bars are included only on API 35+.
     */
    private void setWindowLayoutParams() {
        if (mIsMultiWindowMode && Build.VERSION.SDK_INT >= 24) {
            // Fullscreen Mode Off
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= 30) {
                if (mBlankView != null) {
                    removeBlankView(true);
                }
                mBlankView = new FrameLayout(this);
                setContentView(mBlankView, FILL_LAYOUT);

                android.view.WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    if (Build.VERSION.SDK_INT >= 35) {
                        controller.show(android.view.WindowInsets.Type.statusBars()
                                | android.view.WindowInsets.Type.navigationBars());
                    } else {
                        controller.show(android.view.WindowInsets.Type.statusBars());
                    }
                }
                // The post runs after the new blank view's first layout pass, which then
                // re-applies insets and runs the pending viewer-rect step.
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
                    controller.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    if (Build.VERSION.SDK_INT >= 35) {
                        controller.hide(android.view.WindowInsets.Type.statusBars()
                                | android.view.WindowInsets.Type.navigationBars());
                    } else {
                        controller.hide(android.view.WindowInsets.Type.statusBars());
                    }
                }
                mBlankView.post(() -> onMultiWindowLayoutPosted());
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

    /** The blank content (multi-window or fullscreen) has been laid out: the insets are dispatched again and the pending viewer-rect step runs. */
    private void onMultiWindowLayoutPosted() {
        getWindow().getDecorView().requestApplyInsets();
        execGetViewRectNextProcess();
    }

    /**
     * Show the adding scrap dialog, replaced by the progress dialog after 3 seconds.<br>
     */
    void showAddingScrapDialog() {
        // The transparent dialog is shown on every call, but only one timer is scheduled. The
        // timer thread is a daemon, so it does not keep the process alive.
        showCustomDialog(createTransparentDialog());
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
        // Assumes the active view implements MarkerView. Any earlier palette is removed from
        // whichever parent this API level uses before a new palette is wired to the marker manager
        // and the loupe.
        MarkerView activeView = (MarkerView) mContentView.getActiveView();
        mMarkerManager.setMarkColorListener(activeView);
        ColorPalette oldPalette = mMarkerManager.getPalette();
        if (oldPalette != null) {
            if (Build.VERSION.SDK_INT >= 35) {
                marginLayoutManagerAtViewer.removeView(oldPalette);
            } else {
                mPaletLayout.removeView(oldPalette);
            }
        }
        ColorPalette palette = mMarkerManager.createPalette();
        activeView.setMarkerEventListener(mMarkerManager);
        activeView.setISelectPaletteListener(palette);
        LoupeLayout.LoupeController loupeController = mLoupeViewManager.getLoupeController();
        mLoupeViewManager.setOnLoupeViewListener(activeView.createLoupeListener(loupeController));
        palette.setLoupeManagerController(loupeController);
        activeView.setPaletShowNowListener(true);
        palette.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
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
    void showScrapAddRangeDialog() {
        AppLogger.logDebug("[XmdfUiActivity]show scrapAddRangeView");
        Dialog dialog = new ScrapAddRangeDialog(this, mOnDolyMenuListener, new ScrapAddRangeDialog.RangeSelectionListener() {
            @Override
            public void onRangeSelected(int startPage, int endPage) {
                // Range requests use mode 3, and the page count is inclusive: pages 5 to 9 count
                // as 5.
                XmdfUIActivity.this.saveAddScrapPageRequire(new EBookUtil.ScrapPageState(3, startPage, endPage, false, false));
                XmdfUIActivity activity = XmdfUIActivity.this;
                AddScrapPageInfo rangeInfo = activity.createAddScrapPageInfo(activity.mAddScrapPageRequire,
                        ContentsManager.getInstance().getContentDirPath());
                RequestTrigger.getInstance().setPendingRequest(rangeInfo, 3);
                int enabledAddPageToScrapWithErrDialog = activity.isEnabledAddPageToScrapWithErrDialog(78042, null,
                        endPage - startPage + 1,
                        rangeInfo,
                        null,
                        new UiDialogs.ValueCallback2() {
                            @Override
                            public void onResult(Object result) {
                                XmdfUIActivity.this.resetOnceScrapbookSelected();
                            }
                        });
                // 1 starts the add, 0 waits on the limit dialog already posted, and -1 closes the
                // range dialog and shows alert 77035.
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
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        showScrapAddRangeDialog(dialog);
    }

    /**
     * Show the spread scrap confirm dialog when needed, otherwise notify the listener at once.<br>
     */
    void showScrapSpreadConfirmIfNeed(boolean isAddScrapBook, UiDialogs.ValueCallback2 listener) {
        // Only adds to a scrapbook with the confirm setting on show the dialog; otherwise the
        // listener gets isAddScrapBook at once.
        if (isAddScrapBook && ViewerDatabase.getInstance().isScrapSpreadConfirm()) {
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
                    mOnShowAlertDialogListener = null;
                }
            });
            // Not cancelable and without a negative button, so OK is the only way to close it.
            builder.setCancelable(false);
            showScrapSpreadConfirmDialog(builder.create());
            return;
        }
        if (listener != null) {
            listener.onResult(new Boolean(isAddScrapBook));
        }
    }

    /**
     * The argument is not read; failures in the menu are rethrown as 76501.
     */
    private void showSearchBodyWindow(boolean paramBoolean) throws ViewerException {
        try {
            MenuManager.getInstance().toggleSearchTextPalet(false);
        } catch (Exception e) {
            throw new ViewerException(76501, e);
        }
    }

    /**
     * Triggers 1–4 start an add with no new scrapbook, 8 and 9 hand the bookmarks to the menu, and
     * any other trigger is ignored.
     */
    void startAddScrapAsyncTaskWithTrigger(int trigger, ArrayList<BookmarkProperty> scrapSelectedItems,
            ArrayList<BookmarkProperty> scrapHiddenItems, int scrapFolderNodeId) {
        if (trigger != 1 && trigger != 2 && trigger != 3 && trigger != 4) {
            if (trigger != 8 && trigger != 9) {
                return;
            }
            MenuManager.getInstance().setBookmarks(trigger, scrapSelectedItems, scrapHiddenItems, scrapFolderNodeId);
            return;
        }
        startAddScrapAsyncTask(null, trigger, scrapSelectedItems, scrapHiddenItems, scrapFolderNodeId);
    }

    void startLibraryActivity(int menuSelected) {
        mViewerEventType = 0;
        // Event type 0 with no exception tells the library that the viewer closed normally.
        Intent intent = ViewerUtils.buildViewerErrorIntent(getApplicationContext(), ContentsManager.getInstance().getContentsId(), 0, null);
        // BACK_TO_BOOKSHELF is not passed on, so the library starts without a menuSelected extra.
        if (menuSelected != MenuActionIds.BACK_TO_BOOKSHELF) {
            intent.putExtra("menuSelected", menuSelected);
        }
        intent.putExtra("defaultScrapbookId", BookProperty.getInstance().getDefaultScrapbookId());
        startActivity(intent);
        finish();
    }

    private void startLibraryActivityOpenOrigContent(ScrapOriginContentsDetailInfo info) {
        // Event type 2 matches the mode 2 passed to buildViewerErrorIntent for opening the original
        // contents.
        mViewerEventType = 2;
        Intent intent = ViewerUtils.buildViewerErrorIntent(getApplicationContext(), ContentsManager.getInstance().getContentsId(), 2, null);
        // The origin details travel as the contents code and a BookmarkProperty built from them,
        // so the library can open at that position.
        intent.putExtra("originalContentsCode", info.getContentsID());
        BookmarkProperty property = new BookmarkProperty(info);
        AppLogger.logDebug("[XmdfUiActivity]startLibraryActivityOpenOrigContent conentID:"
                + property.getContentsId() + ", type:" + property.getBookmarkType() + ", viewId:" + property.getViewId()
                + ", startOffset:" + property.getStartOffset() + ", endOffset:" + property.getEndOffset()
                + ", flowIndex:" + property.getFlowIndex() + ", position:" + property.getPosition()
                + ", currentposition:" + property.getCurrentPosition());
        intent.putExtra("originalContentsBookmarkInfo", property);
        intent.putExtra("defaultScrapbookId", BookProperty.getInstance().getDefaultScrapbookId());
        startActivity(intent);
        finish();
    }

    public boolean checkAllPermission(Context context) {
        try {
            // An exception during the check sets the permission state to 3 and counts as not
            // granted.
            return checkAllPermission(context, new ArrayList<String>());
        } catch (Exception e) {
            mPermissionCheckState = 3;
            AppLogger.logError("exception = " + e.getMessage());
            return false;
        }
    }

    public void checkAndRequestPermission(Context context) {
        try {
            // State 2 while checking; it becomes 1 only when a request was actually made. Request
            // code 1 is the one onRequestPermissionsResult accepts.
            mPermissionCheckState = 2;
            if (Build.VERSION.SDK_INT >= 23) {
                ArrayList permissionArray = new ArrayList();
                if (!checkAllPermission(context, permissionArray)) {
                    for (int i = 0; i < permissionArray.size(); i++) {
                        AppLogger.logDebug("requestPermission is " + (String) permissionArray.get(i));

                        // The rationale answer is only logged; it does not change the request.
                        if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, (String) permissionArray.get(i))) {
                            AppLogger.logDebug("shouldShowRequestPermissionRationale return false");
                        } else {
                            AppLogger.logDebug("shouldShowRequestPermissionRationale return true");
                        }
                    }

                    if (!permissionArray.isEmpty()) {
                        requestPermissions((String[]) permissionArray
                                .toArray(new String[permissionArray.size()]), 1);
                        mPermissionCheckState = 1;
                    }
                }
            }
        } catch (Exception e) {
            mPermissionCheckState = 3;
            AppLogger.logError("exception = " + e.getMessage());
        }
    }

    @Override
    public boolean checkSystemSettingCanWrite() {
        // Starts at true, so an exception, or an OS below API 23, reports that settings can be
        // written. When they cannot, the dialog with id Integer.MAX_VALUE - 10 is shown.
        boolean canWrite = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(getApplicationContext())) {
                    AppLogger.logDebug("SettingsSystem can Write");
                    canWrite = true;
                } else {
                    AppLogger.logDebug("SettingsSystem can not Write");
                    canWrite = false;
                    showDialogAdapter(Integer.MAX_VALUE - 10);
                }
            } else
                canWrite = true;
        } catch (Exception e) {
            AppLogger.logError("exception = " + e.getMessage());
        }
        return canWrite;
    }

    private void stopObserveFoldFullyOpen() {
        try {
            if (mWindowInfoTrackerCallbackAdapter != null && mWindowLayoutInfoConsumer != null) {
                mWindowInfoTrackerCallbackAdapter.removeWindowLayoutInfoListener(mWindowLayoutInfoConsumer);
            }
        } catch (Exception e) {
            AppLogger.logDebug("[XmdfUIActivity]stopObserveFoldFullyOpen error: " + e.getMessage());
        }
    }

    /**
     * Static accessors used by the anonymous and helper classes to reach private state of a given
     * activity.
     */
    static ScrapMenuController getOnDolyMenuListener(XmdfUIActivity activity) {
        return activity.mOnDolyMenuListener;
    }

    static void setRecreateFlgConunt(int count) {
        recreateFlgConunt = count;
    }

    static KeyEventHandler getOnKeyEventHookListener(XmdfUIActivity activity) {
        return activity.mOnKeyEventHookListener;
    }

    private void unRegisterViewerReceiver() {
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

    static TransProgressDialog.ProgressTaskCallback getOnTransProgressDialogListener(XmdfUIActivity activity) {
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
    private void startPrepareMovePaged(boolean enable) {
        if ((mContentView instanceof ViewerWebView)) {
            ((ViewerWebView) mContentView).setTouchEnabled(enable);
        } else if ((mContentView instanceof XmdfBookView)) {
            ((XmdfBookView) mContentView).postPageLoaded(enable);
        }
    }

    /**
     * Start add scrap move.<br>
     */
    void startScrapAddMove() {
        if (mScrapAddMoveView != null) {
            mScrapAddMoveView.show();
        }
        // The bookmark view stays disabled during the move until stopScrapAddMove enables it
        // again.
        BookmarkManager2.getInstance(this).setViewEnabled(false);
        if ((mContentView instanceof ViewerWebView)) {
            ((ViewerWebView) mContentView).notifyScrapUpdated();
        } else if ((mContentView instanceof XmdfBookView)) {
            ((XmdfBookView) mContentView).startScrapAddMove();
        }
    }

    @Override
    public void addMarginLayoutViewAtOtherView(View view) {
        if (marginLayoutManagerAtOtherView != null) {
            marginLayoutManagerAtOtherView.addView(view);
        }
    }

    /**
     * Add the current page, or the selected range when there is one, to scrap.<br>
     */
    @Override
    public void addScrapCurPage() {
        startNewScrapAndAddScrapAsyncTask(mAddScrapPageRequire.getScrapPages() == null ? 1 : 2);
    }

    /**
     * The flag is passed through unchanged; contentClose passes false.
     */
    public void cancelAddScrapAsyncTask(boolean cancel) {
        ScrapControl contentView = mContentView;
        if (contentView instanceof ViewerWebView) {
            ((ViewerWebView) contentView).cancelAddScrapAsyncTask(cancel);
        } else if (contentView instanceof XmdfBookView) {
            ((XmdfBookView) contentView).cancelAddScrapAsyncTask(cancel);
        }
    }

    @Override
    public void clearSyncAutoBookmark() {
        mSynchroBookmarksManager.clearCurrentBookmark();
    }

    /**
     * Reverses openMovieView: system bars hidden, movie layout removed from the content group,
     * view detached and controller hidden.
     */
    @Override
    public void closeMovieView(View view) {
        setIsSystemAreaDisplay(false);
        mContentViewGroup.removeView(marginLayoutManagerAtMovieView.getBaseMarginLayout());
        marginLayoutManagerAtMovieView.removeView(view);
        marginLayoutManagerAtMovieView.setVisible(false);
    }

    /**
     * Returns null before openContents has created the loupe layout.
     */
    @Override
    public LoupeLayout.LoupeController connectLoupeManager(LoupeView.LoupeListener listener) {
        if (mLoupeViewManager != null) {
            mLoupeViewManager.setOnLoupeViewListener(listener);
            return mLoupeViewManager.getLoupeController();
        }
        return null;
    }

    /**
     * Builds the page request for the current view type; other views give null.
     */
    public AddScrapPageInfo createAddScrapPageInfo(EBookUtil.ScrapPageState source, String value) {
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

        // Gates in order: page-select mode, open dialog, null event and missing power-off handle
        // all consume the key. The handle is notified of down and up before the effect and touch
        // gates apply.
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
            if (keyCode != KeyEvent.KEYCODE_BACK && mNowActionDown) {
                if (mDictSearchManager == null
                 || mDictSearchManager.isSearchable() == false) {
                    return true;
                }
            }

            if (mIsContentCloseNow) {
                return true;
            }

            // Key input counts as activity for the callback registry before hooks, menu and
            // content see it.
            CallbackRegistry.onStart();

            if (mOnKeyEventHookListener != null) {
                if (mOnKeyEventHookListener.handleKeyEvent(currentEvent)) {
                    return true;
                }
            }

            // The menu key on release toggles the menu (resumed if loaded, shown otherwise) and is
            // always consumed.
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
            // On API 35+ no clamping is done. While the menu is shown, touches inside the
            // system-bar insets are dropped; for example with a left inset of 48, a touch at x 30
            // is consumed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                mCorrectionMotionEvent = ev;
                // While the menu is shown, touches on the system bar insets are swallowed
                if(MenuManager.getInstance().isLoaded()) {
                    Insets insets = ViewerUtils.getSystemInsets(this.getApplicationContext());
                    Rect windowSize = ViewerUtils.getCurrentWindowRect(this.getApplicationContext());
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

            // The touch power-off handle gets show on DOWN and dismiss on UP or CANCEL, which also
            // ends mNowActionDown.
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

            // A MOVE arriving after a rotation is turned into an UP, but it is still not
            // dispatched below while the flag stays set.
            if (MotionEvent.ACTION_MOVE == mCorrectionMotionEvent.getAction() && mConfigurationChange) {
                mCorrectionMotionEvent.setAction(MotionEvent.ACTION_UP);
            }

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

            // The loupe sees the same corrected event after the view hierarchy has handled it.
            if (!mConfigurationChange){
            boolean res = super.dispatchTouchEvent(mCorrectionMotionEvent);
            mLoupeViewManager.onTouchAction(mCorrectionMotionEvent);
            return res;
            } else
                return false;

        } catch (final Exception oome) {
            oome.printStackTrace();
            onViewerException(new ViewerException(70006, oome));
        }
        return true;
    }

    /**
     * Same gates as key dispatch for dialogs, effects, closing and a held touch, then the registry
     * is notified.
     */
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

    /**
     * Reloads bookmarks and navigation at once and posts the web view reopen, so it runs after the
     * current call returns. It returns true in every case.
     */
    boolean doReopenScrapContents(final int dispPageIdx) {
        boolean retBool = true;
        AppLogger.logDebug("[XmdfUiActivity]doReopenScrapContents dispPageIdx:" + dispPageIdx);
        mBookMarkManager.loadBookmarks();

        MenuManager.getInstance().refreshNavi();
        setNaviData();

        if (mContentView instanceof ViewerWebView) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ViewerWebView) mContentView).reopenScrapContents(contentPathOf(XmdfUIActivity.this), dispPageIdx);
                }
            });
        }

        return retBool;
    }

    @Override
    public boolean doSynchroBookmark(final Context context) throws ViewerException {
        return mSynchroBookmarksManager.synchronizeBookmarks(context);
    }

    /**
     * The current synced bookmark is cleared before synchronizing; failures are only printed.
     */
    public void doSynchroBookmarkWhenClose(final Context context) {
        mSynchroBookmarksManager.clearCurrentBookmark();
        try {
            doSynchroBookmark(context);
        } catch (ViewerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables and releases the loupe and suppresses the menu until setupAnyCharSelect runs again.
     */
    @Override
    public void endAnyCharSelect() {
        AppLogger.logDebug("char select has been deselected");
        if (mLoupeViewManager != null){
            LoupeLayout.LoupeController lc = mLoupeViewManager.getLoupeController();
            lc.setLoupeEnabled(false);
            lc.release();
        }
        MenuManager.getInstance().setSuppressed(true);
    }

    /**
     * Only acts when orientationChanged held back a rotation. The XMDF view jumps back to its
     * bookmark, and sensor orientation is requested in a posted step.
     */
    public void endSearchBodyEvent() {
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
        super.finish();
        // Without a back or desk key press the default transition is used; both branches below use
        // no animation.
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

        // After an OutOfMemoryError, onStop kills the process.
        if (mIsOutOfMemoryError) {
            mIsKillProcess = true;
        }
    }

    /**
     * true reports the error to the library and finishes; false runs the normal finish effect.
     */
    @Override
    public void finishFromAlert(final boolean isErrordFinish) {
        try {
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
        // Removes the alert that onShowAlertDialog shows under this id.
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

    /**
     * Returns the MarkerID extra, or an empty string when it is absent, which
     * onResumeProcessingExec sends to the auto-bookmark branch.
     */
    protected String getContentsIDAndMarkerID() {
        String destContentsID;
        Intent it = getIntent();
        destContentsID = getIntent().getStringExtra("MarkerID");

        if (destContentsID == null) {
            return "";
        }
        return destContentsID;
    }

    @Override
    public int getCureProcessCount() {
        return mProcessCount;
    }

    /**
     * Null when no content view is open.
     */
    protected BookmarkData getCurrentPosition() {
        BookmarkData bookmarkData = null;
        if (mContentView != null) {
            bookmarkData = mContentView.getBookMarkInfo();
        }
        return bookmarkData;
    }

    /**
     * Visible frame of the decor view in window coordinates. It is an empty rect if there is no
     * decor view.
     */
    @Override
    public Rect getDecorViewRect() {
        Rect viewerRect = new Rect();
        View decorView = this.getWindow().getDecorView();
        if (decorView != null) {
            decorView.getWindowVisibleDisplayFrame(viewerRect);
        }
        return viewerRect;
    }

    /**
     * Returns 0 when a limit was found, when the MIME type is PDF, plain text, ZBK or neo-XMDF
     * scrap, when a web view has more than one view, or when an XMDF view has a limit start or end
     * date. Otherwise the XMDF view decides, and any other active view gives 0.
     */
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
        // At Integer.MAX_VALUE it raises 77200 and returns -1; callers such as showContentEnd stop
        // on a negative result. Otherwise it returns the incremented count, for example 41 → 42.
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
        // On API 35+ the inset types chosen by the viewer margin controller are subtracted from
        // each side: a 1080×2400 frame with a top inset of 100 gives 1080×2300.
        Rect viewerUseRect = getDecorViewRect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && marginLayoutManagerAtViewer != null) {
            if (this.getWindow().getInsetsController() != null) {
                viewerUseRect.inset(getInsets(this.getApplicationContext(), marginLayoutManagerAtViewer.getInsetType()));
            }
        }
        return viewerUseRect;
    }

    /**
     * Creates files/tmp when needed and starts the scrap engine there;
     * finalSrapManagerNotOpenViewer deletes it again. A non-zero engine result throws
     * XmdfException(-99).
     */
    public void initSrapManagerNotOpenViewer() throws XmdfException {
        AppLogger.logDebug("[XmdfUiActivity]initSrapManagerNotOpenViewer");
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
        // True when a non-empty directory was given or the current content has a directory path;
        // it is passed to the native size checks as it is.
        boolean backUpOrRest = (null != dirPath && 0 != dirPath.length()) || (null != ContentsManager.getInstance().getContentDirPath());
        ArrayList<BookmarkProperty> bookmarkList = BookPropertyUtil.getBookmarkMarkerHistroyList();
        String contentsID = null;
        if (null != addScrapPageInfo) {
            contentsID = addScrapPageInfo.getContentsID();
        } else if (null != moveScrapPageInfo) {
            contentsID = moveScrapPageInfo.getContentsID();
        }
        int bresult = 1;

        ArrayList<BookmarkProperty> selectBookmarkList = new ArrayList<BookmarkProperty>();
        for (BookmarkProperty bkmkProp : bookmarkList) {
            selectBookmarkList.add(bkmkProp);
        }

        // An add checks against addScrapPageInfo and a move against moveScrapPageInfo plus
        // dirPath; with neither, the result stays 1.
        if (null != addScrapPageInfo) {
            bresult = ScrapBookModuleManager.checkAddPageSize(backUpOrRest, addScrapPageInfo, selectBookmarkList.size(), selectBookmarkList);
        }else if(null != moveScrapPageInfo){
            bresult = ScrapBookModuleManager.checkCopyPageSize(backUpOrRest, moveScrapPageInfo, dirPath, selectBookmarkList.size(), selectBookmarkList);
        }

        // 0 means over the size limit: the callback is stored and dialog 78045 (during a move) or
        // 78044 is posted. Without a limit text no dialog is posted and -1 is returned.
        if (bresult == 0) {
            AppLogger.logDebug("[isEnableAddPageSizeWithErrDialog] add scrap page size over");
            mOnShowAlertDialogListener = resultCallback;

            String limitSizeText = ScrapBookModuleManager.getLimitSizeString();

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
        // 0 means a backup or restore is running; the callback is stored and dialog 78043 is
        // posted. 1 and -1 are returned without a dialog.
        int bresult = checkDuringBackupRestore(dirPath);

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
    public int isEnabledAddPageToScrapWithErrDialog(int msgId, String contentsID15, long addPageCount, AddScrapPageInfo addScrapPageInfo, MoveScrapPageInfo moveScrapPageInfo, UiDialogs.ValueCallback2 resultCallback) {

        int bresult = 1;
        CheckScrapbookInfo scrapBookInfo = new CheckScrapbookInfo();

        // The contentsID15 argument is used as the scrapbook directory by every check in the
        // chain.
        int isEnabledAddPageToScrapRet = isEnabledAddPageToScrap(contentsID15, addPageCount, scrapBookInfo);
        AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] isEnabledAddPageToScrap ret:"+isEnabledAddPageToScrapRet);
        bresult = isEnabledAddPageToScrapRet;
        if (isEnabledAddPageToScrapRet == 0) {
            long limitSize = 1000;
            // Pages still free, never below 0: with 990 pages the dialog reports 10 free for an
            // add of 20.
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
            switch (msgId) {
                // Only these message ids get the add and free counts; other ids receive null for
                // both.
                case 78039:
                case 78041:
                case 78042: {
                    local_addPageCount = addPageCount;
                    local_unLimit   = unLimit;
                    break;
                }

            }

            postShowAlertDialog(msgId,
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

    @Override
    public boolean isNotRotateResizeXmdf() {
        // XMDF content is neither rotated nor resized while the menu state is -1, the menu is
        // locked or scrap is shown.
        return mOnDolyMenuListener.getMenuState() == -1 || MenuManager.getInstance().isMenuLocked()
                || MenuManager.getInstance().isScrapShown();
    }

    /**
     * PDF再生時の表示設定制御
     */
    public boolean isOnPDFPortrait() {
        return mIsPdfPortrait;
    }

    @Override
    public boolean isProgressBarCancel() {
        return mProgressDialogCancel;
    }

    @Override
    public boolean isProgressBarClosed() {
        return mProgressDialogClose;
    }

    @Override
    public boolean isProgressBarDisplayed() {
        return mNowDisplayProgressBar;
    }

    @Override
    public boolean isScrapBookContent() {
        return ContentsManager.getInstance().getMimeType().equals("application/x-sharp-neo-xmdf-scrap");
    }

    @Override
    public boolean isShowMoveAutoBookmarkDialog() {
        return mSynchroBookmarksManager.isEnabled();
    }

    /**
     * The viewer counts as top-most only when no dialog is showing and the menu is not loaded.
     */
    @Override
    public boolean isTop() {
        // ダイアログ表示中は最前面ではない
        if (isShownDialog()) {
            return false;
        }
        // メニュー未表示時
        if (!MenuManager.getInstance().isLoaded()) {
            return true;
        }
        return false;
    }

    @Override
    public void jumpSyncAutoBookmark(BookmarkProperty property) {
        if (property != null) {
            BookmarkData markInfo = BookmarkManager.fromProperty(property);
            try {
                // メニュー表示中はメニュー側でジャンプする
                if (MenuManager.getInstance().isLoaded()) {
                    MenuManager.getInstance().addItem(markInfo);
                    return;
                }
                if (this.mContentView instanceof ViewerWebView) {
                    ((ViewerWebView) this.mContentView).jumpToPosition(markInfo);
                    return;
                }
                if (this.mContentView instanceof XmdfBookView) {
                    ((XmdfBookView) this.mContentView.getActiveView()).jumpToMark(markInfo);
                    return;
                }
            } catch (Exception e) {
                onViewerException(new ViewerException(71007, e));
            }
        }
    }

    @Override
    public void loadOpeningViewerOrientation() {
        execLoadOpeningViewerOrientation();
    }

    @Override
    public void noticeDictSearchView(boolean isShown) {
        // Only API 35+ builds the other-view margin controller this call uses.
        marginLayoutManagerAtOtherView.setDictSearchDisplay(isShown);
        setIsSystemAreaDisplay(isShown);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug("onActivityResult");
        // 何に対してのレスポンスか判断
        if (requestCode == 1) {
            AppLogger.logDebug("requestCode is SYSTEM_SETING_WRITE_PREMISSOIN_REQUEST_CODE");
            // 判定の結果、未だWRITE_SETTINGS権限がなかった場合
            if (!Settings.System.canWrite(getApplicationContext())) {
                AppLogger.logDebug("SettingsSystem can not Write");
                mPermissionCheckState = 4;
            } else {
                AppLogger.logDebug("SettingsSystem can Write");
            }
        }
    }

    /**
     * The orientation is locked to the current rotation before the finish effect runs. The back
     * flag makes finish use no animation, and the desk flag is cleared.
     */
    @Override
    public void onBackPressed() {
        try {
            // コンテンツクローズ時の回転ロック
            orientationLockOnContentsClose();
            // 戻るボタン押下
            this.mIsBackOrDeskKeyPress = true;
            this.mIsDeskPressed = false;
            effectFinishActivity();
        } catch (Exception e) {
            this.onViewerException(new ViewerException(70006, e));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int newOrientation = this.getApplicationContext().getResources().getConfiguration().orientation;
        if (this.mDeviceOrientation != newOrientation) {
            AppLogger.logDebug("device rotated. orientation:" + newOrientation);
        }
        this.mDeviceOrientation = this.getApplicationContext().getResources().getConfiguration().orientation;
        CallbackRegistry.onStart();
        boolean isNeedRecreate = false; //再生成フラグ
        // On API 24+, a change in screen layout, smallest width or density forces a recreate, and
        // so does a size change while in multi-window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //画面レイアウト・最小画面サイズ・密度が変わった場合
            if ((this.mOldConfiguration.diff(newConfig)
                    & (ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE
                    | ActivityInfo.CONFIG_DENSITY)) != 0) {
                isNeedRecreate = true;
            }
            //マルチウィンドウで画面サイズが変わった場合
            if (this.isInMultiWindowMode() && ((this.mOldConfiguration.diff(newConfig)
                    & ActivityInfo.CONFIG_SCREEN_SIZE) != 0)) {
                isNeedRecreate = true;
            }
        }
        // Updated before deciding, so the next change is compared with this configuration.
        mOldConfiguration.updateFrom(newConfig);
        if (isNeedRecreate) {
            // Pause processing is run by hand before recreate; the counter makes the next layout
            // recreate again or skip the pending step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //(マルチウィンドウ対応) 状態遷移時のメソッドは手動で呼び出し
                onPauseProcessing();
                recreateFlgConunt++;
                this.recreate();
            }
        } else {
            // Without a recreate, the new layout is awaited and then handled by
            // orientationChanged.
            getViewerRect(2);
        }
        orientationChangedCloseView(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle param) {
        // With pid 0 the shelf is started and finish() is called, but the rest of onCreate still
        // runs.
        if (pid == 0) {
            Intent intent = ViewerUtils.buildShelfIntent(getApplicationContext());
            getApplicationContext().startActivity(intent);

            this.finish();
        }

        AppLogger.initCrashReporter(this.getApplicationContext());
        AppLogger.logDebug("onCreate");
        AppLogger.logInfo(AppLogger.describeDevice(this.getApplicationContext()));
        // ExternalStorageのcontextを準備
        ExternalStorage.setContext(this.getApplicationContext());
        // WebViewのデータディレクトリ接尾辞を設定
        try {
            // Gives this process's WebView its own data directory suffix. Android throws if a
            // WebView was already used in the process, hence the empty catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix("VIEWER");
            }
        } catch (Exception e) {
        }
        // スクリーンショット禁止宣言
        Intent screenShotIntent = new Intent("jp.co.welrirel.android.intent.action.DISABLE_SCREENSHOT");
        screenShotIntent.putExtra("jp.co.welrirel.android.intent.extra.disable.PACKAGE_ACTIVITY_NAME",
                this.getPackageName());
        this.sendBroadcast(screenShotIntent);
        this.mIsRestoreNow = false;
        setIsMultiWindowFlg();
        // Window flags are set before super.onCreate so the first layout already uses them.
        setWindowLayoutParams();
        if (mOldConfiguration == null) {
            mOldConfiguration = new Configuration();
            mOldConfiguration.updateFrom(getResources().getConfiguration());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mIsMultiWindowSupport = true;
        } else {
            mIsMultiWindowSupport = false;
        }
        //オリエンテーション取得
        this.mDeviceOrientation = this.getApplicationContext().getResources().getConfiguration().orientation;
        super.onCreate(param);
        try {
            //private content削除
            deleteAllPrivateFiles();
        } catch (Exception e) {
            XmdfUIActivity.this.onViewerException(new ViewerException(72017, e));
            return;
        }
        final FenroLorApi fenroLorApi = FenroLorApi.getInstance();
        // Status 2 marks the viewer running; pause sets 3 and then 0.
        fenroLorApi.setViewerStatus(2);
        //Shelfから渡されたパラメータより、ContentsInfoを取得
        ContentsInfo contentsInfo = getIntent().getParcelableExtra("ContentInfo");
        fenroLorApi.setViewerContentId(contentsInfo.getContentsId());
        mViewerMimeType = contentsInfo.getMimeType();
        fenroLorApi.setViewerMimeType(contentsInfo.getMimeType());
        fenroLorApi.setOnNotifyFromBookShelfListener(mOnNotifyFromBookShelfListener);
    }

    @Override
    protected void onDestroy() {
        AppLogger.logDebug("onDestroy");
        super.onDestroy();
        try {
            mOnNotifyFromBookShelfListener = null;
            if (null != mContentView) {
                // Content still open means a full reset and receiver unregistration; otherwise
                // only the content group is cleared.
                initializeActivity();
                unRegisterViewerReceiver();
            } else {
                contentViewGroupRemoveAllView();
            }
            this.mOldConfiguration = null;
        } catch (Exception e) {
            onViewerException(new ViewerException(71006, e));
        } catch (OutOfMemoryError e) {
            onViewerException(new ViewerException(76426, e));
        }
    }

    @Override
    public void onDismissRecommendDialog() {
        if (null != mRecommendMessageInfo) {
            //対象のメッセージか判定
            int messageId = mRecommendMessageInfo.getErrorNo();
            // Only the two recommend messages use dialog id 2147483644, so only they are deleted
            // here.
            boolean isCommonDialog = messageId == 78003 || messageId == 78004;
            if (isCommonDialog) {
                super.deleteDialog(2147483644);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // メニューキー・検索キーは無視する
        if (keyCode == KeyEvent.KEYCODE_MENU && !(event.isCanceled()) && event.getRepeatCount() == 0) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH && !(event.isCanceled()) && event.getRepeatCount() == 0) {
            return true;
        }
        //作品内音量設定ONの場合にイベントを握りつぶす
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && BookViewSettings.isVolumeKeyEnabled(getApplicationContext())) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            // 戻る、ボリューム押下
            boolean ifEvent = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 戻る押下
                AppLogger.logDebug("pressed back key");

                // Back is handled in this order: cancel an in-progress scrap add, then close the
                // menu, then the dictionary window, then history navigation. It reaches super only
                // if none consumed it.
                if (isScrapAddMove()) {
                    // スクラップ追加遷移処理中にバックキーが押された場合
                    AppLogger.logDebug("[XmdfUiActivity]back key stopScrapAddMove");
                    stopScrapAddMove(ConstantAliases.IntAliasGroupK.STOP_TYPE_BACK_KEY);
                    ifEvent = true;
                } else if (MenuManager.getInstance().isLoaded()) {
                    // メニュー表示後にバックキーが押された場合
                    MenuManager.getInstance().resumeMenu();
                    ifEvent = true;
                } else if (mDictSearchManager != null && mDictSearchManager.hideDictionary()) {
                    // 辞書ウィンドウ(その項目)を出している場合は閉じる
                    ifEvent = true;
                } else {
                    // 履歴遷移判定
                    ifEvent = historyJumpJudge();
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // ボリューム押下
                if (BookViewSettings.isVolumeKeyEnabled(getApplicationContext())) {
                    ifEvent = true;
                }
            }

            if (!ifEvent) {
                return super.onKeyUp(keyCode, event);
            } else {
                return true;
            }
        } catch (Exception e) {
            this.onViewerException(new ViewerException(70006, e));
        }
        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(inMultiWindowMode, newConfig);
        AppLogger.logDebug("onMultiWindowModeChanged:" + inMultiWindowMode);
        setIsMultiWindowFlg();
        setWindowLayoutParams();
        // Entering multi-window pauses processing here only when no recreation is pending, since
        // recreation pauses on its own.
        if (inMultiWindowMode && 0 == recreateFlgConunt) {
            onPauseProcessing();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        this.mIsRestoreNow = false;
        super.onNewIntent(intent);
        AppLogger.logDebug("onNewIntent");
        try {
            // 新しいIntentからコンテンツIDを取得
            String contentid;
            // VIEW intents carry the content id in their data URI; other intents carry it in the
            // ContentID extra.
            String intentAction = intent.getAction();
            if (Intent.ACTION_VIEW.equals(intentAction)) {
                contentid = ViewerUtils.parseGPuserContentId(intent.getData().toString());
            } else {
                contentid = intent.getStringExtra("ContentID");
            }
            String openedContentId = ContentsManager.getInstance().getContentsId(); // コンテンツID
            // The activity is fully reset only when both the new id and the open id are known; the
            // intent is stored so the next resume reads it.
            if (null != contentid && null != openedContentId) {
                initializeActivity();
            }
            this.mIsBackgroundFlg = false;
            this.setIntent(intent);
        } catch (Exception e) {
            this.onViewerException(new ViewerException(71006, e));
        } catch (OutOfMemoryError e) {
            this.onViewerException(new ViewerException(76426, e));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logDebug("onPause");
        stopObserveFoldFullyOpen();
        // マルチウィンドウ対応時は終了時のみ停止処理を行う
        if (!this.mIsMultiWindowSupport || this.isFinishing()) {
            onPauseProcessing();
        }

        NotificationCenter.getInstance().sendNotification(
                NotificationCenter.NotificationEvent.ViewerEnteredBackground.ordinal(), "");

        BrightnessControlView.setSystemBrightness(this.getWindow());
    }

    protected void onPauseProcessing() {
        // After a failed before-open scrap check: while not finishing only the two alerts are
        // removed, and when finishing with no event yet the error screen is launched.
        if (mCheckScrapDbResultBeforeOpen != EBookUtil.ScrapCheckResult.NO_ERROR) {
            if (!this.isFinishing()) {
                this.removeDialogAdapter(2147483646);
                this.removeDialogAdapter(2147483645);
                return;
            }
            if (this.mViewerEventType == -1 && isFinishing()) {
                this.mViewerEventType = 0;

                Intent intent = ViewerUtils.buildViewerErrorIntent(getApplicationContext(),
                        ContentsManager.getInstance().getContentsId(),
                        mViewerEventType,
                        _preException);
                getApplicationContext().startActivity(intent);
            }
            return;
        }

        // 再生ステータスを設定
        final FenroLorApi fenroLorApi = FenroLorApi.getInstance();
        fenroLorApi.setViewerStatus(3);

        // Bookmarks are synced on close only when no error has been recorded.
        if (_preException == null) {   //エラーでない場合のみ同期ブックマークを実行
            this.doSynchroBookmarkWhenClose(this.getApplicationContext());
        }
        // WindowInsetsリスナを解除
        this.clearOnApplyWindowInsetsListener();
        // コールバック登録の解除
        CallbackRegistry.onDetach();
        // A pending request (1) and a denial (5) survive the pause; any other state is reset to 0
        // for a new check.
        if (this.mPermissionCheckState != 1
                && this.mPermissionCheckState != 5) {
            this.mPermissionCheckState = 0;
        }
        try {
            if (this.mContentView != null) {
                this.mContentView.onPause();
            }
            PlatformStubs.reset(); // リセットする

            try {
                // ローカルブロードキャストのレシーバーを解除
                this.unRegisterViewerReceiver();

                if (null != this.mUnlockReceiver) {
                    unregisterReceiver(this.mUnlockReceiver);
                    this.mUnlockReceiver = null;
                }
            } catch (Exception e) {
                //nop
            }
            // 遅延オープン情報をクリア
            this.mDelayed_open_path = null;
            this.mDelayed_open_markInfo = null;
            // クローズ
            this.contentClose();
            if (null != this.mBookMarkManager) {
                // 自動しおりロードコールバック除去
                this.mBookMarkManager.setCallback(null);
            }
            // インスタンス解放
            XmdfAppManager.destroyAll();
            // EventBusすべて削除
            AppEventBus.getInstance().clear();
            // MenuManagerの保持情報を解除
            MenuManager.destroy();
            // USCチェックのコールバックを解除
            this.mHandler.removeCallbacks(this.checkUSC);
            // When not finishing, the content group is emptied at once; when finishing it stays
            // until the activity goes away.
            if (!this.isFinishing()) {//finish以外ではViewのRemoveをする。
                this.contentViewGroupRemoveAllView();
            }
            // Progressive download closes with mode 3 only when finishing and the content-delete
            // extra was set; otherwise it closes with mode 0.
            if (this.isFinishing()) {
                if (this.mPDLContentDeleteFlag == true) {
                    ProgressiveDLManager.close(3);
                } else {
                    ProgressiveDLManager.close(0);
                }
            } else {
                ProgressiveDLManager.close(0);
            }
        } catch (Exception e) {
            this.onViewerException(new ViewerException(70006, e));
        } finally {
            // Runs even when closing threw. With no event recorded, an SD card change launches the
            // error screen and finishes; otherwise finishing launches it once.
            if (mViewerEventType == -1) {
                Intent intent = null;
                if (mIsReceiveSdcardStateChange) {
                    this.mViewerEventType = 0;
                    intent = ViewerUtils.buildViewerErrorIntent
                            (getApplicationContext(), ContentsManager.getInstance().getContentsId(), mViewerEventType, _preException);
                    getApplicationContext().startActivity(intent);
                    this.finish();
                    this.mIsReceiveSdcardStateChange = false;
                }
                // エラー画面を呼び出す
                if (isFinishing() && null == intent) {
                    this.mViewerEventType = 0;
                    Intent intentt = ViewerUtils.buildViewerErrorIntent
                            (getApplicationContext(), ContentsManager.getInstance().getContentsId(), mViewerEventType, _preException);
                    getApplicationContext().startActivity(intentt);
                }
            }
            CallbackRegistry.removeCallback(mPoweroffSwitchForTouch);
            CallbackRegistry.removeCallback(mPoweroffSwitchForDalog);
            CallbackRegistry.removeCallback(mPoweroffSwitchForTB);
            this.mPoweroffSwitchForDalog = null;
            // When going to the desk, the status bar reset is restarted with a 2000 ms delay.
            if (this.mIsGotoDesk) {
                this.mHandler.removeCallbacks(this.sBarCloser);
                this.mHandler.postDelayed(this.sBarCloser, 2000L);
            }
            // バックグラウンド表示中
            mIsBackgroundFlg = true;
            // メモリ解放
            releaseMemory();
            //Database解放
            ViewerDatabase.close();
            // 再生ステータスを設定
            fenroLorApi.setViewerStatus(0);
        }
    }

    @Override
    public void onPdfReturnOrientation() {
        if (isOnPDFPortrait()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onPostShowDialogCheckScrapBeforeErr(final EBookUtil.ScrapStatus scrapStatus, final int errorCode) {
        // The current alert is removed first; the new one is posted so the removal completes
        // before it shows.
        removeAlertDialog();
        // ProgressDialog閉じ終わるのを待って表示
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onShowDialogCheckScrapBeforeErr(scrapStatus, errorCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // State 3 for a foreign request code; otherwise any denied permission leaves state 5. For
        // example grants [GRANTED, DENIED] end in 5.
        this.mPermissionCheckState = 2;
        // 権限リクエストのリクエストコードと符号しているかを判定
        if (1 != requestCode) {
            // 違う場合はreturn
            this.mPermissionCheckState = 3;
            return;
        }

        // 権限リクエストのレスポンスを解析
        for (int i = 0; i < permissions.length; i++) {
            if (PackageManager.PERMISSION_GRANTED == grantResults[i]) {
                AppLogger.logDebug(permissions[i] + " is GRANTED");
            } else {
                this.mPermissionCheckState = 5;
                AppLogger.logDebug(permissions[i] + " is DENIED");
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // バックグラウンド状態にする
        mIsBackgroundFlg = true;
        // 復旧処理中判定
        mIsRestoreNow = true;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppLogger.init(this.getApplicationContext());
        AppLogger.logDebug("onResume");
        super.onResume();
        this.mIsRestoreNow = false;
        // マルチウィンドウ非対応時はここで復帰処理を行う
        if (!mIsMultiWindowSupport) {
            onResumeInitProcessing();
        }

        NotificationCenter.getInstance().sendNotification(
                NotificationCenter.NotificationEvent.ViewerEnteredForeground.ordinal(), "");
        // レイアウト設定
        this.setWindowLayoutParams();
        this.observeFoldFullyOpen();
    }

    protected void onResumeInitProcessing() {
        overridePendingTransition(R.anim.ENTER_ANIM, R.anim.EXIT_ANIM);

        // DummyDialog
        if (mDummyDialog != null) {
            mDummyDialog.dismiss();
            this.mDummyDialog = null;
        }

        mHandler.removeCallbacks(mContentViewGroupRemoveAllRunnable);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // State 1 waits for the permission result. States 0 and 4 check again and wait if that
        // made a request. Every other state resets and awaits the layout with next step 1; a
        // denied state 5 then fails in onResumeProcessingExec with 71018.
        switch (mPermissionCheckState) {
        case 1:
            // Permission check process
            break;
        case 0:
        case 4:
            checkAndRequestPermission(getApplicationContext());
            if (mPermissionCheckState == 1) {
                // Permission check process
                break;
            }
            initializeActivity();
            getViewerRect(1);
            break;
        default:
            initializeActivity();
            getViewerRect(1);
            break;
        }
    }

    protected void onResumeProcessing() {

        // A failed check from an earlier attempt shows its dialog again instead of reopening.
        if(mCheckScrapDbResultBeforeOpen != EBookUtil.ScrapCheckResult.NO_ERROR) {

            // scrap book db recovery failed at last time.

            dispCheckScrapDbDialogBeforeOpen(mCheckScrapDbResultBeforeOpen);

        } else {

            // setContentInfo to ContentsManager
            ContentsInfo contentsinfo = getIntent().getParcelableExtra("ContentInfo");
            if (contentsinfo != null) {
                if(contentsinfo.getMimeType().equals("application/x-sharp-neo-xmdf-scrap")) {
                    // sample book path setting
                    String path = ContentsManager.getInstance().sampleLvfPath(contentsinfo.getContenstsFilepath());
                    contentsinfo.setContenstsFilepath(path);
                }
                ContentsManager.getInstance().setContentsInfo(contentsinfo);
            } else {
                AppLogger.debug("SC_TEST", "ContentInfo == null");
                finish();
                return;
            }

            // Scrap books are checked once per activity instance; mIsCheckScrapBeforeOpen is not
            // reset by initialize.
            if(EBookUtil.isScrapBook() && mIsCheckScrapBeforeOpen == false) {
                mIsCheckScrapBeforeOpen = true;

                int res = EBookUtil.initNative(getApplicationContext());
                if(res != 0){
                    mCheckScrapDbResultBeforeOpen = EBookUtil.ScrapCheckResult.SET_SI_ERROR;
                    dispCheckScrapDbDialogBeforeOpen(mCheckScrapDbResultBeforeOpen);
                    return;
                }
                initSrapManagerNotOpenViewer();

                // All flags are armed with the current count so the check has work to do;
                // checkScrapDbBeforeOpen then continues the open itself.
                EBookUtil.resetState(EBookUtil.FLAG_ALL, mProcessCount);

                // check and recovery
                checkScrapDbBeforeOpen(ContentsManager.getInstance().getContentsFilepath(), ContentsManager.getInstance().getContentsId());
            } else {
                onResumeProcessingExec();
            }
        }
    }

    /**
     * on Resume Processing Exec.
     */
    protected void onResumeProcessingExec() {
        Intent intent = getIntent();
        AppLogger.logDebug("onResumeProcessing");
        ProgressiveDLErrorInfo errorInfo = null;
        try {
            FenroLorApi.getInstance().setViewerStatus(2);
            EBookUtil.resetFlags();

            // Handles are registered once per resume cycle; onPauseProcessing sets the dialog
            // handle to null, which allows the next registration.
            if(mPoweroffSwitchForDalog == null){
                CallbackRegistry.unregisterAll();
                mPoweroffSwitchForDalog = CallbackRegistry.registerCallback();
                mPoweroffSwitchForTouch = CallbackRegistry.registerCallback();
                mPoweroffSwitchForTB = CallbackRegistry.registerCallback();
            }

            // create ViewerDatabase
            ViewerDatabase.create(this);

            MenuManager.create(this, mOnDolyMenuListener);
            ViewerUtils.ensureRotationMaps(this);

            // On these devices, a lock-orientation setting of 0 with system auto-rotate off
            // applies view orientation 0.
            if (DeviceCompat.isUnsupportedS()) {
                if (ViewerDatabase.getInstance().getLockOrientation() == 0 &&
                        !ViewerUtils.isAutoRotateEnabled(getContentResolver())) {
                    ViewerUtils.applyViewOrientation(getApplicationContext(), 0);
                }
            }

            //register receiver
            registerViewerReceiver();
            // USCチェック開始(以後checkUSが5秒ごとに再登録し、onPauseで解除)
            mHandler.post(checkUSC);
            PlatformStubs.initialize(getApplicationContext());
            mIsSuspend = false;
            PlatformStubs.resume();
            ContentsInfo contentsinfo;
            /**
             * check dangerous permission.
             */
            if (mPermissionCheckState == 5 || !checkAllPermission(getApplicationContext())) {
                // failed permission check
                mPermissionCheckState = 5;
                AppLogger.logError("dangerous permission error.");
                throw new ViewerException(71018, "90090");
            }

            // setContentInfo to ContentsManager
            if((contentsinfo = intent.getParcelableExtra("ContentInfo")) == null) {
                AppLogger.debug("SC_TEST", "ContentInfo == null");
                finish();
                return;
            }
            if(contentsinfo.getMimeType().equals("application/x-sharp-neo-xmdf-scrap")) {
                // sample book path setting
                String path = ContentsManager.getInstance().sampleLvfPath(contentsinfo.getContenstsFilepath());
                contentsinfo.setContenstsFilepath(path);
            }

            ContentsManager.getInstance().setContentsInfo(contentsinfo);

            // set dictionary
            ArrayList dicInfoList = BookProperty.getInstance().getAdditionalDictionaries();
            if(dicInfoList != null) {
                ContentsManager.getInstance().setDictionaries(dicInfoList);
                AppLogger.logDebug("dictNum:" + dicInfoList.size());
            } else {
                AppLogger.logDebug("no dict content");
            }

            ArrayList<ScrapbookInfo> scrapInfoList = BookProperty.getInstance().getScrapbooks();
            if(scrapInfoList != null) {
                for (ScrapbookInfo scrapInfo: scrapInfoList) {
                    // sample book path setting
                    String path = ContentsManager.getInstance().sampleLvfPath(scrapInfo.getContentDirPath());
                    scrapInfo.setContentDirPath(path);
                }
                ContentsManager.getInstance().setScrapbooks(scrapInfoList);
                AppLogger.logDebug("scrapNum:" + scrapInfoList.size());
            } else {
                AppLogger.logDebug("no scrap content");
            }

            // The stored default scrapbook is kept only when it is listed. Otherwise the first
            // listed one is used, or null when there are none: with list [A, B] and default C, A
            // becomes current.
            String defaultBook = BookProperty.getInstance().getDefaultScrapbookId();      //Default ScrapBook
            ContentsManager.getInstance().setEnabled(intent.getBooleanExtra("EnableScrapbook", false));

            if (scrapInfoList != null) {
                boolean found = false;
                for (ScrapbookInfo scrapInfo: scrapInfoList) {
                        if(scrapInfo.getContentID().equals(defaultBook)) {
                            found = true;
                        }
                }

                if(scrapInfoList.size() > 0 && found == false) {
                    defaultBook = scrapInfoList.get(0).getContentID();
                } else if(scrapInfoList.size() <= 0) {
                    defaultBook = null;
                }
            } else {
                defaultBook = null;
            }

            ContentsManager.getInstance().setContentId(defaultBook);

            AppLogger.logInfo(ViewerDatabase.getInstance().describeSettings());

            BookPropertyUtil.init();

            BookmarkData markerInfo = null;
            String markerid = null;
            String xmdfFileName = null;

            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                markerInfo = ViewerUtils.parseContentLink(getIntent().getData().toString());
                if(markerInfo != null) {
                    markerid = markerInfo.getLocation();
                }

            } else {
                markerid = getContentsIDAndMarkerID();
            }

            mCustomerId = intent.getStringExtra("CustomerID");
            // Progressive download needs all five extras; then the connection timeouts and retry
            // count are set before open.
            if(intent.hasExtra("CustomerID") && intent.hasExtra("ProgressiveDLUrl")
                    && intent.hasExtra("ProgressiveDLHeader") && intent.hasExtra("ProgressiveDLDirectory")
                    && intent.hasExtra("ProgressiveDLContentDelete")){
                // Progressive DL
                mIsPDL = true;

                // setTimeout
                ProgressiveDLManager.setConnectTimeout(10000, 5000);
                ProgressiveDLManager.setULDataConnectTimeout(30000, 5000);
                ProgressiveDLManager.setConnectRetryCount(3);

                //initialize
                String dir;
                String url;
                String headerParameter;
                String contentId = ContentsManager.getInstance().getContentsId();
                mCustomerId = intent.getStringExtra("CustomerID");

                //set value
                url = intent.getStringExtra("ProgressiveDLUrl");
                headerParameter = intent.getStringExtra("ProgressiveDLHeader");
                dir = intent.getStringExtra("ProgressiveDLDirectory");
                mPDLContentDeleteFlag = intent.getBooleanExtra("ProgressiveDLContentDelete", false);

                AppLogger.debug("SC_TEST", "dir:" + dir);
                AppLogger.debug("SC_TEST", "url:" + url);
                AppLogger.debug("SC_TEST", "headerParameter:" + headerParameter.toString());
                AppLogger.debug("SC_TEST", "contentId:" + contentId);
                AppLogger.debug("SC_TEST", "customerId:" + mCustomerId);

                // create download directory
                File file = new File(dir);
                // A download directory that cannot be created ends the viewer without an error
                // dialog.
                if(!file.exists()) {
                    if(!file.mkdirs()){
                        finish();
                        return;
                    }
                }

                AppLogger.logDebug(AppLogger.describePdlContent(mCustomerId, url, headerParameter.toString(), dir, mPDLContentDeleteFlag));
                errorInfo = ProgressiveDLManager.open(dir, url, headerParameter.toString(), contentId, mCustomerId);
                // A non-zero error code becomes 80100 with its details; the catch below first
                // passes it to HttpErrorChecker.
                if(errorInfo.getErrorCode() == 0L) {
                    xmdfFileName = ProgressiveDLManager.getXMDFFileName(contentId
                            , mCustomerId);
                }else{
                    throw new ViewerException(80100, "92000",
                            errorInfo.getErrorDetailInfo());
                }
            }

            //here getting total copy enable from BookProperty

            mEnableCopyCharNum = BookProperty.getInstance().getEnableCopyCharNum();
            if(mEnableCopyCharNum == -1) {
                mEnableCopyCharNum = 10000;
            }
            if(mEnableCopyCharNum < -1) {
                mEnableCopyCharNum = 0;
            } else if(mEnableCopyCharNum > 10000) {
                mEnableCopyCharNum = 10000;
            }

            // for share service
            String shareMessage = BookProperty.getInstance().getShareMessage();
            if(shareMessage != null && shareMessage.length() > 0){
                mShareMessage = shareMessage;
            }

            String shareUrl = BookProperty.getInstance().getShareUrl();
            if(shareUrl != null && shareUrl.length() > 0){
                mShareUrl = shareUrl;
            }

            // An intent without a marker id ends the viewer; an empty one means the auto bookmark.
            if (markerid == null) {
                finish();
                return;
            }

            // Path priority: downloaded XMDF file, then the browser viewer URL, then the content
            // file path.
            if (xmdfFileName != null) {
                _contentPath = xmdfFileName;
            } else {
                // actual contentpath
                if (ContentsManager.getInstance().getMimeType().equals("application/x-sharp-xmdf-browser-viewer")) {
                    _contentPath = contentsinfo.getBrowserViewerUrl();
                } else {
                    _contentPath = ContentsManager.getInstance().getContentsFilepath();
                }
            }
            AppLogger.debug("SC_TEST", "_contentPath:" + _contentPath);
            // get itemType
            mItemType = ContentsManager.getInstance().getContentType();
            AppLogger.debug("SC_TEST", "mItemType:" + mItemType);

            Intent getIntent = getIntent();
            final String oldContentId = getIntent.getStringExtra("OldContentID");
            String operationUserId = getIntent.getStringExtra("userId");
            boolean jumpBack = getIntent.getBooleanExtra("ContentJumpBack", false);
            // OldContentID is pushed so back returns to it; a fresh open without ContentJumpBack
            // clears the path stack.
            if (oldContentId != null) {
                ContentsManager.getInstance().pushPath(oldContentId);
            } else {
                if (!jumpBack) {
                    ContentsManager.getInstance().clearPaths();
                }
            }

            if (ViewerUtils.checkMaskScrollFregDialog()) {
                ContentsManager.getInstance().setRemedialDir(_contentPath);
                ContentsManager.getInstance().setSelectedLabel(operationUserId);
            }

            BookmarkProperty bookmarkProperty;
            // A non-empty marker while in the foreground opens at that marker (VIEW intents
            // already parsed theirs from the link). Otherwise the auto bookmark is used and the
            // background flag cleared.
            if (markerid.length() != 0 && !mIsBackgroundFlg) {
                // case jump
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    bookmarkProperty = null;
                } else {
                    bookmarkProperty = BookPropertyUtil.getMatchedMarkerId(markerid);
                }
            } else {
                // case auto bookmark
                bookmarkProperty = BookPropertyUtil.getAutoBookmark();
                mIsBackgroundFlg = false;
            }
            // A property that cannot be converted raises 71007 with nonBookmarkListener, which
            // offers to open without it.
            if (bookmarkProperty != null) {
                try {
                    markerInfo = BookmarkManager.fromProperty(bookmarkProperty);
                } catch (Exception e) {
                    AppLogger.logError("bookmark broken error.");
                    throw new ViewerException(71007, e, nonBookmarkListener);
                }
            }

            // for rotate screen
            BookmarkData.BookmarkPosition bmPos = null;
            if (markerInfo != null) {
                bmPos = markerInfo.getPosition();
            }

            // A bookmark with a stored slot forces that orientation and turns on the lock.
            // setScreenOrientation below then only queues its request in
            // mWaitRequestedOrientation.
            if (bmPos != null && bmPos.getSlot() != -1) {
                setRequestedOrientation(bmPos.getSlot(), true);
                mIsOverrideViewerOrientationLock = true;
            }

            if (!DeviceCompat.isLegacyDevice()) {
                setScreenOrientation();
            }

            AppLogger.debug("SC_TEST", "ContentsInfo.getMimetype():" + ContentsManager.getInstance().getMimeType());
            if(mItemType == 10) {
                ContentsManager.getInstance().setTitle(getResources().getString(R.string.msg_title_item_type_10));
            }

            AppLogger.logInfo(AppLogger.describeContent(mEnableCopyCharNum, mShareMessage, mShareUrl));
            AppLogger.logInfo(AppLogger.describeBookmarks());
            AppLogger.logInfo(AppLogger.describeBookmark(bookmarkProperty));
            // Under the keyguard the open is deferred to the unlock receiver.
            boolean isLockScreenFlg = checkLockScreen(_contentPath, markerInfo);
            if (isLockScreenFlg == false) {
                openContents(_contentPath, markerInfo);
            }
            CallbackRegistry.onAttach(getApplicationContext());

        } catch (Exception e) {
            // For progressive download errors, HttpErrorChecker may produce a more specific
            // exception, which is shown instead of 71006.
            if (errorInfo != null) {
                long getErrorCode = errorInfo.getErrorCode();
                if(getErrorCode != 0){
                    int getHttpStatus = errorInfo.getHttpStatus();
                    String getErrorDetailInfo = errorInfo.getErrorDetailInfo();
                    try{
                        HttpErrorChecker.checkResponse(getErrorCode, getHttpStatus, getErrorDetailInfo);
                    }catch(ViewerException v){
                        mPDLExceptionFlag = true;
                        onViewerException(v);
                        return;
                    }
                }
            }
            onViewerException(new ViewerException(71006, "90008", e));
        } catch (OutOfMemoryError e) {
            onViewerException(new ViewerException(76426, e));
        }
    }

    /**
     * Override onSearchRequested() method
     * @see android.app.Activity#onSearchRequested()
     */
    @Override
    public boolean onSearchRequested() {
        // Opens a web search for the stored string; when no browser exists a toast is shown. It
        // returns true in every case.
        try {
            Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
            search.putExtra(SearchManager.QUERY, mSearchString);
            startActivity(search);
        } catch (ActivityNotFoundException ex) {
            UiDialogs.showToast(this, R.string.msg_browser_not_found);
            AppLogger.logWarn("browser does not exist ... ActivityNotFoundException ");
        }
        return true;
    }

    /**
     * Shows an alert dialog for the given error code.
     */
    @Override
    public void onShowAlertDialog(final int errorCode, final DialogInterface.OnClickListener alertCanceledListener, final int buttonStyle) {

        // check PDL error
        final ViewerException pCheckViewerEx = (ViewerException) checkPDLError(ContentsManager.getInstance().getContentsId(), mCustomerId);
        // A progressive download error takes precedence: the progress bar is dismissed and that
        // exception is shown instead of the alert.
        if (pCheckViewerEx != null) {
           dismissProgressBarAdapter();
           onViewerException(pCheckViewerEx);
           return;
        } else {
           mPDLExceptionFlag = false;
        }

        // Recommend messages 78003/78004 use their own holder and dialog id; every other alert
        // shares id 2147483645, so a new alert replaces the stored message.
        if (errorCode == 78004 || errorCode == 78003) {
            mRecommendMessageInfo = new ScrapSelectBookView(errorCode, alertCanceledListener, buttonStyle);
            showDialogAdapter(2147483644);
        } else {
            _messageInfo = new ScrapSelectBookView(errorCode, alertCanceledListener, buttonStyle);
            showDialogAdapter(2147483645);
        }
    }

    /**
     * Shows the message of the given error code as a toast.
     */
    @Override
    public void onShowAlertToast(int errorCode) {
        String[] msgs = ViewerUtils.getErrorMessage(this, errorCode, null);
        // Index 1 of the message array is the text shown in the toast.
        UiDialogs.showToastText(this, msgs[1]);
    }

    // scrap manager APIs error to show dialog
    @Override
    public void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int errorCode) {
        // SIZE_ERROR shows nothing when the engine gives no limit text; other statuses show
        // nothing at all.
        if(scrapStatus == EBookUtil.ScrapStatus.API_ERROR) {
            onShowAlertDialog(errorCode, null, 1);
        } else if(scrapStatus == EBookUtil.ScrapStatus.SIZE_ERROR) {
            String limitSizeString = ScrapBookModuleManager.getLimitSizeString();
            if(limitSizeString != null) {
                onShowAlertDialog(78046, null, 1, limitSizeString, null, null);
            }
        } else if(scrapStatus == EBookUtil.ScrapStatus.RESTORE_ERROR) {
            onShowAlertDialog(78047, null, 1);
        }
    }

    /**
     * Progress work run by onShowProgressBar. The defaults allow showing, indeterminate style,
     * support and an empty execute.
     */
    public static abstract class ProgressTask {

        public boolean canShowProgress() {
            return true;
        }

        public abstract boolean isReady();

        public abstract void setActive(boolean isActive);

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
        // Returns false when the task refuses or a bar already exists, and true without showing
        // during close. A ready task runs on a new thread under the indeterminate (2147483643) or
        // determinate (2147483639) dialog; a task that is not ready runs on the calling thread.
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
            task.execute();
        }
        return true;
    }

    @Override
    public void onShowPwdDialog(final int msgID,final int titleId, final int layoutId,
            final int posAction, final DialogInterface.OnClickListener posListener, final int negAction,
            final DialogInterface.OnClickListener negListener, final DialogInterface.OnCancelListener cancelListener,
            final DialogInterface.OnKeyListener keyListener) {

        // Sets the flag isShownDialog checks, so input is blocked while the password dialog is up.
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
        dialog.setDismissMessage(getDismissMessForDialog());
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.logDebug("onStart");
        // Requests permissions on start unless a request is pending, write-settings is missing or
        // a denial was recorded.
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

        // Kills the process after an OutOfMemoryError once the activity has stopped.
        if (mIsKillProcess) {
            // ライフサイクル終了時にプロセスを削除する
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onViewerException(final Exception e) {
        // Status 3 is set before the error is handled.
        FenroLorApi.getInstance().setViewerStatus(3);
        super.onViewerException(e);
    }

    @Override
    public void openMovieView(View movieView) {

        // ステータスバーを表示する。
        setIsSystemAreaDisplay(true);

        // The movie layout goes on top of the content group, with system bars shown while it
        // plays.
        mContentViewGroup.addView((marginLayoutManagerAtMovieView.getBaseMarginLayout()));
        marginLayoutManagerAtMovieView.addView(movieView);
        marginLayoutManagerAtMovieView.setVisible(true);
    }

    @Override
    public void openViewInfo(boolean isViewer, boolean isContentCopy, boolean isDeleteContent,
            boolean isRepair, boolean isRebuilt, boolean isPath) {
        // The six-flag form passes false as the cutout-area flag.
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
                    int messageCode = mRecommendMessageInfo.getErrorNo();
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
            mDictSearchManager.onConfigurationChanged(newConfig);
        }
        // MenuMgrの制御に従いクローズ
        try {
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
        // The old alert is removed now; the new one is posted so it appears after the removal.
        removeAlertDialog();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onShowAlertDialog(msgId, listener, titleId, formatArgs);
            }
        });
    }

    @Override
    public void releaseMemory() {
        // Drops per-open references and views, resets the orientation lock state and forces
        // removal of the blank view; onPause and initializeActivity call it.
        mDictSearchManager = null;
        if (mBookMarkManager != null) {
            mBookMarkManager.release();
            mBookMarkManager = null;
        }
        mMarkerManager = null;
        _historyInfo = null;
        mContentView = null;
        if (mPaletLayout != null) {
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
        // The lock, its pending request and the override are all cleared together so a new open
        // starts unlocked.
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
            marginLayoutManagerAtOtherView.removeView(otherView);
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
        // Null ids are replaced in place with an empty string before the lists go to FenroLorApi.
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

        // The web view refreshes its active view; the XMDF view gives focus to its active view.
        if (mContentView instanceof ViewerWebView) {
            ((ViewerWebView) mContentView).refreshActiveView();
        } else if (mContentView instanceof XmdfBookView) {
            ((XmdfBookView) ((ScrapControl) mContentView).getActiveView()).requestViewFocus();
        }
    }

    @Override
    public void resetBookmark() {
        mBookMarkManager.loadBookmarks();
        // With the menu shown, menu item 3 is enabled exactly when the marker list is non-empty.
        if (MenuManager.getInstance().isLoaded()) {
            final ArrayList<BookmarkProperty> BurlGetPropertyList = BookPropertyUtil
                    .getBookmarkMarkerList();
            if (BurlGetPropertyList == null || BurlGetPropertyList.size() == 0) {
                setMenuItemEnabled(3, false);
            } else {
                setMenuItemEnabled(3, true);
            }
        }
        MenuManager.getInstance().refreshNavi();
        setNaviData();
    }

    public void resetOnceScrapbookSelected() {
        mOnceScrapbookSelected = false;
    }

    @Override
    public void saveAddScrapPageRequire(EBookUtil.ScrapPageState addScrapPageRequire) {
        mAddScrapPageRequire = addScrapPageRequire;
    }

    /**
     * Saved as an auto bookmark type without XMDF offsets, unlike saveAutoBookmarkZbf.
     */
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

    /**
     * The web view builds the bookmark from the named value, which is then saved through the ZBF
     * path.
     */
    @Override
    public void saveAutoBookmarkLvf(String id, ViewerWebView.NamedValue allBookmarkName) {
        // 自動ブックマーク保存機設定がONの場合、自動ブックマークを追加する。
        if (isSaveAutoBookmark()) {
            if (allBookmarkName != null) {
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
            // The XMDF start and end offsets are added before saving; errors are only printed.
            if (bookmarkData != null) {
                bookmarkData.setFlowId(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK));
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
        // The search manager's dismiss callback ends the quick search and restores the bookmark
        // icon.
        SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // 終了時にビューアに渡すためのコールバック
        manager.setOnDismissListener(mOnDismissListenerBySearchManager);
        // 選択へActivity側へ移動するためにonSearchRequested関数をコール
        onSearchRequested();

    }

    @Override
    public void setBookMovieOrientation(boolean forceSensorOrientation) {
        // Ignored while closing. Without forced sensor, an overridden lock is first stored as the
        // view setting and any content lock released; then orientation setting 0 chooses machine
        // orientation or sensor.
        if (mIsBackOrDeskKeyPress == false) {

            if (forceSensorOrientation == false) {

                if (mIsOverrideViewerOrientationLock) {
                    setViewSettingCurrentOrientation();
                }

                // 書籍で画面回転のロックが掛かっている場合、ロックを解除する
                unlockForceOrientation(true);
            }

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
        // System bars are only toggled outside multi-window mode.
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
        // Movie mode paints the viewer margins black; otherwise the book background color is used.
        if (isMovieMode) {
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
            mIsPdfPortrait = true;
            setMachineOrientation();
        }
    }

    /**
     * For example 30 of 120 gives 0.25, so the bar shows 25.
     */
    @Override
    public void setProgressRate(int processCount) {
        if (mProgressBar != null) {
            final float rate = (float) processCount / (float) mTotalSize;
            mProgressBar.setProgress((int) (rate * 100));
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Public requests never force, so a content lock defers them.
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
        if (mContentView.getActiveView() instanceof ItemViewContract.BookItemListener
                && mDictSearchManager != null) {
            ((ItemViewContract.BookItemListener) mContentView.getActiveView())
                .setDictSearchListener(mDictSearchManager.getOnRequestSearchListener());
        }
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

	@Override
	public void showContentEnd(ProgressListener progressListener) {
		AppLogger.debug("contentEnd");
		if (progressListener != null) {
			progressListener.onFinish();
		}
		// In a scrap book the auto bookmark is reset to the first page and saved only when it
		// differs from before; a negative process count aborts before the viewer closes.
		if (EBookUtil.isScrapBook()) {
			final BookmarkProperty bookMark = BookPropertyUtil.getAutoBookmark();
			if (bookMark != null) {
				final BookmarkProperty oldBookMark = new BookmarkProperty(bookMark);
				bookMark.setFlowIndex(0);
				bookMark.setStartOffset(0);
				bookMark.setEndOffset(0);
				bookMark.setPosition(0);
				bookMark.setPageNumber(mOnDolyMenuListener.getPageTitle(0));
				bookMark.setCurrentPosition("1");
				bookMark.setUpdateFlg(1);
				bookMark.setUpdateTime(EBookUtil.formatDateJst(new Date(), "yyyy/MM/dd HH:mm:ss"));
				
				// プロパティ自身の値同士で同一のものか比較し、その結果が異なった場合だけ自動記憶ブックマークを更新する
				if (!bookMark.isSameAutoBookmarkWhenUpdate(oldBookMark)) {
					final int nextProcessCount = getNextProcessCount();
					if (nextProcessCount < 0) {
						return;
					}
					bookMark.setProcessCount(nextProcessCount);
					EBookUtil.updateScrapBookmark(ContentsManager.getInstance().getContentsFilepath(), ContentsManager.getInstance().getContentsId(),
							bookMark);
					// DB側の更新が終わったらBookPropertyUtil側の更新を行う
					BookPropertyUtil.updateAutoBookmark(bookMark);
					AppLogger.debug("save autobookmark 読了 " + AppLogger.describeBookmark(bookMark));
				}
			}
		}

		// ========================
		// Viewerの操作終了と判断
		// ========================
		doSynchroBookmarkWhenClose(getApplicationContext());
		// Event type 1 reports reading to the end before the library is started and the viewer
		// finishes.
		mViewerEventType = 1;
		
		startActivity(ViewerUtils.buildViewerErrorIntent(getApplicationContext(), ContentsManager.getInstance().getContentsId(), mViewerEventType, _preException));
		finish();
	}

	@Override
	public void showMoveAutoBookmarkDialog(final BookmarkProperty autoBookProperty, final BookmarkProperty curBookProperty, final MoveListener moveListener) {
		AppLogger.debug("[XmdfUiActivity]show showMoveAutoBookmarkDialog");
		// Multi-view web content never shows the big-image icon title.
		boolean isBigImage = isBigImage();
		
		// 1view構成以外はiconのtitleは表示しない
		if (mContentView instanceof ViewerWebView) {
			if (((ViewerWebView) mContentView).getViewIdCount() != 1) {
				isBigImage = false;
			}
		}
		Dialog dialog = new MoveAutoBookmarkDialog(this, isBigImage, autoBookProperty, curBookProperty, moveListener);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		showMoveAutoBookmarkDialog(dialog);
	}

	public boolean showsSelectScrapDialog() {
		// Shown when scrapbooks exist and none was chosen yet in this open, or the scrapbook list
		// changed.
		return ContentsManager.getInstance().getScrapbooks().size() > 0 && (!mOnceScrapbookSelected || ViewerDatabase.getInstance().isScrapbookUpdated()) ;
	}

	@Override
	public void startActivity(Intent intent) {
		Set<String> categories = intent.getCategories();
		// ブラウザ起動可能なIntentは、許可フラグが無い限り直接起動しない
		if (categories != null && categories.contains("android.intent.category.BROWSABLE")
				&& !intent.getBooleanExtra("jp.co.welrirel.galapagos.ThroughCategoryBrowsable", false)) {
			IntentGuard.handleBrowsableIntent(intent);
			return;
		}
		intent.removeExtra("jp.co.welrirel.galapagos.ThroughCategoryBrowsable");
		super.startActivity(intent);
	}

	public void startAddScrapAsyncTask(ScrapbookInfo scrapbookInfo, int addMode, ArrayList<BookmarkProperty> bookmarks,
			ArrayList<BookmarkProperty> scrapBookmarks, int option) {
		// With no scrapbooks known yet, a newly created scrapbook becomes the current one.
		if (ContentsManager.getInstance().getScrapbooks().size() == 0 && scrapbookInfo != null) {
			ContentsManager.getInstance().setContentId(scrapbookInfo.getContentID());
		}
		if (mContentView instanceof ViewerWebView) {
			((ViewerWebView) mContentView).onScrapInfoChanged(scrapbookInfo, addMode, bookmarks, scrapBookmarks, option);
			return;
		}
		if (mContentView instanceof XmdfBookView) {
			((XmdfBookView) mContentView).startAddScrapTask(scrapbookInfo, addMode, bookmarks, scrapBookmarks, option);
		}
	}

	/**
	 * コンテンツ側からのIntent実行処理.
	 */
	@Override
	public void startIntent(final Intent intent) {
		try {
			UiDialogs.cancelToast();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// startIntent marks its intent with the pass extra, so the overridden
						// startActivity launches it directly.
						intent.putExtra("jp.co.welrirel.galapagos.ThroughCategoryBrowsable", true);
						startActivity(intent);
					} catch (Exception e) {
						ViewerException ve = new ViewerException(71015, "90087", e,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}, "");
						onViewerException(ve);
					}
				}
			});
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startMailTo(final String mailAddress) {
		try {
			AppLogger.debug("[startMailTo]mailAddress:" + mailAddress);
			UiDialogs.cancelToast();
			// The mail, dial and browser launches are posted after cancelling any toast; a missing
			// app shows a toast instead of an error.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// メールURI
						Uri uri = Uri.parse(mailAddress);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						UiDialogs.showToast(XmdfUIActivity.this, R.string.page_text_copy_application_not_found_error_message);
					} catch (Exception e) {
						onViewerException(e);
					}
				}
			});
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startMaker() {
		showMarkWindow();
	}

	/**
	 * With scrapbooks, the current one is checked with flags reset to count 0 and the add follows
	 * from the check. Without any, the adding dialog is shown and a scrapbook is created first.
	 */
	public void startNewScrapAndAddScrapAsyncTask(int addMode) {
		if (ContentsManager.getInstance().hasScrapbooks()) {
			if ((mDestScrapInfo = ContentsManager.getInstance().findCurrentScrapbook()) == null) {
				return;
			}
			EBookUtil.resetState(EBookUtil.FLAG_ALL, 0);
			checkScrapDbAfterOpen(addMode, new ArrayList<>(), new ArrayList<>());
			return;
		}
		showAddingScrapDialog();
		requestCreateScrapbook(addMode);
	}

    @Override
    public void startPageLinkJumpEffect(final int arrow, final EffectListener effectListener) {
        try {
            if (mPageZoomEffect != null) {
            	mPageZoomEffect.setEffectListener(effectListener);
            	mPageZoomEffect.showColorEffect(arrow);
            }
        } catch (Exception e) {
            onViewerException(new ViewerException(70006, e));
        }
    }

	@Override
	public void startPageZoomEffect(boolean isEffect, Bitmap bitmap, View zoomView, EffectListener listener) {
        try {
            if (mPageZoomEffect != null) {
            	// No zoom animation runs: the listener is told the effect ended with -1 and the
            	// layer is hidden. The bitmap and view are not used.
            	if (listener != null) { 
            		listener.onEffectEnd(-1);
            	}
            	// エフェクトは表示せずに非表示にする
            	mPageZoomEffect.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            onViewerException(e);
        }
	}

	@Override
	public void startSearchBody() {
		try {
			showSearchBodyWindow(false);
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startSearchDictionary() {
		try {
			showDictionaryWindow();
		} catch (Exception e) {
		    onViewerException(new ViewerException(76401, e));
		}
	}

	@Override
	public void startStoreApp(String url) {
		AppLogger.debug("[startStoreApp]url:" + url);
		EBookUtil.handleSearchResult(this, mHandler, url);
	}

	@Override
	public void startTel(final String telNumber) {
		try {
			AppLogger.debug("[startTel]tel:" + telNumber);
			UiDialogs.cancelToast();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						final Uri uri = Uri.parse(telNumber);
						final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						UiDialogs.showToast(XmdfUIActivity.this, R.string.page_text_copy_application_not_found_error_message);
					} catch (Exception e) {
						onViewerException(e);
					}
				}
			});
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startWebBrowser(final String url) {
		try {
			AppLogger.debug("[startWebBrowser]url:" + url);
			UiDialogs.cancelToast();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Uri uri = Uri.parse(url);
						final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						UiDialogs.showToast(XmdfUIActivity.this, R.string.page_text_copy_application_not_found_error_message);
					} catch (Exception e) {
						onViewerException(e);
					}
				}
			});
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void stopScrapAddMove(int toastResId) {
		if (mScrapAddMoveView != null) {
			mScrapAddMoveView.hide();
		}
		BookmarkManager2.getInstance(this).setViewEnabled(true);
		if (mContentView instanceof ViewerWebView) {
			((ViewerWebView) mContentView).onActiveViewDetached();
		} else if (mContentView instanceof XmdfBookView) {
			((XmdfBookView) mContentView).resumeDisplay();
		}
		// A toast is shown only for a non-zero id.
		if (toastResId != 0) {
			UiDialogs.showToastForced(this, toastResId);
		}
	}

	@Override
	public void unLockForceOrientation(int result) {
		// The result is not read; the override is cleared and the lock released with its pending
		// request applied.
		mIsOverrideViewerOrientationLock = false;
		unlockForceOrientation(true);
	}

    @Override
    public void updateMarginLayoutManagerAtViewer(boolean isCutoutMode) {
        // Cutout mode applies cutout insets; otherwise they are reset. Either way the insets are
        // applied at once.
        if (isCutoutMode) {
            marginLayoutManagerAtViewer.applyCutoutInsets();
        } else {
            marginLayoutManagerAtViewer.resetInsets();
        }
        // 実際に適用させる
        marginLayoutManagerAtViewer.requestInsetsApply();
    }

    /**
     * While the lock is on, ordinary requests are only stored, the last one winning;
     * unlockForceOrientation(true) applies it later. A forced request applies at once and turns
     * the lock on.
     */
    private void setRequestedOrientation(int requestedOrientation, boolean isForceRequest) {
    	// 強制ロック中は要求を保留し、ロック解除時に適用する
    	if (mIsForceOrientationLock && !isForceRequest) {
    		mWaitRequestedOrientation = requestedOrientation;
    	} else {
    		super.setRequestedOrientation(requestedOrientation);
    	}
    	if (isForceRequest) {
    		mIsForceOrientationLock = true;
    	}
    }

	@Override
	public void openViewInfo(boolean isCheckOpenPrevPage, boolean isCheckOpenVArrowPrevPage, 
	        boolean isCheckOpenNextPage, boolean isCheckOpenVArrowNextPage, 
            boolean isCheckOpenLeftPage, boolean isCheckOpenRightPage, boolean isCutoutArea) {
		// The cutout-area call shows the icon even after the one-shot flag was used; afterwards
		// the flag is always false.
		mIsShowPageMoveIcon = isCutoutArea ? true : mIsShowPageMoveIcon;

		if (mIsShowPageMoveIcon) {
			mPageMoveIconView.show(isCheckOpenPrevPage, isCheckOpenVArrowPrevPage, 
                    isCheckOpenNextPage, isCheckOpenVArrowNextPage, 
                    isCheckOpenLeftPage, isCheckOpenRightPage);
		}
		mIsShowPageMoveIcon = false;
	}

    private void setMachineOrientation(int requestMachineOrientation, boolean isForceRequest) {
        // The rotation is mapped to an orientation value before the request.
        setRequestedOrientation(ViewerUtils.getOrientationIndex(getApplicationContext(), requestMachineOrientation), isForceRequest);
    }

    private boolean isShownDialog(int dialogId) {
    	// Looks up one tracked dialog by id; an unknown id counts as not showing.
    	Dialog dialog = mDialogs.get(dialogId);
    	if (dialog != null) {
    		return dialog.isShowing();
    	}
    	return false;
    }

	/**
	 * Denied permission names are appended to permissionArray; below API 23 every check passes.
	 */
	public boolean checkAllPermission(Context context, ArrayList<String> permissionArray) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Permissionチェック
				final PermissionChecker permissionChecker = new PermissionChecker(context);

				// パーミッションチェックを行う
				return permissionChecker.collectDeniedPermissions(permissionArray) == 0;
			} else {
				// 6.0未満端末なら常にチェックを通す
				return true;
			}
		} catch (Exception e) {
			this.mPermissionCheckState = 3;
			AppLogger.error("exception = " + e.getMessage());
			return false;
		}
	}

    /**
     * {@inheritDoc}
     * 引数を拡張したメソッド
     */
    @Override
    public void onShowAlertDialog(int messageId, DialogInterface.OnClickListener listener, int dialogType, Object... args) {
    	super.onShowAlertDialog(messageId, listener, dialogType, args);
    }

	private boolean getSuspend() {
		return false;
	}

	private void showDictionaryWindow() {
		// Assumes an XmdfBookView active view and searches its selected text with the saved
		// palette gravity.
		mDictSearchText = ((XmdfBookView) mContentView.getActiveView()).getSelectedText();
		mDictSearchManager.showDictionary(mDictSearchText,
				ContentsManager.getInstance().getDictionaries(), mDictionaryPaletteGravity);
	}

	@Override
    public void changeDictionaryWindowByNewView() {
        // 前のViewで開いていた辞書ウィンドウを新しいViewの上に出し直す
        if (mChangeDictionaryWindow) {
            mChangeDictionaryWindow = false;
            mDictSearchManager.reshowDictionary();
        }
    }
	
    @Override
    public void changeDictionaryWindowByOldView() {
        // Remembers whether a dictionary window was open on the old view so
        // changeDictionaryWindowByNewView can show it again.
        mChangeDictionaryWindow = mDictSearchManager != null && mDictSearchManager.hideDictionary();
    }

	public void saveStatusToExStatusManagerModule(String fileKey,
			String[][] statusData) {
	}

	@Override
	public void setPaletFocus() {
	}

	@Override
	public void startMakerOnEffect(boolean isInviewEffectSettingON) {
		// 空の処理
	}

	/**
	 * Default hooks allow starting, continuing and finishing, and cancel does nothing; subclasses
	 * supply execute and onFinished.
	 */
	public abstract static class ViewerTask {
		public void cancel() {
		}

		public boolean canStart() {
			return true;
		}

		public boolean canContinue() {
			return true;
		}

		public boolean canFinish() {
			return true;
		}

		public abstract boolean execute();

		public abstract void onFinished(boolean result);
	}
}
