/*
 * Watches the loading events of the reader's web views and decides which requests are allowed,
 * which URLs are internal commands and when to show the error view. Loads and resources are
 * checked against the WebViewAccessController for the view's ModalType. Navigations pass through a
 * fixed chain: log reports, callback switches, ActionRouter and finally MainActivity. The client
 * shares state with its view: the ignore-callback flag gates which scripts BookReaderWebViewBase
 * runs, and renderProcessGone tells the view that its renderer died. setMainActivity must run
 * before any error or navigation callback, because those go through the activity.
 */
package com.alvelio.doly.bookreader.views;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.logic.ActionRouter;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;

import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.WebViewAccessController;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.log.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * event-observer by webView.
 */
public abstract class BookReaderWebClient extends WebViewClient {
    @SuppressLint("SdCardPath")
    private static final String ROOT_PATH = "/data/data/com.alvelio.doly/files/root/";
    private static final Logger.Java logger = Logger.createJavaLogger("BookReaderWebClient");
    /**
     * Host-to-credentials table, loaded once for all instances in the static initializer. Only its
     * size and host names are logged, never the values.
     */
    private static Map<String, String> authInfoByHost;
    private boolean ignoreCallback = false;
    private MainActivity activity;
    public boolean renderProcessGone = false;
    /**
     * URL of the most recent page start. onReceivedError uses it to tell errors of the page itself
     * from errors of its sub-resources.
     */
    private String currentUrl;

    static {
        authInfoByHost = JNIGetDataInfo.getInstance().getAuthenticateInfo();
        logger.debug("AUTH:authSize=" + authInfoByHost.size());
        for (Map.Entry<String, String> entry : authInfoByHost.entrySet()) {
            logger.debug("AUTH:host=" + entry.getKey());
        }
    }

    /**
     * Parsed report: request id, operation id and log text.
     */
    static class ReportInfo {
        String requestId;
        String operationId;
        String log;

        ReportInfo(String requestId, String operationId, String log) {
            this.requestId = requestId;
            this.operationId = operationId;
            this.log = log;
        }
    }

    /**
     * Get ViewCoordinator of the MainActivity.
     *
     * @return ViewCoordinator of the MainActivity.
     */
    protected ViewCoordinator getViewCoordinator() {
        // Requires setMainActivity to have run first; otherwise activity is null.
        return activity.getViewCoodinator();
    }

    /**
     * Test if callback is being ignored.
     *
     * @return True if callback is being ignored, else false.
     */
    public boolean isIgnoringCallback() {
        return ignoreCallback;
    }

    /**
     * Set MainActivity used by this client.
     *
     * @param activity MainActivity
     */
    public void setMainActivity(MainActivity activity) {
        this.activity = activity;
    }

// -+- callback chain -+-

    @Override
    public void onLoadResource(WebView view, String url) {
        BookReaderWebViewBase brView = (BookReaderWebViewBase) view;
        logger.traceb(":onLoadResource_start").format("url", url, "viewType", brView.getType());
        // A failed access check has already blanked the view and shown the error view, so the
        // resource is not passed on.
        if (!checkAccess(view, url)) {
            logger.error(":onLoadResource_end:ACCESS_CHECK_NG");
            return;
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        logger.debugb(":onPageStarted").format("url", url);
        // Recorded before the super call so onReceivedError can compare against it for the rest of
        // this load.
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
    }

// -+- error handling -+-

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // only errors of the page itself show the ErrorView; errors of other resources are just logged.
        if (failingUrl.equals(currentUrl)) {
            logger.errorb("onReceivedError[own]")
                    .add("errorCode", errorCode)
                    .add("description", description)
                    .add("failingUrl", failingUrl)
                    .build();
            // The alert comes from the subclass, so each view type picks its own error message.
            activity.goToShowErrorView(getErrorAlertInfo());
        } else {
            // For example, a failed image inside the page has a failingUrl different from
            // currentUrl and is only logged at info level.
            logger.infob("onReceivedError[others]")
                    .add("errorCode", errorCode)
                    .add("description", description)
                    .add("failingUrl", failingUrl)
                    .build();

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Credentials are supplied only when the handler allows stored username and password use;
        // otherwise the request is cancelled.
        if (!handler.useHttpAuthUsernamePassword()) {
            logger.error(":Authenticate Failure");
            handler.cancel();
        } else {
            // Drops any port so the lookup uses the bare host; for example, "example.com:8443"
            // becomes "example.com".
            host = host.split(":")[0];

            // A host that is missing from the table and a host mapped to null both cancel the
            // request.
            if (!authInfoByHost.containsKey(host)) {
                handler.cancel();
                return;
            }
            if (authInfoByHost.get(host) == null) {
                handler.cancel();
                return;
            }
            // stored as "user:password"
            String[] userPass = authInfoByHost.get(host).split(":", 2);
            // The split limit of 2 keeps any further colons in the password; for example, "u:p:q"
            // gives user "u" and password "p:q".
            handler.proceed(userPass[0], userPass[1]);
        }
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        logger.errorb("SSL_ERROR:getPrimaryError")
                .format("error", error.getPrimaryError());
        // Every SSL error cancels the load whatever its kind, and the default error alert is shown
        // rather than the subclass's.
        handler.cancel();
        activity.goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Only records the loss. Returning true tells WebView the app handled it, and the view
        // reports the flag through isRenderProcessGone.
        renderProcessGone = true;
        return true;            // consider app didn't crash
    }

// -+- loading and command execution control -+-

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        logger.traceb("shouldOverrideUrlLoading:start").format("url", url);

        // STEP 1. log report URLs are handled here.
        if (!handleReportUrl(url)) {
            logger.trace("shouldOverrideUrlLoading:log");
            // Report URLs are consumed here and never loaded.
            return true;
        }

        // STEP 2. callback control.
        if (url.startsWith("shelf://callback/")) {
            ignoreCallback = url.startsWith("shelf://callback/stop");
            logger.debugb("shouldOverrideUrlLoading:callback")
                    .format("ignoreCallback", ignoreCallback);
            return true;
        }

        // STEP 3. URLs handled by ActionRouter.
        if (ActionRouter.handleUrl(url)) {
            return true;
        }

        // STEP 4. normal url: treated by MainActivity
        activity.executeUrlCommand(view, url);
        // Always returns true, so the WebView never navigates by itself; every URL that reaches
        // this step becomes a command run by MainActivity.
        return true;
    }

    /**
     * Get alert information that should be shown on error.
     *
     * @return Alert information that should be shown on error.
     */
    protected abstract AlertInfo getErrorAlertInfo();

    private boolean checkAccess(WebView view, String url) {
        // Favicon requests skip the access check for every view type.
        if (url.endsWith("/favicon.ico")) {
            return true;
        }

        // server access control by view type
        BookReaderWebViewBase brView = (BookReaderWebViewBase) view;
        ModalType viewType = brView.getType();
        WebViewAccessController controller = WebViewAccessController.forWebViewType(viewType);
        // View types with no controller are not restricted.
        if (controller != null) {
            logger.trace(":accessCheck: startAccessControll");
            // Query, semicolon parameters and fragment are removed first, so whether a URL is
            // allowed is decided on the part before them.
            String urlWithoutParameter = stripParameters(url);
            logger.debugb(":accessCheck").format("urlWithoutParameter", urlWithoutParameter);
            if (!controller.isUrlAllowed(urlWithoutParameter)) {
                logger.errorb(":accessCheck:[NG]").format("url", urlWithoutParameter);
                // Blanks the page before showing the error view so the disallowed content does not
                // stay on screen.
                view.loadUrl("about:blank");
                activity.goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
                return false;
            }
        }
        return true;
    }

    private ReportInfo parseCallbackUrl(String url) {
        String[] urlAndParam = url.split("\\?", 2);
        if (urlAndParam.length < 2) {
            return null;
        }
        String operationName = urlAndParam[0];
        String paramList = urlAndParam[1];
        try {
            JSONObject paramListJson = new JSONObject(
                    paramList.substring(paramList.indexOf("{"), paramList.lastIndexOf("}") + 1));
            if (!paramListJson.has("callback")) {
                return null;
            }

            JSONObject callbackJson = paramListJson.getJSONObject("callback");
            if (!callbackJson.has("param")) {
                return null;
            }

            Object requestObject = callbackJson.get("param");
            if (!(requestObject instanceof JSONObject)) {
                return null;
            }
            JSONObject requestJson = callbackJson.getJSONObject("param");
            String requestId = null;
            if (requestJson.has("requestId")) {
                requestId = requestJson.getString("requestId");
            }
            return new ReportInfo(requestId, operationName, urlAndParam[0]);
        }
        catch (Throwable e) {
            logger.errorb(":FailToParseCrashReportSchema")
                    .format_e("url", url, e);
        }
        return null;
    }

    private ReportInfo parseCrashReport(String url) {
        String[] urlAndParam = url.split("\\?", 2);
        // Callers pass only URLs that begin with a prefix ending in "?", so index 1 always exists.
        String paramList = urlAndParam[1];
        try {
            // The JSON is taken from the first "{" to the last "}", so any text around it is
            // ignored.
            if (paramList.contains("{")  && paramList.contains("}")) {
                JSONObject paramListJson = new JSONObject(
                        paramList.substring(paramList.indexOf("{"), paramList.lastIndexOf("}") + 1));
                String operationName = null;
                if (paramListJson.has("operationId")) {
                    operationName = paramListJson.getString("operationId");
                }
                String requestId = null;
                if (paramListJson.has("requestId")) {
                    requestId = paramListJson.getString("requestId");
                }
                // getString("log") throws when the key is missing; the catch then returns null.
                // operationId and requestId are optional and stay null when absent.
                return new ReportInfo(requestId, operationName, paramListJson.getString("log"));
            }
            else {
                // Without braces, the whole URL prefixed with "url=" is kept as the log text.
                return new ReportInfo(null, null, "url=" + url);
            }
        }
        catch (Throwable e) {
            logger.errorb(":FailToParseCrashReport")
                    .format_e("url", url, e);
            return null;
        }
    }

    /**
     * Handles log report URLs.
     *
     * @return false if the URL was a log report URL, else true.
     */
    private boolean handleReportUrl(String url) {
        // Decoded first so that the prefix checks and the JSON braces also match percent-encoded
        // URLs.
        url = Uri.decode(url);
        logger.traceb(":sendCrashReport")
                .format("decoded_url", url);
        if (url.startsWith("development://log?")) {
            String rspsString = url.substring(18);
            Logger.forJavascript().debug(rspsString);
            return false;
        } else if (url.startsWith("report://log/operation?")) {
            ReportInfo report = parseCrashReport(url);
            // A report that fails to parse is dropped but still consumed, because false is
            // returned either way.
            if (report != null) {
                Logger.forJavascript().operationLog(report.requestId, report.operationId, report.log);
            }
            return false;
        } else if (url.startsWith("report://log/crash?")) {
            ReportInfo report = parseCrashReport(url);
            if (report != null) {
                Logger.forJavascript().errorLog(report.requestId, report.log);
            }
            return false;
        } else {
            return true;
        }
    }

    private String stripParameters(String urlWithParameters) {
        urlWithParameters = urlWithParameters.split("\\?", 2)[0];
        urlWithParameters = urlWithParameters.split(";", 2)[0];
        urlWithParameters = urlWithParameters.split("#", 2)[0];
        return urlWithParameters;
    }
}
