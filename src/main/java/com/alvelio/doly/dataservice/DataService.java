/*
 * Bound service whose binder is a RemoteServiceImpl. onCreate sets the shared context, the
 * uncaught exception handler, the native data bridge, crash reporting and logging. It then starts
 * drive-mount monitoring, creates the ActionManager, and builds the remote service and registers
 * it with JNIGetDataInfo. onDestroy clears the registration and then destroys the ActionManager.
 * Each bind initializes NotificationCenter, each unbind unregisters all of it, and onUnbind
 * returns true so a later bind goes through onRebind.
 */
package com.alvelio.doly.dataservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.doly.dataservice.log.CrashReport;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.service.RemoteServiceImpl;
import com.alvelio.doly.dataservice.service.action.ActionManager;
import com.alvelio.doly.dataservice.utils.SystemUtil;

import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLManager;
import jp.co.welrirel.util.ContextHolder;
import jp.co.welrirel.util.logger.AppLogger;

/**
 *  DataService
 *
 *  bind時にRemoteServiceを返却するサービス
 */
public class DataService extends Service {
	
	public static final String COMMAND_ID = "commandId";	

	private RemoteServiceImpl remoteService = null;

    private final static Logger.Java LOGGER = Logger.createJavaLogger("DataService");

    static {
        // Runs when the class is first loaded, before any instance method; any exception from
        // close(0) is swallowed.
        ProgressiveDLManager.loadLibrary();
        try {
            ProgressiveDLManager.close(0);
        } catch (Exception ex) {
            // 何もしない
        }
    }


	@Override
	public IBinder onBind(Intent intent) {
	    LOGGER.debug(":onBind START");
	    NotificationCenter.getInstance().init(BookReaderApplication.getInstance());
		return remoteService;
	}
	
	@Override
	public void onCreate() {
        ContextHolder.getInstance().setContext(getApplicationContext());

        // Installed early so uncaught exceptions on any thread during the rest of startup reach
        // it.
        Thread.setDefaultUncaughtExceptionHandler(new BookReaderExceptionHandler(false));
        JNIGetDataInfo.getInstance().initialize(this);

        CrashReport.initialize(CrashReport.Process.LOGIC, SystemUtil.getContext());
        AppLogger.init(getApplicationContext());

		LOGGER.debug(":onCreate START");

        JNIGetDataInfo.getInstance().startDriveMountMonitor();

        ActionManager.create();

		// Built last and then registered with the native bridge; onDestroy undoes the steps in
		// reverse order.
		remoteService = new RemoteServiceImpl(this);
		JNIGetDataInfo.getInstance().setRemoteService(remoteService);
		
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		LOGGER.debug(":onDestroy START");

		JNIGetDataInfo.getInstance().setRemoteService(null);
		ActionManager.destroy();

		remoteService = null;
		
		super.onDestroy();
	}


	@Override
	public void onRebind(Intent intent) {
		LOGGER.debug(":onRebind START");
		super.onRebind(intent);
	}
	
	/**
	 * 再bind時にonRebindが呼ばれるようtrueを返却
	 */
	@Override
	public boolean onUnbind(Intent intent) {
	    LOGGER.debug(":onUnbind START");

        NotificationCenter.getInstance().unregisterAll();

        super.onUnbind(intent);
        return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A started instance that the system kills is not recreated until it is started or bound
		// again.
		return START_NOT_STICKY;
	}
}
