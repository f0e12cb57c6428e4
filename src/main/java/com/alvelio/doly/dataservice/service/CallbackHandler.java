/*
 * Runs data-service callbacks on the handler's thread and turns them into calls on the main
 * activity controller. Progress and init-complete arrive as posted runnables. Other events arrive
 * as messages whose what selects the handler and whose arg1 and obj carry a UI action id and its
 * payload. The controller reference is the shared state: detach nulls it, and each path checks it
 * when it runs, so late callbacks are dropped or logged. An exception while handling a message
 * ends in the default error view if the controller is still attached.
 */
package com.alvelio.doly.dataservice.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import app.datamanager.DataManager;

import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.doly.bookreader.views.ViewerContract.MessageCode;
import com.alvelio.doly.bookreader.views.ViewerContract.StatusConverter;
import com.alvelio.doly.dataservice.ActionRequest;
import com.alvelio.doly.dataservice.DataServiceException;
import com.alvelio.doly.dataservice.FinishBlock;
import com.alvelio.doly.dataservice.MainActivityController;
import com.alvelio.doly.dataservice.WebViewAccessController;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.MaintenanceModeInfo;
import com.alvelio.doly.dataservice.entities.OperationInfo;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.entities.UpdateInfo;
import com.alvelio.doly.dataservice.entities.UrlInfo;
import com.alvelio.doly.dataservice.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHandler extends Handler {

    private static final Logger.Java logger = Logger.createJavaLogger("CallbackHandler");

    /**
     * Values of Message.what; only WHAT_SEND_ACTION_TO_UI also reads arg1.
     */
    public static final class MessageCodes {
        public static final int WHAT_SEND_ACTION_TO_UI         = 1;
        public static final int WHAT_EXECUTE_FINISH_BLOCK      = 2;
        public static final int WHAT_REQUEST_BOOKMARKS         = 3;
    }

    private MainActivityController activity;

    public CallbackHandler(MainActivityController activity){
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // posts and messages run there.
        super();
        this.activity = activity;
    }

    public void detach() {
        this.activity = null;
    }

    public void notifyProgress(final String key, final float progress) {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, because detach can happen
                // in between.
                if (activity == null) {
                    return;
                }
                activity.progressNotify(key, progress);
            }
        });
    }

    public void notifyInitComplete(final int code) {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                activity.initializeServiceComplete(code);
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        // Catches Throwable, so the RuntimeExceptions thrown below for checked failures also end
        // in the error view instead of escaping the looper.
        try {
            doHandleMessage(message);
        } catch (Throwable th) {
            logger.error("FailToHandleMessage:", th);

            // With no controller attached, the failure is only logged.
            if (activity == null) {
                logger.error("handleMessage failed, MainActivity is null.");
            } else {
                activity.goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
            }
        }
    }

    private void doHandleMessage (Message message) {
        // Logs arg1 and the payload's class name, or a null marker, for every message.
        logger.debugb(":handleMessage strat").add("message.arg1",message.arg1).add("message.obj", message.obj != null ? message.obj.getClass().getName() : "<NULL>").build();

        switch (message.what) {
            case MessageCodes.WHAT_SEND_ACTION_TO_UI: {
                // Checked failures are wrapped so the catch in handleMessage handles them like any
                // other error.
                try {
                    handleUiAction(message);
                } catch (DataServiceException e) {
                    logger.error("doHandleMessage(SEND_ACTION_TO_UI)", e);
                    throw new RuntimeException(e);
                } catch (RemoteException e) {
                    logger.error("doHandleMessage(SEND_ACTION_TO_UI)", e);
                    throw new RuntimeException(e);
                }
                break;
            }
            case MessageCodes.WHAT_EXECUTE_FINISH_BLOCK: {
                try {
                    executeFinishBlock(message);
                } catch (DataServiceException e) {
                    logger.error("doHandleMessage(EXECUTE_FINISH_BLOCK)", e);
                    throw new RuntimeException(e);
                }
                break;
            }
            case MessageCodes.WHAT_REQUEST_BOOKMARKS: {
                // Asks the controller to autosave; this message is sent by CallbackService.cancel.
                if (activity == null) {
                    logger.error("handleMessage REQUEST_BOOKMARKS failed, MainActivity is null.");
                } else {
                    activity.autosaveFromDataService();
                }
                break;
            }
            default:
                // Unknown what codes are only logged.
                logger.errorb("doHandleMessage").format("unsuport message", message.what);
                break;
        }
    }

    private void executeFinishBlock(Message message) throws DataServiceException {
        logger.debug(":executeFinishBlock start");
        // obj is the ActionRequest built in CallbackService.sendAction.
        ActionRequest actionRequest = (ActionRequest)message.obj;
        // The argument string selects a registered FinishBlock; when none is found, the action is
        // dropped without error.
        FinishBlock finishBlock = FinishBlock.get(actionRequest.getArgument());
        if (finishBlock != null) {
            finishBlock.execute(actionRequest.getAction());
        }
    }

    private void handleUiAction (Message message) throws DataServiceException, RemoteException {
        logger.debug(":handleUiActionId start:" + message.arg1);

        // Returning here skips every case, including the ones that do not touch the activity, such
        // as the message fill and the download events.
        if (activity == null) {
            logger.error("handleUiActionId failed, MainActivity is null.");
            return;
        }

        // arg1 is the UI action id from CallbackService.setEntity and obj is its payload, cast per
        // case; ids with no case fall through silently.
        switch (message.arg1) {
            case 2001: {
                activity.showBookShelf((StringParam)message.obj);
                break;
            }
            case 2002: {
                activity.goLoginView((UrlInfo)message.obj);
                break;
            }
            case 2006: {
                activity.closeLoginView();
                break;
            }

            case 2007: {
                activity.goToShowLoading();
                break;
            }

            case 2008: {
                activity.doAlertRecommendedUpdate((UpdateInfo)message.obj);
                break;
            }

            case 2009: {
                activity.doForceUpdate((UpdateInfo)message.obj);
                break;
            }

            case 3010: {
                activity.goToShowErrorView((AlertInfo)message.obj);
                break;
            }

            case 2004: {
                activity.showAlert((AlertInfo)message.obj,false);
                break;
            }

            case 3011: {
                activity.checkContentsType((OperationInfo)message.obj);
                break;
            }

            case 2018: {
                activity.showAlert((AlertInfo)message.obj,true);
                break;
            }

            case 3012: {
                // Loads WebView access settings from the JSON payload without going through the
                // activity.
                WebViewAccessController.loadFromJson(((StringParam)message.obj).getParamAsJSONObject());
                break;
            }
            case 3005: {
                activity.doTargetOperation((OperationInfo)message.obj, true, null);
                break;
            }

            case 2010:
                MaintenanceModeInfo maintenanceModeInfo;
                String ret = ((StringParam) message.obj).getParam();
                // Missing keys or malformed JSON give a null info that is still passed to
                // handleMaintenanceMode, so that method must accept null.
                try {
                    JSONObject obj = new JSONObject(ret);
                    maintenanceModeInfo = new MaintenanceModeInfo(StatusConverter.convert(obj.getInt("status")), obj.getString("title"), obj.getString("message"));
                } catch (JSONException e) {
                    maintenanceModeInfo = null;
                }
                activity.handleMaintenanceMode(maintenanceModeInfo);
                break;
            case 2011:
                // The payload string goes to the controller as the URL without checks.
                final String url = ((StringParam) message.obj).getParam();
                activity.openExternalBrowser(url);
                break;
            case 2015:
                // 2015 sends null and 2016 passes the payload, both to the same controller method.
                activity.notifyCrashReportSending(null);
                break;
            case 2016:
                activity.notifyCrashReportSending((StringParam)message.obj);
                break;
            // These two cases only reset the passed AlertInfo to a default error content and show
            // nothing.
            case 3013:
                ((AlertInfo)message.obj).setToDefaultErrorInfo();
                break;
            case 3016:
                ((AlertInfo)message.obj).setToDefaultNetworkErrorInfo();
                break;
            case 2017:
                activity.reloadMrb();
               break;
            case 3014:
                fillMessages((StringParam) message.obj);
                break;
            case 3008:
                OperationInfo ioperationInfo = (OperationInfo)message.obj;
                // Stores the yid value from the operation's native dictionary; 3009 below stores
                // null in its place.
                DataManager.getInstance().storeYid(activity.getContext(), (String) ioperationInfo.getNativeDic().get("yid"));
                break;
            case 3017:
                // Broadcasts download began, finished or stopped by the event's ordinal, with an
                // empty payload.
                NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.DownloadBegan.ordinal(), "");
                break;
            case 3018:
                NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.DownloadFinished.ordinal(), "");
                break;
            case 3021:
                NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.DownloadStopped.ordinal(), "");
                break;
            case 3009:
                DataManager.getInstance().storeYid(activity.getContext(), null);
                break;
        }
    }

    /**
     * Replaces the title and text of each MessageCode whose code appears as a key in the JSON
     * object; codes absent from the JSON keep their current text.
     */
    private void fillMessages(StringParam json) {
        logger.debugb("fillMessages").format("param", json.getParam());
        try {
            JSONObject jsonObject = json.getParamAsJSONObject();
            // Iterates the enum's values rather than the JSON keys, so keys with no matching code
            // are ignored.
            for(MessageCode messageCode : MessageCode.values()) {
                if( jsonObject.has( messageCode.getCode() ) ){
                    // A present entry that lacks title or message throws, which becomes a
                    // RuntimeException and then the error view; codes replaced before that stay
                    // replaced.
                    JSONObject jobj = jsonObject.getJSONObject( messageCode.getCode() );
                    String title = jobj.getString("title");
                    String message = jobj.getString("message");
                    messageCode.setTitleAndMessage(title, message);
                    logger.infob("message RAPLACED!!").add("messageCode", messageCode.getCode()).add("title", messageCode.getTitle()).add("message", messageCode.getText()).build();
                }
            }
            return;
        } catch (JSONException e) {
            throw new RuntimeException("failToFillMessages", e);
        }
    }

}
