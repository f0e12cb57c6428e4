/*
 * Records which script function the web view wants called after a setting change.
 * SettingChangeAction takes callback.script from the query and stores it in the shared static
 * callbackScript with "()" appended; for example, "onChanged" becomes "onChanged()". A query
 * without it only logs an error and keeps the previous value. The action reports the URL as not
 * handled, so handleUrl returns false for it.
 */
package com.alvelio.doly.bookreader.logic.action;

import com.alvelio.doly.bookreader.logic.UrlAction;
import com.alvelio.doly.dataservice.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActions {
	private static final Logger.Java log = Logger.createJavaLogger("Setting");
	public static String callbackScript = null;

	static Logger.Java getLog() {
		return log;
	}

	public static class SettingChangeAction extends UrlAction {
		public SettingChangeAction(String prefix) {
			super(prefix);
		}
		
		@Override
		public boolean isScriptCallback() {
			return false;
		}
		
		@Override
		public boolean isHandled() {
			return false;
		}
		
		private static String extractScript(String jsonStr) {
			try {
				JSONObject cbn = new JSONObject(jsonStr).getJSONObject("callback");
				Object script = cbn.get("script");
				return script.toString();
			} catch (JSONException ex) {
				getLog().error("SettingChange:getCallback failed",ex);
				return null;
			}
		 }

		@Override
		public Object execute() {
			String script = extractScript(query);
			if (script != null) {
				callbackScript = script + "()";
				getLog().infob("SettingChange:save").format("callback", callbackScript);
			}

			return null;
		}
	}
}
