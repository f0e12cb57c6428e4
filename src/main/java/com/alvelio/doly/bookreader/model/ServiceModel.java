/*
 * Keeps one connection from the UI process to a bound data service, and turns reader requests into
 * numbered actions sent across it. onCreate checks runtime permissions, tears down any earlier
 * connection and the service processes, then binds. The ServiceConnection callback builds the
 * remote interface, the callback listeners and a RemoteActionInvoker, then flushes the actions
 * doActionAsync buffered while no invoker existed. Many requests are enqueued as an action id plus
 * a StringParam, with a FinishBlock that throws DataServiceException on a non-OK result;
 * getBookmarks and createNewScrapbook instead run their action synchronously and parse its JSON
 * output with Gson. Connection state lives in a static enum field and setup progress in an OR-ed
 * bit mask, while opening and closing books is handed to OpenContents and CloseContentsHandler.
 */
package com.alvelio.doly.bookreader.model;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.alvelio.app.BookProperty;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.logic.action.SettingActions;
import com.alvelio.doly.bookreader.logic.action.SyncHandler;
import com.alvelio.doly.bookreader.model.contents.CloseContentsHandler;
import com.alvelio.doly.bookreader.model.contents.OpenContents;
import com.alvelio.doly.bookreader.views.BookReaderWebViewBase;
import com.alvelio.doly.bookreader.views.ViewCoordinator;
import com.alvelio.doly.bookreader.views.dialogs.ProgressDialogs;
import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.DataService;
import com.alvelio.doly.dataservice.DataServiceException;
import com.alvelio.doly.dataservice.FinishBlock;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.BaseEntity;
import com.alvelio.doly.dataservice.entities.BookMark;
import com.alvelio.doly.dataservice.entities.OperationInfo;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.log.CrashReport;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.native_entities.LabelCountEntity;
import com.alvelio.doly.dataservice.service.CallbackHandler;
import com.alvelio.doly.dataservice.service.CallbackService;
import com.alvelio.doly.dataservice.service.RemoteService;
import com.alvelio.doly.dataservice.service.RemoteServiceCallback;
import com.alvelio.doly.dataservice.utils.SystemUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.datamanager.DataManager;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView;

public class ServiceModel {

    /**
     * Bit flags for mInitializeStatuses; each is a distinct power of two, so they combine with OR,
     * e.g. INITIALIZED_BIND | INITIALIZED_INIT_SERVICE = 2 | 4 = 6. The 1 << 4 and 1 << 5 values
     * are declared out of order but do not collide.
     */
    public static final int INITIALIZED_TIMEOUT = 1;
    public static final int INITIALIZED_BIND = 1 << 1;
    public static final int INITIALIZED_INIT_SERVICE = 1 << 2;
    public static final int INITIALIZED_OPEN_LOGIN = 1 << 3;
    public static final int INITIALIZED_OPEN_BOOKSHELF = 1 << 5;
    public static final int INITIALIZED_LOGIN_STARTED = 1 << 4;
    public static final int INITIALIZED_BOOKSHELF_STARTED = 1 << 6;

    // サービス接続状態
    enum ConnectionState {
        /**
         * The shown code moves UNBOUND to BINDING in bindService, BINDING to BOUND in
         * onServiceConnected, BOUND to UNBINDING in unbindService, and back to UNBOUND in
         * onServiceDisconnected or onCreate.
         */
        UNBOUND, BINDING, UNBINDING, BOUND, STARTED
    };

    /**
     * Built in the constructor from the application context that SystemUtil returns, not from the
     * activity.
     */
    public LocalDataHelper mLocalDb;

    private static final Logger.Java logger = Logger.createJavaLogger("ServiceModel");

    /**
     * Created lazily by getInstance; the constructor also replaces the static mServiceConnectWait
     * buffer, so building a second object would drop anything queued in it.
     */
    private static ServiceModel instance = null;

    /**
     * Set in onServiceConnected and cleared on disconnect, in releaseServiceResources and in
     * onCreate; makeDolyHeader, setMainActivityControllerState and the two no-param senders return
     * early while it is null.
     */
    private RemoteService remoteService;
    /**
     * Only built when a current MainActivity exists at construction time; bindService and the
     * stopService fallback in forceKillServiceProcess both use it.
     */
    private Intent serviceIntent;

    /**
     * Becomes true once checkPermissions passes in onCreate; willEnterForeGround reads it to
     * decide whether an error screen may be fixed by rebooting.
     */
    private boolean permissionInitialized;

    /**
     * Null until the service connects and again after releaseServiceResources. doActionAsync uses
     * null to buffer the action and rebind, while executeUrlCommand, autoSync and
     * sendBackgroundActionWithNoParam just drop the request.
     */
    private RemoteActionInvoker actionInvoker;

    private CallbackHandler callbackHandler;
    private CallbackService callbackService;

    private OpenContents mOpenContents;
    private CloseContentsHandler mCloseContents;

    /**
     * Set when an inquiry URL command is enqueued and cleared in that command's FinishBlock; while
     * it is set, executeBack returns without doing anything.
     */
    private boolean inquiryExecuting = false;

    /**
     * True only after initializeServiceComplete receives result code 0; it gates the background
     * and foreground notifications and is reset by onCreate's re-initialization and by onDestroy.
     */
    private boolean businessLogicInitialized;

    /**
     * Bits are only added, through updateInitializedStates; nothing in this class clears them,
     * including onCreate's re-initialization.
     */
    private int mInitializeStatuses = 0;
    /**
     * Static snapshot written by reserveReopenContentId and read by
     * saveBookmarkOnReturnFromViewer, so it outlives the open book it was taken from.
     */
    private static String reservedOpenedContentsId = null;

    /**
     * Holds actions that doActionAsync receives before an invoker exists; startService clears it
     * and onServiceConnected flushes it into the new invoker.
     */
    private static PendingActionBuffer mServiceConnectWait;
    // サービスとの接続状態
    private static ConnectionState mServiceConnectionState = ConnectionState.UNBOUND;

    /**
     * Only prepares collaborators; binding does not start until onCreate calls startService.
     */
    public ServiceModel() {
        MainActivity activity = MainActivity.getCurrent();
        if (null != activity) {
            // サービス接続準備
            serviceIntent = new Intent(activity.getContext(), DataService.class);

        }
        mOpenContents = new OpenContents(this);
        mCloseContents = new CloseContentsHandler(this);
        mLocalDb = new LocalDataHelper(SystemUtil.getContext());
        // サービス接続完了前の要求管理クラス生成
        mServiceConnectWait = new PendingActionBuffer();
    }

    /**
     * Lazy creation with no locking, so the first caller builds the object and every later caller
     * shares it.
     */
    public static ServiceModel getInstance() {
        if (instance == null) {
            instance = new ServiceModel();
        }
        return instance;
    }

    /**
     * Runs the script stored in SettingActions.callbackScript only while the book shelf modal is
     * showing and both the web view and the script are non-null; otherwise the change is not
     * forwarded.
     */
    public void notifySettingChangeToWebView() {
        ModalView.ModalType modalType = ViewCoordinator.getInstance().getModalType();
        if (modalType == ModalView.ModalType.BOOK_SHELF) {
            BookReaderWebViewBase webView = ViewCoordinator.getInstance().getWebView();
            String callbackScript = SettingActions.callbackScript;
            if (webView != null && callbackScript != null) {
                webView.executeScript(callbackScript);
            }
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE against the current activity; POST_NOTIFICATIONS is not
     * considered here.
     */
    private boolean hasPermissions() {
        boolean permissionAvailable = false;
        // 権限チェック
        if (ContextCompat.checkSelfPermission(MainActivity.getCurrent(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionAvailable = true;
        }
        return permissionAvailable;
    }

    // 権限があればtrue
    private boolean checkPermissions() {
        // Below API 33 (TIRAMISU) a missing storage permission makes this return false and fires a
        // request with request code 0. The answer arrives later and asynchronously, so onCreate
        // stops here for now.
        boolean permissionAvailable = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            boolean permission = hasPermissions();
            if (!permission) {
                permissionAvailable = false;
                // 権限移譲していない場合は要求ダイアログを表示する
                ArrayList<String> permissions_new = new ArrayList<String>();
                if (!permission) {
                    permissions_new.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // 権限追加/削除要求
                ActivityCompat.requestPermissions(MainActivity.getCurrent(),
                        permissions_new.toArray(new String[permissions_new.size()]),
                        0);
            }
        } else { // Android13は通知可否だけ確認
            // On API 33 and up only the notification permission is checked and requested;
            // permissionAvailable stays true even when it is denied, so startup goes on.
            boolean canPostNotifications = ContextCompat.checkSelfPermission(MainActivity.getCurrent(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            if (!canPostNotifications) {
                // 権限移譲していない場合は要求ダイアログを表示する
                ArrayList<String> permissions_new = new ArrayList<String>();
                if (!canPostNotifications) {
                    permissions_new.add(Manifest.permission.POST_NOTIFICATIONS);
                }
                // 権限追加/削除要求
                ActivityCompat.requestPermissions(MainActivity.getCurrent(),
                        permissions_new.toArray(new String[permissions_new.size()]),
                        0);
            }
        }
        return permissionAvailable;
    }

    /**
     * Returns false and does nothing else when permissions are missing. Otherwise it resets
     * listeners, the service processes, notifications, sync and the download model, then starts a
     * fresh bind, returning true before the bind completes.
     */
    public boolean onCreate() {
        if (checkPermissions()) {
            permissionInitialized = true;
        } else {
            return false;
        }

        // 初期化済みの場合は、インライン初期を行う
        if (actionInvoker != null) {

            // Actionプロセスをシャットダウン
            actionInvoker.shutdown();

            // Dropping these references means the next onServiceConnected builds a new listener
            // set and a new invoker rather than reusing ones tied to the old binder.
            actionInvoker = null;
            callbackHandler = null;
            callbackService = null;
            remoteService = null;
            if (null != callbackService) {
                // コールバックを解除
                callbackService.detach();
                callbackService = null;
            }
            // Stops didEnterBackground and willEnterForeGround from sending their actions until
            // initializeServiceComplete reports success again.
            businessLogicInitialized = false;
        }

        /*
         * 残骸の削除 ・ 自プロセスにバインドしているサービスプロセスの削除 （通信サービス、ダウンロード再開サービス） ・
         * 通知登録の解除
         */
        NotificationCenter.getInstance().unregisterAll();

        // Set before the processes are killed, so a disconnect callback for the killed process
        // finds UNBOUND or BINDING rather than BOUND and does not take the reboot branch, unless a
        // new connection has already completed.
        mServiceConnectionState = ConnectionState.UNBOUND;
        remoteService = null;

        // Runs before NotificationCenter and the download model are rebuilt, so the new state is
        // not attached to processes about to die.
        forceKillServiceProcess();
        // java側のServiceContextを再構成する必要あり
        Context context = SystemUtil.getContext();
        // Re-initialised right after unregisterAll, using the application context.
        NotificationCenter.getInstance().init(context);
        SyncHandler.finishSync();

        // clearInstance followed by getInstance gives a freshly built DownloadContinueModel
        // instead of re-initialising the old one.
        DownloadContinueModel.clearInstance();
        DownloadContinueModel.getInstance().initialize();

        // Viewerのリスナー登録
        ViewerModel.getInstance().registerListeners();

        // Called last, so the bind begins only after all local state above has been reset.
        startService();

        return true;
    }

    /**
     * サービス起動
     */
    private void startService() {
        // サービス起動
        logger.debug("startService.");

        // 接続待ちバッファをクリア
        mServiceConnectWait.clear();
        // Any actions buffered before this point are discarded by the clear above, so only
        // requests made after startService get flushed on connect.
        bindService();
    }

    /**
     * バインド
     */
    private void bindService() {
        logger.debug("bindService.");

        // バインド
        Context context = SystemUtil.getContext();
        // With no application context it logs and returns without setting BINDING, so the state
        // and the loading timer stay as they were.
        if (context == null) {
            logger.error("bindService failed, ApplicationContext is null.");
            return;
        }

        // BIND_AUTO_CREATE starts the service if it is not running; the result comes back
        // asynchronously through serviceConnection.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // サービス接続状態を更新
        mServiceConnectionState = ConnectionState.BINDING;

        // The 30 * 1000 = 30000 ms loading timer starts only for a foreground activity;
        // onServiceConnected and releaseServiceResources cancel it.
        MainActivity activity = MainActivity.getCurrent();
        if (null != activity && activity.IsForeground()) {
            // バインドと同時にタイマー起動、30秒でタイムアウトを通知
            activity.startLoadingTimer(30 * 1000L);
        }
    }

    /**
     * Intentionally empty; all startup work happens in onCreate.
     */
    public void onStart() {}

    /**
     * Detaches the callbacks and shuts down the download model but does not unbind the service or
     * change the connection state.
     */
    public void onDestroy() {
        if (callbackHandler != null) {
            callbackHandler.detach();
        }
        if (callbackService != null) {
            callbackService.detach();
        }
        DownloadContinueModel.getInstance().shutdown();
        DownloadContinueModel.clearInstance();
        businessLogicInitialized = false;
    }

    /**
     * 権限ダイアログの結果を受け取る。
     * 権限変更があれば、リブート。
     */
    public void onPermissionUpdated(String[] permissions, int[] grantResults) {
        // Any denied permission other than POST_NOTIFICATIONS shows the permission error and stops
        // at once. A granted read or write storage permission sets the reboot flag, e.g.
        // [WRITE_EXTERNAL_STORAGE] granted leads to reboot, while [POST_NOTIFICATIONS] denied
        // leads to neither error nor reboot. grantResults must be at least as long as permissions.
        boolean isRestart = false;
        // 権限再チェック
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED &&
                !permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS))
            {
                MainActivity.getCurrent()
                            .goToShowErrorView(AlertInfo.PERMISSION_DENIED);
                return;
            }
            // 移譲した権限により処理を分ける
            if (permissions[i].compareTo(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0 ||
                permissions[i].compareTo(Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
                isRestart = true;
            }
        }
        if (isRestart) {
            MainActivity.getCurrent().reboot();
        }
    }

    /**
     * 生存し続けているか。
     */
    public boolean isServiceReady() {
        // Only BOUND counts as ready; BINDING and UNBINDING both report false.
        if (mServiceConnectionState != ConnectionState.BOUND) {
            logger.traceb("isServiceReady, not ready").format("now", mServiceConnectionState);
            return false;
        }
        return true;
    }

    /**
     * サービス死んだ。
     */
    public boolean hasBeenServiceDown() {
        // Only UNBOUND counts as down, so while BINDING the service is neither ready nor down.
        if (mServiceConnectionState == ConnectionState.UNBOUND) {
            logger.traceb("hasBeenServiceDown, down").format("now", mServiceConnectionState);
            return true;
        }
        return false;
    }

    /*
     * 初期化完了処理
     */
    public void updateInitializedStates(int state) {
        // OR-accumulates flags, e.g. statuses 2 with state 4 becomes 6.
        mInitializeStatuses |= state;
    }

    public int getInitializedStateses() {
        return mInitializeStatuses;
    }

    public boolean hasInitializedStateses(int states) {
        // True when any requested bit is set, not all of them: statuses 2 checked against 6 gives
        // 2 & 6 = 2, which is non-zero, so true.
        return (states & mInitializeStatuses) != 0;
    }

    /**
     * Result code 0 marks business logic as ready and sets INITIALIZED_INIT_SERVICE; any other
     * code shows the default error unless a common error screen is already visible, so two errors
     * never stack.
     */
    public void initializeServiceComplete(int resultCode) {
        logger.infob("initializeServiceComplete").format("result", resultCode);

        if (resultCode == 0) {
            int initialized = ServiceModel.INITIALIZED_INIT_SERVICE;
            businessLogicInitialized = true;
            updateInitializedStates(initialized);
        } else {
            if (ViewCoordinator.getInstance().isCommonErrorShown()) {
                return;
            }

            MainActivity.getCurrent().goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
        }
    }

    /**
     * A null parameter closes the native dialog. Otherwise the JSON gives total, current and
     * create; create builds and shows a new progress dialog, and without it the existing native
     * dialog, if any, is updated. A JSON error is only logged.
     */
    public void notifyCrashReportSending(StringParam jsonParam) {
        if (jsonParam != null) {
            final JSONObject jsonObject = jsonParam.getParamAsJSONObject();
            try {
                int max = jsonObject.getInt("total");
                int value = jsonObject.getInt("current");
                boolean create = jsonObject.getBoolean("create");
                // Prevents a zero maximum: total 0 with current 5 is shown as 0 of 1.
                if (0 == max) {
                    max = 1;
                    value = 0;
                }
                Dialog dialog = MainActivity.getCurrent().getNativeDialog();
                if (create) {
                    dialog = ProgressDialogs.createProgressDialog(MainActivity.getCurrent());
                    MainActivity.getCurrent().showNativeDialog(dialog);
                }
                if (null != dialog) {
                    ProgressDialogs.setProgress(dialog, value, max);
                }
            } catch (JSONException e) {
                ServiceModel.logger.error("notifyCrashReportSending", e);
            }
        } else {
            MainActivity.getCurrent().cancelNativeDialog();
        }
    }

    /**
     * Kills the download-continue and data-service processes by their package-name suffixes,
     * passing 3 * 1000 = 3000 to killProcess. If the data service kill reports false, stopService
     * is tried and any error from it is ignored.
     */
    public void forceKillServiceProcess() {
        logger.debug(":forceKillServiceProcess START");

        Context context = SystemUtil.getContext();
        SystemUtil.killProcess(context.getPackageName() + ":downloadContinueProcess", 3 * 1000);

        // 全てのサービスプロセスの停止処理
        boolean isProcessKilled = SystemUtil.killProcess(context.getPackageName() + ":dataServiceProcess",
                                                         3 * 1000);
        if (!isProcessKilled) {
            try {
                context.stopService(serviceIntent);
            } catch (Throwable ex) {
            }
        }
        logger.debug(":forceKillServiceProcess END");
    }

    // サービス接続処理
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // The loading timer is cancelled before the state check, so even an ignored connection
        // stops it. A connection arriving in any state other than BINDING, such as after
        // unbindService set UNBINDING, is dropped.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            logger.debug("ServiceConnection::onServiceConnected.");
            MainActivity current = MainActivity.getCurrent();
            if (null == current) {
                logger.info("ServiceConnection::onServiceConnected, " +
                            "MainActivity is null.");
            } else {
                current.cancelLoadingTimer();
            }
            if (mServiceConnectionState != ConnectionState.BINDING) {
                logger.info("ServiceConnection::onServiceConnected, " +
                            "not binding.");
                return;
            }

            mServiceConnectionState = ConnectionState.BOUND;
            updateInitializedStates(INITIALIZED_BIND);

            // This wrapper serves listeners and queries; the invoker below gets its own
            // asInterface wrapper over the same binder.
            remoteService = RemoteService.RemoteServiceStub.asInterface(service);
            try {
                // The handler receives the activity captured above, which the earlier branch
                // allows to be null.
                callbackHandler = new CallbackHandler(current);
                callbackService = new CallbackService(callbackHandler);
                remoteService.addListener(callbackService);

                // JNIGetDataInfo shares the same remote service for its own calls.
                JNIGetDataInfo.getInstance().setRemoteService(remoteService);
                actionInvoker = new RemoteActionInvoker(RemoteService.RemoteServiceStub.asInterface(service));

                // The service calls back through these three methods: pushing a book to open,
                // asking for viewer info, and setting the auto-save interval.
                remoteService.registerCallback(new RemoteServiceCallback.CallbackStub() {
                    // Reading happens on a new thread because stream reads block. The payload is a
                    // 4-byte big-endian length from readInt followed by exactly that many bytes of
                    // UTF-8 JSON, e.g. length 10 then 10 bytes. try-with-resources closes the
                    // stream and the descriptor, and on IOException nothing is opened.
                    @Override
                    public void sendFile(final ParcelFileDescriptor fd) throws RemoteException {
                        logger.info("openBook");
                        Thread th = new Thread(new Runnable() {
                            public void run() {
                                try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new ParcelFileDescriptor.AutoCloseInputStream(fd)))) {
                                    int datasize = dis.readInt();
                                    byte[] bytes = new byte[datasize];
                                    logger.info("DataSize:" + datasize);

                                    // Use readFully to ensure we read all the bytes
                                    dis.readFully(bytes);
                                    final String json = new String(bytes, StandardCharsets.UTF_8);
                                    // doOpenContents touches views, so the JSON is posted to the
                                    // main looper instead of being handled on the reader thread.
                                    Context context = MainActivity.getCurrent().getContext();
                                    Handler handler = new Handler(context.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            getInstance().doOpenContents(json);
                                        }
                                    });
                                } catch (IOException e) {
                                    // 読み込みに失敗した場合は何もしない
                                }
                            }
                        });
                        th.start();
                    }

                    // Returns the viewer info JSON from ViewerModel synchronously to the service.
                    @Override
                    public String getResult() {
                        ViewerModel viewerModel = ViewerModel.getInstance();
                        return viewerModel.getViewerInfoJson();
                    }

                    // The stored interval is what doOpenContents later passes to startAutoSave.
                    @Override
                    public void onProgress(double interval) {
                        AutoSaveSettings.getInstance().setAutoSaveInterval(interval);
                    }
                });

            } catch (RemoteException e) {
                // On failure the error screen is shown and the method returns before the pending
                // buffer is flushed, so the queued actions stay buffered.
                logger.error("ServiceConnection::onServiceConnected failed, " +
                             "RemoteException", e);
                current.goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
                return;
            }

            // サービス接続完了前のリクエストを flush
            mServiceConnectWait.flushTo(actionInvoker);
        }

        // In BINDING only the remote reference is dropped and the state is kept, so the pending
        // connection is still accepted. BOUND means the service was lost: resources are released
        // and the activity is rebooted if foreground, finished otherwise. Any other state just
        // releases and becomes UNBOUND.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            logger.debug("ServiceConnection::onServiceDisconnected:" + mServiceConnectionState);
            // サービスとの接続を切断
            remoteService = null;

            // remoteService is already null at this point, so the release below skips its flush
            // step and only cancels the timer and shuts down the invoker.
            if (mServiceConnectionState != ConnectionState.BINDING) {
                // サービス接続残骸を削除
                releaseServiceResources();
            }

            if (mServiceConnectionState == ConnectionState.BOUND) {
                // 異常状態のため、Activity再起動
                MainActivity mc = MainActivity.getCurrent();
                if (null != mc) {
                    if (mc.IsForeground()) {
                        logger.info("Reboot application.");
                        mc.reboot();
                    } else {
                        mc.finish();
                    }
                }
            }
            // Keeping BINDING lets a later onServiceConnected for the same bind pass its state
            // check.
            if (mServiceConnectionState != ConnectionState.BINDING) {
                mServiceConnectionState = ConnectionState.UNBOUND;
            }
        }
    };

    // サービス接続用リソースの解放
    private void releaseServiceResources() {
        // Every step sits inside a Throwable catch, so release never throws to its callers. The
        // flush needs both a live reference and BOUND, and isServiceReady repeats that state
        // check.
        logger.debug("releaseServiceResources BEGIN");

        try {
            if (null != MainActivity.getCurrent()) {
                MainActivity.getCurrent().cancelLoadingTimer();
            }

            // CallbackServiceは解除せず。
            if (null != remoteService &&
                mServiceConnectionState == ConnectionState.BOUND)
            {
                //　サービスが死んでいたら、無視。
                if (isServiceReady()) {
                    // A failed flush is only logged; remoteService is still cleared below.
                    try {
                        // コールバックを解除
                        remoteService.flush();
                    } catch (Exception ex) {
                        logger.error("releaseServiceResources -- removeCallbackService error:", ex);
                    }
                }
                remoteService = null;
            }

            // Once the invoker is null, doActionAsync goes back to buffering and rebinding instead
            // of enqueuing.
            if (null != actionInvoker) {
                actionInvoker.shutdown();
                actionInvoker = null;
            }

        } catch (Throwable ex) {
            logger.error("releaseServiceResources -- error:", ex);
        }
        logger.debug("releaseServiceResources END");
    }

    /**
     * サービス解除
     */
    private void unbindService() {
        // Works only from BOUND. Resources are released first, then the state becomes UNBINDING
        // before unbinding so a late connection callback is ignored; if unbinding throws, the
        // state falls to UNBOUND.
        logger.debug("unbindService. BEGIN");

        // すでに接続が切れているかチェック
        if (mServiceConnectionState != ConnectionState.BOUND) {
            logger.infob("bindService --- already unbinded")
                 .format("now", mServiceConnectionState);
            return;
        }

        // サービスの保持リソースを解放
        releaseServiceResources();

        // サービスバインドの解除
        try {
            // バインド解除してもすぐには接続が切れないので、事前に状態を変更
            mServiceConnectionState = ConnectionState.UNBINDING;
            Context context = SystemUtil.getContext();
            context.unbindService(serviceConnection);
        } catch (Exception ex) {
            logger.info("unbindService --- unbindService failed.", ex);
            mServiceConnectionState = ConnectionState.UNBOUND;
        }
        logger.debug("unbindService. END");
    }

    /**
     * 書架呼び出し
     *
     * @throws RemoteException
     */
    public void executeBack() throws RemoteException {
        // Ignored while an inquiry is pending; otherwise it sends a fixed shelf back URL as a
        // non-inquiry command.
        if (inquiryExecuting) {
            return;
        }

        BookReaderWebViewBase webView = ViewCoordinator.getInstance() .getWebView();
        StringParam schema = new StringParam("shelf://back/execute?{}");
        executeUrlCommand(webView, schema, false);
    }

    public void didEnterBackground() {
        // Sends only after business logic is ready, and sendActionWithNoParam also skips when no
        // remote service is attached.
        logger.debugb(":didEnterBackground").format("initialized", businessLogicInitialized);
        if (businessLogicInitialized) {
            sendActionWithNoParam(1009);
        }
    }

    /**
     * After the foreground action, an error screen shown while onCreate never got permissions
     * triggers a reboot if the storage permission is now granted.
     */
    public void willEnterForeGround() {
        logger.debugb(":willEnterForeGround").format("initialized", businessLogicInitialized);
        if (businessLogicInitialized) {
            sendActionWithNoParam(1008);
        }
        // 本棚表示以外を想定
        if (ViewCoordinator.getInstance().isCommonErrorShown() && !permissionInitialized) {
            if (hasPermissions()) {
                // 権限が付与されていれば再起動する
                MainActivity.getCurrent().reboot();
            }
        }
    }

    /**
     * コンテンツ種別を確認
     *
     */
    public void checkContentsType(OperationInfo opValue) throws RemoteException {
        // The operation is serialized by DataManager into the param; the invoker receives the
        // FinishBlock's id, and a non-OK result throws from the block.
        actionInvoker.enqueueAction(1010,
                                    new StringParam(DataManager.getInstance().buildOperationParam(opValue)),
                                    new FinishBlock() {
            @Override
            public void execute(BLAction returnParam)
                    throws DataServiceException {
                if (!returnParam.isResultCodeOk()) {
                    throw new DataServiceException();
                }
            }
        }.getBlockId());
    }

    /**
     * 本棚呼び出し
     *
     * @param urlParam
     * @throws RemoteException
     */
    public void executeUrlCommand(WebView webView, final String urlParam) throws RemoteException {
        BookReaderWebViewBase bv = (BookReaderWebViewBase) webView;
        if (urlParam.startsWith("report://log/")) {
            return;
        }

        StringParam schema = new StringParam(urlParam);
        boolean inquiry = false;
        // 問い合わせの場合、専用フラグを立て、ログのパスを付加する
        if (urlParam.startsWith("shelf://inquiry/send?")) {
            inquiry = true;
            setLogPath(schema);
        }

        executeUrlCommand(webView, schema, inquiry);
    }

    /**
     * With no invoker the command is logged and lost, not buffered as in doActionAsync. The
     * inquiry flag is set before enqueueing and cleared in the callback. Result action 3005 passes
     * the OperationInfo output to doTargetOperation; every other result is ignored.
     */
    private void executeUrlCommand(WebView webview, StringParam schemaParam, boolean inquiry) throws RemoteException {
        logger.debugb(":javascript-api-in").format("schema", schemaParam);
        if (actionInvoker == null) {
            logger.error("actionInvoker is null.");
            return;
        }
        if (inquiry) inquiryExecuting = true;
        actionInvoker.enqueueAction(1004, schemaParam, new FinishBlock() {
            @Override
            public void execute(BLAction returnParam) throws DataServiceException {
                logger.debugb(":executeUrlCommand Callbacked").format("resultActionId", returnParam.getResultActionId());
                if (inquiry) {
                    inquiryExecuting = false;
                }

                MainActivity activity = MainActivity.getCurrent();
                if (null == activity) {
                    logger.error("executeUrlCommand failed, MainActivity is null.");
                    return;
                }
                switch (returnParam.getResultActionId()) {
                    case 3005: { // 書籍の操作
                        activity.doTargetOperation((OperationInfo) returnParam.getOutputParam(), true, null);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }.getBlockId());
    }

    /**
     * Adds four URL attributes, the UI and viewer crash-report file names and root paths;
     * reopenCrashReport is called here, each time a parameter is built.
     */
    private void setLogPath(StringParam param) {
        String crashReportFileName = CrashReport.reopenCrashReport();
        param.putJsonAttributeAsUrl("uiClosedFile", crashReportFileName);
        String uiCrashReportRootPathName = CrashReport.getRootPathName();
        param.putJsonAttributeAsUrl("uiCrashReportRoot", uiCrashReportRootPathName);

        String viewerLastFilename = CrashReport.getViewerLastFilename();
        param.putJsonAttributeAsUrl("viewerClosedFile", viewerLastFilename);
        String viewerCrashReportRootPath = CrashReport.getViewerRootPathName(SystemUtil.getContext());
        param.putJsonAttributeAsUrl("viewerCrashReportRoot", viewerCrashReportRootPath);
    }

    /**
     * Sends action 1012 with an empty string param; failure surfaces only as the FinishBlock's
     * exception.
     */
    public void sendUpdateLater() {
        StringParam param = new StringParam("");

        logger.debug(":sendUpdateLater execute");

        actionInvoker.enqueueAction(1012, param, new FinishBlock() {
            @Override
            public void execute(BLAction returnParam) throws DataServiceException {
                logger.debug(":sendUpdateLater callbacked");
                if (!returnParam.isResultCodeOk()) {
                    throw new DataServiceException();
                }
            }
        }.getBlockId());
    }

    /**
     * Attaches the same crash-log paths as an inquiry before sending action 1013.
     */
    public void sendCrashReport(String strParam) {
        logger.debugb("sendCrashReport").format("params", strParam);

        StringParam param = new StringParam(strParam);
        setLogPath(param);
        logger.debug(":sendCrashReport execute");

        actionInvoker.enqueueAction(1013, param, new FinishBlock() {
            @Override
            public void execute(BLAction returnParam) throws DataServiceException {
                logger.debug(":sendCrashReport callbacked");
                if (!returnParam.isResultCodeOk()) {
                    throw new DataServiceException();
                }
            }
        }.getBlockId());
    }

    /**
     * Goes through doActionAsync, so it still works before the service connects, by buffering and
     * binding.
     */
    public void doNotificationEvent(String link, int status) {
        LabelCountEntity entity = new LabelCountEntity(link, status);
        doActionAsync(90001, entity, null);
    }

    /**
     * Generic path: any action id with a string param; the callback only checks the result code.
     */
    public void doAction(final int actionId, String strParam) {
        logger.debugb(String.valueOf(actionId)).format("params", strParam);

        StringParam param = new StringParam(strParam);

        actionInvoker.enqueueAction(actionId, param, new FinishBlock() {
            @Override
            public void execute(BLAction returnParam) throws DataServiceException {
                logger.debug(":" + String.valueOf(actionId) + " callbacked");
                if (!returnParam.isResultCodeOk()) {
                    throw new DataServiceException();
                }
            }
        }.getBlockId());
    }

    /**
     * With an invoker the action is enqueued at once with no FinishBlock. Otherwise it is buffered
     * for onServiceConnected, and every buffered call also calls bindService.
     */
    public void doActionAsync(final int actionId, BaseEntity param, String strParam) {
        // サービス接続が完了している場合は通常処理
        if (null != actionInvoker) {
            actionInvoker.enqueueAction(actionId, param, strParam);

        } else {// 接続中の場合は接続完了時に処理
            logger.info("An action was queued(" + actionId + ").");

            mServiceConnectWait.add(actionId, param, strParam);

            // サービス接続
            bindService();
        }
    }

    /**
     * The callback only checks the result code; no login outcome is returned to the caller.
     */
    public void login(String strParam) {
        // ログイン情報を含むため、パラメータはログに出さない
        logger.debug("login");

        StringParam param = new StringParam(strParam);

        actionInvoker.enqueueAction(1020, param, new FinishBlock() {
            @Override
            public void execute(BLAction returnParam) throws DataServiceException {
                logger.debug(":login callbacked");
                if (!returnParam.isResultCodeOk()) {
                    throw new DataServiceException();
                }
            }
        }.getBlockId());
    }

    // request作成
    public synchronized String makeDolyHeader(String userAgent, String accept, String request) {
        // Makes a blocking remote call on the caller's thread; it returns an empty string when not
        // connected or on RemoteException.
        if (remoteService == null) {
            return "";
        }
        try {
            return remoteService.queryData(userAgent, accept, request);
        } catch (RemoteException ex) {
            logger.error("makeDolyHeader failed.", ex);
        }
        return "";
    }

    /*
     * 状態通知
     */
    public void setMainActivityControllerState(String property, String value) {
        // Skips silently when not connected, but a RemoteException is rethrown unchecked.
        if (null == remoteService) {
            return;
        }
        try {
            remoteService.setProperty(property, value);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 開いているコンテンツを自動保存する
     */
    public void autoSave() {
        // Saves only when a non-empty contents id is open, passing false; autosaveFromDataService
        // passes true.
        logger.debug(":autoSave START");
        String contentsId = mOpenContents.getContentsId();
        if (contentsId != null && !contentsId.isEmpty()) {
            mCloseContents.autoSaveContent(contentsId, false);
        }
    }

    public void setViewerLastFilename(String viewerLastFilename) {
        CrashReport.setViewerLastFilename(viewerLastFilename);
    }

    public void autosaveFromDataService() {
        logger.debug(":autoSave (from DataService) START");
        // Unlike autoSave, there is no null or empty check: whatever id OpenContents holds is
        // passed on.
        String contentsId = mOpenContents.getContentsId();
        mCloseContents.autoSaveContent(contentsId, true);
    }

    // 同期を要求する（完了は待たない）
    public synchronized void autoSync() {
        // Fire-and-forget action 6002 with no param and no callback; returns quietly before
        // connection.
        if (actionInvoker == null) {
            return;
        }
        actionInvoker.doBackgroundAction(6002, null);
    }

    public void requestBookmarkNotification() {
        logger.debug(":requestBookmarkNotification");
        // The background path skips the request when either the remote service or the invoker is
        // missing.
        sendBackgroundActionWithNoParam(8006);
    }

    public void doOpenContents(String params) {
        try {
            // The process count and the cached bookmarks of the previous book are cleared before
            // opening, then the viewer switch is announced and auto-save starts with the interval
            // set through onProgress. Any exception is rethrown unchecked.
            mCloseContents.resetProcessCount();

            // 前の書籍のキャッシュしたWBを初期化
            if (BookProperty.getInstance().bookmarks != null) {
                BookProperty.getInstance().bookmarks.clear();
            }
            if (BookProperty.getInstance().deleteBookmarks != null) {
                BookProperty.getInstance().deleteBookmarks.clear();
            }
            BookProperty.getInstance().currentBookmark = null;
            mOpenContents.openContents(params);
            // The event id passed is the enum constant's ordinal.
            NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.BeganSwitchingToViewer.ordinal(), "");

            // Viewer起動後のオートセーブの開始はここで
            ViewerModel.getInstance().startAutoSave(AutoSaveSettings.getInstance().getAutoSaveInterval());
        } catch (Exception e) {
            throw new RuntimeException("doOpenContents error", e);
        }
    }

    /**
     * Sends {"contentId": id} as action 1026; a JSON error is rethrown unchecked.
     */
    public void reopenContents(String contentsId) {
        try {
            JSONObject parameter = new JSONObject();

            parameter.put("contentId", contentsId);

            actionInvoker.enqueueAction(1026,
                                        new StringParam(parameter.toString()),
                                        new FinishBlock() {
                @Override
                public void execute(BLAction returnParam)
                        throws DataServiceException {
                    if (!returnParam.isResultCodeOk()) {
                        throw new DataServiceException();
                    }
                }
            }.getBlockId());
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void openOriginalContents(String contentsId, BookMark bm) {
        try {
            JSONObject parameter = new JSONObject();

            /*
             * {"contentId": "1234567890",
             * "bookmark": {"_id": "20140620134043803",
             *              "kind": "last",
             *              "view_id": "view0",
             *              "flow_index": 0,
             *              "start_offset": 0,
             *              "end_offset": 0,
             *              "position": 2,
             *              "page_number": 4,
             *              "currentposition": "0.0000",
             *              "color": 16764074u,
             *              "marker": "",
             *              "movie_info": "",
             *              "bookmark_color": "",
             *              "updated": "2014-06-20T13:40:43.856+0900",
             *              "created": "2014-06-20T13:40:43.856+0900",
             *              "process_count": 0,
             *              "add_flg": false,
             *              "update_flg": false
             *  }}
             */
            parameter.put("contentId", contentsId);
            new Gson();
            // The bookmark is converted field by field by jsonObjectFromBookmark.
            parameter.put("bookmark", jsonObjectFromBookmark(bm));

            actionInvoker.enqueueAction(1017,
                                        new StringParam(parameter.toString()),
                                        new FinishBlock() {
                @Override
                public void execute(BLAction returnParam)
                        throws DataServiceException {
                    if (!returnParam.isResultCodeOk()) {
                        throw new DataServiceException();
                    }
                }
            }.getBlockId());
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * しおりをJSONObjectに変換する。
     * @param bm
     * @return
     * @throws JSONException
     */
    private JSONObject jsonObjectFromBookmark(BookMark bm) throws JSONException {

        // movie_info is always written as an empty string. The int add and update flags become
        // booleans: 0 gives false, any other value such as 2 gives true.
        JSONObject json = new JSONObject();

        json.put("_id", bm.get_Id());
        json.put("kind", bm.getKind());
        json.put("view_id", bm.getViewId());
        json.put("flow_index", bm.getFlowIndex());
        json.put("start_offset", bm.getStartOffset());
        json.put("end_offset", bm.getEndOffset());
        json.put("position", bm.getPosition());
        json.put("page_number", bm.getPageNumber());
        json.put("currentposition", bm.getCurrentPosition());
        json.put("bookmark_color", bm.getBookmarkColor());
        json.put("color", bm.getMarkColor());
        json.put("marker", bm.getMarkString());
        json.put("movie_info", "");
        json.put("updated", bm.getUpdated());
        json.put("created", bm.getCreated());
        json.put("process_count", bm.getProcessCount());
        json.put("add_flg", bm.getAddFlg() == 0 ? false : true);
        json.put("update_flg", bm.getUpdateFlg() == 0 ? false : true);

        return json;
    }

    /**
     * The contents id comes from the first bookmark, so an empty bookmarks list throws
     * IndexOutOfBoundsException. Deleted entries are appended after the kept ones in one list,
     * e.g. 3 kept plus 1 deleted sends 4 entries under action 1019.
     */
    public synchronized void saveBookmarks(ArrayList<BookmarkProperty> bookmarks,
                                           ArrayList<BookmarkProperty> deleteBookmarks) {
        StringParam input = new StringParam();
        String contentsId = bookmarks.get(0).getContentsId();
        Gson gson = new Gson();
        // bookmarksをコピーしてdeleteBookmarksの中身を追加
        ArrayList<BookmarkProperty> newList = new ArrayList<BookmarkProperty>();
        newList.addAll(bookmarks);
        newList.addAll(deleteBookmarks);

        input.setParam(gson.toJson(new JNIGetDataInfo._SaveBookmarkParam(
                contentsId, newList)));
        actionInvoker.enqueueAction(1019, input, new FinishBlock() {
            @Override
            public void execute(BLAction returnParam) throws DataServiceException {
                if (!returnParam.isResultCodeOk()) {
                    throw new DataServiceException();
                }
            }
        }.getBlockId());
    }

    /**
     * Takes a snapshot of the open contents id so it can still be saved after OpenContents moves
     * on.
     */
    public void reserveReopenContentId() {
        reservedOpenedContentsId = mOpenContents.getContentsId();
    }

    /**
     * Viewerから戻った際に、予約したコンテンツのしおりを保存する
     */
    public void saveBookmarkOnReturnFromViewer() {
        // The reservation is not cleared after saving, so a second call saves the same id again.
        String contentsId = reservedOpenedContentsId;
        if (contentsId != null && !contentsId.isEmpty()) {
            mCloseContents.autoSaveContent(contentsId, false);
        }
    }

    /**
     * Runs action 1018 synchronously and ignores a RemoteException, letting the result code
     * decide. A non-OK result gives an empty list; otherwise each parsed entry becomes a
     * BookmarkProperty tagged with contentId, e.g. a two-element JSON array gives two properties.
     */
    public ArrayList<BookmarkProperty> getBookmarks(String contentId) {
        StringParam inputParam = new StringParam("{}");
        inputParam.putJsonAttribute( "contentId", contentId );

        BLAction blaction = new BLAction();
        blaction.setActionId(1018);
        blaction.setInputParam(inputParam);
        try {
            actionInvoker.doAction(blaction);
        } catch (RemoteException ex) {
            // do nothing
        }
        ArrayList<BookmarkProperty> bookmarks = new ArrayList<BookmarkProperty>();
        if (blaction.isResultCodeOk()) {
            StringParam outputParam = (StringParam)blaction.getOutputParam();
            Gson gson = new Gson();
            JNIGetDataInfo._Bookmark[] array = gson.fromJson(outputParam.getParam(), JNIGetDataInfo._Bookmark[].class);
            for (JNIGetDataInfo._Bookmark _bm : array) {
                bookmarks.add(_bm.toBookmarkProperty(contentId));
            }
        }
        return bookmarks;
    }

    /**
     * A RemoteException returns a default ScrapbookInfo. Result code 101 is treated like a failure
     * even when isResultCodeOk is true, and an empty info is used. errorCode is always the
     * action's result code, e.g. 101 on that path.
     */
    public synchronized ScrapbookInfo createNewScrapbook() {
        BLAction blaction = new BLAction();
        try {
            blaction.setActionId(1015);
            actionInvoker.doAction(blaction);
        } catch (RemoteException e) {
            logger.error("RemoteException was threw./" + e.getStackTrace());
            return new ScrapbookInfo();
        }
        JNIGetDataInfo._ScrapbookInfo des = null;
        if (blaction.isResultCodeOk() && blaction.getResultCode() != 101) {
            Gson gson = new Gson();
            StringParam outputParam = (StringParam)blaction.getOutputParam();
            des = gson.fromJson(outputParam.getParam(), JNIGetDataInfo._ScrapbookInfo.class);
        } else {
            des = new JNIGetDataInfo._ScrapbookInfo();
        }
        des.errorCode = blaction.getResultCode();
        return des.toScrapBookInfo();
    }

    /**
     * The id is read before clearReopenInfo is called, and isReopenRequired is read after it;
     * closing is skipped when no id is open.
     */
    public void doCloseContentForce() {
        logger.debugb(":doCloseContentForce START")
              .format("initialized", businessLogicInitialized);

        String contentsId = mOpenContents.getContentsId();

        mOpenContents.clearReopenInfo();

        if (contentsId != null && !contentsId.isEmpty()) {
            mCloseContents.closeContentById(contentsId, mOpenContents.isReopenRequired());
        }
    }

    /**
     * 書籍を閉じる
     * @param param
     */
    public void doCloseContent(final ViewerLaunchParams param, Intent intent) {
        // The auto-save timer is cancelled first so it cannot fire during close. Without
        // INITIALIZED_INIT_SERVICE the viewer info goes through the recovery path instead of a
        // normal close.
        logger.debug(":doCloseContent START");

        ViewerModel modal = ViewerModel.getInstance();
        modal.cancelAutoSaveTimer();

        if (!hasInitializedStateses(INITIALIZED_INIT_SERVICE)) {
            logger.debug(":doCloseContent: not ready");
            doCloseContentForRecovery(param);
            return;
        }

        String contentsId = mOpenContents.getContentsId();

        mOpenContents.clearReopenInfo();
        param.setProgressive(mOpenContents.isReopenRequired());

        if (contentsId != null && !contentsId.isEmpty()) {
            mCloseContents.closeContentWithIntent(param, contentsId, intent);
        }
    }

    /**
     * Delegates straight to CloseContentsHandler.recoverViewerInfo without checking service state.
     */
    public void doCloseContentForRecovery(final ViewerLaunchParams param) {
        mCloseContents.recoverViewerInfo(param);
    }

    /**
     * Closes nothing itself: after cancelling the auto-save timer it returns whatever
     * reopenContentsIfNeeded reports.
     */
    public boolean doCloseContentOrReopen() {
        ViewerModel modal = ViewerModel.getInstance();
        modal.cancelAutoSaveTimer();

        if (mOpenContents.reopenContentsIfNeeded()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only remoteService, not actionInvoker, and sends a null param with a callback that
     * checks the result code.
     */
    private void sendActionWithNoParam(int actionId) {
        if (remoteService == null) {
            return;
        }
        logger.debug(":sendActionWithNoParam execute" + " [" + actionId + "]");

        actionInvoker.enqueueAction(actionId, null, new FinishBlock() {
            @Override
            public void execute(BLAction returnParam) throws DataServiceException {
                logger.debug(":sendActionWithNoParam:callbacked");
                if (!returnParam.isResultCodeOk()) {
                        throw new DataServiceException();
                }
            }
        }.getBlockId());
    }

    /**
     * Needs both the remote service and the invoker; it sends with no param and no callback.
     */
    private void sendBackgroundActionWithNoParam(int actionId) {
        if (remoteService == null || actionInvoker == null) {
            return;
        }
        logger.debug(":sendBackgroundActionWithNoParam execute" + " [" + actionId + "]");
        actionInvoker.doBackgroundAction(actionId, null);
    }
}
