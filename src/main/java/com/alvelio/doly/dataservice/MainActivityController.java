/*
 * Declares the callbacks a main screen implementation must provide: initialization progress and
 * completion, login, loading, error, bookshelf and viewer navigation, update and maintenance
 * handling, operation display commands, alerts, URL commands, application finish and access to the
 * Context. It holds only signatures, so all behavior comes from the implementing class.
 * checkContentsType and doTargetOperation are the only methods that declare checked exceptions.
 */
package com.alvelio.doly.dataservice;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.webkit.WebView;

import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.MaintenanceModeInfo;
import com.alvelio.doly.dataservice.entities.OperationInfo;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.entities.UpdateInfo;
import com.alvelio.doly.dataservice.entities.UrlInfo;

public interface MainActivityController {

    /**
     * Phase names are String constants, matching the String phase parameter of progressNotify.
     */
    public interface InitPhase {
        public static final String PREPARE = "PREPARE";
        public static final String COPY_FILE = "COPY_FILE";
        public static final String INIT_BUSINESS_LOGIC = "INIT_BUSINESS_LOGIC";
        public static final String INIT_SYSTEM = "INIT_SYSTEM";
        public static final String AUTH_SAVE = "AUTH_SAVE";
    }

    void checkContentsType(OperationInfo op) throws RemoteException;

    void reloadMrb();

    void autosaveFromDataService();

    void goLoginView(UrlInfo urlInfo);

    void closeLoginView();

    void goToShowLoading();

    void handleMaintenanceMode(MaintenanceModeInfo mmi);

    void startApplication();

    void progressNotify(String phase, float progress);

    void initializeServiceComplete(int result);

    Context getContext();

    void goToShowErrorView(AlertInfo alert);

    void notifyCrashReportSending(StringParam message);

    void doForceUpdate(UpdateInfo mru);

    void doAlertRecommendedUpdate(UpdateInfo mru);

    void doTitleSetOperation(OperationInfo op);

    void doShowOperation(OperationInfo op);

    void doHideOperation(OperationInfo op);

    void doLoadOperation(OperationInfo op);

    /**
     * Declares DataServiceException, the same checked exception that OperationHandler.handle
     * declares.
     */
    void doTargetOperation(OperationInfo op, boolean isJavaScript,
			OperationHandler handler) throws DataServiceException;

    void showBookShelf(StringParam username);

    void showViewerActivity(Intent intent);

    void openExternalBrowser(String url);

    void showAlert(AlertInfo alertInfo, boolean finish);

    void executeUrlCommand(WebView webView, String url);

    void finishApplication();
}
