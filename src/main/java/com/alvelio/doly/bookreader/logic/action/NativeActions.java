package com.alvelio.doly.bookreader.logic.action;

import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.logic.UrlAction;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeActions {

	public static class TrialOpenAction extends UrlAction {
		public TrialOpenAction(String prefix) {
			super(prefix);
		}
		
		@Override
		public boolean isScriptCallback() {
			return false;
		}
		
		@Override
		public boolean isHandled() {
			return true;
		}
		
		 private static String extractUrl(String jsonStr) {
			try {
				JSONObject openParams = new JSONObject(jsonStr);
				// Any JSON value type is accepted and turned into text by toString; a query that
				// is not JSON, or that lacks params or url, yields null, so nothing is opened.
				Object url = openParams.getJSONObject("params").get("url");
				return url.toString();
			} catch (JSONException ex) {
				return null;
			}
		 }

		@Override
		public Object execute() {
			String url = extractUrl(query);
			if (url != null) {
				MainActivity.getCurrent().openTrialViewer(url);
			}
			return null;
		}
	}

	public static class EnvReceivedAction extends UrlAction {
		public EnvReceivedAction(String prefix) {
			super(prefix);
		}

		@Override
		public boolean isScriptCallback() {
			return false;
		}
		
		@Override
		public boolean isHandled() {
			return true;
		}
		
		@Override
		public Object execute() {
			// The whole URL is passed, not just its query.
			MainActivity.getCurrent().InitializeEnvCompleted(url);
			return null;
		}
	}

	public static class EnvReceivableAction extends UrlAction {
		public EnvReceivableAction(String prefix) {
			super(prefix);
		}
		
		@Override
		public boolean isScriptCallback() {
			return false;
		}
		
		@Override
		public boolean isHandled() {
			return true;
		}
		
		@Override
		public Object execute() {
			MainActivity.getCurrent().initializeEnv(url);
			return null;
		}
	}

	public static class NativeNoopAction extends UrlAction {
		public NativeNoopAction(String prefix) {
			super(prefix);
		}
		
		public boolean isScriptCallback() {
			return false;
		}
		
		@Override
		public boolean isHandled() {
			return true;
		}
		
		@Override
		public Object execute() {
			return null;
		}
	}
}
