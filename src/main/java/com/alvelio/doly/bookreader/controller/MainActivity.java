/*
 * Runs the app's top-level Android activity, which hosts the shelf, login, maintenance,
 * force-update and error views through ViewCoordinator and forwards user and web commands to the
 * ServiceModel singleton. Lifecycle callbacks and onNewIntent set up the process once, sort
 * incoming intents (notification, viewer close, home), and reboot the app when the service or
 * WebView has gone. A small state machine (frontViewState, moving MAIN to WAIT_VIEWER to VIEWER
 * and back to MAIN) tracks whether the viewer is in front. While it is, goLoginView keeps the
 * request in reservingUrlInfo and replays it after the viewer closes. alertDialogDisplayed keeps
 * alerts from stacking, and a Handler-based loading timer turns a stalled load into the default
 * error view.
 */
package com.alvelio.doly.bookreader.controller;

import com.alvelio.doly.bookreader.views.ViewerContract.ButtonAction;
import com.alvelio.doly.bookreader.views.ViewerContract.MessageCode;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;
import com.alvelio.doly.bookreader.views.ViewerContract.StatusConverter;

import core.ViewerRegistry;

import res.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.doly.bookreader.logic.action.BackPressAction;
import com.alvelio.doly.bookreader.logic.action.SyncHandler;
import com.alvelio.doly.bookreader.model.DownloadContinueModel;
import com.alvelio.doly.bookreader.model.DownloadContinueStateMachine;
import com.alvelio.doly.bookreader.model.ServiceModel;
import com.alvelio.doly.bookreader.model.ViewerLaunchParams;
import com.alvelio.doly.bookreader.model.ViewerCloseType;
import com.alvelio.doly.bookreader.service.ExternalStorageManagerImpl;
import com.alvelio.doly.bookreader.views.AlertDialogBuilder;
import com.alvelio.doly.bookreader.views.BookReaderWebViewBase;
import com.alvelio.doly.bookreader.views.BookShelfView;
import com.alvelio.doly.bookreader.views.BrowserLauncher;
import com.alvelio.doly.bookreader.views.CommonErrorView;
import com.alvelio.doly.bookreader.views.LoginView;
import com.alvelio.doly.bookreader.views.MaintenanceView;
import com.alvelio.doly.bookreader.views.ViewCoordinator;
import com.alvelio.doly.bookreader.webreader.WebReaderActivity;
import com.alvelio.doly.dataservice.BookReaderExceptionHandler;
import com.alvelio.doly.dataservice.BuildConfigration;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.MainActivityController;
import com.alvelio.doly.dataservice.OperationHandler;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.ButtonInfo;
import com.alvelio.doly.dataservice.entities.MaintenanceModeInfo;
import com.alvelio.doly.dataservice.entities.OperationInfo;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.entities.UpdateInfo;
import com.alvelio.doly.dataservice.entities.UrlInfo;
import com.alvelio.doly.dataservice.log.CrashReport;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.DataServiceException;
import com.alvelio.doly.dataservice.utils.StringUtils;
import com.alvelio.menu.MenuActionIds;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.welrirel.util.ContextHolder;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリケーションのエントリーポイント兼トップ画面に対応するActivityです。<br>
 * 画面内に表示される画面の切り替えの制御を担います。<br>
 *
 */
public class MainActivity extends Activity implements MainActivityController, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final Logger.Java logger = Logger.createJavaLogger("MainActivity");
    /**
     * Template for calling a JavaScript function: the callback name goes in the first slot and the
     * raw data string in the parentheses, so the data must already be a valid JavaScript argument
     * list or expression.
     */
    private static final String JAVASCRIPT_FUNCTION_FORMAT = "%s(%s)";

    //ViewerActivityから戻ってきたときのみ、onCreate時にfalseをtrueに変更する。onResume時に一度だけ「しおり保存」実行後にfalseを戻す
    private static boolean isSaveBookmarkReserving = false;

    /**
     * Set while one of this activity's own confirmation or update dialogs is up. The other dialog
     * paths check it so they don't stack a second one, and onBackPressed ignores the back key
     * while it is set. It is cleared only by those dialogs' dismiss or "No" handlers.
     */
    boolean alertDialogDisplayed;
    /**
     * Created only in onCreate's first-initialization branch. startLoadingTimer and
     * cancelLoadingTimer post to it and remove from it, so they depend on that branch having run.
     */
    private Handler mMainThread;

    /**
     * Which UI is in front, as seen by this activity. showViewerActivity moves to WAIT_VIEWER,
     * onPause advances WAIT_VIEWER to VIEWER, and onResume returns to MAIN.
     */
    public enum FrontViewState {
        // トップ画面等、自分のUIが前面になっている
        MAIN,
        // ビューアー立ち上げ準備中
        WAIT_VIEWER,
        // ViewerActivityが前面に出ている
        VIEWER
    }
    /**
     * True from the end of onResume until onPause; IsForeground exposes it.
     */
    private boolean mIsForeground = false;
    /**
     * True while a viewer launched from here is in front. goLoginView checks it to defer logins.
     * Both the viewer-close intent and onResume reset it.
     */
    private boolean isViewerOpened = false;
    /**
     * A login request that arrived while the viewer was open. It is replayed and cleared by
     * whichever runs first, handleViewerIntent or onResume.
     */
    private UrlInfo reservingUrlInfo = null;
    /**
     * The result of ServiceModel.onCreate during initialization. onResume reboots after a service
     * outage only when this is true.
     */
    private boolean havePermission = false;


    private FrontViewState frontViewState = MainActivity.FrontViewState.MAIN;

    /**
     * Compare-and-set on frontViewState: with a non-null statePre the move happens only if the
     * current state equals it, and with null it is unconditional. For example, onPause calls
     * (WAIT_VIEWER, VIEWER), which succeeds only after showViewerActivity set WAIT_VIEWER;
     * otherwise it logs a reject and returns false. Each accepted change is also pushed to
     * ServiceModel under "FRONT_VIEW_STATE".
     */
    private boolean changeFrontViewState(FrontViewState statePre, FrontViewState statePost) {
        // 二重に進めるわけには行かない
        if (statePre != null && statePre != frontViewState) {
            logger.traceb("changeFrontViewState:reject").format("frontViewState", statePost);
            return false;
        }

        logger.debugb("changeFrontViewState").format("frontViewState", statePost);
        frontViewState = statePost;
        ServiceModel.getInstance().setMainActivityControllerState("FRONT_VIEW_STATE", frontViewState.name());
        return true;
    }

    /**
     * Reads the system property "ro.miui.ui.version.code" through reflection on
     * android.os.SystemProperties.get, with "-1" as the default. Any failure, whether the class or
     * method can't be reached or the value isn't an integer, returns -1. reboot uses -1 to tell
     * "not MIUI" apart from a real version code.
     */
    public static int getMiuiVersionCode() {
        try {
            Class class_ = Class.forName("android.os.SystemProperties");

            String version = (String) class_.getDeclaredMethod("get", new Class[] {String.class, String.class})
                    .invoke(class_, new Object[] {"ro.miui.ui.version.code", "-1"});

            return Integer.parseInt(version);
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * The ButtonAction listeners are registered here, before onCreate. Their bodies call methods
     * that need a context (getPackageName, startActivity, reboot) only when a button is clicked,
     * so they run against this instance once it is attached.
     */
    public MainActivity() {
        super();
        registerButtonClickListener();
    }

    public boolean IsForeground() {
        return mIsForeground;
    }

    static Logger.Java getLogger() {
        return logger;
    }

    /**
     * Static bridge so the dialog's anonymous listener can reach the private super.onBackPressed
     * wrapper.
     */
    static void invokeSuperOnBackPressed(MainActivity a) {
        a.superOnBackPressesed();
    }

    /**
     * Returns the activity held by ViewerRegistry, cast to MainActivity; the result is null when
     * none is registered, for example after onDestroy.
     */
    public static MainActivity getCurrent() {
        return (MainActivity) ViewerRegistry.getInstance().getCurrentActivity();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void finishApplication() {
        finish();
    }

    /**
     * Reboots only when the service has been down and the intent carries REBOOT explicitly set to
     * false. A missing extra defaults to true, so a plain home intent does not reboot. The intent
     * reboot sends sets REBOOT to true, so if it comes back through onNewIntent it does not
     * trigger a second reboot. The method returns true on every path.
     */
    private boolean handleHomeIntent(Intent intent) {
        if (ServiceModel.getInstance().hasBeenServiceDown()) {
            if (!intent.getBooleanExtra("REBOOT", true)) {
                reboot();
            }
            return true;
        }
        return true;
    }

    /**
     * Counts as a notification tap if either extra is present. A missing tag is passed as null and
     * a missing id as 0. The method cancels that notification and then reports the same tag and id
     * to ServiceModel.
     */
    private boolean handleNotificationIntent(Intent intent) {
        if (intent.hasExtra("notification_tag") || intent.hasExtra("notification_id")) {
            String tag = intent.getStringExtra("notification_tag");
            int id = intent.getIntExtra("notification_id", 0);
            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            nm.cancel(tag, id);
            ServiceModel.getInstance().doNotificationEvent(tag, id);
            return true;
        }

        return false;
    }

    /**
     * Returns false only when the intent carries no viewer event, so onNewIntent falls through to
     * the home handling.
     */
    private boolean handleViewerIntent(Intent intent) {
        ViewerLaunchParams launchParams = parseViewerEvent(intent);
        if (launchParams == null) {
            return false;
        }

        // A viewer result that arrives before this process is set up or while the service isn't
        // ready can't be applied, so the app is rebooted instead.
        if (ViewerRegistry.getInstance().getCurrentActivity() == null
                || !ServiceModel.getInstance().isServiceReady()) {
            reboot();
            return true;
        }

        CrashReport.forJava().operationLog(
                launchParams.getViewerEventType(),
                launchParams.getCloseType().getKey(),
                "contentsCode=" + launchParams.getContentsCode());

        if (launchParams.getViewerErrorCode() != null) {
            logger.errorb("handleViewerIntent --- Viewer error")
                    .format("code", launchParams.getViewerErrorCode(),
                            "message", launchParams.getViewerErrorMessage());
        }

        // The intent is passed on, for reopening the original contents, only when the close type
        // asks for it, both original-contents extras are present and no login is waiting. A
        // waiting login takes priority over reopening.
        boolean openOriginalContents =
                launchParams.getCloseType() == ViewerCloseType.OPEN_ORIGINAL_CONTENTS
                        && intent.hasExtra("originalContentsCode")
                        && intent.hasExtra("originalContentsBookmarkInfo")
                        && reservingUrlInfo == null;
        ServiceModel.getInstance().doCloseContent(launchParams, openOriginalContents? intent: null);

        // isViewerOpened must be cleared before goLoginView; if it were still true, goLoginView
        // would just store the request again instead of showing it.
        if (reservingUrlInfo != null) {
            isViewerOpened = false;
            goLoginView(reservingUrlInfo);
        } else {
            isViewerOpened = false;
        }
        reservingUrlInfo = null;
        return true;
    }

    /**
     * Handles the web side reporting that it can't go back any further. If the URL's params.first
     * equals 1, the default back action runs at once. Otherwise a non-cancelable Yes/No dialog
     * asks first: Yes runs the default back action, and No dismisses the dialog and clears
     * alertDialogDisplayed. No dialog is built while another one is flagged as shown.
     */
    private void onUnableToBack(String url) {
        if (parseBackEndIsFirst(url)) {
            superOnBackPressesed();
        } else {
            if (!alertDialogDisplayed) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(MessageCode.UNABLE_TO_BACK.getTitle())
                        .setMessage(MessageCode.UNABLE_TO_BACK.getText())
                        .setPositiveButton(MessageCode.BUTTON_YES.getText(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface i, int sumthin) {
                                        invokeSuperOnBackPressed(MainActivity.this);
                                    }
                                })
                        .setNegativeButton(MessageCode.BUTTON_NO.getText(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface i, int sumthin) {
                                        i.dismiss();
                                        alertDialogDisplayed = false;
                                    }
                                });
                AlertDialog alertDialog = alert.create();
                alertDialogDisplayed = true;
                alertDialog.setCancelable(false);
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
        }
    }

    private boolean parseBackEndIsFirst(String url) {
        String decodedUrl = Uri.decode(url);
        String[] tokenedUrl = decodedUrl.split("\\?", 2);
        if (tokenedUrl.length < 2) {
            return false;
        }

        String query = tokenedUrl[1];
        try {
            JSONObject jsonParams = new JSONObject(query.substring(query.indexOf("{"), query.lastIndexOf("}") + 1));
            if (!jsonParams.has("params")) {
                return false;
            }
            JSONObject params = jsonParams.getJSONObject("params");
            if (!params.has("first")) {
                return false;
            }
            int first = params.getInt("first");
            logger.traceb("parseBackEndIsFirst")
                    .format("first", first);
            return first == 1;
        } catch (Throwable t) {
            logger.errorb(":FailToParseIsFirst")
                    .format_e("url", decodedUrl, t);
            return false;
        }
    }

    /**
     * Builds ViewerLaunchParams from the extras the viewer returns. It yields null when there are
     * no extras or no "viewerEventType" key, and throws when the code maps to no ViewerCloseType.
     */
    private ViewerLaunchParams parseViewerEvent(Intent intent) {
        if (intent.getExtras() == null) {
            return null;
        }
        Bundle e = intent.getExtras();
        if (!e.keySet().contains("viewerEventType")) {
            return null;
        }
        int eventTypeCode = e.getInt("viewerEventType");
        // Convert to ViewerCloseType from Code.
        ViewerCloseType eventType = ViewerCloseType.fromCode(eventTypeCode);
        // defaultScrapbookId is read only for a plain CLOSE. That close is then refined by
        // menuSelected into a library, collection, store or setting close; any other value,
        // including the default -1, leaves it as CLOSE.
        String defaultScrapbookId = null;
        if (eventType == ViewerCloseType.CLOSE) {
            int menuSelected = e.getInt("menuSelected", -1);
            defaultScrapbookId = e.getString("defaultScrapbookId", null);
            switch (menuSelected) {
                case MenuActionIds.BACK_TO_LIBRARY:
                    eventType = ViewerCloseType.CLOSE_LIBRARY;
                    break;
                case MenuActionIds.BACK_TO_COLLECTION:
                    eventType = ViewerCloseType.CLOSE_COLLECTION;
                    break;
                case MenuActionIds.BACK_TO_STORE:
                    eventType = ViewerCloseType.CLOSE_STORE;
                    break;
                case MenuActionIds.BACK_TO_SETTINGS:
                    eventType = ViewerCloseType.CLOSE_SETTING;
                    break;

                default:
            }
        }

        // This is checked after the CLOSE refinement, so an unknown code fails here. The
        // RuntimeException is caught by onNewIntent, which shows the default error view.
        if (eventType == null) {
            throw new RuntimeException("Illegal EventTypeCode." + eventTypeCode);
        }

        String contentsCode = intent.getExtras().getString("contentsCode");
        if (contentsCode == null) {
            logger.info("parseViewerEvent --- contentsCode is null");
        }
        String viewerErrorCode = null;
        // Any non-null viewerErrorCode, of whatever type, is turned into a string and overrides
        // the event type with VIEWER_ERROR, whatever close type was sent.
        Object errorCode = e.get("viewerErrorCode");
        if (errorCode != null) {
            viewerErrorCode = errorCode.toString();
            eventType = ViewerCloseType.VIEWER_ERROR;
        }
        String viewerErrorMessage = e.getString("viewerErrorMessage");

        String lastFilename = e.getString("lastFilename");

        ViewerLaunchParams p = new ViewerLaunchParams(
                eventType,
                contentsCode,
                CrashReport.generateRequestId(),
                viewerErrorCode,
                viewerErrorMessage,
                false,
                defaultScrapbookId,
                lastFilename);
        return p;
    }

    /**
     * Binds handlers to the shared ButtonAction constants that native alert buttons use.
     * BACK_TO_TOP and NOT_ENOUGH_STORAGE both kill the service process and reboot.
     * SEND_CRASH_REPORT, LOGIN and RESET pass the button's params to ServiceModel. CLOSE only
     * dismisses the dialog, and only when one is given.
     */
    private void registerButtonClickListener() {
        ButtonAction.CLOSE.setClickListener(new ButtonAction.ClickListener() {
            @Override
            public void onClick(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        ButtonAction.UPDATE_LATER.setClickListener(new ButtonAction.ClickListener() {
            @Override
            public void onClick(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo) {
                ServiceModel.getInstance().sendUpdateLater();
            }
        });
        ButtonAction.BACK_TO_TOP.setClickListener(new ButtonAction.ClickListener() {
            @Override
            public void onClick(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo) {
                ServiceModel.getInstance().forceKillServiceProcess();
                reboot();
            }
        });
        ButtonAction.SEND_CRASH_REPORT.setClickListener(new ButtonAction.ClickListener() {
            @Override
            public void onClick(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo) {
                ServiceModel.getInstance().sendCrashReport(bInfo.getParams());
            }
        });
        // Opens the system app-details settings screen for this package, built from the "package:"
        // URI form.
        ButtonAction.GO_APP_SETTING.setClickListener(new ButtonAction.ClickListener() {
            @Override
            public void onClick(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        ButtonAction.LOGIN.setClickListener(new ButtonAction.ClickListener() {
            @Override
            public void onClick(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo) {
                ServiceModel.getInstance().login(bInfo.getParams());
            }
        });
        ButtonAction.NOT_ENOUGH_STORAGE.setClickListener(new ButtonAction.ClickListener() {
            @Override
            public void onClick(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo) {
                ServiceModel.getInstance().forceKillServiceProcess();
                reboot();
            }
        });
        ButtonAction.RESET.setClickListener(new ButtonAction.ClickListener() {
            @Override
            public void onClick(Activity activity, DialogInterface dialog, AlertInfo info, ButtonInfo bInfo) {
                ServiceModel.getInstance().doAction(ButtonAction.RESET.getAction(), bInfo.getParams());
            }
        });
    }

    /**
     * Wrapper so code paths that need the framework's default back behaviour can skip this class's
     * onBackPressed override.
     */
    private void superOnBackPressesed() {
        super.onBackPressed();
    }

    public void InitializeEnvCompleted(String url) {
        logger.infob("Access").format("URL", url);
    }

    /**
     * Ignores its url argument except for logging. It calls window.initializeDolyEnv in the
     * current WebView with ViewerRegistry's current URL inside single quotes; showBookShelf stores
     * the raw shelf parameter string as that URL.
     */
    public void initializeEnv(String url) {
        logger.infob("Access").format("URL", url);
        String basicString = "window.initializeDolyEnv('%s')";

        String jsStr = String.format(basicString, ViewerRegistry.getInstance().getCurrentUrl());
        ViewCoordinator.getInstance().getWebView().executeScript(jsStr);
        logger.infob("Called.").format("jsStr:", jsStr);
    }

    @Override
    public void executeUrlCommand(WebView webview, String url) {
        if (MainActivity.this != ViewerRegistry.getInstance().getCurrentActivity()) {
            return;
        }

        if (url.startsWith("shelf://back/ended?")) {
            onUnableToBack(url);
            return;
        }
        try {
           ServiceModel.getInstance().executeUrlCommand(webview, url);
        } catch (Throwable t) {
            MainActivity.getLogger().error("FailToExecuteURLCommand", t);
            goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
        }
    }

    /**
     * Registers two channels on API 26 and above: a low-importance download channel that is
     * private on the lock screen, and a high-importance completion channel that is public.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence nameD = "Download";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel1 = new NotificationChannel(
                    "com.alvelio.doly.download-continue", nameD, importance);
            channel1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel1);

            CharSequence nameDC = "Download Completion";
            int importanceC = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel2 = new NotificationChannel(
                    "com.alvelio.doly.download-complete", nameDC, importanceC);
            channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel2);
        }
    }

    /**
     * The download-continue check runs before the initialization guard, so returning from the
     * viewer reserves the reopen and the bookmark save even when initialization is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug(":LIFECYCLE:onCreate START");
        super.onCreate(savedInstanceState);
        logger.debug("MiUI version code:" + getMiuiVersionCode());

        if (DownloadContinueModel.getInstance().shelfStateModel.getState() ==
                DownloadContinueStateMachine.DownloadContinueState.WaitSwitchingActivity) {
            logger.debug("return from Viewer.");
            ServiceModel.getInstance().reserveReopenContentId();
            MainActivity.isSaveBookmarkReserving = true;
        }

        isViewerOpened = false;

        // 初回起動時、またはサービスが落ちていた場合のみ初期化する
        if (ViewerRegistry.getInstance().getCurrentActivity() == null
                || ServiceModel.getInstance().hasBeenServiceDown()) {
            // Registering this activity first makes executeUrlCommand and getCurrent treat it as
            // current during the steps that follow.
            ViewerRegistry.getInstance().setCurrentActivity(this);
            mMainThread = new Handler();

            try {
                ContextHolder.getInstance().setContext(this.getApplicationContext());
                Thread.setDefaultUncaughtExceptionHandler(new BookReaderExceptionHandler(true));

                // Android O以上の場合チャンネル設定を予め登録する（Android O未満の場合は不要）
                createNotificationChannel();

                JNIGetDataInfo.getInstance().initialize(getContext());

                CrashReport.initialize(CrashReport.Process.UI, this);

                if (BuildConfigration.IS_WEB_CONTENTS_DEBUG) {
                    logger.info("WebView.setWebContentsDebuggingEnabled");
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                new ExternalStorageManagerImpl().load(this.getContext());

                ViewCoordinator.getInstance().dismissAll();
                ViewCoordinator.getInstance().startLoading(ProgressManager.INIT.reset());

                // Any exception in the setup above skips the rest of it and shows the default
                // error view instead; havePermission then keeps its earlier value.
                havePermission = ServiceModel.getInstance().onCreate();
            } catch (Exception e) {
                logger.error("FailToOnCreate:", e);
                goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
            }
        }
        logger.debug(":LIFECYCLE:onCreate END");
    }

    /**
     * The registry is cleared last, after the dialogs and views are torn down, so the next
     * onCreate sees no current activity and runs the full initialization again.
     */
    @Override
    protected void onDestroy() {
        logger.debug(":LIFECYCLE:onDestroy START");
        ServiceModel.getInstance().onDestroy();

        cancelNativeDialog();
        ViewCoordinator.getInstance().dismissAll();
        super.onDestroy();

        ViewerRegistry.getInstance().setCurrentActivity(null);
        logger.debug(":LIFECYCLE:onDestroy END");
    }

    /**
     * Intents are tried in a fixed order: a notification tap first, then a viewer result, then the
     * home handling. Any Throwable, including an unknown viewer event code, ends in the default
     * error view.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            logger.debug(":LIFECYCLE:onNewIntent START");
            if (handleNotificationIntent(intent)) {
                logger.debug("onNewIntent: from Notification");
            } else if (handleViewerIntent(intent)) {
                logger.debug("onNewIntent: from Viewer");
            } else {
                handleHomeIntent(intent);
            }

            logger.debug(":LIFECYCLE:onNewIntent END");
            return;
        } catch (Throwable t) {
            MainActivity.getLogger().error("FailTo_onNewIntent", t);
            goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ServiceModel.getInstance().onPermissionUpdated(permissions, grantResults);
    }

    /**
     * Back is ignored while one of this activity's own dialogs is flagged as shown. On the shelf
     * it runs BackPressAction; on the login view it uses the framework's default. Under every
     * other modal type the key is swallowed.
     */
    @Override
    public void onBackPressed() {
        logger.debug("BACK_PRESSED!!");
        if (!alertDialogDisplayed) {
            if (ModalType.BOOK_SHELF.equals(ViewCoordinator.getInstance().getModalType())) {
                BackPressAction.execute();
                return;
            }
            if (ModalType.LOGIN.equals(ViewCoordinator.getInstance().getModalType())) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.debug(":LIFECYCLE:onPause");
        // Succeeds only if showViewerActivity set WAIT_VIEWER, so a pause caused by the viewer
        // opening marks the viewer as open, while any other pause leaves isViewerOpened alone.
        if (changeFrontViewState(FrontViewState.WAIT_VIEWER, FrontViewState.VIEWER)) {
            isViewerOpened = true;
        }
        mIsForeground = false;

        // ShelfEnteredBackground通知を発火
        NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.ShelfEnteredBackground.ordinal(), "");
    }

    @Override
    protected void onRestart() {
        logger.debug(":LIFECYCLE:onRestart START");
        super.onRestart();
        logger.debug(":LIFECYCLE:onRestart END");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug(":LIFECYCLE:onResume");
        BookReaderWebViewBase webView = ViewCoordinator.getInstance().getWebView();
        // A WebView that was destroyed or lost its render process can't be reused, so once the
        // service is ready the app is rebooted.
        if (ServiceModel.getInstance().isServiceReady() && webView != null && (webView.destroyed || webView.isRenderProcessGone())) {
            logger.debug("webView has gone. reboot,");
            reboot();
        }
        // After a service outage the app reboots only if permission was granted at initialization.
        if (ServiceModel.getInstance().hasBeenServiceDown() && havePermission) {
            reboot();
        }

        // Returns to MAIN unconditionally, whatever state the viewer launch left behind.
        changeFrontViewState(null, FrontViewState.MAIN);
        // The viewer may close without the intent handleViewerIntent reads; a login kept meanwhile
        // shows here.
        if (isViewerOpened) {
            isViewerOpened = false;
            if (reservingUrlInfo != null) {
                goLoginView(reservingUrlInfo);
                reservingUrlInfo = null;
            }
        }
        mIsForeground = true;
        // Runs once after returning from the viewer: onCreate reserved it, and it is cleared here
        // so later resumes don't save again.
        if (isSaveBookmarkReserving) {
            ServiceModel.getInstance().saveBookmarkOnReturnFromViewer();
            MainActivity.isSaveBookmarkReserving = false;
        }

        // ShelfEnteredForeground通知を発火
        NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.ShelfEnteredForeground.ordinal(), "");
        logger.debug(":LIFECYCLE:onResume END");
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug(":LIFECYCLE:onStart");
        ServiceModel.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        logger.debug(":LIFECYCLE:onStop START");
        super.onStop();
        logger.debug(":LIFECYCLE:onStop END");
    }

    /**
     * The dialog goes through showNativeDialog, so any dialog already tracked is cancelled first
     * and this one becomes the tracked one; cancelProgresser also stops a pending loading timeout.
     */
    @Override
    public void showAlert(AlertInfo info, boolean cancelProgresser) {
        if (cancelProgresser) {
            cancelLoadingTimer();
        }
        AlertDialog alert = new AlertDialogBuilder(this, info).buildAlertDialog();
        alert.setCancelable(false);
        showNativeDialog(alert);
    }

    /**
     * Shows at most one recommended-update dialog at a time and clears the flag when it is
     * dismissed.
     */
    @Override
    public synchronized void doAlertRecommendedUpdate(UpdateInfo info) {
        if (alertDialogDisplayed) {
            return;
        }
        alertDialogDisplayed = true;
        // Rebinds the shared GO_APP_STORE action to open the update URL, with no fallback when no
        // browser is found. The listener casts the AlertInfo it receives back to UpdateInfo.
        ButtonAction.GO_APP_STORE.setClickListener(new ButtonAction.ClickListener() {
            @Override
            public void onClick(Activity activity, DialogInterface i, AlertInfo info, ButtonInfo b) {
                BrowserLauncher launcher = new BrowserLauncher(MessageCode.BROWSER_NOT_FOUND_ON_FORCE_UPDATE);
                launcher.openUrl(activity, ((UpdateInfo)info).getUrl(), null);
            }
        });
        AlertDialog alert = new AlertDialogBuilder(MainActivity.this, info).buildAlertDialog();
        alert.setCancelable(false);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialg) {
                alertDialogDisplayed = false;
            }
        });
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * First puts the FORCE_UPDATE modal in front. Then, unless another dialog is flagged, it shows
     * an update dialog that reopens itself whenever it is dismissed, so the user can't get past
     * it.
     */
    @Override
    public void doForceUpdate(UpdateInfo info) {
        logger.debugb(":doForceUpdate")
                .add("title", info.getTitle())
                .add("message", info.getMessage())
                .add("url", info.getUrl())
                .build();

        final View modalView = getLayoutInflater().inflate(R.layout.force_update, null);
        ModalView modal = new ModalView() {
            @Override
            public ModalType getType() {
                return ModalType.FORCE_UPDATE;
            }

            @Override
            public View getView() {
                return modalView;
            }
        };
        ViewCoordinator.getInstance().requestDisplay(modal);
        // A final holder that the nested anonymous listeners can change. The not-found callback
        // sets it so the dismiss handler stops reshowing the update dialog.
        final AtomicBoolean browzerNotFound = new AtomicBoolean(false);
        if (!alertDialogDisplayed) {
            alertDialogDisplayed = true;
            ButtonAction.GO_APP_STORE.setClickListener(new ButtonAction.ClickListener() {
                @Override
                public void onClick(Activity activity, DialogInterface i, AlertInfo info, ButtonInfo b) {
                    BrowserLauncher launcher = new BrowserLauncher(MessageCode.BROWSER_NOT_FOUND_ON_FORCE_UPDATE);
                    launcher.openUrl(activity, ((UpdateInfo) info).getUrl(), new BrowserLauncher.NotFoundListener() {
                        @Override
                        public void onNotFound(Activity activity, String message) {
                            browzerNotFound.set(true);
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setTitle(MessageCode.BROWSER_NOT_FOUND_ON_FORCE_UPDATE.getTitle())
                                    .setMessage(MessageCode.BROWSER_NOT_FOUND_ON_FORCE_UPDATE.getText())
                                    .setCancelable(false);
                            AlertDialog a = alert.create();
                            a.show();
                        }
                    });
                }
            });

            // On dismiss, the dialog is shown again unless the browser-not-found path has run; in
            // that case alertDialogDisplayed is cleared instead.
            final AlertDialog alertDialog = new AlertDialogBuilder(MainActivity.this, info).buildAlertDialog();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialg) {
                    if (!browzerNotFound.get()) {
                        alertDialog.show();
                    } else {
                        alertDialogDisplayed = false;
                    }
                }
            });

            alertDialog.setCancelable(false);
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * A null info does nothing. HARD maintenance always shows the maintenance view. SOFT shows it
     * only when the login or loading view is in front, so for example SOFT while the shelf is open
     * leaves the shelf alone.
     */
    @Override
    public void handleMaintenanceMode(MaintenanceModeInfo info) {
        logger.debug(":handleMaintenanceMode");
        if (info == null) {
            return;
        }
        if (info.getMaintenanceMode().equals(StatusConverter.HARD)
                || (info.getMaintenanceMode().equals(StatusConverter.SOFT)
                        && (ViewCoordinator.getInstance().getModalType() == ModalType.LOGIN
                                || ViewCoordinator.getInstance().getModalType() == ModalType.LOADING))) {
            logger.debug(":display MaintenanceView");
            MaintenanceView maintenanceView = new MaintenanceView(this);
            maintenanceView.setContent(info.getTitle(), info.getMessage());
            ViewCoordinator.getInstance().requestDisplay(maintenanceView);
            return;
        }
        // メンテナンス画面表示中にメンテナンスが解除された場合は再起動する
        if (ModalType.MAINTENANCE.equals(ViewCoordinator.getInstance().getModalType())) {
            // Reaching here while the maintenance view is in front means maintenance has ended.
            // The service process is killed and the app rebooted so the app starts fresh.
            ServiceModel.getInstance().forceKillServiceProcess();
            reboot();
        }
    }

    /**
     * Does nothing when the shelf is already in front. Otherwise the parameter must be JSON with a
     * "path" string, and a JSONException is rethrown unchecked.
     */
    @Override
    public void showBookShelf(StringParam info) {
        logger.debug("showBookShelf");
        if (ModalType.BOOK_SHELF.equals(ViewCoordinator.getInstance().getModalType())) {
            // すでに本棚が出ていれば、何も処理しない
            return;
        }

        String path;
        String lastUrl;

        try {
            JSONObject jsonParams = new JSONObject(info.getParam());
            path = jsonParams.getString("path");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // The whole raw JSON parameter, not just the path, is stored as the current URL;
        // initializeEnv later passes it to the page.
        lastUrl = info.getParam();
        ViewerRegistry.getInstance().setCurrentUrl(lastUrl);
        BookShelfView v = (BookShelfView) getLayoutInflater().inflate(R.layout.book_shelf_view, null);
        v.setMainActivity(this);
        v.loadLocalHtml(path);
        // 本棚が見えはじめたら、初期化完了通知
        ViewCoordinator.getInstance().showBookShelf(v);
        // Reports initialization state value 32 only after the shelf has been handed to
        // ViewCoordinator.
        ServiceModel.getInstance().updateInitializedStates(32);
    }

    @Override
    public void closeLoginView() {

    }

    /**
     * While the viewer is open the request is only stored, and a later request replaces an earlier
     * one. Otherwise the LoginView already in front is reused, or a new one is inflated and wired
     * to this activity.
     */
    @Override
    public void goLoginView(UrlInfo urlInfo) {
        if (isViewerOpened) {
            reservingUrlInfo = urlInfo;
            return;
        }
        LoginView loginView;
        // 表示中のLoginViewがあれば使い回し、なければ生成する
        ModalView modal = ViewCoordinator.getInstance().getWebView();
        if (modal != null && ModalType.LOGIN == modal.getType()) {
            loginView = (LoginView) modal;
        } else {
            loginView = (LoginView) getLayoutInflater().inflate(R.layout.login_view, null);
            loginView.setMainActivity(this);
        }
        // The post data string is turned into bytes with the platform default charset before
        // posting.
        loginView.postUrl(urlInfo.getUrl(), urlInfo.getPostData().getBytes());
        ViewCoordinator.getInstance().showLogin(loginView);
        // Reports initialization state value 8 once the login view is handed to ViewCoordinator.
        ServiceModel.getInstance().updateInitializedStates(8);
    }

    @Override
    public void goToShowLoading() {
    }

    @Override
    public void goToShowErrorView(AlertInfo info) {
        CommonErrorView commonErrorView = new CommonErrorView(this, info);
        ViewCoordinator.getInstance().requestDisplay(commonErrorView);
    }

    /**
     * Every view change cancels any tracked native dialog. The loading timeout is cancelled only
     * when the new view is a settled one (shelf, login, maintenance, force update or common
     * error), so a change to the loading view keeps the timeout running.
     */
    public void onViewChanged(ModalView pre, ModalView post) {
        cancelNativeDialog();
        ModalView.ModalType postType = post.getType();
        if (postType == ModalType.BOOK_SHELF
                || postType == ModalType.LOGIN || postType == ModalType.MAINTENANCE
                || postType == ModalView.ModalType.FORCE_UPDATE
                || postType == ModalView.ModalType.COMMON_ERROR) {
            cancelLoadingTimer();
        }
    }

    public int getInitializedStateses() {
        return ServiceModel.getInstance().getInitializedStateses();
    }

    public void updateInitializedStates(int state) {
        ServiceModel.getInstance().updateInitializedStates(state);
    }

    @Override
    public void initializeServiceComplete(int result) {
        ServiceModel.getInstance().initializeServiceComplete(result);
    }

    public ViewCoordinator getViewCoodinator() {
        return ViewCoordinator.getInstance();
    }

    /**
     * Removes a pending timeout. For example, startLoadingTimer(30000) followed by the shelf
     * appearing within 30 s means onViewChanged calls this and the error view never appears.
     */
    public void cancelLoadingTimer() {
        mMainThread.removeCallbacks(mLoadingTimerOver);
    }

    /**
     * Schedules mLoadingTimerOver on the main-thread Handler after millis milliseconds.
     */
    public void startLoadingTimer(long millis) {
        mMainThread.postDelayed(mLoadingTimerOver, millis);
    }

    /**
     * Runs when loading didn't settle in time: it records state value 1, logs the state, and shows
     * the default error view.
     */
    private final Runnable mLoadingTimerOver = new Runnable() {
        @Override
        public void run() {
            updateInitializedStates(1);
            getLogger().infob("loading timer is over.").format("status", getInitializedStateses());
            MainActivity mainActivity = MainActivity.this;
            mainActivity.goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
        }
    };

    /**
     * Starts WebReaderActivity in a new task with the contents data as its "url" extra. Unlike
     * showViewerActivity, it leaves frontViewState unchanged.
     */
    public void openTrialViewer(String contentsDataInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClassName(getContext(), WebReaderActivity.class.getName())
                .putExtra("url", contentsDataInfo);
        startActivity(intent);
    }

    @Override
    public void showViewerActivity(Intent intent) {
        // Setting the PID of the Activity
        XmdfUIActivity.pid = android.os.Process.myPid();

        // XmdfUIActivity.pid is set to this process's id before launching, so the viewer side can
        // read it.
        startActivity(intent);
        // Marks the launch as pending; the onPause that follows advances it to VIEWER.
        changeFrontViewState(null, FrontViewState.WAIT_VIEWER);
    }

    @Override
    public void checkContentsType(OperationInfo info) throws RemoteException {
        ServiceModel.getInstance().checkContentsType(info);
    }

    /**
     * With checkView set and no WebView present, the operation is dropped after logging; neither
     * the handler nor the script runs. Otherwise the optional handler runs first, then the
     * callback script.
     */
    @Override
    public void doTargetOperation(final OperationInfo info, boolean checkView, OperationHandler requiredHandler) throws DataServiceException{
        final BookReaderWebViewBase webView = ViewCoordinator.getInstance().getWebView();
        if (checkView && webView == null) {
            logger.debugb(":doTargetOperation Failure").format("target", info.getTarget());
            return;
        }
        if (requiredHandler!= null) {
            requiredHandler.handle(info);
        }

        executeScriptOperation(info);
    }

    @Override
    public void doShowOperation(OperationInfo info) {

    }

    /**
     * Calls onActivated on the current WebView.
     */
    @Override
    public void doHideOperation(OperationInfo info) {
        final BookReaderWebViewBase webView = ViewCoordinator.getInstance().getWebView();
        webView.onActivated();
    }

    @Override
    public void doLoadOperation(OperationInfo info) {

    }

    @Override
    public void doTitleSetOperation(OperationInfo info) {

    }

    /**
     * Does nothing for a null info or an empty callback name. Otherwise SyncHandler sees the
     * operation first, then the page runs callbackFn(data); for example callback "onDone" and data
     * {"ok":true} give onDone({"ok":true}).
     */
    private void executeScriptOperation(OperationInfo info) {
        if (info != null) {
            String callbackFn = info.getCallbackFn();
            if (!StringUtils.isEmpty(callbackFn)) {
                SyncHandler.handleScriptOperation(info);
                final BookReaderWebViewBase webView = ViewCoordinator.getInstance().getWebView();
                webView.executeScript(String.format(JAVASCRIPT_FUNCTION_FORMAT, callbackFn, info.getData()));
            }
        }
    }

    /**
     * 現在表示しているnativeダイアログを返す
     */
    public Dialog getNativeDialog() {
        // Returns null both when no dialog is tracked and when the weakly held dialog has already
        // been collected.
        return (this.mNativeDialog != null ? (Dialog)this.mNativeDialog.get() : null);
    }

    /**
     * 現在表示しているnativeダイアログをキャンセルする
     * <p>
     * 現在ダイアログが表示されていなければ無視される
     */
    public void cancelNativeDialog() {
        // Cancelling goes through the dialog's cancel path rather than only dismissing it. The
        // reference is cleared either way, so a second call does nothing.
        if (this.mNativeDialog != null) {
            Dialog d = (Dialog)this.mNativeDialog.get();
            if (d != null) {
                d.cancel();
            }
            this.mNativeDialog = null;
        }
    }

    /**
     * Cancels the previous dialog before tracking this one, so at most one native dialog is
     * tracked at a time.
     */
    public void showNativeDialog(Dialog dialog) {
        cancelNativeDialog();
        this.mNativeDialog = new WeakReference(dialog);
        dialog.show();
    }

    /**
     * Opens the URL in an external browser, with the plain browser-not-found message as the
     * fallback text.
     */
    @Override
    public void openExternalBrowser(String url) {
        BrowserLauncher launcher = new BrowserLauncher(MessageCode.BROWSER_NOT_FOUND);
        launcher.openUrl(this, url, null);
    }

    /**
     * Held weakly so that tracking a dialog doesn't keep it alive after it has been dismissed and
     * dropped elsewhere.
     */
    private WeakReference<Dialog> mNativeDialog = null;

    @Override
    public void startApplication() {
    }

    /**
     * reloadMrb kills the service process and then reboots.
     */
    @Override
    public void reloadMrb() {
        ServiceModel.getInstance().forceKillServiceProcess();
        reboot();
    }

    @Override
    public void notifyCrashReportSending(StringParam param) {
        ServiceModel.getInstance().notifyCrashReportSending(param);
    }

    /**
     * Forwards progress for workId to every listener registered with ProgressManager.
     */
    @Override
    public void progressNotify(String workId, float value) {
        logger.traceb("progressNotify").format("workId", workId, "progress", value);
        ProgressManager.progressNotifyAll(workId, value);
    }

    @Override
    public void autosaveFromDataService() {
        ServiceModel.getInstance().autosaveFromDataService();
    }

    /**
     * Tears down in order: shuts down and clears the download-continue singleton, flushes crash
     * reports, and dismisses all views. Then it restarts the UI.
     */
    public void reboot() {
        logger.info(":reboot BookReader");

        DownloadContinueModel.getInstance().shutdown();
        DownloadContinueModel.clearInstance();

        CrashReport.flushCrashReport();

        ViewCoordinator.getInstance().dismissAll();
        // On MIUI (any code other than -1) it starts a new MainActivity intent with REBOOT true
        // and finishes this one. Everywhere else it calls recreate.
        int miuiVersionCode = getMiuiVersionCode();
        if (miuiVersionCode != -1) {
            logger.debug("MiUI version code:" + miuiVersionCode);
            Intent launch = new Intent(this, MainActivity.class);
            launch.putExtra("REBOOT", true);
            startActivity(launch);
            finish();
        } else {
            recreate();
        }
    }
}
