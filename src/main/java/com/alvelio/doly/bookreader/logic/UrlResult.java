/*
 * Builds and delivers the JavaScript call that reports a URL action's outcome to the web view.
 * parseCallback fills script and param from the query's callback object, and setError marks
 * failure with a code. send wraps everything as
 * script({"common":{...},"data":...,"callback":{"param":...}}) and runs it, but only when both a
 * script name and a web view exist.
 */
package com.alvelio.doly.bookreader.logic;

import com.alvelio.doly.bookreader.views.BookReaderWebViewBase;
import com.alvelio.doly.bookreader.views.ViewCoordinator;
import com.alvelio.doly.dataservice.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlResult {
	public static final int CODE_OK = 0;
	public static final int CODE_PENDING = 950;
	public static final int CODE_EXECUTE_ERROR = 999;

	private static final Logger.Java log = Logger.createJavaLogger("UrlResult");

	public String script;
	public String param;
	public boolean success = true;
	public int errorCode = 0;
	public Object data;

	private String buildResponse() {
		StringBuilder wk = new StringBuilder(512);
		wk.append(script).append("(");
		wk.append("{");
		// Success is written as 1 or 0; for example, after setError(999) this part reads
		// {"common":{"errorCode":999,"success":0}}.
		wk.append("\"common\":{\"errorCode\":").append(errorCode).append(",\"success\":").append(success?1:0).append("}");
		if (data != null) {
			// data and param are appended without quoting, so they must already be JSON text such
			// as "{}".
			wk.append(",").append("\"data\":").append(data);
		}
		if (param != null) {
			wk.append(",\"callback\":{");
			wk.append("\"param\":").append(param);
			wk.append("}");
		}
		wk.append("}");
		wk.append(")");
		String response = wk.toString();
		// 512 is only the starting capacity; a longer response is still built in full and merely
		// traced.
		if (response.length() > 512) {
			log.trace("builer cap is too small.");
		}
		return response;
	}

	public void send() {
		if (script == null) {
			return;
		}
		BookReaderWebViewBase web = ViewCoordinator.getInstance().getWebView();
		if (web == null) {
			return;
		}

		String response = buildResponse();
		log.debugb(":executeScriptOperation").format("javascript-api-out", response);
		web.executeScript(response);
	}

	public UrlResult parseCallback(String js_jsonPacket) throws JSONException {
		// Throws JSONException when the query is not JSON or lacks callback, callback.script or
		// callback.param.
		JSONObject cbn = new JSONObject(js_jsonPacket).getJSONObject("callback");
		script = cbn.getString("script");
		param = cbn.getString("param");
		return this;
	}

	public void setError(int code) {
		success = false;
		errorCode = code;
	}
}
