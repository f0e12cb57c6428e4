/*
 * Implements the remote service stub: it relays a bound client's calls into ActionManager and
 * pushes results, progress, messages and initialization status back through an ICallbackService. A
 * separately registered RemoteServiceCallback is used for the pipe transfer, status queries and
 * thresholds. The constructor installs an ActionManager callback, so entities, finish blocks and
 * init results produced on the manager's side reach the client through updateEntity, sendAction
 * and setStatus. Two client references are kept: clientCallback, set by addListener and cleared by
 * flush, and client, registered in mCallbacks by registerCallback. addListener also starts
 * ActionManager initialization, and actions posted through insertEntityWithTag are held until it
 * completes.
 */
package com.alvelio.doly.dataservice.service;

import android.content.ContextWrapper;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.alvelio.doly.dataservice.AssetsInitializer;
import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.ViewStateRegistry;
import com.alvelio.doly.dataservice.entities.BaseEntity;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.log.CrashReport;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.native_entities.LabelCountEntity;
import com.alvelio.doly.dataservice.notification.DownloadNotifier;
import com.alvelio.doly.dataservice.service.action.ActionManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RemoteService の実装
 */
public class RemoteServiceImpl extends RemoteService.RemoteServiceStub {

    private static final Logger.Java logger = Logger.createJavaLogger("RemoteService");

    /**
     * Holds at most the RemoteServiceCallback registered last; each direct call on client is
     * bracketed by beginBroadcast and finishBroadcast on this list.
     */
    private RemoteCallbackList<RemoteServiceCallback> mCallbacks = new RemoteCallbackList<RemoteServiceCallback>();
    /**
     * Target of every push to the client; the pushes made from ActionManager results check it for
     * null first and drop the data while it is unset.
     */
    private ICallbackService clientCallback;

    /**
     * Kept beside its registration in mCallbacks so the previous one can be unregistered and
     * direct calls can be made on it.
     */
    private RemoteServiceCallback client = null;

    private final ContextWrapper context;

    public RemoteServiceImpl(ContextWrapper context) {
        super();
        this.context = context;
        // ActionManager.create() must have run before this, because getInstance returns a static
        // field that is null until then; the callback set here replaces any earlier one.
        ActionManager.getInstance().setCallback(actionListener);
    }

    /**
     * Bridges ActionManager results back to the client; these methods are called from the
     * manager's side, mostly from its worker thread rather than a binder thread.
     */
    private final ActionManager.ActionCallback actionListener = new ActionManager.ActionCallback() {

        @Override
        public void onInitializeComplete(int initializeResult) {

            logger.infob("notifyInitializeComplete")
                    .format("code", initializeResult);
            // A null clientCallback, before addListener or after flush, drops the status.
            // DeadObjectException is caught before RemoteException because it is a subclass that
            // means the client process is gone.
            if (clientCallback != null) {
                try {
                    clientCallback.setStatus(initializeResult);
                } catch (DeadObjectException ex) {
                    logger.info("notifyInitializeComplete --- no client", ex);
                } catch (RemoteException ex) {
                    logger.error("notifyInitializeComplete", ex);
                }
            }
        }

        @Override
        public void onResultEntity(int callbackActionId, BaseEntity result) {
            // Local results for custom codes take the same path as client-supplied ones, including
            // the 3010 and isEntityBlocked handling.
            updateEntity(callbackActionId, result);
        }

        @Override
        public void onFinishBlock(int excuteActionId, String callbackActionId, BLAction result) {
            try {
                if (clientCallback != null) {
                    // Remote failures, including a dead client, are logged at info level and
                    // otherwise ignored.
                    clientCallback.sendAction(callbackActionId, result);
                }
            } catch (RemoteException ex) {
                logger.info("handleFinishBlock", ex);
            }
        }
    };

    @Override
    public void registerCallback(final RemoteServiceCallback clientCallback) {
        // Replacing rather than adding keeps mCallbacks at a single entry, so the broadcast
        // brackets around direct calls on client always concern this one callback.
        if (client != null) {
            mCallbacks.unregister(client);
        }
        client = clientCallback;
        mCallbacks.register(clientCallback);
    }

    @Override
    public void performAction(final BLAction action) {
        // Sends a finished action's output to the client as if it had been produced locally, keyed
        // by its result action id.
        updateEntity(action.getResultActionId(), action.getOutputParam());
    }

    @Override
    public void updateAction(final BLAction action) {
        // Runs synchronously through ActionInvoker.executeAction on the calling thread instead of
        // the queue; it passes no native callback, so no finish block is dispatched, and the
        // result fields are written back into the given action.
        ActionManager.getInstance().sendAction(1, action);
    }

    @Override
    public void flush() {
        // Only the listener is cleared; mCallbacks and client keep their values.
        clientCallback = null;
    }

    @Override
    public void addListener(ICallbackService listener) {
        if (client != null) {
            mCallbacks.unregister(client);
        }
        setClientCallback(listener);

        // If initialization already finished, ActionManager reports status 0 at once through
        // onInitializeComplete to the new listener; if it is in progress, the status arrives when
        // it ends.
        ActionManager.getInstance().startInitialize();
    }

    @Override
    public void setProperty(final String key, final String value) {
        logger.traceb(":setMainActivityControllerState")
                .format("key", key, "value", value);
        // The value is stored for every key; FRONT_VIEW_STATE also sets the background invoker's
        // target thread, and the value MAIN moves its held actions into its queue.
        ViewStateRegistry.putState(key, value);
        if (key.equals("FRONT_VIEW_STATE")) {
            ActionManager.getInstance().getBackgroundInvoker().setTargetThread(value);
        }
    }

    @Override
    public void postMessage(String code, String data) throws RemoteException {
        clientCallback.notifyMessage(code, data);
    }

    /**
     * Streams data to the registered RemoteServiceCallback over a pipe: the read end goes to
     * client.sendFile, then a 4-byte big-endian length is written, followed by the UTF-8 bytes in
     * chunks of at most 1 MiB.
     */
    @Override
    public void logEvent(String data) throws RemoteException {
        if (client == null) {
            logger.error("callback is null");
            return;
        }
        // The broadcast bracket covers only the hand-over of the read end; the write starts after
        // finishBroadcast, and pipe writes can block until the receiver reads.
        mCallbacks.beginBroadcast();
        logger.info("call openBook");

        ParcelFileDescriptor[] pipeFds;
        try {
            pipeFds = ParcelFileDescriptor.createPipe();
            client.sendFile(pipeFds[0]);
        } catch (IOException ex) {
            logger.error("Cannot open pipe");
            logger.error(ex.toString());
            // If the pipe cannot be created, nothing is written; the finally block still ends the
            // broadcast.
            return;
        } finally {
            mCallbacks.finishBroadcast();
        }

        // AutoCloseOutputStream closes the write end when the stream is closed, which marks end of
        // data for the reader; try-with-resources also flushes the buffered bytes first.
        try (DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(
                new ParcelFileDescriptor.AutoCloseOutputStream(pipeFds[1])))) {
            byte[] byteData;
            byteData = data.getBytes("UTF-8");
            dataOutputStream.writeInt(byteData.length);
            int writeSize = 1024 * 1024;
            // Example: 2.5 MiB of data is written as 1 MiB, 1 MiB, then writeSize shrinks to the
            // remaining 0.5 MiB; empty data writes only the length 0.
            for (int offset = 0; byteData.length > offset; offset += writeSize) {
                if ((byteData.length - offset) < writeSize) {
                    writeSize = byteData.length - offset;
                }
                dataOutputStream.write(byteData, offset, writeSize);
            }
        } catch (IOException ex) {
            logger.error(ex.toString());
        }
    }

    @Override
    public String queryData(final String queryId, final String requestData, final String requestSub) {
        // Synchronous pass-through on the binder thread; the string is returned unchanged.
        return JNIGetDataInfo.getInstance().makeDolyHeader(queryId, requestData, requestSub);
    }

    @Override
    public void insertEntity(final int actionId, final BaseEntity inputParam) {
        logger.debug("EXCONDITIONAL-EXEC doBackgroundAction:" + actionId);
        // The action is wrapped with id -1 and delay 0; postBackground forwards it only once
        // initialization has completed, and before that it is dropped rather than held.
        ActionManager.getInstance().postBackground(new BLAction(-1, actionId, inputParam), 0);
    }

    @Override
    public void updateEntity(final int actionId, final BaseEntity inputParam) {

        logger.debugb("handleUiActionId").add("uiActionId", actionId)
                .addClass("outputParam", inputParam)
                .build();

        // Action 3010 also marks the manager as alerted, which makes an initialization still in
        // progress fail at its next finish block, and flushes the crash report before the entity
        // is forwarded.
        if (actionId == 3010) {
            ActionManager.getInstance().setAlerted();
            CrashReport.flushCrashReport();
        }

        // isEntityBlocked returns false in every case, so the entity is always forwarded; the call
        // matters for its side effects on 3018 and 90001.
        if (!isEntityBlocked(actionId, inputParam)) {
            try {

                if (clientCallback != null) {
                    clientCallback.setEntity(actionId, inputParam);
                }
            } catch (DeadObjectException ex) {
                logger.info("handleUiActionId client is dead or freeze.", ex);
            } catch (RemoteException ex) {
                logger.error("handleUiActionId failed", ex);
            }
        }
    }

    @Override
    public void insertEntityWithTag(final int actionId, final BaseEntity inputParam, String requestInfo) {

        // Client id 1 is non-zero, so when requestInfo names a finish block, completion goes back
        // to the client through onFinishBlock instead of running locally; before initialization
        // the action is held pending.
        ActionManager.getInstance().postAction(1, actionId, inputParam, requestInfo);
    }

    @Override
    public void configure(final int code, final int value, final String path, final String param) throws RemoteException {
        clientCallback.reportResult(code, value, path, param);
    }

    @Override
    public void progressNotify(final String actionId, final float progress) {

        // Failures, including a dead client, are logged and the value is dropped.
        try {
            if (clientCallback != null) {
                clientCallback.setFloatValue(actionId, progress);
            }
        } catch (RemoteException ex) {
            logger.error("progressNotify failed.", ex);
        }
    }

    @Override
    public String getStatus() throws RemoteException {
        String data;
        // Without a registered client the fixed JSON {"status":0} is returned; otherwise the
        // client's getResult string is passed through unchanged inside the broadcast bracket.
        if (client == null) {
            data = "{\"status\":0}";
        } else {
            mCallbacks.beginBroadcast();
            try {
                data = client.getResult();
            } finally {
                mCallbacks.finishBroadcast();
            }
        }
        return data;
    }

    @Override
    public void shutdown() throws RemoteException {
        clientCallback.cancel();
    }

    @Override
    public void setThreshold(double threshold) throws RemoteException {
        mCallbacks.beginBroadcast();
        try {
            client.onProgress(threshold);
        } finally {
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void refresh() {

        logger.debug("handleLoadBundleHtml");

        // Reruns web asset setup with the service context on the calling binder thread, not on the
        // action worker.
        AssetsInitializer.refreshWebAssets(context);
    }

    private void setClientCallback(final ICallbackService newClientCallback) {
        this.clientCallback = newClientCallback;
    }

    private boolean isEntityBlocked(int actionId, BaseEntity outputParam) {
        // The service's own share of an event: a finished download (3018) is notified, and a tap
        // on that notification (90001, sent back by MainActivity) takes it off.
        if (actionId == 3018) {
            // The casts expect 3018 to carry a StringParam and 90001 a LabelCountEntity; any other
            // type throws ClassCastException.
            handleFinishDownload((StringParam) outputParam);
        } else if (actionId == 90001) {
            handleNotificationEvent((LabelCountEntity) outputParam);
        }
        return false;
    }

    /**
     * ダウンロード完了イベントに対する処理.
     *
     * @param response ダウンロード完了のイベント情報
     *
     */
    private void handleFinishDownload(StringParam response) {
        logger.debug("handleFinishDownload");
        JSONObject params;
        try {
            // title is required, while adult_flg and secret default to 0; a parse error or a
            // missing title is only logged, and no notification is shown.
            params = new JSONObject(response.getParam());
            String title = params.getString("title");
            int adult = params.optInt("adult_flg", 0);
            int secret = params.optInt("secret", 0);

            logger.traceb("handleFinishDownload params")
                    .format("title", title, "flags", adult + secret);

            DownloadNotifier.notifyDownloadFinished(context, title, adult, secret);
        } catch (JSONException ex) {
            logger.error("handleFinishDownload --- json parse error:", ex);
        }
    }

    private void handleNotificationEvent(LabelCountEntity notifyEvent) {
        logger.debugb("handleNotificationEvent")
                .format("tag", notifyEvent.label, "id", notifyEvent.count);
        // Only the DownloadFinished label cancels the notification; other labels are just logged.
        if ("DownloadFinished".equals(notifyEvent.label)) {
            DownloadNotifier.cancelDownloadNotification(context);
        }
    }
}
