/*
 * Keeps one controller per whitelisted web view type in a static map, each holding URL patterns;
 * isUrlAllowed allows a URL when any entry matches it exactly or by prefix. loadFromJson parses
 * the whole configuration before calling updateWhiteLists, which replaces every controller and the
 * alert, so a parse error leaves the previous state in place. forWebViewType returns null for a
 * type without a list.
 */
package com.alvelio.doly.dataservice;

import com.alvelio.doly.bookreader.views.ViewerContract;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 書籍リーダー内WebView（WEB_VIEW）のURLに応じてロードの禁止／許可を決定する。
 * 
 * <p>{@link ViewerContract.ModalView.ModalType#LOGIN}、{@link ViewerContract.ModalView.ModalType#BOOK_SHELF}、{@link ViewerContract.ModalView.ModalType#WEB_READER}の、
 * 各WebViewに対してのインスタンスと、許可URL指定を保持し、それぞれに対して許可・不許可の判断を提供する。
 * いずれかのエントリが、許可URLの「マッチタイプ」にヒットすれば許可となり、ヒットしなければ不許可となる。
 * </p>
 * 
 * <p>
 * {@link #loadFromJson(JSONObject json)}で、JSON形式の設定情報を読み込み、許可URL指定を更新する。
 * また、{@link #getDefaultAlert()}は、JSONのエラーアラート情報から生成された、不正操作検出のアラートを提供する。
 * </p>
 * 
 * 
 */
public class WebViewAccessController {
	/**
	 * Links each JSON key to a modal type; only these three modal types can ever get a controller.
	 */
	static enum WhiteListType{

		LOGIN("loginWhiteList", ViewerContract.ModalView.ModalType.LOGIN),
		BOOK_SHELF("shelfWhiteList", ViewerContract.ModalView.ModalType.BOOK_SHELF),
		WEB_READER("trialViewer", ViewerContract.ModalView.ModalType.WEB_READER)
		;
		String configKey;
		ViewerContract.ModalView.ModalType webViewType;

		WhiteListType(String configKey, ViewerContract.ModalView.ModalType webViewType) {
			this.configKey = configKey;
			this.webViewType = webViewType;
		}

		/**
		 * Linear search over the constants; an unlisted or null modal type yields null.
		 */
		static WhiteListType fromWebViewType(ViewerContract.ModalView.ModalType webViewType) {
			for (WhiteListType whiteListType : WhiteListType.values()) {
				if(whiteListType.webViewType.equals(webViewType)) {
					return whiteListType;
				}
			}
			return null;
		}
	}

	/**
	 * 許可URL指定を定義
	 */
	static class WhiteListEntry {
		/**
		 * Null when the JSON type name is unknown; isUrlAllowed then ignores the entry.
		 */
		MatchType matchType;
		String content;

		WhiteListEntry(MatchType matchType, String content) {
			this.matchType = matchType;
			this.content = content;
		}
	}

	/**
	 * マッチ文字列をURLと比較するためのインターフェース。戻り値がtrueの場合はマッチ。
	 */
	private static interface TextMatcher {
		boolean matches(String pattern, String text);
	}

	/**
	 * マッチタイプの定義。「完全一致」、「前方一致」を持つ。
	 */
	static enum MatchType {
		// 完全一致
		PERFECT_MATCH("perfect", new TextMatcher() {
			@Override
			public boolean matches(String pattern, String text) {
				// Whole-URL equality: pattern "abc" matches only "abc".
				return text.equals(pattern);
			}
		}),
		// 前方一致
		LEFT_MATCH("left", new TextMatcher() {
			@Override
			public boolean matches(String pattern, String text) {
				// Prefix test: pattern "abc" matches "abc" and "abcd" but not "xabc".
				return text.startsWith(pattern);
			}
		});

		private String jsonName;
		private TextMatcher matcher;

		MatchType(String jsonName, TextMatcher matcher) {
			this.jsonName = jsonName;
			this.matcher = matcher;
		}

		static TextMatcher getMatcher(MatchType type) {
			return type.matcher;
		}

		/**
		 * Case-sensitive lookup of "perfect" or "left"; any other name returns null instead of
		 * throwing.
		 */
		static MatchType fromJsonName(String jsonName) {
			for(MatchType type : MatchType.values()) {
				if (type.jsonName.equals(jsonName)) {
					return type;
				}
			}
			return null;
		}

		boolean matches(String pattern, String text) {
			return this.matcher.matches(pattern, text);
		}
	}

	/**
	 * WebViewごとのWebViewAccessControllerインスタンスを保持。
	 */
	private static final Map<WhiteListType, WebViewAccessController> controllersByType = new HashMap<WhiteListType, WebViewAccessController>();

	/**
	 * Per-instance list filled by setEntries; when it is empty every URL is refused.
	 */
	private List<WhiteListEntry> entries = new ArrayList<WhiteListEntry>();

	private static Logger.Java LOG = Logger.createJavaLogger("WebViewAccessController");

	/**
	 * 不正な遷移が検出された場合のアラートメッセージ指定。JSONから読み込まれ更新される。
	 */
	private static AlertInfo defaultAlert;
	static {
		Map<WhiteListType, List<WhiteListEntry>> whiteListsByType = new HashMap<WebViewAccessController.WhiteListType, List<WhiteListEntry>>();
		List<WhiteListEntry> testEntries = new ArrayList<WhiteListEntry>();
		testEntries.add(new WhiteListEntry(MatchType.PERFECT_MATCH, "aaa"));
		whiteListsByType.put(WhiteListType.LOGIN, testEntries);

		LOG = Logger.createJavaLogger("WebViewAccessController");
		// getDefaultAlert returns this until updateWhiteLists replaces it; controllersByType stays
		// empty until then, so forWebViewType returns null for every type.
		defaultAlert = new AlertInfo("エラー", "不正操作を検知しました");
	}

	/**
	 * 指定のWebViewタイプに対応する保持済みのWebViewAccessControllerを返す。該当しない場合はnull。
	 */
	public static WebViewAccessController forWebViewType(ViewerContract.ModalView.ModalType webViewType) {
		WhiteListType whiteListType = WhiteListType.fromWebViewType(webViewType);
		if (whiteListType == null) {
			return null;
		}
		WebViewAccessController controller = controllersByType.get(whiteListType);
		return controller;
	}

	public static AlertInfo getDefaultAlert() {
		return defaultAlert;
	}

	/**
	 * Clears all controllers first, so a type missing from the new map gets null from
	 * forWebViewType. Each type gets a new controller, so one obtained earlier keeps its old
	 * entries.
	 */
	public static synchronized void updateWhiteLists(Map<WhiteListType, List<WhiteListEntry>> whiteListsByType, AlertInfo defaultAlert) {
		controllersByType.clear();
		Iterator<Entry<WhiteListType, List<WhiteListEntry>>> iterator = whiteListsByType.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<WhiteListType, List<WhiteListEntry>> entry = iterator.next();
			WebViewAccessController contoller = new WebViewAccessController();
			contoller.setEntries(entry.getValue());
			controllersByType.put(entry.getKey(), contoller);
		}
		WebViewAccessController.defaultAlert = defaultAlert.createClone();
	}

	/**
	 * Requires title and message; each present whitelist key holds an array of objects with type
	 * and url. Any missing or mistyped field throws before updateWhiteLists runs.
	 */
	public static void loadFromJson(JSONObject json) {
		try {
			// アラートメッセージをロード
			AlertInfo defaultAlert = new AlertInfo(
					json.getString("title"),
					json.getString("message"));
			// ホワイトリストをロード
			Map<WhiteListType, List<WhiteListEntry>> whiteListsByType = new HashMap<WebViewAccessController.WhiteListType, List<WhiteListEntry>>();

			// E.g. only "loginWhiteList": [{"type":"left","url":"abc"}] gives LOGIN one LEFT_MATCH
			// entry, and BOOK_SHELF and WEB_READER get no controller.
			for (WhiteListType whiteListType : WhiteListType.values()) {
				if (json.has(whiteListType.configKey)) {
					List<WhiteListEntry> entries = new ArrayList<WhiteListEntry>();
					JSONArray entriesJson = json.getJSONArray(whiteListType.configKey);
					for (int i = 0, size = entriesJson.length(); i < size; i++) {
						JSONObject entryJson = entriesJson.getJSONObject(i);
						entries.add(new WhiteListEntry(MatchType.fromJsonName(entryJson.getString("type")), entryJson.getString("url")));
					}
					whiteListsByType.put(whiteListType, entries);
				}
			}
			updateWhiteLists(whiteListsByType, defaultAlert);
		} catch (JSONException e) {
			throw new RuntimeException();
		}
	}

	public WebViewAccessController() {
	}

	/**
	 * 指定のURLをfalseなら遷移禁止
	 */
	public boolean isUrlAllowed(String url) {
		// Returns on the first match, so entry order affects only which entry is logged.
		for (WhiteListEntry entry : entries) {
			if (entry.matchType != null && MatchType.getMatcher(entry.matchType).matches(entry.content, url)) {
				// マッチ文字列にヒット。許可
				LOG.traceb(":match_end:HIT").format("url", url, "content", entry.content);
				return true;
			}
		}
		// 全マッチ機能でヒットしなかったので許可されない
		LOG.traceb(":match_end:NO_HIT").format("url", url);
		return false;
	}

	/**
	 * 指定のWebViewの許可URL指定エントリを更新する。
	 */
	public void setEntries(List<WhiteListEntry> entries) {
		// Copies the given elements into this controller's own list, so later changes to the
		// caller's list do not affect it.
		this.entries.clear();
		this.entries.addAll(entries);
		for (WhiteListEntry entry : entries) {
			LOG.infob(":whiteList replaced").format("matchType", entry.matchType , "content", entry.content);
		}
	}
}
