/*
 * Keeps one deferred UrlResult in a static slot so a callback can be sent after the URL that asked
 * for it. SetResultAction stores a result built from the query's callback, with data "{}", and
 * flushPending sends it. Flushing does not clear the slot, so each flush resends the last stored
 * result until a new SetResultAction replaces it.
 */
package com.alvelio.doly.bookreader.logic.action;

import com.alvelio.doly.bookreader.logic.UrlAction;
import com.alvelio.doly.bookreader.logic.UrlResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingResultHolder {
	private static UrlResult pending = null;

	static void setPending(UrlResult result) {
		pending = result;
	}
	
	static boolean hasPending() {
		return pending != null;
	}

	public static void flushPending() {
		if (pending == null) return;
		pending.send();
	}

	public static class EmptyResultAction extends UrlAction {
		public EmptyResultAction(String prefix) {
			super(prefix);
		}

		public Object execute() {
			return "{}";
		}
	}

	public static class ResultActions {
		public static class SetResultAction extends UrlAction {
			public SetResultAction(String prefix) {
				super(prefix);
			}
			
			/**
			 * This keeps the default script-callback behaviour, so besides storing the deferred
			 * result the router also sends an immediate one with the same callback and no data.
			 */
			@Override
			public Object execute() {
				try {
					UrlResult result = new UrlResult();
					JSONObject cbn = new JSONObject(query).getJSONObject("callback");
					result.script = cbn.getString("script");
					result.param = cbn.getString("param");
					result.data = "{}"; 

					PendingResultHolder.setPending(result);

					return null;
				} catch (JSONException ex) {
					throw new RuntimeException(ex);
				}
			}
		};

	}
	
}
