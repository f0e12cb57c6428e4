/*
 * Coordinates action execution as a process-wide singleton that create() replaces and destroy()
 * clears. Startup runs in stages on the ActionInvoker: on first start the bundled assets are
 * copied, then action 0 runs, and its FinishBlock enqueues action 1001, whose FinishBlock marks
 * the manager initialized. Actions posted before that are parked in pendingActions and enqueued on
 * success, or dropped on failure. Results return through an ActionCallback: custom codes are
 * dispatched locally, others go through JNIGetDataInfo, and completion runs a local FinishBlock
 * for client id 0 or is handed to the callback otherwise.
 */
package com.alvelio.doly.dataservice.service.action;

import android.content.Context;
import android.provider.Settings;

import com.alvelio.doly.dataservice.AssetsInitializer;
import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.DataServiceException;
import com.alvelio.doly.dataservice.FinishBlock;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.ResultCodes;
import com.alvelio.doly.dataservice.entities.BaseEntity;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.utils.SystemUtil;

import app.datamanager.DataManager;

import java.util.ArrayList;

public class ActionManager {

	private static final Logger.Java logger = Logger.createJavaLogger("ActionManager");
	/**
	 * Client id whose finish block is looked up and run inside this process.
	 */
	public static final int CLIENT_NONE = 0;
	/**
	 * Volatile so postAction and postBackground can read it without locking; every change happens
	 * under the instance lock.
	 */
	private volatile InitState initState = InitState.NOT_INITIALIZED;
	/**
	 * Guarded by the instance lock; filled by postAction before initialization and emptied by
	 * onInitialized.
	 */
	private ArrayList<PendingAction> pendingActions = new ArrayList<PendingAction>(10);
	private ActionInvoker actionInvoker;
	private BackgroundInvoker backgroundInvoker;
	private ActionTimer networkInvoker;
	private ActionCallback callback;
	private static ActionManager instance;
	private static final String YID_PARAM_FORMAT = "{\"yid\":\"%s\"}";
	private static final String SERVER_CONFIG_PARAM = "{\"serverConfig\":\"0\"}";
	/**
	 * Set by setAlerted and cleared at each start; while set, both startup finish blocks throw and
	 * initialization fails.
	 */
	private volatile boolean alerted;

	private enum InitState {
		NOT_INITIALIZED,
		INITIALIZING,
		INITIALIZED
	}

	/**
	 * Static, so it survives create and destroy; after one successful copy, later starts go
	 * straight to initBusinessLogic.
	 */
	private static volatile boolean bundleCopied = false;

	private ActionManager() {
		actionInvoker = new ActionInvoker(this);
		backgroundInvoker = new BackgroundInvoker(this);
		networkInvoker = new ActionTimer(backgroundInvoker);
	}

	public static ActionManager getInstance() {
		return instance;
	}

	public static void create() {
		if (instance != null) {
			// Resetting cancels the old instance's three workers and clears its callback before
			// the new instance replaces it.
			instance.reset();
		}
		instance = new ActionManager();
	}
	public static void destroy() {
		if (instance != null) {
			instance.reset();
		}
		instance = null;
	}

	private void reset() {
		actionInvoker.cancel();
		backgroundInvoker.cancel();
		networkInvoker.cancel();
		callback = null;
		synchronized(this) {
			initState = InitState.NOT_INITIALIZED;
		}
	}

	public void startInitialize() {

		synchronized(this) {
			// Only the NOT_INITIALIZED branch starts work; INITIALIZED reports success again and
			// INITIALIZING returns, leaving the result to onInitialized.
			if (initState == InitState.INITIALIZED) {
				logger.debug("startInitialize [INITIALIZED]");
				onInitialized(0);
				return;
			}
			if (initState == InitState.INITIALIZING) {
				logger.debug("startInitialize [INITIALIZING]");
				return;
			}
			logger.debug("startInitialize [NOT_INITIALIZED]");

			initState = InitState.INITIALIZING;
			pendingActions.clear();
		}


		actionInvoker.start();
		backgroundInvoker.start();
		// Clearing alerted lets a new start proceed after an earlier one was aborted by an alert.
		alerted = false;
		if (!bundleCopied) {
			initBundleFiles();
		} else {
			initBusinessLogic();
		}
	}

	private void initBusinessLogic() {
		logger.debug("startInitBusinessLogic START");
		StringParam inputParam = new StringParam(SERVER_CONFIG_PARAM);
		final String nativeCallback;

		FinishBlock nativeCallbackBlock = new FinishBlock() {

			@Override
			public void execute(final BLAction resultOfAction) throws DataServiceException {
				logger.debugb(":initBusinessLogic Callbacked")
						.add("resultCode", resultOfAction.getResultCode())
						.add("resultMessage", resultOfAction.getResultMessage()).build();
				if (!resultOfAction.isResultCodeOk()) {
					throw new DataServiceException("[INIT_SYSTEM]");

				}
				if (alerted) {
					throw new DataServiceException("[INIT_SYSTEM]");
				} else {
					initSystem();
				}
			}
		};
		nativeCallback = nativeCallbackBlock.getBlockId();

		// Callback id 0 is CLIENT_NONE, so dispatchFinish runs this block on the worker thread; a
		// throw becomes onError and, while INITIALIZING, a failed start.
		actionInvoker.enqueueEntityAction(0, 0, inputParam, nativeCallback);
	}

	private void initSystem() throws DataServiceException {

		logger.debug(":INIT_SYSTEM START");
		Context context = SystemUtil.getContext();
		// The value is placed into the JSON template as is, so abc gives {"yid":"abc"}.
		String yid = DataManager.getInstance().readExistsFlag(context);
		StringParam inputParam = new StringParam(String.format(YID_PARAM_FORMAT, yid));

		final String nativeCallback;

		FinishBlock nativeCallbackBlock = new FinishBlock() {

			@Override
			public void execute(final BLAction resultOfAction) throws DataServiceException {
				logger.debug(":INIT_SYSTEM Callbacked");
				if (!resultOfAction.isResultCodeOk()) {
					throw new DataServiceException("[INIT_SYSTEM]");
				} else {
					if (alerted) {
						throw new DataServiceException("[INIT_SYSTEM]has alert");
					} else {
						onInitialized(0);
					}
				}
			}
		};
		nativeCallback = nativeCallbackBlock.getBlockId();

		actionInvoker.enqueueEntityAction(0, 1001, inputParam, nativeCallback);
	}

	private void initBundleFiles() {

		// Runs on the ActionInvoker worker so the caller is not blocked; initBusinessLogic is
		// called inside the task, so its action queues behind it.
		actionInvoker.postRunnable(0, new Runnable() {
			@Override
			public void run() {
				Context context = SystemUtil.getContext();

				final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				JNIGetDataInfo.setAndroidId(androidId);

				AssetsInitializer.initializeAssets(context, new AssetsInitializer.ProgressListener(){
					@Override
					public void onProgress(float progress) {
						JNIGetDataInfo jni = JNIGetDataInfo.getInstance();
						jni.progressNotify("COPY_FILE", progress);
					}
				});

				// Set only after the copy returns; if initializeAssets throws, the task error path
				// fails the start and the flag stays false.
				bundleCopied = true;
				initBusinessLogic();
			}
		});
	}

	private void onInitialized(int resultCode) {

		// Only a first transition changes state: success enqueues parked actions in arrival order,
		// failure discards them. The callback is invoked on every call, even when already
		// INITIALIZED.
		synchronized(this) {
			if (initState != InitState.INITIALIZED) {
				if (resultCode == 0) {
					initState = InitState.INITIALIZED;
					for (PendingAction action : pendingActions) {
						logger.debugb("run after initialize.")
									.format("clientId", action.clientId, "actionId", action.actionId);
						actionInvoker.enqueueEntityAction(action.clientId, action.actionId, action.entity, action.param);
					}
					pendingActions.clear();
				} else {
					initState = InitState.NOT_INITIALIZED;
					pendingActions.clear();
				}
			}
		}
		if (callback != null) {
			callback.onInitializeComplete(resultCode);
		}
	}

	private void onError(final int clientId, Throwable t) {
		logger.error("onError", t);
		synchronized(this) {
			if (initState == InitState.INITIALIZING) {
				// The lock is still held here; monitors are reentrant, so onInitialized and the
				// client callback run under it.
				onInitialized(-1);
			}
		}
	}

	public void postAction(final int clientId, final int actionId, final BaseEntity input, final String nativeCallback) {

		// The volatile read skips locking once initialized, and the recheck under the lock keeps
		// an action from being parked just after the list was drained. Action 1013 is never parked
		// and is queued even before initialization.
		if (initState != InitState.INITIALIZED) {
			synchronized(this) {
				if (initState != InitState.INITIALIZED) {

					if (actionId != 1013) {
						pendingActions.add(new PendingAction(clientId, actionId, input, nativeCallback));
						return;
					}
				}
			}
		}
		actionInvoker.enqueueEntityAction(clientId, actionId, input, nativeCallback);
	}

	public void postBackground(final BLAction action, final int secAfter) {
		// Background actions posted before initialization are dropped, not parked.
		if (initState == InitState.INITIALIZED) {
			backgroundInvoker.postWithDelay(action, secAfter);
		}
	}

	public void postRunnable(final int clientId, final Runnable command) {
		actionInvoker.postRunnable(clientId, command);
	}

	public void sendAction(final int clientId, final BLAction action) {
		actionInvoker.executeAction(clientId, action);
	}

	public BackgroundInvoker getBackgroundInvoker() {
		return backgroundInvoker;
	}

	public ActionTimer getNetworkInvoker() {
		return networkInvoker;
	}

	public boolean isInitialized() {
		synchronized(this) {
			return (initState == InitState.INITIALIZED);
		}
	}

	void onTaskError(final Throwable t, final ActionTask task) {
		onError(task.actionId, t);
	}

	public void setCallback(ActionCallback newCallback) {
		this.callback = newCallback;
	}

	void executeAction(final int callbackActionId, final int actionId, final BaseEntity inputParam, final String nativeCallback, BLAction fromAction) {

		// Custom codes skip JNIGetDataInfo: the input entity goes to the callback as the result,
		// and any finish block gets a null action.
		if (ResultCodes.isCustomCode(actionId)) {
			dispatchLocal(callbackActionId, actionId, inputParam, nativeCallback);
			return;
		}

		BLAction action = new BLAction(IdGenerator.nextId(), actionId, inputParam);
		BLAction resultAction = JNIGetDataInfo.getInstance().callDoAction(action, false);

		if (resultAction != null) {
			logger.debugb("executeActionThread callback")
			.add("resultActionId", resultAction.getResultActionId())
			.addClass("outputParam", resultAction.getOutputParam()).build();
		} else {
			logger.debugb("executeActionThread callback: resultAction is null");
		}
		// Results are copied to both the new action and fromAction, so fromAction carries them
		// back to the sendAction caller; a null output param leaves the existing one in place.
		if (resultAction != null) {
			action.setResultCode(resultAction.getResultCode());
			action.setResultActionId(resultAction.getResultActionId());
			action.setResultMessage(resultAction.getResultMessage());
			if (fromAction != null) {
				fromAction.setResultCode(resultAction.getResultCode());
				fromAction.setResultActionId(resultAction.getResultActionId());
				fromAction.setResultMessage(resultAction.getResultMessage());
			}
			if (resultAction.getOutputParam() != null) {
				action.setOutputParam(resultAction.getOutputParam());
				if (fromAction != null) {
					fromAction.setOutputParam(resultAction.getOutputParam());
				}
			}
		}
		// If callDoAction returns null, the finish block still runs with the unchanged action.
		if (nativeCallback != null) {
			dispatchFinish(callbackActionId, action, nativeCallback);
		}
	}

	private void dispatchFinish(final int callbackActionId, BLAction actionResult, String nativeCallback) {
		if (nativeCallback == null) {
			return;
		}
		if (callbackActionId == CLIENT_NONE) {
			// A block id that FinishBlock.get cannot resolve is skipped silently; any other client
			// id sends the id and result to the callback instead.
			FinishBlock finish = FinishBlock.get(nativeCallback);
			if (finish != null) {
				try {
					finish.execute(actionResult);
				} catch (DataServiceException e) {
					onError(callbackActionId, e);
				}
			}
		} else if (callback != null) {
			callback.onFinishBlock(callbackActionId, nativeCallback, actionResult);
		}
	}

	private void dispatchLocal(final int callbackActionId, final int actionId, final BaseEntity input,final String nativeCallback) {
		// Requires a callback, which reset clears; it is reported with actionId, not
		// callbackActionId.
		callback.onResultEntity(actionId, input);
		dispatchFinish(callbackActionId, null, nativeCallback);
	}

	void runNativeAction(BLAction action) {
		// Background actions use doAction with true, and no result is read back.
		JNIGetDataInfo.getInstance().doAction(action, true);
	}

	public interface ActionCallback {

		public void onInitializeComplete(int result);

		public void onResultEntity(int actionId, BaseEntity result);

		public void onFinishBlock(int actionId, String nativeCallback, BLAction resultOfAction);
	}

	private static class PendingAction {
		final int clientId;
		final int actionId;
		final BaseEntity entity;
		final String param;

		PendingAction(int clientId, int actionId, BaseEntity entity, String param) {
			this.clientId = clientId;
			this.actionId = actionId;
			this.entity = entity;
			this.param = param;
		}
	}

	public void setAlerted() {
		alerted = true;
	}
}
