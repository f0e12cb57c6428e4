/*
 * Runs the browser viewer's WebView and a JSON message protocol with its page. The page sends JSON
 * through the JsBridge registered as "Android"; onNotice picks a handler from wv_command, the
 * handler reports to the BrowserViewerWebViewListener, and then it answers through
 * callbackFromNative, echoing the request's wv_id with a wv_error flag. Messages that start on the
 * native side, which are only inset updates, go through noticeWebView with nv_command instead. All
 * script evaluation is posted to the main looper, because evaluateJavascript must run on the UI
 * thread while bridge notices may arrive on another thread.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.util.JsonUtils;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.fenrolor.web.BookWebViewClient;
import app.fenrolor.web.JsBridge;

public class BrowserViewerWebView extends WebView implements JsBridge.NoticeListener, BookWebViewClient.PageEventListener {
    /**
     * Set through setBrowserViewerWebViewListener, which must happen before the page sends
     * notices, since every handler and the error path in onNotice call it.
     */
    private BrowserViewerWebViewListener listener;

    private static final String TAG = "BrowserViewerWebView";

    // WebViewロード完了タイムアウト : 30秒
    public static final int TIMEOUT_MS = 30 * 1000;

    /**
     * Fragment keys that BrowserViewerView.open writes in front of each value in the start URL.
     */
    public static final String PARAM_TITLE = "title=";
    public static final String PARAM_CID = "cid=";
    public static final String PARAM_BOOKMARK = "bookmark=";
    public static final String PARAM_USE_INSETS = "use-insets=";

    /**
     * Name under which the JsBridge object is exposed to page script.
     */
    private static final String JS_INTERFACE_NAME = "Android";

    /**
     * Key for the command in native-to-page notices; page-to-native requests carry theirs under
     * KEY_WV_COMMAND.
     */
    private static final String KEY_NV_COMMAND = "nv_command";
    private static final String KEY_INSETS_TOP = "insetsTop";
    private static final String KEY_INSETS_BOTTOM = "insetsBottom";
    private static final String KEY_INSETS_LEFT = "insetsLeft";
    private static final String KEY_INSETS_RIGHT = "insetsRight";
    private static final String KEY_IS_SHOW_MENU = "isShowMenu";
    private static final String KEY_ERROR_CODE = "errorCode";
    private static final String KEY_ERROR_DETAIL = "errorDetail";
    private static final String KEY_IS_LAST_PAGE_DIALOG = "isLastPageDialog";
    private static final String KEY_PAGE_NUMBER = "pageNumber";
    private static final String KEY_CURRENT_POSITION = "currentPosition";
    private static final String KEY_BODY = "body";
    private static final String KEY_AUTH = "auth";
    private static final String KEY_HEADERS = "headers";
    private static final String KEY_WV_ERROR = "wv_error";
    /**
     * wv_id is copied from each request into its reply so the page can match them; a missing ID
     * goes back as an empty string.
     */
    private static final String KEY_WV_ID = "wv_id";

    /**
     * setInsets is the only nv_command; the other commands are wv_command values received from the
     * page.
     */
    private static final String CMD_SET_INSETS = "setInsets";
    private static final String CMD_CLOSE = "close";
    private static final String CMD_ERROR = "error";
    private static final String CMD_SHOW_MENU_CHANGE = "showMenuChange";
    private static final String CMD_AUTH = "auth";
    private static final String CMD_BOOKMARK = "bookmark";

    private static final String KEY_WV_COMMAND = "wv_command";

    /**
     * Both formats are filled with a JSON object literal, so the page function receives an already
     * parsed object.
     */
    private static final String JS_CALLBACK_FORMAT = "javascript:callbackFromNative(%s);";
    private static final String JS_NOTICE_FORMAT = "javascript:noticeWebView(%s);";

    public BrowserViewerWebView(Context context) {
        // アプリ共通のContextが必要
        super(context.getApplicationContext());
        setupWebView();
    }

    /**
     * A missing body becomes an empty string and missing headers an empty map; the headers the
     * listener builds go back nested under auth.headers, as in
     * {"wv_id":"7","wv_error":false,"auth":{"headers":{...}}}. The listener call runs on the
     * notice thread, before the reply is posted.
     */
    private void handleAuth(JSONObject data) throws JSONException {
        String body = data.optString(KEY_BODY, ""); // Authヘッダ生成に使用する書籍ID
        Map<String, Object> authHeaderMap;
        if (!data.has(KEY_HEADERS)) {
            // Authヘッダ生成に使用する書籍ID以外のJavaScript側が持つヘッダパラメータ(無ければ空のMapで代用する)
            authHeaderMap = new HashMap<>();
        } else {
            JSONObject headers = data.getJSONObject(KEY_HEADERS);
            // Map<String, Object>に変換
            authHeaderMap = JsonUtils.toMap(headers);
        }

        // Authorizationヘッダを含むヘッダが返る
        Map<String, String> authHeaders = listener.buildHeaders(authHeaderMap, body);

        // データを構築
        Map<Object, Object> json = new HashMap<>();
        json.put(KEY_HEADERS, authHeaders);

        final Map<Object, Object> returnValue = new HashMap<>();
        returnValue.put(KEY_WV_ID, data.optString(KEY_WV_ID, ""));
        returnValue.put(KEY_WV_ERROR, false);
        returnValue.put(KEY_AUTH, json);
        final String script = String.format(JS_CALLBACK_FORMAT, new JSONObject(returnValue).toString());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    private void handleBookmark(JSONObject data) throws JSONException {
        String position = null;
        String pageNumber = null;
        // isNull is true both for a missing key and for an explicit JSON null, and either way the
        // value stays null.
        if (!data.isNull(KEY_CURRENT_POSITION)) {
            position = data.getString(KEY_CURRENT_POSITION);
        }
        if (!data.isNull(KEY_PAGE_NUMBER)) {
            pageNumber = data.getString(KEY_PAGE_NUMBER);
        }

        BookmarkData boomarkData = new BookmarkData();
        boomarkData.setLocation(position);

        // The position is split on the comma and then on colons; "c1,p:12:3" sets note "c1", end
        // offset 12 and type 3, and the part before the first colon is not used. A string without
        // a comma, too few colon fields or a non-number throws, and onNotice turns that into error
        // 10110002 without saving a bookmark or sending a reply.
        if (position != null) {
            String[] locations = position.split(",");
            String[] detail = locations[1].split(":");

            boomarkData.setNote(locations[0]);
            boomarkData.setEndOffset(Integer.parseInt(detail[1]));
            boomarkData.setType(Integer.parseInt(detail[2]));
        }

        // The page number goes into the bookmark's text, and the whole position string into its
        // location.
        boomarkData.setText(pageNumber);
        listener.onAutoBookmark(boomarkData);

        // データを構築
        final Map<Object, Object> returnValue = new HashMap<>();
        returnValue.put(KEY_WV_ID, data.optString(KEY_WV_ID, ""));
        returnValue.put(KEY_WV_ERROR, false);
        final String script = String.format(JS_CALLBACK_FORMAT, new JSONObject(returnValue).toString());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    private void handleClose(JSONObject data) throws JSONException {
        // コンテンツ終端の判定結果を受け取る
        boolean isLastPageDialog = data.optBoolean(KEY_IS_LAST_PAGE_DIALOG, false);
        // A missing flag counts as false, which makes BrowserViewerView finish from an alert
        // instead of showing the content end.
        listener.onLastPageDialog(isLastPageDialog);

        // データを構築
        final Map<Object, Object> returnValue = new HashMap<>();
        returnValue.put(KEY_WV_ID, data.optString(KEY_WV_ID, ""));
        returnValue.put(KEY_WV_ERROR, false);
        final String script = String.format(JS_CALLBACK_FORMAT, new JSONObject(returnValue).toString());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    private void handleError(JSONObject data) throws JSONException {
        // A missing code becomes 0 and a missing or null detail stays null; the page still gets a
        // success reply once the error has been passed on.
        int errorCode = data.optInt(KEY_ERROR_CODE, 0);

        String errorDetail = null;

        if (!data.isNull(KEY_ERROR_DETAIL)) {
            errorDetail = data.getString(KEY_ERROR_DETAIL);
        }

        listener.onViewerError(errorCode, errorDetail);

        // データを構築
        final Map<Object, Object> returnValue = new HashMap<>();
        returnValue.put(KEY_WV_ID, data.optString(KEY_WV_ID, ""));
        returnValue.put(KEY_WV_ERROR, false);
        final String script = String.format(JS_CALLBACK_FORMAT, new JSONObject(returnValue).toString());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * On API 35 and later applyInsets posts its notice before this method posts its reply, so on
     * the same main looper the page receives the insets first. The menu flag is echoed back as
     * isShowMenu, and the listener hears it on the main thread just before the reply script runs
     * in the same posted task.
     */
    private void handleShowMenuChange(JSONObject data) throws JSONException, InterruptedException {

        // Insetsの再取得と再更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            applyInsets();
        }

        // システム領域表示フラグを含むデータを構築
        final Map<Object, Object> returnValue = new HashMap<>();
        returnValue.put(KEY_WV_ID, data.optString(KEY_WV_ID, ""));
        returnValue.put(KEY_IS_SHOW_MENU, data.optBoolean(KEY_IS_SHOW_MENU, false));

        final boolean showMenu = data.optBoolean(KEY_IS_SHOW_MENU, false);
        returnValue.put(KEY_WV_ERROR, false);
        final String script = String.format(JS_CALLBACK_FORMAT, new JSONObject(returnValue).toString());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.setIsSystemAreaDisplay(showMenu);

                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * A command that is missing or unknown gets a reply with wv_error true and never reaches the
     * listener.
     */
    private void handleUnknownCommand(JSONObject data) throws JSONException {
        // 想定外コマンド
        final Map<Object, Object> returnValue = new HashMap<>();
        returnValue.put(KEY_WV_ID, data.optString(KEY_WV_ID, ""));
        returnValue.put(KEY_WV_ERROR, true);
        final String script = String.format(JS_CALLBACK_FORMAT, new JSONObject(returnValue).toString());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * Reads the current window's insets of the given type through WindowMetrics and returns null
     * below API 35; sendInsets, which is marked for API 35, reads fields from the result directly.
     */
    @SuppressWarnings("SameParameterValue")
    private Insets getWindowInsets2(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            return windowMetrics.getWindowInsets().getInsets(type);
        }
        return null;
    }

    /**
     * Turns on script, exposes the bridge, and sends page events to this object's
     * PageEventListener methods.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(this), JS_INTERFACE_NAME);
        setWebViewClient(new BookWebViewClient(this));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console messages go to the debug log, and returning true marks them as handled.
                AppLogger.logDebug("[INFO:CONSOLE("
                        + consoleMessage.lineNumber()
                        + ")] \""
                        + consoleMessage.message()
                        + "\", source: "
                        + consoleMessage.sourceId()
                        + " ("
                        + consoleMessage.lineNumber()
                        + ")");
                return true;
            }
        });
        // For Debug Tool
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote WebView debugging is switched on for the whole process, and only in
            // debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    // JS側から通知を受け取った時のリスナ
    @Override
    public void onNotice(String message) {
        try {
            JSONObject data = new JSONObject(message);

            // コマンドを取得
            String command = data.optString(KEY_WV_COMMAND, "");

            // Maps the command string to a number and then dispatches on that number; a missing
            // wv_command reads as an empty string, maps to -1 and gets the unknown-command reply.
            int nvCmdNo = switch (command) {
                case CMD_AUTH -> 0;
                case CMD_BOOKMARK -> 1;
                case CMD_ERROR -> 2;
                case CMD_CLOSE -> 3;
                case CMD_SHOW_MENU_CHANGE -> 4;
                default -> -1;
            };
            switch (nvCmdNo) {
                case 0 -> handleAuth(data);
                case 1 -> handleBookmark(data);
                case 2 -> handleError(data);
                case 3 -> handleClose(data);
                case 4 -> handleShowMenuChange(data);
                default -> handleUnknownCommand(data);
            }
        } catch (Exception ignored) {
            // Any exception lands here, whether from malformed JSON, a bad bookmark position or a
            // listener, and is reported as error 10110002 with the message "10110002: Invalid data
            // error."; the page then gets no callback for that request.
            String errorCode = String.format("%d: Invalid data error.", 10110002);
            listener.onViewerError(10110002, errorCode);
        }
    }

    /**
     * Page load events are accepted but ignored, so a finished load does not cancel the timeout in
     * BrowserViewerView.
     */
    @Override
    public void onHttpError() {

    }

    @Override
    public void onReceiveError() {

    }

    @Override
    public void onSslError() {

    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onUrlOverride() {

    }

    /**
     * Reads the system insets, converts them to dp and sends them, the same conversion
     * BrowserViewerView's insets listener applies.
     */
    public void applyInsets() {
        Insets systemInsets = ViewerUtils.getSystemInsets(getContext());
        Insets insets = ViewerUtils.toDpInsets(getContext(), systemInsets);
        sendInsets(insets);
    }

    /**
     * Sends a notice such as
     * javascript:noticeWebView({"nv_command":"setInsets","insetsTop":24,...}). In multi-window
     * mode top and bottom are forced to 0, and a side is set to 0 when the navigation bar covers
     * it: with navigation bar insets of left 48 and right 0, insetsLeft becomes 0 while
     * insetsRight keeps insets.right.
     */
    @TargetApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
    public void sendInsets(Insets insets) {
        Map<Object, Object> json = new HashMap<>();
        json.put(KEY_NV_COMMAND, CMD_SET_INSETS);

        //左右分割時にどちらかのinsetsを初期化
        if (ViewerUtils.isInMultiWindow(getContext())) {
            json.put(KEY_INSETS_TOP, 0);
            json.put(KEY_INSETS_BOTTOM, 0);

            Insets systemInsets = getWindowInsets2(getContext(), WindowInsets.Type.navigationBars());
            // 左
            if (systemInsets.left > 0) {
                json.put(KEY_INSETS_LEFT, 0);
            } else {
                json.put(KEY_INSETS_LEFT, insets.left);
            }
            // 右
            if (systemInsets.right > 0) {
                json.put(KEY_INSETS_RIGHT, 0);
            } else {
                json.put(KEY_INSETS_RIGHT, insets.right);
            }
        } else {
            json.put(KEY_INSETS_TOP, insets.top);
            json.put(KEY_INSETS_BOTTOM, insets.bottom);
            json.put(KEY_INSETS_LEFT, insets.left);
            json.put(KEY_INSETS_RIGHT, insets.right);
         }

        final String jsonString = new JSONObject(json).toString();
        final String script = String.format(JS_NOTICE_FORMAT, jsonString);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    public void setBrowserViewerWebViewListener(BrowserViewerWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * The callbacks run on the thread that delivered the notice, except setIsSystemAreaDisplay,
     * which is called from a task posted to the main looper.
     */
    public interface BrowserViewerWebViewListener {
        /**
         * コンテンツロード中のタイムアウト、またはそれ以外のエラーを受け取ります
         *
         * @param errorCode エラーコード
         * @param errorDetail エラーの詳細を表す文字列
         */
        void onViewerError(int errorCode, String errorDetail);

        /**
         * コンテンツ終端の判定結果を受け取ります
         *
         * @param isLastPageDialog 終端の場合true, それ以外false
         */
        void onLastPageDialog(boolean isLastPageDialog);

        /**
         * Read API
         * Authorizationヘッダの生成を行います。
         *
         * @param headers     変換対象の書籍ID以外のヘッダーパラメータ
         * @param body      書籍ID
         * @return 生成したAuthorizationが含まれるヘッダーMap
         */
        Map<String, String> buildHeaders(Map<String, Object> headers, String body);

        /**
         * 自動しおりのデータを受け取ります
         *
         * @param bookmarkData しおりのデータ
         */
        void onAutoBookmark(BookmarkData bookmarkData);

        /**
         * Receives the page's isShowMenu flag on the main thread, false when the flag is missing.
         */
        void setIsSystemAreaDisplay(boolean isDisplay);
    }
}
