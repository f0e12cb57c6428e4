/*
 * Polls ActivityManager once per second on a Timer thread and compares whether a service with the
 * given class name is running against the last observed state. A transition to running calls
 * onStarted and a transition to stopped calls onStopped, but only on Android N and later. The
 * callbacks run on the Timer's thread, not on the caller's.
 */
package com.alvelio.doly.bookreader.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

/**
 * Serviceの状態を監視するクラスです。
 */
public class ServiceStateMonitor {
    /**
     * Last observed state; it starts false, so a service that is already running triggers
     * onStarted on the first tick, and stopMonitoring does not reset it.
     */
    private boolean running = false;

    private Context context;

    private Consumer<String> onStarted;
    private Consumer<String> onStopped;

    private String serviceClassName;

    private TimerTask timerTask;
    private Timer timer;

    /**
     * コンストラクタ
     * @param context Context
     * @param serviceClass 監視するサービスのクラス名
     * @param onStarted サービス起動時の処理
     * @param onStopped サービス終了時の処理
     */
    public ServiceStateMonitor(Context context, String serviceClass, Consumer<String> onStarted, Consumer<String> onStopped) {
        this.context = context;
        this.onStarted = onStarted;
        this.onStopped = onStopped;

        this.serviceClassName = serviceClass;
    }

    /**
     * Compares the full class name string with each entry returned by getRunningServices.
     */
    private boolean checkServiceRunning(String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for(RunningServiceInfo rsi : services) {
            String serviceClass = rsi.service.getClassName();
            if(serviceClassName.equals(serviceClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 渡されたサービスクラスが起動されたかのチェックを行います。
     * @return 指定したサービスを起動中かどうか
     */
    public boolean isServiceRunning() {
        return checkServiceRunning(this.serviceClassName);
    }

    /**
     * サービスの死活監視を開始します。
     */
    public void startMonitoring() {
        // A second call while a timer exists does nothing; after stopMonitoring a fresh Timer and
        // task are created, because a cancelled Timer cannot be scheduled again.
        if(this.timer == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    boolean isRunning = checkServiceRunning(serviceClassName);
                    if(isRunning && !running) {
                        running = true;
                        // サービス起動したとき
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            onStarted.accept("サービスが起動しました。");
                        }
                    } else if(!isRunning && running) {
                        running = false;
                        // サービス終了した時
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            onStopped.accept("サービスが終了しました。");
                        }
                    }
                }
            };

            timer = new Timer();
            // The first check runs immediately, then once every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * サービスの死活監視を終了します。
     */
    public void stopMonitoring() {
        // タイマーが作成されている場合のみ処理
        if(this.timer != null) {
            // cancel stops future runs, but a check already in progress completes and may still
            // invoke a callback.
            this.timer.cancel();
            this.timer = null;
        }
    }
}
