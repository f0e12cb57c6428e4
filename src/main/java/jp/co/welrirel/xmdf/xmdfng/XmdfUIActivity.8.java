package jp.co.welrirel.xmdf.xmdfng;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ContentsInfo;
import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.ScrapMenuController;
import com.alvelio.menu.view.BrightnessControlView;
import app.error.ViewerException;
import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLManager;
import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.util.ConstantAliasesForParam;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.PlatformStubs;
import jp.co.welrirel.xmdf.xmdfng.util.SynchroBookmarksManager;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import app.context.ExternalStorage;
import app.viewer.ViewerActivityControl;

/**
 * XMDFビューワの画面を表示するActivity
 */
public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {

    // プロセスID
    public static int pid = 0;
    // 再生成した回数
    private static int recreateFlgConunt = 0;
    // オリエンテーションが変更されたかを判定
    private int mDeviceOrientation;
    //onCreateで設定されるコンフィグレーション情報。
    private Configuration mOldConfiguration;
    // Power Off Switch
    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTB;
    private CallbackRegistry.CallbackHandle mPoweroffSwitchForTouch;
    // しおりマネージャー
    private BookmarkManager mBookMarkManager;
    // シグナル用のハンドラー
    private Handler mHandler;
    // 戻るキー押下フラグ
    private boolean mIsBackOrDeskKeyPress;
    // デスクトップキー押下フラグ
    private boolean mIsGotoDesk;
    // PDF縦表示フラグ
    private boolean mIsPdfPortrait;
    // バックグラウンド状態フラグ
    private boolean mIsBackgroundFlg = false;

    MarginInsetsController marginLayoutManagerAtOtherView;

    private StatusBarCloser sBarCloser; // ステータスバーを閉じる
    // SDカード変更を受信したか
    private boolean mIsReceiveSdcardStateChange;
    private BroadcastReceiver mUnlockReceiver;
    // 遅延オープン情報
    private String mDelayed_open_path;
    private BookmarkData mDelayed_open_markInfo;
    // 終了時にプログレッシブDLコンテンツを削除するフラグ
    private boolean mPDLContentDeleteFlag = false;
    private int mViewerEventType; // ビューワーに返すイベント
    // マルチウィンドウ対応フラグ
    private boolean mIsMultiWindowSupport;
    private EBookUtil.ScrapCheckResult mCheckScrapDbResultBeforeOpen; // オープン前のスクラップDBチェック結果
    private String mViewerMimeType;
    // 自動ブックマークマネージャー
    private SynchroBookmarksManager mSynchroBookmarksManager;
    private Runnable checkUSC;
    // スクラップ制御
    private ScrapMenuController mOnDolyMenuListener;
    // FenroLorApiからの通知用
    private FenroLorApi.OnNotifyFromBookShelfListener mOnNotifyFromBookShelfListener;

    @Override
    public boolean isNotRotateResizeXmdf() {
        // Rotation and resize are refused while the menu state is -1 or the menu has locked either
        // one.
        return mOnDolyMenuListener.getMenuState() == -1 || MenuManager.getInstance().isRotateLocked()
                || MenuManager.getInstance().isResizeLocked();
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
        // This throws if the content manager has no MIME type yet.
        return ContentsManager.getInstance().getMimeType().equals("application/x-sharp-neo-xmdf-scrap");
    }

    @Override
    public boolean isShowMoveAutoBookmarkDialog() {
        return mSynchroBookmarksManager.isEnabled();
    }

    @Override
    public boolean isTop() {
        // ダイアログ表示中は最前面ではない
        if (isShownDialog()) {
            // The activity counts as top only when no dialog is shown and the menu is not loaded.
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
            BookmarkData markInfo = BookmarkManager.fromBookmarkProperty(property);
            try {
                // メニュー表示中はメニュー側でジャンプする
                if (MenuManager.getInstance().isLoaded()) {
                    MenuManager.getInstance().jumpToMark(markInfo);
                    return;
                }
                if (this.mContentView instanceof XmdfContentView) {
                    ((XmdfContentView) this.mContentView).jumpToMark(markInfo, false);
                    return;
                }
                if (this.mContentView instanceof XmdfBookView) {
                    ((XmdfBookView) this.mContentView.getActiveView()).jumpToMark(markInfo);
                    return;
                }
            } catch (Exception e) {
                // Any failure while jumping is reported as 71007 and is not rethrown.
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
        marginLayoutManagerAtOtherView.setDictSearchViewShown(isShown);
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

    @Override
    public void onBackPressed() {
        try {
            // コンテンツクローズ時の回転ロック
            orientationLockOnContentsClose();
            // 戻るボタン押下
            this.mIsBackOrDeskKeyPress = true;
            // Back clears the desk flag so the finish is treated as a back press, not a desk
            // transition.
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
        // The diff above must be taken before this update. Otherwise the next change is compared
        // against itself and never triggers a recreate.
        mOldConfiguration.updateFrom(newConfig);
        if (isNeedRecreate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //(マルチウィンドウ対応) 状態遷移時のメソッドは手動で呼び出し
                onPauseProcessing();
                // The counter is static, so it survives recreate(). Once it is non-zero,
                // onMultiWindowModeChanged stops calling onPauseProcessing, because a recreate
                // here has already run that processing by hand.
                recreateFlgConunt++;
                this.recreate();
            }
        } else {
            // The viewer rect is recalculated only when the activity is not being recreated.
            getViewerRect(2);
        }
        orientationChangedCloseView(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle param) {
        // A pid of 0 starts the shelf and finishes this activity. finish() does not return, so the
        // setup below still runs.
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
            // setDataDirectorySuffix throws if a WebView was already used in this process. The
            // exception is ignored so onCreate continues.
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
        setWindowLayoutParams();
        // mOldConfiguration is nulled in onDestroy, so each new instance takes a fresh baseline
        // for the diff in onConfigurationChanged.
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
            // If the private files cannot be deleted, onCreate stops before the viewer status and
            // content ID are registered.
            XmdfUIActivity.this.onViewerException(new ViewerException(72017, e));
            return;
        }
        final FenroLorApi fenroLorApi = FenroLorApi.getInstance();
        fenroLorApi.setViewerStatus(2);
        //Shelfから渡されたパラメータより、ContentsInfoを取得
        ContentsInfo contentsInfo = getIntent().getParcelableExtra("ContentInfo");
        fenroLorApi.setViewerContentId(contentsInfo.getContentsId());
        mViewerMimeType = contentsInfo.getMimeType();
        fenroLorApi.setViewerMimeType(contentsInfo.getMimeType());
        // The listener field is cleared in onDestroy, so this registration belongs to this
        // instance's lifetime.
        fenroLorApi.setOnNotifyFromBookShelfListener(mOnNotifyFromBookShelfListener);
    }

    @Override
    protected void onDestroy() {
        AppLogger.logDebug("onDestroy");
        // super.onDestroy runs first; the cleanup below is wrapped so neither exceptions nor
        // OutOfMemoryError escape.
        super.onDestroy();
        try {
            mOnNotifyFromBookShelfListener = null;
            // Without a content view there is nothing to initialise or unregister; only the view
            // group is emptied.
            if (null != mContentView) {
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
            int messageId = mRecommendMessageInfo.getMessageId();
            // Only messages 78003 and 78004 remove the common dialog.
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
                // menu, then history navigation. It reaches super only if none consumed it.
                if (isScrapAddMove()) {
                    // スクラップ追加遷移処理中にバックキーが押された場合
                    AppLogger.logDebug("[XmdfUiActivity]back key stopScrapAddMove");
                    stopScrapAddMove(ConstantAliasesForParam.IntAliasGroupK.STOP_TYPE_BACK_KEY);
                    ifEvent = true;
                } else if (MenuManager.getInstance().isLoaded()) {
                    // メニュー表示後にバックキーが押された場合
                    MenuManager.getInstance().resumeMenu();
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
        // After an exception the key is reported as consumed.
        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(inMultiWindowMode, newConfig);
        AppLogger.logDebug("onMultiWindowModeChanged:" + inMultiWindowMode);
        setIsMultiWindowFlg();
        setWindowLayoutParams();
        // Entering split screen before any recreate closes the content, since onPause will not do
        // it under multi-window support.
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
            String intentAction = intent.getAction();
            if (Intent.ACTION_VIEW.equals(intentAction)) {
                // A VIEW intent must carry data, or this throws and is reported as 71006.
                contentid = ViewerUtils.extractContentId(intent.getData().toString());
            } else {
                contentid = intent.getStringExtra("ContentID");
            }
            String openedContentId = ContentsManager.getInstance().getContentsId(); // コンテンツID
            // The activity is reset only when the new intent names a content and one is already
            // open.
            if (null != contentid && null != openedContentId) {
                initializeActivity();
            }
            this.mIsBackgroundFlg = false;
            // After setIntent, getIntent returns the new intent.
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

        // The system brightness is restored on every pause, including while the content stays
        // open.
        BrightnessControlView.setSystemBrightness(this.getWindow());
    }

    protected void onPauseProcessing() {
        // If the scrap DB check failed before opening, no content was opened. When not finishing,
        // only the two check dialogs are removed. When finishing, an event type of -1 is reset to
        // 0 and the error screen is shown.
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

        // A close that follows a viewer error skips the bookmark sync, so an error-state position
        // is not pushed.
        if (_preException == null) {   //エラーでない場合のみ同期ブックマークを実行
            this.doSynchroBookmarkWhenClose(this.getApplicationContext());
        }
        // WindowInsetsリスナを解除
        this.clearOnApplyWindowInsetsListener();
        // コールバック登録の解除
        CallbackRegistry.onDetach();
        // States 1 and 5 (5 is set when a permission was denied) survive a pause. Every other
        // state, including 4 from the WRITE_SETTINGS check, resets to 0.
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
            if (null != this.mBookMarkManager) {
                // 自動しおりロードコールバック除去
                this.mBookMarkManager.setCallback(null);
            }
            // クローズ
            this.contentClose();
            // インスタンス解放
            XmdfAppManager.destroyAllByForce();
            // EventBusすべて削除
            AppEventBus.getInstance().clear();
            // MenuManagerの保持情報を解除
            MenuManager.release();
            // USCチェックのコールバックを解除
            this.mHandler.removeCallbacks(this.checkUSC);
            // When finishing, the views go with the activity. Otherwise they are removed now,
            // because the instance stays alive in the background.
            if (!this.isFinishing()) {//finish以外ではViewのRemoveをする。
                this.contentViewGroupRemoveAllView();
            }
            if (this.isFinishing()) {
                // The progressive download content is deleted (3) only when finishing with the
                // delete flag set. Every other path closes with 0.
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
            // An event type of -1 launches the error screen once. The SD card branch sets intent,
            // so the isFinishing() branch below cannot start a second error activity after
            // finish().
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
            // Of the three handles, only this one is nulled here.
            this.mPoweroffSwitchForDalog = null;
            if (this.mIsGotoDesk) {
                this.mHandler.removeCallbacks(this.sBarCloser);
                // The pending closer is removed before reposting, so at most one runs, 2000 ms
                // after the pause.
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
        // The state is 2 while the result is parsed, 3 for an unrelated request code, and 5 if
        // anything was denied.
        this.mPermissionCheckState = 2;
        // 権限リクエストのリクエストコードと符号しているかを判定
        if (1 != requestCode) {
            // 違う場合はreturn
            this.mPermissionCheckState = 3;
            return;
        }

        // 権限リクエストのレスポンスを解析
        for (int i = 0; i < permissions.length; i++) {
            // grantResults is indexed by the permissions length, so both arrays must have the same
            // length. A single denial leaves the state at 5 even if later entries are granted.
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
            // Without multi-window support, onPause always tore down the content, so it is
            // reopened here.
            onResumeInitProcessing();
        }

        NotificationCenter.getInstance().sendNotification(
                NotificationCenter.NotificationEvent.ViewerEnteredForeground.ordinal(), "");
        // レイアウト設定
        this.setWindowLayoutParams();
        // This pairs with stopObserveFoldFullyOpen in onPause.
        this.observeFoldFullyOpen();
    }
}
