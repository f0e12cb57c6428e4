/*
 * Tracks one sync run in static state that all callers share: a syncing flag, the SYNC progress
 * manager, the shelf view that shows it, and the requestId that will end it. startFirstSync resets
 * progress and sets syncing. SyncCallbackAction then stores the requestId from a callback query.
 * handleScriptOperation ends the run only when an operation's data carries that same id, and
 * consumes it. attachShelfView may come before or after startFirstSync, since it sets the bar's
 * visibility from the current flag.
 */
package com.alvelio.doly.bookreader.logic.action;

import res.R;

import android.widget.ProgressBar;

import com.alvelio.doly.bookreader.controller.ProgressManager;
import com.alvelio.doly.bookreader.logic.UrlAction;
import com.alvelio.doly.bookreader.views.BookShelfView;
import com.alvelio.doly.dataservice.entities.OperationInfo;
import com.alvelio.doly.dataservice.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncHandler {
	private static final Logger.Java log = Logger.createJavaLogger("Sync");

	private static String requestId;
	private static BookShelfView shelfView;
	private static boolean syncing = false;
	private static ProgressManager progress = ProgressManager.SYNC;
	
	static Logger.Java getLog() {
		return log;
	}

	static String getRequestId() {
		return requestId;
	}

	static void setRequestId(String id) {
		requestId = id;
	}
	
	static String requestIdOf(String idJson) {
		return parseRequestId(idJson);
	}

	/**
	 * Does not touch the shelf view's visibility; handleScriptOperation hides the bar itself.
	 */
	public static void finishSync() {
		progress.finish();
		syncing = false;
	}

	/**
	 * Extract "requestId" from jsonString.
	 * @param idJsonStr string like: {"callback":{"script":"...", "param":{"requestId":"xx-xxxx-xxxx...xxxxx"}}}
	 * @throws RuntimeException if the string is not valid JSON.
	 * @return requestId value, or null if missing.
	 */
	 private static String parseRequestId(String idJsonStr) {
		 try {
			 JSONObject jo = new JSONObject(idJsonStr);
			 // Each missing level returns null instead of throwing; for example,
			 // {"callback":{"param":"x"}} gives null because param is not an object.
			 if (! jo.has("callback")) return null;

			 JSONObject cb = jo.getJSONObject("callback");
			 if (! cb.has("param")) return null;
			 
			 Object param = cb.get("param");
			 if (! (param instanceof JSONObject)) return null;

			 JSONObject paramObj =(JSONObject) param;
			 if (! paramObj.has("requestId")) return null;
			 String requestId = paramObj.getString("requestId");
			 return requestId;
		} catch (JSONException ex) {
			 log.errorb("getRequestId Not found").format_e("param", idJsonStr, ex);
			 throw new RuntimeException(ex);
		}
	}


	/**
	 * Finishes the sync progress when the operation data carries the pending requestId.
	 * @param op OperationInfo to check.
	 * @return true if operation terminated, false otherwise.
	 */
	public static boolean handleScriptOperation(OperationInfo op) {
		String data = op.getData();
		// With no stored id, nothing is parsed and false is returned.
		if (data == null || requestId == null) return false;
		
		// Data that is not JSON makes this throw a RuntimeException up to the caller.
		String receivedId = parseRequestId(data);
		// A null or different id leaves the stored id in place, so a later matching operation can
		// still end the run.
		if (! requestId.equals(receivedId)) {
			return false;
		} else {
			// Clearing the id means a repeated operation with the same id returns false.
			requestId = null; // consume
			
			log.debug("Sync.handleScriptOperation:force ProgressNotify=100%");
			SyncHandler.finishSync();
			if (shelfView != null) {
				shelfView.setProgressVisible(false);
			}
			return true;
		}
	}

	public static boolean isSyncing() {
		return syncing;
	}

	/**
	 * Attaches the bookshelf view and binds its progress bar.
	 * @param shelfView non-null bookshelf view
	 */
	public static void attachShelfView(BookShelfView shelfView) {
		log.debug("Sync.setBookShelfView");
		SyncHandler.shelfView = shelfView;
		progress.setProgressBar((ProgressBar)shelfView.findViewById(R.id.syncProgressBar));
		// A view attached in the middle of a sync shows the bar at once, because visibility
		// follows the syncing flag.
		SyncHandler.shelfView.setProgressVisible(syncing);
	}

	public static void startFirstSync() {
		log.debug("Sync.startFirstSyncDB");
		progress.reset();
		syncing = true;
		if (shelfView != null) {
			shelfView.setProgressVisible(true);
		}
	}

	public static class SyncCallbackAction extends UrlAction {
		public SyncCallbackAction(String prefix) {
			super(prefix);
		}
		
		@Override
		public boolean isScriptCallback() {
			return false;
		}
		
		@Override
		public boolean isHandled() {
			// Reported as unhandled, so handleUrl returns false for sync callbacks.
			return false;
		}

		@Override
		public Object execute() {
			// Each callback overwrites the stored id. A query without a requestId stores null,
			// which blocks finishing until another callback arrives. A query that is not JSON
			// throws, and the router only logs it.
			setRequestId(requestIdOf(query));
			getLog().debugb("Sync:Callback:logicExecute").format("requestId", getRequestId());
			return null;
		}
	}
}
