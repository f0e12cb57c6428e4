/*
 * Keeps the app's download and background-work state in four state machines and acts on their
 * changes: starting or stopping DownloadContinueService as a foreground service, posting or
 * cancelling the status notification, and calling save, sync and timer hooks. Events from
 * NotificationCenter call methods on the shelf, viewer and action-queue machines. Their listeners
 * feed changes into backgroundStateModel, and its listener performs the side effects. Start and
 * stop requests share flags guarded by synchronized(this), and ServiceStateMonitor callbacks
 * complete any deferred request. initialize() must run before any notification method because it
 * creates the executor, and shutdown() undoes its registrations.
 */
package com.alvelio.doly.bookreader.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.doly.bookreader.controller.BackgroundProcessingTimer;
import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.model.ActionQueueState.ActionStatus;
import com.alvelio.doly.bookreader.model.BackgroundProcessingState.BackgroundPhase;
import com.alvelio.doly.bookreader.model.DownloadContinueStateMachine.DownloadContinueState;
import com.alvelio.doly.bookreader.model.ForegroundActivityStateMachine.ActivityScreen;
import com.alvelio.doly.bookreader.service.ServiceStateMonitor;
import com.alvelio.doly.dataservice.BookReaderApplication;
import com.alvelio.doly.dataservice.DownloadContinueService;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.ResourceIds;
import com.alvelio.doly.dataservice.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/*
DownloadContinueModel
 */
public class DownloadContinueModel {

    private static final Logger.Java logger = Logger.createJavaLogger("DownloadContinueModel");

    //ステートマシン
    public DownloadContinueStateMachine shelfStateModel;
    /**
     * The four machines are created once in the constructor and kept for the object's life.
     * initialize() resets them and attaches listeners, and shutdown() detaches the listeners and
     * resets them again, so one instance can go through several initialize/shutdown cycles.
     */
    public ForegroundActivityStateMachine viewerStateModel;
    public BackgroundProcessingState backgroundStateModel;
    public ActionQueueState actionQueueModel;

    //Service関連
    public ServiceStateMonitor serviceConnection;
    /**
     * This is never the service's own binder: onServiceConnected sets it to a fresh local Binder
     * and onServiceDisconnected sets it to null. startForegroundService and shutdown use it only
     * as a non-null "service is connected" marker.
     */
    private IBinder serviceBinder = null;

    /**
     * Single-thread executor, created in initialize() and null until then. cancelAll and the
     * completion notify both go through it, so they run in the order they were queued.
     */
    private ExecutorService executor = null;
    /**
     * Set to the current time in initialize() and on every shelf state change.
     */
    private long lastUpdateTime = 0;

    //監視オブジェクト関連
    private StateMachineBase.StateListener shelfStateListener;
    private StateMachineBase.StateListener viewerStateListener;
    private StateMachineBase.StateListener actionQueueStateListener;
    private StateMachineBase.StateListener backgroundStateListener;

    //通知送受信
    private List<NotificationCenter.NotificationListener> notificationListeners;

    /**
     * Deferred requests. stopReserved is set when a stop arrives while the service is still
     * starting, and onServiceConnected carries it out. startReserved is set when a start arrives
     * while a stop is in flight, and onServiceDisconnected carries it out.
     */
    private boolean stopReserved = false;
    private boolean startReserved = false;

    /**
     * serviceStarting runs from the start request until onServiceConnected. serviceStopping runs
     * from the stopService call until onServiceDisconnected. The start and stop methods check both
     * before acting.
     */
    private boolean serviceStarting = false;
    private boolean serviceStopping = false;

    /**
     * Last counts reported by the action events. Each event overwrites its own counter, and the
     * sum goes into actionQueueModel.pendingCount.
     */
    private int foregroundActionCount = 0;
    private int backgroundActionCount = 0;

    /**
     * Set on entering DownloadingOnBackground and cleared only on Foreground, so it stays true
     * through DoingActionOnBackground and Background. On a move to Background it decides between
     * showing the completion notice and cancelling all notifications.
     */
    private boolean downloadingInBackground = false;
    /**
     * True only when DownloadStopped arrives during one of the three wait-downloading states, and
     * reset by DownloadFinished. It selects the "stopped" or "completed" title of the completion
     * notification.
     */
    private boolean downloadStopped = false;

    //================================================================================
    // シングルトン処理
    //================================================================================

    private static DownloadContinueModel instance = null;

    /*
    コンストラクタ
     */
    public DownloadContinueModel() {
        // Listener fields stay null until initialize() creates them, so a new instance reacts to
        // nothing until then.
        this.shelfStateModel = new DownloadContinueStateMachine();
        this.shelfStateListener = null;
        this.viewerStateModel = new ForegroundActivityStateMachine();
        this.viewerStateListener = null;
        this.backgroundStateModel = new BackgroundProcessingState();
        this.backgroundStateListener = null;
        this.actionQueueModel = new ActionQueueState();
        this.actionQueueStateListener = null;
        this.notificationListeners = new ArrayList<>();
        // The monitor gets the application context, the service's class name and two consumers
        // holding this model. Monitoring only begins when startForegroundService takes its start
        // branch.
        this.serviceConnection = new ServiceStateMonitor(
                BookReaderApplication.getInstance(),
                "com.alvelio.doly.dataservice.DownloadContinueService",
                new ServiceConnectedConsumer(this),
                new ServiceDisconnectedConsumer(this)
        );
    }

    /*
    staticなインスタンスの破棄
    */
    public static void clearInstance(){
        // Only drops the static reference and does not call shutdown(). Listeners registered by
        // initialize() on the old instance stay with NotificationCenter unless shutdown() ran
        // first.
        instance = null;
    }

    /*
    staticなインスタンスのゲッタ
     */
    public static DownloadContinueModel getInstance() {
        // Lazily creates the instance on first use. After clearInstance() the next call builds a
        // fresh model, which stays inert until initialize() is called on it.
        if (instance == null) {
            instance = new DownloadContinueModel();
        }
        return instance;
    }

    //================================================================================
    // ユーティリティ
    //================================================================================

    private int sumActionCounts() {
        // For example, 2 foreground plus 3 background actions gives a pending count of 5.
        return backgroundActionCount + foregroundActionCount;
    }

    //================================================================================
    // サービスコネクタからの通知を受ける
    //================================================================================

    public static void notifyServiceConnected(DownloadContinueModel model, String serviceName) {
        // Static entry point that lets the connection callbacks reach the private handler with the
        // model passed in as an argument.
        model.onServiceConnected(serviceName);
    }

    private void onServiceConnected(String serviceName) {
        // Uses the same monitor as the start and stop methods, so flag changes never interleave
        // with them. startReserved does not change here. A stop requested during startup runs now:
        // serviceStarting is already false, so stopForegroundService (re-entering the lock) takes
        // its stopService branch and sets serviceStopping.
        synchronized (this) {
            logger.debug("DSR DownloadContinueService Connected.");
            serviceStarting = false;
            serviceBinder = new Binder();
            if (stopReserved) {
                logger.debug("DSR Reserved stopping execute.");
                stopForegroundService();
                stopReserved = false;
            }
        }
    }

    public static void notifyServiceDisconnected(DownloadContinueModel model, String serviceName) {
        model.onServiceDisconnected(serviceName);
    }

    private void onServiceDisconnected(String serviceName) {
        // Clears the connected marker and the stopping flag, then stops monitoring. A start
        // deferred during the stop runs after that: with both cleared, startForegroundService
        // takes the start branch and begins monitoring again. startReserved is cleared before the
        // call so the deferred start runs once.
        synchronized (this) {
            logger.debug("DSR DownloadContinueService Disconnected.");
            //Service切断時 フラグ処理
            serviceBinder = null;
            serviceStopping = false;
            serviceConnection.stopMonitoring();

            //起動リクエストがあれば起動
            if (startReserved) {
                logger.debug("DSR Reserved starting execute.");
                startReserved = false;
                startForegroundService();
            }
        }
    }

    //================================================================================
    // 通知関連
    //================================================================================

    /*
    通知更新
     */
    private void updateNotification() {
        // Runs only on API 26 and above. It posts on the calling thread, not through the executor.
        // The title follows the current phase: DownloadingOnBackground says books are being
        // downloaded, and any other phase (DoingActionOnBackground when called from the listener)
        // says a sync is running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            logger.info("NotificationStatus:updateNotification");

            Context context = BookReaderApplication.getInstance();
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.setClassName(context, "com.alvelio.doly.bookreader.controller.MainActivity");

            // Request code 0 with FLAG_UPDATE_CURRENT makes this and the completion notification
            // share one PendingIntent to MainActivity. FLAG_IMMUTABLE is required when targeting
            // API 31 and above.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            String contentTitle;
            if (backgroundStateModel.getPhase() == BackgroundPhase.DownloadingOnBackground) {
                contentTitle = "書籍をダウンロードしています。";
            } else {
                contentTitle = "同期を実行しています。";
            }

            Notification notification = new NotificationCompat.Builder(context, "com.alvelio.doly.download-continue")
                    .setSmallIcon(ResourceIds.ResourceGroupB.notificationIcon)
                    .setColor(ContextCompat.getColor(context, ResourceIds.ResourceGroupA.notificationColor))
                    .setContentText("タップしてDolyを開きます")
                    .setContentTitle(contentTitle)
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // ID 1 is shared with the completion notification, so whichever is posted last
            // replaces the other.
            notificationManager.notify(1, notification);
        }
    }

    /*
    通知削除
     */
    private void deleteAllNotifications() {
        // Throws if initialize() has not created the executor yet. cancelAll removes every
        // notification this app has posted, not only ID 1.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    logger.info("NotificationStatus:deleteAllNotification");
                    NotificationManager manager = (NotificationManager)
                            BookReaderApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancelAll();
                }
            }
        });
    }

    /*
    ダウンロード完了通知
     */
    private void showDownloadCompleteNotification() {
        // The notification is built on the caller's thread and only posted on the executor.
        // downloadStopped is read at build time, so a flag change after this call does not alter
        // the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            logger.info("NotificationStatus:showDownloadCompleteNotification");

            Context context = BookReaderApplication.getInstance();
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.setClassName(context, "com.alvelio.doly.bookreader.controller.MainActivity");

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // Uses a separate completion channel from the ongoing status notification but the same
            // ID 1, so it replaces that notification.
            final Notification notification = new NotificationCompat.Builder(context, "com.alvelio.doly.download-complete")
                    .setSmallIcon(ResourceIds.ResourceGroupB.notificationIcon)
                    .setColor(ContextCompat.getColor(context, ResourceIds.ResourceGroupA.notificationColor))
                    .setContentText("タップしてDolyを開きます")
                    .setContentTitle(downloadStopped ? "書籍のダウンロードが停止しました。" : "書籍のダウンロードが完了しました。")
                    .setContentIntent(pendingIntent)
                    .build();
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted on the same executor as cancelAll, so it runs after any cancelAll queued before it.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    notificationManager.notify(1, notification);
                }
            });
        }
    }

    //================================================================================
    // フォアグランドサービスの起動／停止
    //================================================================================

    /*
    フォアグランドサービスを開始する
     */
    private void startForegroundService() {
        // Decision order matters. A pending stop is simply cancelled, because the service it would
        // stop is still coming up and is wanted again. A connected service needs nothing. A stop
        // in flight defers the start to onServiceDisconnected. Only otherwise is a new start
        // issued. Below API 26 nothing happens apart from logging.
        logger.info("DSR startForegroundService.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            synchronized (this) {
                if (stopReserved) {
                    // 既に停止が予約されている場合は, 停止予約のキャンセル
                    logger.info("DSR cancel Stopping Reserve.");
                    stopReserved = false;
                } else if (serviceBinder != null) {
                    // 既にバインダーが取得できている場合なにもしない
                    logger.info("DSR Service already running.");
                } else if (serviceStopping) {
                    // サービスが停止中の場合は停止後の起動を予約
                    logger.info("DSR Reserve starting.");
                    startReserved = true;
                } else {
                    logger.info("DSR Starting execute.");
                    // サービスの起動
                    serviceStarting = true;
                    // Monitoring begins before the start request, so the monitor is already
                    // watching when the service comes up.
                    serviceConnection.startMonitoring();

                    Context context = BookReaderApplication.getInstance();
                    Intent serviceStartIntent = new Intent(context, DownloadContinueService.class);
                    // Hands the service the background-processing state at start time, under the
                    // extra key "BackgroundProcessingState".
                    serviceStartIntent.putExtra("BackgroundProcessingState", backgroundStateModel.state);
                    context.startForegroundService(serviceStartIntent);
                }
            }
        }
        // Logged on every call, including when no start was issued.
        logger.debug("DownloadContinueService Started.");
    }

    /*
    フォアグランドサービスを停止する
    */
    private void stopForegroundService() {
        logger.info("stopForegroundService.");
        // Below API 26 it returns before touching any flag or notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        Context context = BookReaderApplication.getInstance();
        Intent serviceStartIntent = new Intent(context, DownloadContinueService.class);

        // While starting, the stop is only recorded for onServiceConnected. While already
        // stopping, nothing is done. Otherwise stopService is called even if no connection was
        // seen. If stopService throws, serviceStopping stays false because the flag is set after
        // the call.
        synchronized (this) {
            try {
                if (serviceStarting) {
                    // サービスが起動中の場合は起動後の停止を予約
                    logger.info("DSR stopForegroundService. Reserved.");
                    stopReserved = true;
                } else if (serviceStopping) {
                    logger.info("DSR Service already Stopping.");
                } else {
                    logger.info("DSR stopForegroundService. Execute Stopping.");
                    context.stopService(serviceStartIntent);
                    serviceStopping = true;
                }

            } catch (Exception ex) {
                logger.info("DSR unbindService --- unbindService failed.", ex);
            }
        }
        // Queued on every call at API 26 and above, even when the stop was only reserved.
        deleteAllNotifications();
    }

    //================================================================================
    // 初期化メソッド
    //================================================================================

    public void initialize() {
        logger.debug("DownloadContinueModel　Initialize BEGIN");
        // Must come before the deleteAllNotifications call just below, which posts to this
        // executor. Each initialize() replaces the executor with a new one.
        executor = Executors.newSingleThreadExecutor();
        lastUpdateTime = System.currentTimeMillis();

        // Notification ステータス
        deleteAllNotifications();

        //ステートマシンのリセット
        shelfStateModel.reset();
        viewerStateModel.reset();
        actionQueueModel.reset();
        backgroundStateModel.resetAction();

        //リスナの抽象オブジェクトを生成
        shelfStateListener = new StateMachineBase.StateListener() {

            @Override
            public void onAfterStateChange(int oldState, int newState) {
                logger.debug("DownloadContinueServiceModel DownloadContinueModelState onAfterStateChange. before:" + shelfStateModel.getStateName(oldState) + " after:" + shelfStateModel.getStateName(newState));
                // Every shelf transition, together with the current action-queue state, goes into
                // backgroundStateModel. That is how download and screen changes reach the
                // background phase and its listener below.
                lastUpdateTime = System.currentTimeMillis();
                backgroundStateModel.onActivityChanged(oldState, newState, actionQueueModel.state);
            }

            @Override
            public void onBeforeStateChange(int oldState, int newState) {

            }
        };
        shelfStateModel.addListener(shelfStateListener);

        viewerStateListener = new StateMachineBase.StateListener() {
            @Override
            public void onAfterStateChange(int oldState, int newState) {
                logger.debug("DownloadContinueServiceModel ForegroundActivityState onAfterStateChange. before:" + viewerStateModel.getStateName(oldState) + " after:" + viewerStateModel.getStateName(newState));
                // Only the Viewer-to-Shelf transition does any work. Every other viewer transition
                // is just logged.
                if (ForegroundActivityStateMachine.fromOrdinal(oldState) == ActivityScreen.Viewer
                        && ForegroundActivityStateMachine.fromOrdinal(newState) == ActivityScreen.Shelf) {
                    logger.debug("DownloadContinueServiceModel ForegroundActivityState doCloseContentOrReopen.");
                    ServiceModel.getInstance().doCloseContentOrReopen();
                }
            }

            @Override
            public void onBeforeStateChange(int oldState, int newState) {
            }
        };
        viewerStateModel.addListener(viewerStateListener);


        // アクションキューのリスナ登録
        actionQueueStateListener = new StateMachineBase.StateListener() {
            @Override
            public void onAfterStateChange(int oldState, int newState) {
                logger.debug("actionQueueStateListener ActionQueueState onAfterStateChange. before:" + actionQueueModel.getStateName(oldState) + " after:" + actionQueueModel.getStateName(newState));
                // Every queue change is forwarded with the current shelf state. When the queue
                // reaches NoAction, the timer is also told, which can end a
                // DoingActionOnBackground wait.
                backgroundStateModel.applyActivityEvent(newState, shelfStateModel.state);

                //ActionQueueが空になったらBackgroundProcessingTimerに通知する
                if (ActionQueueState.actionStatusAt(newState) == ActionStatus.NoAction) {
                    BackgroundProcessingTimer.getInstance().onActionCleared();
                }
            }

            @Override
            public void onBeforeStateChange(int oldState, int newState) {
            }
        };
        actionQueueModel.addListener(actionQueueStateListener);

        // バックグラウンド実行のリスナー登録 ステートをバックグラウンドに移行するときは、以下の処理も行う
        backgroundStateListener = new StateMachineBase.StateListener() {
            @Override
            public void onAfterStateChange(int oldState, int newState) {
                logger.debug("backgroundProcessingStateListener BackgroundProcessingState onAfterStateChange. before:" + backgroundStateModel.getStateName(oldState) + " after:" + backgroundStateModel.getStateName(newState));
                // Both ends of the transition are turned into phases, so the switches below can
                // react to where the state came from as well as where it went.
                BackgroundPhase after = BackgroundProcessingState.backgroundPhaseAt(newState);
                BackgroundPhase before = BackgroundProcessingState.backgroundPhaseAt(oldState);

                //Doly起動中はバックグラウンド変更処理をキャンセル
                if (MainActivity.getCurrent() != null && MainActivity.getCurrent().IsForeground()) {
                    if (after != BackgroundPhase.Foreground) {
                        logger.debug("Reject state change processing.");
                        return;
                    }
                }

                // DownloadingOnBackgroundステートになった場合
                if (newState == BackgroundPhase.DownloadingOnBackground.ordinal()) {
                    downloadingInBackground = true;
                } else if (newState == BackgroundPhase.Foreground.ordinal()) {
                    downloadingInBackground = false;
                }

                // Service control. Leaving DownloadingOnBackground or DoingActionOnBackground for
                // Foreground or Background stops the service. Entering either of them from
                // Foreground or Background starts it. Moving between the two active phases leaves
                // the service running and only changes the notification below.
                switch (after) {
                    case Foreground: // アプリフォアグランド状態
                    case Background: {
                        //バックグラウンドダウンロード中→フォアグランドに遷移する場合にフォアグランドサービス停止
                        if ((before == BackgroundPhase.DownloadingOnBackground) || (before == BackgroundPhase.DoingActionOnBackground)) {
                            stopForegroundService();
                        }
                        break;
                    }
                    case DownloadingOnBackground: // フォアグランドサービス起動処理
                    case DoingActionOnBackground: {
                        if ((before == BackgroundPhase.Foreground) || (before == BackgroundPhase.Background)) {
                            startForegroundService();
                        }
                        break;
                    }
                    default: {
                    }
                    break;
                }

                // Notification handling, run after the service step. Any cancelAll that
                // stopForegroundService queued above is therefore already on the executor.
                switch (after) {
                    case Foreground:
                        deleteAllNotifications();
                        break;
                    case Background: {
                        // On Background after a background download, the completion notice is
                        // queued behind the cancelAll just queued by stopForegroundService, so it
                        // is the one left visible. Without a download, everything is cleared.
                        if (!downloadingInBackground) {
                            deleteAllNotifications();
                        } else {
                            showDownloadCompleteNotification();
                        }
                        break;
                    }

                    // Notificationステータス更新処理
                    case DownloadingOnBackground: {
                        updateNotification();
                        break;
                    }
                    case DoingActionOnBackground: {
                        updateNotification();
                        break;
                    }
                    default: {
                    }
                    break;
                }

                // SAVEとSYNC処理
                switch (after) {
                    // Entering Foreground always calls willEnterForeGround. autoSync runs only
                    // when the reported network status is not 0.
                    case Foreground: {
                        logger.debug("willEnterForeGround." + newState);
                        ServiceModel.getInstance().willEnterForeGround();
                        if (JNIGetDataInfo.getInstance().getNetworkStatus() != 0) {
                            ServiceModel.getInstance().autoSync();
                        }
                        break;
                    }
                    case Background:
                    case DownloadingOnBackground:
                    case DoingActionOnBackground: {
                        // Save and didEnterBackground run only on leaving Foreground. Moves among
                        // the background phases, such as Background to DownloadingOnBackground, do
                        // not save again.
                        if (before == BackgroundPhase.Foreground) {
                            ServiceModel.getInstance().autoSave();
                            logger.debug("autoSave." + newState);
                            logger.debug("didEnterBackground." + newState);
                            ServiceModel.getInstance().didEnterBackground();
                        }
                        break;
                    }
                    default: {
                    }
                }

                // TimerObject初期化-実行
                if (after == BackgroundPhase.DoingActionOnBackground) {
                    boolean stateHasNoAction = (actionQueueModel.getActionStatus() == ActionStatus.NoAction);
                    BackgroundProcessingTimer.getInstance().onStateToDoingActionOnBackground(stateHasNoAction, new BackgroundProcessingTimer.BackgroundProcessingTimerListener() {
                        @Override
                        public void onTimeElapsedWithNoAction() {
                            backgroundStateModel.finishBackgroundAction();
                        }

                        @Override
                        public void onTimeout() {
                            backgroundStateModel.completeBackgroundAction();
                        }
                    });
                }

                // TimerObject停止
                else {
                    BackgroundProcessingTimer.getInstance().stopAllTimers();
                }
            }

            @Override
            public void onBeforeStateChange(int oldState, int newState) {

            }
        };
        backgroundStateModel.addListener(backgroundStateListener);

        //通知の送受信を設定

        //フォアグラウンド通知受信
        NotificationCenter.NotificationListener notifyShelfEnteredForeground = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                logger.debug("onNotificationReceived ShelfEnteredForeground.");
                if (shelfStateModel != null) {
                    // Brings the shelf machine to foreground and tells the viewer machine that the
                    // shelf is showing again.
                    shelfStateModel.moveToForeground();
                }
                if (viewerStateModel != null) {
                    viewerStateModel.onReturnToShelf();
                }
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.ShelfEnteredForeground.ordinal(), notifyShelfEnteredForeground);
        notificationListeners.add(notifyShelfEnteredForeground);

        //バックグラウンド通知受信
        NotificationCenter.NotificationListener notifyShelfEnteredBackground = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                logger.debug("onNotificationReceived ShelfEnteredBackground.");
                // The shelf machine records the move to background. Any service or notification
                // change follows only through the shelf listener.
                shelfStateModel.moveToBackground();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.ShelfEnteredBackground.ordinal(), notifyShelfEnteredBackground);
        notificationListeners.add(notifyShelfEnteredBackground);

        //Viewerにてフォアグランド通知受信
        NotificationCenter.NotificationListener notifyViewerEnteredForeground = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                logger.debug("onNotificationReceived ViewerEnteredForeground.");
                // A viewer in the foreground counts as the app being in the foreground for the
                // shelf machine, and moves the viewer machine into the viewer screen.
                shelfStateModel.onEnterForeground();
                viewerStateModel.enterViewer();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.ViewerEnteredForeground.ordinal(), notifyViewerEnteredForeground);
        notificationListeners.add(notifyViewerEnteredForeground);

        //Viewerにてバックグラウンド通知受信
        NotificationCenter.NotificationListener notifyViewerEnteredBackground = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                logger.debug("onNotificationReceived ViewerEnteredBackground.");
                // The viewer going to background is reported only to the shelf machine. The viewer
                // machine keeps its current screen.
                shelfStateModel.onEnterBackground();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.ViewerEnteredBackground.ordinal(), notifyViewerEnteredBackground);
        notificationListeners.add(notifyViewerEnteredBackground);

        //ダウンロード開始通知受信
        NotificationCenter.NotificationListener notifyDownloadBegan = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                logger.debug("onNotificationReceived DownloadBegan.");
                // Puts the shelf machine into its wait-downloading state, which passes through the
                // shelf listener and can lead to DownloadingOnBackground.
                shelfStateModel.startWaitingDownload();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.DownloadBegan.ordinal(), notifyDownloadBegan);
        notificationListeners.add(notifyDownloadBegan);

        //ダウンロード終了通知受信
        NotificationCenter.NotificationListener notifyDownloadFinished = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                logger.debug("onNotificationReceived DownloadFinished.");
                // A normal finish clears any earlier stop, so the next completion notice says the
                // download completed.
                downloadStopped = false;
                shelfStateModel.finishWaitingDownload();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.DownloadFinished.ordinal(), notifyDownloadFinished);
        notificationListeners.add(notifyDownloadFinished);

        // ダウンロード停止通知受信
        NotificationCenter.NotificationListener notifyDownloadStopped = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                logger.debug("onNotificationReceived DownloadStopped.");
                // Only a stop during one of the three wait-downloading states marks the download
                // as stopped. Either way the shelf machine treats it as the end of the download.
                // For example, a stop in WaitDownloadingOnBackground followed by a move to
                // Background shows the "stopped" title.
                if (shelfStateModel.getState() == DownloadContinueState.WaitDownloadingOnForeground ||
                        shelfStateModel.getState() == DownloadContinueState.WaitDownloadingOnWaitSwitchingActivity ||
                        shelfStateModel.getState() == DownloadContinueState.WaitDownloadingOnBackground) {
                    downloadStopped = true;
                }
                shelfStateModel.onDownloadFinished();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.DownloadStopped.ordinal(), notifyDownloadStopped);
        notificationListeners.add(notifyDownloadStopped);

        //アクティビティ切り替え開始通知受信 Shelf→Viewer
        NotificationCenter.NotificationListener notifyBeganSwitchingToViewer = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                logger.debug("onNotificationReceived BeganSwitchingToViewer.");
                // Shelf to Viewer: the shelf machine begins switching, and the viewer machine
                // restarts its switching sequence.
                shelfStateModel.beginSwitchingActivity();
                viewerStateModel.restartSwitchingActivity();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.BeganSwitchingToViewer.ordinal(), notifyBeganSwitchingToViewer);
        notificationListeners.add(notifyBeganSwitchingToViewer);

        //アクティビティ切り替え開始通知受信 Viewer→Shelf
        NotificationCenter.NotificationListener notifyBeganSwitchingToShelf = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                logger.debug("onNotificationReceived BeganSwitchingToShelf.");
                // Viewer to Shelf: the shelf machine is told a switch is under way, and the viewer
                // machine starts switching. Its later Viewer-to-Shelf transition triggers
                // doCloseContentOrReopen.
                shelfStateModel.onSwitchingActivity();
                viewerStateModel.startSwitchingActivity();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.BeganSwitchingToShelf.ordinal(), notifyBeganSwitchingToShelf);
        notificationListeners.add(notifyBeganSwitchingToShelf);


        //アクションキューイング通知受信
        NotificationCenter.NotificationListener notifyForegroundActionQueue = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                // userInfo carries the current foreground count as a decimal string. A null or
                // non-numeric value makes parseInt throw out of this listener before the queue is
                // touched. pendingCount is set before startAction so the machine sees the new
                // total: for example "2" with 1 background action gives 3.
                foregroundActionCount = Integer.parseInt(userInfo);
                actionQueueModel.pendingCount = sumActionCounts();
                actionQueueModel.startAction();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.ForegroundActionQueued.ordinal(), notifyForegroundActionQueue);
        notificationListeners.add(notifyForegroundActionQueue);

        //アクションキューイング通知受信
        NotificationCenter.NotificationListener notifyForegroundActionDone = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                // The done event reports the remaining foreground count, which overwrites the
                // counter rather than decrementing it, before actionDone is called.
                foregroundActionCount = Integer.parseInt(userInfo);
                actionQueueModel.pendingCount = sumActionCounts();
                actionQueueModel.actionDone();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.ForegroundActionDone.ordinal(), notifyForegroundActionDone);
        notificationListeners.add(notifyForegroundActionDone);

        //アクションキューイング通知受信
        NotificationCenter.NotificationListener notifyBackgroundActionReserved = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                backgroundActionCount = Integer.parseInt(userInfo);
                actionQueueModel.pendingCount = sumActionCounts();
                // Background reservations call requestAction, while foreground queueing calls
                // startAction. Both set pendingCount to the combined total first.
                actionQueueModel.requestAction();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.BackgroundActionReserved.ordinal(), notifyBackgroundActionReserved);
        notificationListeners.add(notifyBackgroundActionReserved);

        //アクションキューイング通知受信
        NotificationCenter.NotificationListener notifyBackgroundActionDone = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int eventId, String userInfo) {
                backgroundActionCount = Integer.parseInt(userInfo);
                actionQueueModel.pendingCount = sumActionCounts();
                actionQueueModel.actionDone();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationCenter.NotificationEvent.BackgroundActionDone.ordinal(), notifyBackgroundActionDone);
        notificationListeners.add(notifyBackgroundActionDone);

        // Issued last, after every listener is registered, so anything it publishes through the
        // center reaches all of them.
        NotificationCenter.getInstance().requestStatus();

        logger.debug("DownloadContinueModel Initialize END");
    }

    /*
    シャットダウンメソッド
     */
    public void shutdown() {

        //ActivityState
        if (shelfStateModel.getState() == DownloadContinueState.WaitDownloadingOnBackground
                || shelfStateModel.getState() == DownloadContinueState.WaitDownloadingOnWaitSwitchingActivity) {
            // The service is stopped here only when the shelf is in WaitDownloadingOnBackground or
            // WaitDownloadingOnWaitSwitchingActivity, and only on API 26 and above. This path
            // skips the lock and the reservation flags and leaves them unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Context context = BookReaderApplication.getInstance();
                Intent serviceStartIntent = new Intent(context, DownloadContinueService.class);

                // 終了処理時は二重起動の確認は行わない
                try {
                    if (serviceStarting) {
                        logger.info("Waiting service is running.");
                        int waitTimes = 0;
                        // Polls on the calling thread every 200 ms. The loop breaks once waitTimes
                        // exceeds 4000, which is after 21 sleeps, about 4.2 seconds, and
                        // stopService is called whether or not the service came up. An interrupted
                        // sleep lands in the catch and skips stopService.
                        while (!serviceConnection.isServiceRunning()) {
                            Thread.sleep(200);
                            waitTimes += 200;
                            if (waitTimes > 4000) {
                                logger.info("Waiting for the service timed out.");
                                break;
                            }
                        }

                        logger.info("Service startup complete. Stopping Service...");
                        context.stopService(serviceStartIntent);
                        logger.info("Done.");

                    } else if (serviceBinder != null) {
                        // A connected service is stopped directly. With neither flag nor marker
                        // set, no stop is issued.
                        context.stopService(serviceStartIntent);
                    }

                } catch (Exception ex) {
                    logger.info("unbindService --- unbindService failed.", ex);
                }
            }
        }

        // Removes every listener initialize() registered with the center, including those from
        // earlier initialize() calls, since the list is never emptied.
        for (NotificationCenter.NotificationListener listener : notificationListeners) {
            NotificationCenter.getInstance().removeListenerFromAll(listener);
        }

        //ステートモデルを初期化
        shelfStateModel.clearListeners();
        viewerStateModel.clearListeners();
        actionQueueModel.clearListeners();
        backgroundStateModel.clearListeners();

        shelfStateModel.reset();
        viewerStateModel.reset();
        actionQueueModel.reset();
        backgroundStateModel.resetAction();
    }
}
