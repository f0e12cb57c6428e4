/*
 * When started, keeps the process in the foreground with a notification while a download or sync
 * continues in the background. onStartCommand builds a notification on the download-continue
 * channel that opens MainActivity on tap and promotes the service with it on Android O and later.
 * The title names a download when the BackgroundProcessingState extra is 2 and a sync otherwise.
 * onDestroy and onTaskRemoved leave the foreground and cancel every active notification on that
 * channel. onTimeout removes the notification and stops the service, and binding returns no
 * binder.
 */
package com.alvelio.doly.dataservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alvelio.doly.dataservice.log.CrashReport;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.utils.SystemUtil;

import jp.co.welrirel.util.ContextHolder;

/**
 * 書籍ダウンロードバックグランド化
 *
 */
public class DownloadContinueService extends Service {

    private static final Logger.Java LOGGER = Logger.createJavaLogger("DownloadContinueService");

    @Override
    public IBinder onBind(Intent intent) {
        LOGGER.debug(":onBind START");

        return null;
    }

    @Override
    public void onCreate() {
        LOGGER.debug(":onCreate START");
        ContextHolder.getInstance().setContext(getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(new BookReaderExceptionHandler(false));
        JNIGetDataInfo.getInstance().initialize(this);
        CrashReport.initialize(CrashReport.Process.LOGIC, SystemUtil.getContext());

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LOGGER.debug(":onDestroy START");
        super.onDestroy();
        stopContinueForeground();
        cancelContinueNotifications();
    }

    @Override
    public void onRebind(Intent intent) {
        LOGGER.debug(":onRebind START");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOGGER.debug(":onStartCommand START");

        // A missing extra defaults to 0, which selects the sync title.
        final int BackgroundProcessingState = intent.getIntExtra("BackgroundProcessingState", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // バッググランド移行時のService起動
            // 通知の生成
            Intent tapIntent = new Intent(Intent.ACTION_MAIN);
            tapIntent.setClassName(getApplicationContext(), "com.alvelio.doly.bookreader.controller.MainActivity");
            // FLAG_IMMUTABLE is required for PendingIntents on Android S and later;
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching intent.
            PendingIntent tapPendingIntent = PendingIntent.getActivity(
                    this, 0, tapIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The channel is not created in this class, so it must be registered before the first
            // start.
            Notification notification = new NotificationCompat.Builder(this,
                    "com.alvelio.doly.download-continue")
                    .setSmallIcon(common.R.mipmap.notification)
                    .setColor(ContextCompat.getColor(this, common.R.color.notification_color))
                    .setContentText("タップしてDolyを開きます")
                    .setContentTitle(BackgroundProcessingState == 2 ? "書籍をダウンロードしています。" : "同期を実行しています。")
                    .setContentIntent(tapPendingIntent)
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // startId doubles as the notification id, so each start posts under its own id;
                // cleanup therefore cancels by channel rather than by a single id.
                startForeground(startId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(startId, notification);
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LOGGER.debug(":onTaskRemoved START");
        super.onTaskRemoved(rootIntent);
        stopContinueForeground();
        cancelContinueNotifications();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LOGGER.debug(":onUnbind START");
        super.onUnbind(intent);
        return true;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // The system calls this when the foreground service type reaches its time limit; the log
        // records the device model and SDK level.
        LOGGER.errorb(":onTimeout")
                .add("startId", startId)
                .add("fgsType", fgsType)
                .add("model", Build.MODEL)
                .add("sdkInt", Build.VERSION.SDK_INT)
                .build();
        try {
            // A failure to leave the foreground is logged, and stopSelf still runs.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Throwable t) {
            LOGGER.error(":onTimeout stopForeground failed", t);
        }
        stopSelf();
    }



    private void stopContinueForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // STOP_FOREGROUND_DETACH leaves the notification visible after the service leaves the
            // foreground, so it is cancelled next; before N, the boolean form removes it directly.
            this.stopForeground(Service.STOP_FOREGROUND_DETACH);
            cancelContinueNotifications();
        } else {
            this.stopForeground(true);
        }
    }

    private void cancelContinueNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LOGGER.info("NotificationStatus:deleteContinueNotifications");
            Context context = BookReaderApplication.getInstance();
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only notifications whose channel id equals the continue channel are cancelled; every
            // other notification is left in place.
            for (StatusBarNotification sbNotification : manager.getActiveNotifications()) {
                if (sbNotification.getNotification().getChannelId() != null
                        && sbNotification.getNotification().getChannelId().equals("com.alvelio.doly.download-continue")) {
                    manager.cancel(sbNotification.getId());
                }
            }
        }
    }
}
