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
import windowinfo.WindowInfoCallbackAdapter;

public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {

    /**
     * Public static final String keys are compile-time constants and are inlined into other
     * classes that use them, so changing a value needs those classes rebuilt as well, along with
     * any sender or receiver that writes the literal itself.
     */
    public static final String CONTENT_ID_KEY = "ContentID";
    public static final String PDL_CUSTOMER_ID_KEY = "CustomerID";
    private static final String ID_USER_ID_KEY = "userId";
    private static final String BOOKMARK_ERROR_MESSAGE = "BookMarkInfo is null.";
    /**
     * Static fields belong to the class, not to one activity instance, so their values outlive an
     * activity that is destroyed and recreated in the same process.
     */
    public static int pid = 0;
    private static boolean mIsPinchMode = false;

    private String _contentPath;
    private BookmarkData _historyInfo;
    private Handler mHandler;
    private boolean mIsOutOfMemoryError;
    /** Value of current item type */
    private int mItemType;
    private MotionEvent mCorrectionMotionEvent;

    private boolean mIsGotoDesk;

    private boolean mIsShowPageMoveIcon;

    /** Move icon for page change */
    private AutoHideOverlay mPageMoveIconView;
    /** Flag for screen rotation */
    private boolean mThumbnailViewerRotate;
    private boolean mIsPdfPortrait;
    /** Flag for whether the end of the viewer */
    private boolean mIsContentCloseNow;
    private MarkerColorManager mMarkerManager;
    private static final String CONTENTJUMPBACK_ID_KEY = "ContentJumpBack";
    private boolean mNowActionDown;
    /** Flag indicating backgrounded */
    private boolean mIsBackgroundFlg;
    /**
     * A blank final must be assigned exactly once in every constructor; unlike the static
     * constants, its value is per instance and is not inlined into other classes.
     */
    private final int PERMISSIONS_REQUEST_STARTVIEWER;
    private View mBlankView;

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
    private ItemViewContract mDictSearchManager;
    /** 拡大鏡（ルーペ表示）クラス */
    private LoupeLayout mLoupeViewManager;

    private boolean mIsSuspend;

    private ShutdownReceiver shutdownReceiver;

    private boolean mIsMultiWindowSupport = false;
    /** Value indicating multiwindow mode */
    private boolean mIsMultiWindowMode = false;

    /** Keyboard hook function */
    private KeyEventHandler mOnKeyEventHookListener;
    private static int recreateFlgConunt = 0;
    /** マーカー/しおり情報クラス */
    private BookmarkManager mBookMarkManager;
    private SynchroBookmarksManager mSynchroBookmarksManager;

    private int mTotalSize;
    private boolean mConfigurationChange;

    /** メニューレイアウト */
    private ViewGroup mMenuLayout;

    private EBookUtil.ScrapPageState mAddScrapPageRequire;

    private PointF mTmpPoint;

    private EffectFrameLayout mPageZoomEffect;

    private Executor mWindowLayoutInfoExecutor;

    private androidx.core.util.c_2<androidx.window.layout.m_2> mWindowLayoutInfoConsumer;

    /**
     * Boxed so that null is a third state apart from true and false; unboxing it while it is still
     * null throws NullPointerException.
     */
    private Boolean mIsFoldSpreadEnabled = null;

    /**
     * A java.util.Timer that has been cancelled cannot schedule again, and a TimerTask can be
     * scheduled only once; both throw IllegalStateException on reuse, so each delayed show needs a
     * fresh Timer and a fresh ProgressDialogTask.
     */
    private Timer mShowAddingScrapDialogTimer;

    private class StatusBarCloser implements Runnable {
        @Override
        public void run() {
            // Does its work on whichever thread runs it, always against this activity instance
            // rather than any other.
            invokeDelayedStatusBarReset(XmdfUIActivity.this);
        }
    }

    /**
     * TimerTask bodies run on the Timer's own background thread, not the UI thread, so all dialog
     * work in run() is posted through the activity's handler instead of being done here.
     */
    private class ProgressDialogTask extends TimerTask {
        androidx.fragment.app.e_2 activity;

        ProgressDialogTask(androidx.fragment.app.e_2 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            getHandler(XmdfUIActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    // The adding-scrap dialog and the range dialog are removed before the progress
                    // dialog is shown, so only the progress dialog is left on screen.
                    dismissAddingScrapDialog(XmdfUIActivity.this);
                    XmdfUIActivity.this.removeScrapAddRangeDialog();
                    XmdfUIActivity.this.showProgressDialog(XmdfUIActivity.this.createProgressDialog());
                }
            });
        }
    }
    private ProgressDialogTask mShowProgressDialogTimerTask;


    /**
     * OnShowAlertDialog listener
     */
    private UiDialogs.ValueCallback2 mOnShowAlertDialogListener;

    private int mHaveLimitInfo;



    private int mProcessCount;
    private String mViewerMimeType;
    private boolean mIsLoadOpeningViewerOrientation;
    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTB;
    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTouch;
    private DialogCallback mShowDialogListener;
    private WindowInfoCallbackAdapter mWindowInfoTrackerCallbackAdapter;

    ArrayList<IndexTreeList.IndexItem> mDataArray;
    /**
     * Same rule as PERMISSIONS_REQUEST_STARTVIEWER: assigned once per constructor and fixed
     * afterwards.
     */
    private final int PERMISSION_CHECK_DONE_UNAUTHORIZED;
    private final int PERMISSION_CHECK_DONE_DISP_ERRORDIALOG;

    /**
     * Blank finals like the fields above, so each must be set in every constructor before use.
     */
    private final int NEXT_PROCESS_NONE;
    private final int NEXT_PROCESS_RESUME;
    private final int NEXT_PROCESS_CONFIGURATION;
    private int mViewRectNextProcess;

    public static final String PDL_HEADER = "ProgressiveDLHeader";
    public static final String PDL_URL    = "ProgressiveDLUrl";
    public static final String PDL_DIRECTORY 	= "ProgressiveDLDirectory";

    public static final String PDL_CONTENTDELETE = "ProgressiveDLContentDelete";
    private static final String ID_KEY = "ID";
    public static final String OLDCONTENT_ID_KEY = "OldContentID";
    private static final String MODE_KEY = "Mode";
    private boolean mIsOverrideViewerOrientationLock;
    /**
     * A single LayoutParams instance shared by every view it is handed to; changing its fields
     * would change the layout of all of them.
     */
    private static final ViewGroup.LayoutParams FILL_LAYOUT =
            new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
    private ViewGroup mContentViewGroup;
    MarginInsetsController marginLayoutManagerAtViewer;
    MarginInsetsController marginLayoutManagerAtOtherView;
    MarginInsetsController marginLayoutManagerAtMovieView;
    private BroadcastReceiver mUnlockReceiver;

    private String mSearchString;


    private String mDelayed_open_path;
    private BookmarkData mDelayed_open_markInfo;
    private boolean mResetOrientationOnScreenHandOff;
    private boolean mIsBackOrDeskKeyPress;
    private boolean mIsRegistReceiver;
    private Configuration mOldConfiguration;
    private int mWaitRequestedOrientation;
    private boolean mWaitRotationFlg;
    private boolean mIsKillProcess;
    private static final String DISABLE_SNAPSHOT    = "jp.co.welrirel.android.intent.action.DISABLE_SCREENSHOT";
    private static final String DISABLE_PACKAGE_NAME = "jp.co.welrirel.android.intent.extra.disable.PACKAGE_ACTIVITY_NAME";
    private boolean mIsForceOrientationLock;
    /**
     * API level 21 is Android 5.0.
     */
    private static final int ANDROID_OS_5 = 21;

    private boolean mPDLContentDeleteFlag;
    private int mViewerEventType;
    private BroadcastReceiver volumeChangeReceiver;
    private static final String TAG = "SC_TEST";

    private final int CONTENTS_PROTECT_CHECK_UPDATE_TIME;
    private boolean mIsReceiveSdcardStateChange = false;

    private int mEnableCopyCharNum;
    private String mShareMessage;
    private String mShareUrl;

    private static final String EXTRA_KEY_THROUGH_CATEGORY_BROWSABLE
            = "jp.co.welrirel.galapagos.ThroughCategoryBrowsable";

    private boolean mOnceScrapbookSelected;
    private ScrapbookInfo mDestScrapInfo;
    private boolean mIsCheckScrapBeforeOpen;
    private EBookUtil.ScrapCheckResult mCheckScrapDbResultBeforeOpen;
    private FooterBarView mScrapAddMoveView;
    /**
     * A compile-time int constant, inlined the same way into any class that reads it.
     */
    public static final int SHOW_ADDING_SCRAP_DIALOG_DELAY = 3000;



    private boolean mChangeDictionaryWindow = false;

    private boolean mChangeDictionaryMinMode = false;

    private final BroadcastReceiver sdCardStateReceiver;

    private String mDictSearchText;
    private int mDictionaryPaletteGravity;

    private DialogInterface.OnClickListener mOutSideErrorLitener;
    private final static String bookMarkListClassName = "jp.co.welrirel.exapps.bookshelfapp.MarkerListApp";

    private EffectStatusListener mEffectStatusListener;

    private DialogInterface.OnClickListener nonBookmarkListener;
    private DialogInterface.OnClickListener mAutoBookmarkErrorLitener;

    private FenroLorApi.OnNotifyFromBookShelfListener mOnNotifyFromBookShelfListener;
    private DialogInterface.OnDismissListener mBookmarkListOnDismissListener;
    private ScrapMenuController mOnDolyMenuListener;
    private SearchManager.OnDismissListener mOnDismissListenerBySearchManager;
    private DialogInterface.OnKeyListener mbookMarkListKeyListener;
    /** 「デスクに戻る」ダイアロググリックリスナー */
    private DialogInterface.OnClickListener mGoDeskClickListener;
    private DialogInterface.OnClickListener mOnClickListener;

    private int mDeviceOrientation;

    private View.OnClickListener mOnClickListenerScrapAddMoveView;

    private TransProgressDialog.ProgressTaskCallback mOnTransProgressDialogListener;
    private DialogInterface.OnClickListener mUSBDebugErrMsgListener;
    private DialogInterface.OnClickListener mDateErrMsgListener;


    private Runnable checkUSC;

    private ArrayList<BookmarkData> mBarHistoryList;

    private static final String MARKER_ID = "MarkerID";

    private static final long STATUS_BAR_RESET_DELAY = 2000;

    private Runnable mContentViewGroupRemoveAllRunnable;

    private StatusBarCloser sBarCloser;

    private BrowserViewerView.Listener mBrowserViewerViewListener;

    private class ShutdownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Comparing from the literal keeps an intent with a null action from throwing; only
            // the shutdown broadcast leads to the reset and the content close, in that order.
            if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
                AppLogger.logDebug("shutdown");
                PlatformStubs.reset();
                invokeContentClose(XmdfUIActivity.this);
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

}
