package jp.co.welrirel.xmdf.xmdfng;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

import app.error.ViewerException;
import app.viewer.ViewerActivityControl;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ContentsInfo;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.ScrapMenuController;

import java.io.File;
import java.util.ArrayList;
import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLErrorInfo;
import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLManager;
import jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.HttpErrorChecker;
import jp.co.welrirel.xmdf.xmdfng.util.PlatformStubs;
import jp.co.welrirel.xmdf.xmdfng.util.ScrapSelectBookView;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * Viewer top Activity.
 */
public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {

    private ScrapMenuController mOnDolyMenuListener;

    private boolean mIsBackgroundFlg;

    private boolean mIsSuspend;

    private Handler mHandler;

    /**
     * Search string.
     */
    private String mSearchString;

    private Runnable mContentViewGroupRemoveAllRunnable;

    private DialogInterface.OnClickListener nonBookmarkListener;

    private String _contentPath;

    private boolean mPDLContentDeleteFlag;

    private int mEnableCopyCharNum;

    private String mShareMessage;

    private String mShareUrl;

    private int mItemType;

    private boolean mIsCheckScrapBeforeOpen;

    private EBookUtil.ScrapCheckResult mCheckScrapDbResultBeforeOpen;

    private int mProcessCount;

    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTouch;

    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTB;

    private boolean mIsOverrideViewerOrientationLock;

    protected void onResumeInitProcessing() {
        overridePendingTransition(R.anim.ENTER_ANIM, R.anim.EXIT_ANIM);

        // DummyDialog
        if (mDummyDialog != null) {
            // The reference is cleared so the next resume does not dismiss it again.
            mDummyDialog.dismiss();
            this.mDummyDialog = null;
        }

        // Cancels any pending run of the view group removal, so the content views are not cleared
        // after resuming.
        mHandler.removeCallbacks(mContentViewGroupRemoveAllRunnable);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // State 1 means a permission request is in progress, so initialization waits for a later
        // resume. States 0 and 4 check again first. All other states initialize directly.
        switch (mPermissionCheckState) {
        case 1:
            // Permission check process
            break;
        case 0:
        case 4:
            checkAndRequestPermission(getApplicationContext());
            // The check may have started a request and set state 1. Initializing now would run
            // before the user answers.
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

        // A scrapbook database check that failed earlier is reported again on each resume, and the
        // content is not opened.
        if(mCheckScrapDbResultBeforeOpen != EBookUtil.ScrapCheckResult.NO_ERROR) {

            // scrap book db recovery failed at last time.

            dispCheckScrapDbDialogBeforeOpen(mCheckScrapDbResultBeforeOpen);

        } else {

            // setContentInfo to ContentsManager
            ContentsInfo contentsinfo = getIntent().getParcelableExtra("ContentInfo");
            if (contentsinfo != null) {
                // Scrapbook content has its file path rewritten by sampleLvfPath before it is
                // stored.
                if(contentsinfo.getMimeType().equals("application/x-sharp-neo-xmdf-scrap")) {
                    // sample book path setting
                    String path = ContentsManager.getInstance().sampleLvfPath(contentsinfo.getContenstsFilepath());
                    contentsinfo.setContenstsFilepath(path);
                }
                ContentsManager.getInstance().setContentsInfo(contentsinfo);
            } else {
                // Without ContentInfo there is nothing to open, so the activity ends.
                AppLogger.debug("SC_TEST", "ContentInfo == null");
                finish();
                return;
            }

            // The scrapbook database is checked only on the first resume. The flag is set before
            // the check so that a failing check is not repeated.
            if(EBookUtil.isScrapBook() && mIsCheckScrapBeforeOpen == false) {
                mIsCheckScrapBeforeOpen = true;

                int res = EBookUtil.initNative(getApplicationContext());
                // A nonzero result from native init is stored as SET_SI_ERROR, so later resumes
                // show the same dialog.
                if(res != 0){
                    mCheckScrapDbResultBeforeOpen = EBookUtil.ScrapCheckResult.SET_SI_ERROR;
                    dispCheckScrapDbDialogBeforeOpen(mCheckScrapDbResultBeforeOpen);
                    return;
                }
                initSrapManagerNotOpenViewer();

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

            // Callbacks are registered once per activity. Any registrations already present are
            // removed first.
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

            // On these devices, orientation 0 is applied when no orientation lock is stored and
            // system auto-rotate is off.
            if (DeviceCompat.isUnsupportedS()) {
                if (ViewerDatabase.getInstance().getLockOrientation() == 0 &&
                        !ViewerUtils.isAutoRotateEnabled(getContentResolver())) {
                    ViewerUtils.applyViewOrientation(getApplicationContext(), 0);
                }
            }

            //register receiver
            registerViewerReceiver();
            PlatformStubs.initialize(getApplicationContext());
            mIsSuspend = false;
            AppEventBus.getInstance().resume();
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
            // The same sample path rewrite as in onResumeProcessing is applied to the ContentInfo
            // read here.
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

            String defaultBook = BookProperty.getInstance().getDefaultScrapbookId();      //Default ScrapBook
            ContentsManager.getInstance().setEnabled(intent.getBooleanExtra("EnableScrapbook", false));

            // Picks the default scrapbook. A stored id that matches no entry, including a null id,
            // falls back to the first scrapbook. An empty or null list gives null.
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
            // Progressive download is used only when all five extras are present. CustomerID alone
            // is read either way.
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
                // If the download directory cannot be created, the activity closes without an
                // error dialog.
                if(!file.exists()) {
                    if(!file.mkdirs()){
                        finish();
                        return;
                    }
                }

                AppLogger.logDebug(AppLogger.describePdlContent(mCustomerId, url, headerParameter.toString(), dir, mPDLContentDeleteFlag));
                errorInfo = ProgressiveDLManager.open(dir, url, headerParameter.toString(), contentId, mCustomerId);
                // An error code of 0 means the open succeeded. Any other code is thrown, and the
                // catch below maps it using the HTTP status.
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
            // The copy limit is clamped to 0..10000, and -1 counts as the maximum. For example, -1
            // becomes 10000, -5 becomes 0, 20000 becomes 10000, and 300 stays 300.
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

            // A null marker id ends the activity, while an empty id is valid and selects the auto
            // bookmark. This check runs after any progressive download has been opened.
            if (markerid == null) {
                finish();
                return;
            }

            // A progressive download file name takes precedence. Browser viewer content is opened
            // by URL, and all other types by file path.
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
            // An old content id is pushed so the user can go back to it. Without one, history is
            // cleared unless this launch is itself a jump back.
            if (oldContentId != null) {
                ContentsManager.getInstance().pushPath(oldContentId);
            } else {
                if (!jumpBack) {
                    ContentsManager.getInstance().clearPaths();
                }
            }

            if (ViewerUtils.isFeatureDisabled()) {
                ContentsManager.getInstance().setRemedialDir(_contentPath);
                ContentsManager.getInstance().setSelectedLabel(operationUserId);
            }

            BookmarkProperty bookmarkProperty;
            // A non-empty marker id means jumping to a location. An empty id, or a return from the
            // background, uses the auto bookmark instead. The background flag is cleared so only
            // one resume is forced to the auto bookmark.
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
            // A bookmark property that cannot be converted aborts opening with a dedicated error
            // and listener.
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

            // A slot of -1 means no saved orientation. Otherwise the bookmark's orientation is
            // applied and marked as overriding the viewer lock.
            if (bmPos != null && bmPos.getSlot() != -1) {
                setRequestedOrientation(bmPos.getSlot(), true);
                mIsOverrideViewerOrientationLock = true;
            }

            // Legacy devices keep their orientation as set so far.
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
            // While the screen is locked, the content is not opened here.
            boolean isLockScreenFlg = checkLockScreen(_contentPath, markerInfo);
            if (isLockScreenFlg == false) {
                openContents(_contentPath, markerInfo);
            }
            CallbackRegistry.onAttach(getApplicationContext());

        } catch (Exception e) {
            // errorInfo is only set once a progressive download open was attempted, so earlier
            // failures get the generic error. A nonzero download error is first mapped through
            // HttpErrorChecker. If that mapping throws, its exception is shown instead of the
            // generic one.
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
        try {
            Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
            search.putExtra(SearchManager.QUERY, mSearchString);
            startActivity(search);
        } catch (ActivityNotFoundException ex) {
            UiDialogs.showToast(this, R.string.msg_browser_not_found);
            AppLogger.logWarn("browser does not exist ... ActivityNotFoundException ");
        }
        // Returns true even when no activity handles the web search. That failure is reported only
        // by a toast.
        return true;
    }

    /**
     * Shows an alert dialog for the given error code.
     */
    @Override
    public void onShowAlertDialog(final int errorCode, final DialogInterface.OnClickListener alertCanceledListener, final int buttonStyle) {

        // check PDL error
        final ViewerException pCheckViewerEx = (ViewerException) checkPDLError(ContentsManager.getInstance().getContentsId(), mCustomerId);
        // A pending progressive download error replaces the requested alert. Otherwise the
        // download error flag is reset.
        if (pCheckViewerEx != null) {
           dismissProgressBarAdapter();
           onViewerException(pCheckViewerEx);
           return;
        } else {
           mPDLExceptionFlag = false;
        }

        // These two codes use a separate message field and dialog id from all other error codes.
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
        UiDialogs.showToastText(this, msgs[1]);
    }

    // scrap manager APIs error to show dialog
    @Override
    public void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int errorCode) {
        if(scrapStatus == EBookUtil.ScrapStatus.API_ERROR) {
            onShowAlertDialog(errorCode, null, 1);
        } else if(scrapStatus == EBookUtil.ScrapStatus.SIZE_ERROR) {
            String limitSizeString = ScrapBookModuleManager.getLimitSizeString();
            // A size error with no limit string shows no dialog.
            if(limitSizeString != null) {
                onShowAlertDialog(78046, null, 1, limitSizeString, null, null);
            }
        } else if(scrapStatus == EBookUtil.ScrapStatus.RESTORE_ERROR) {
            onShowAlertDialog(78047, null, 1);
        }
    }
}
