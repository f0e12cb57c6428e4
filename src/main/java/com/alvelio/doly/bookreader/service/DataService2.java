/*
 * An Android service whose onCreate installs a default uncaught-exception handler, initializes the
 * JNIGetDataInfo singleton and crash reporting, starts drive mount monitoring, creates the
 * ActionManager and a RemoteServiceImpl, and registers that binder with JNIGetDataInfo. onBind
 * hands the same RemoteServiceImpl to every client, and onDestroy detaches it from JNIGetDataInfo
 * before destroying the ActionManager.
 */
package com.alvelio.doly.bookreader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.BookReaderExceptionHandler;
import com.alvelio.doly.dataservice.log.CrashReport;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.service.RemoteServiceImpl;
import com.alvelio.doly.dataservice.service.action.ActionManager;
import com.alvelio.doly.dataservice.utils.SystemUtil;

public class DataService2 extends Service {

    private static final Logger.Java logger = Logger.createJavaLogger("DataService");
    private RemoteServiceImpl remoteService = null;

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug(":onBind START");
        return this.remoteService;
    }

    @Override
    public void onCreate() {
        BookReaderExceptionHandler bookReaderExceptionHandler =
                new BookReaderExceptionHandler(false);
        //未処理例外発生時の挙動を追加
        Thread.setDefaultUncaughtExceptionHandler(bookReaderExceptionHandler);

        JNIGetDataInfo.getInstance().initialize(this);
        CrashReport.initialize(CrashReport.Process.LOGIC, SystemUtil.getContext());
        logger.debug(":onCreate START");
        JNIGetDataInfo.getInstance().startDriveMountMonitor();
        ActionManager.create();
        this.remoteService = new RemoteServiceImpl(this);
        // Must follow the construction on the previous line, since it passes the newly created
        // binder that onBind will also return.
        JNIGetDataInfo.getInstance().setRemoteService(this.remoteService);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        logger.debug(":onDestroy START");
        JNIGetDataInfo.getInstance().setRemoteService(null);
        ActionManager.destroy();
        this.remoteService = null;
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        logger.debug(":onRebind START");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.debug(":onUnbind START");
        super.onUnbind(intent);
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not recreate this service after killing it unless
        // a new start request is pending.
        return START_NOT_STICKY;
    }

}
