/*
 * Routes URLs raised by the web view's script bridge to a fixed, ordered table of UrlAction
 * handlers. handleUrl passes the URL to one shared instance, and dispatch picks the first action
 * whose prefix matches the lowercased URL. It hands that action the URL and its query and runs it.
 * For script-callback actions it also sends a UrlResult back to the callback function named in the
 * query. The boolean returned is the action's isHandled answer, or false when no prefix matched.
 */
package com.alvelio.doly.bookreader.logic;

import android.net.Uri;

import com.alvelio.doly.bookreader.logic.action.MenuOpenAction;
import com.alvelio.doly.bookreader.logic.action.NativeActions;
import com.alvelio.doly.bookreader.logic.action.PendingResultHolder;
import com.alvelio.doly.bookreader.logic.action.SettingActions;
import com.alvelio.doly.bookreader.logic.action.ShelfActions;
import com.alvelio.doly.bookreader.logic.action.SyncHandler;
import com.alvelio.doly.dataservice.log.Logger;

public class ActionRouter {
	private static final Logger.Java log = Logger.createJavaLogger("Logic");
	private static final ActionRouter INSTANCE = new ActionRouter();
	private static final UrlAction[] actions = {
		new PendingResultHolder.ResultActions.SetResultAction("shelf://back/callback/notify?"),
		new ShelfActions.StartSyncAction("auth://save?"),
		new SyncHandler.SyncCallbackAction("sync://callback?"),
		new NativeActions.TrialOpenAction("native://trial/contents/open"),
		new MenuOpenAction("native://menu/open"),
		new NativeActions.EnvReceivableAction("native://envjs/receivable"),
		new NativeActions.EnvReceivedAction("native://envjs/received"),
		new NativeActions.NativeNoopAction("native://"),
		new SettingActions.SettingChangeAction("setting://change/callback")
	};

	private boolean dispatch(String url) {
		UrlAction action = findAction(actions,url);
		if (action == null) return false;
		
		UrlResult result = null;
		log.debugb(":doActionBySchema").format("javascript-api-in", url);
		Object dataObject = null;
		// The query must be JSON with callback.script and callback.param; if it cannot be read
		// that way, nothing is sent back and only isHandled is returned.
		if (action.isScriptCallback()) {
			try {
				Uri parsed = Uri.parse(url);
				String query = parsed.getQuery();
				result = new UrlResult().parseCallback(query);
				
				try {
					// The middle argument is always this placeholder text; actions here read only
					// url and query.
					action.init(url, "dummy not used",query);
					dataObject = action.execute();
					
				} catch (Exception ex1) {
					log.error("URL execute error",ex1);
					ex1.printStackTrace();
					// A failed execute still sends a result, with success 0, errorCode 999 and no
					// data.
					result.setError(UrlResult.CODE_EXECUTE_ERROR);
				}
			} catch (Exception ex2) {
				log.error("URL parameter error", ex2);
				return action.isHandled();
			}
			// Whatever execute returned is appended raw into the response as the data field.
			result.data = dataObject;
			result.send();
		} else {
			// Non-callback actions never send a result; their errors are only logged.
			try {
				Uri parsed = Uri.parse(url);
				String query = parsed.getQuery();
				action.init(url, "dummy not used",query);
				action.execute();
			} catch (Exception ex1) {
				log.error("URL execute error",ex1);
				ex1.printStackTrace();
			}
		}
		return action.isHandled();
	}

	public static boolean handleUrl(String url) {
		return INSTANCE.dispatch(url);
	}

	private UrlAction findAction(UrlAction[] list, String url) {
		// Only the matching copy is lowercased; init later receives the original URL with its case
		// intact.
		String wk = url.toLowerCase();
		for (UrlAction action: list) {
			if (action.matches(wk)) {
				return action;
			}
		}
		return null;
	}
}
