/*
 * Base WebView for the reader's modal screens. Every constructor configures the settings and
 * attaches a BookReaderWebClient made by the overridable createWebClient. Scripts go out through
 * executeScript, which consults the client's ignore-callback flag. The client needs the
 * MainActivity passed through setMainActivity before pages load. destroy tears the view down in a
 * fixed order and leaves it flagged as destroyed.
 */
package com.alvelio.doly.bookreader.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.log.Logger;

import java.util.Map;

/**
 * A View that shows web pages and local html pages.
 */
public abstract class BookReaderWebViewBase extends WebView implements ViewerContract.ModalView {
    // -+- logging -+-

    private static final Logger.Java logger = Logger.createJavaLogger("BookReaderWebViewBase");

    // -+- Constant Values -+-
    private static final String JS_PREFIX = "javascript:";

    // -+- Member Variables -+-
    private Window window;
    /**
     * Created in initWebView and nulled by destroy. Only isRenderProcessGone checks it for null
     * before use.
     */
    private BookReaderWebClient webViewClient;
    // Flag if WebView has been destroyed
    public boolean destroyed = false;
    private int windowTargetId = 0;

// -+- Constructor -+-

    public BookReaderWebViewBase(Context context) {
        super(context);
        // initWebView runs inside the constructor, so a subclass override of it or of
        // createWebClient executes before the subclass's own field initializers.
        initWebView();
    }

    public BookReaderWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public BookReaderWebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

// -+- Instance initializer -+-

    protected BookReaderWebClient createWebClient() {
        return new BookReaderWebClient() {
            @Override
            protected AlertInfo getErrorAlertInfo() {
                return AlertInfo.DEFAULT_ERROR_ALERT_INFO;
            }
        };
    }

    /**
     * Initializing WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        setVerticalScrollbarOverlay(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = getSettings();
        // add version info into UserAgent
        String ua = settings.getUserAgentString();
        String uaDoly = "Doly/" + JNIGetDataInfo.getInstance().getAppVersion();
        // The app token goes first, giving "Doly/<version> <default agent>".
        String uaNew = uaDoly + " " + ua;
        settings.setUserAgentString(uaNew);
        logger.info(":UserAgent:" + uaNew);
        settings.setJavaScriptEnabled(true);

        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // Must come before setWebViewClient; subclasses choose their client by overriding
        // createWebClient.
        webViewClient = createWebClient();
        setWebViewClient(webViewClient);
        setBackgroundColor(Color.parseColor("#434445"));
        // Software rendering is the default here; BookShelfView switches to hardware after calling
        // this method.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

// -+- WebView Controlls -+-

    @Override
    public void destroy() {
        stopLoading();
        // Clients are detached before the native teardown so that no callbacks reach them during
        // or after it.
        setWebViewClient(null);
        setWebChromeClient(null);

        super.destroy();
        // Set only after super.destroy has returned.
        destroyed = true;
        webViewClient = null;
    }

    public final int getWindowTargetId() {
        return windowTargetId;
    }

    /**
     * Loads a new url with additional headers
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void executeScript(String script) {
        String command = script;
        // A script that already has the prefix is used as is; for example, "a()" becomes
        // "javascript:a()".
        if (!script.startsWith(JS_PREFIX)) {
            command = JS_PREFIX + script;
        }
        // while callbacks are ignored, only callback scripts are run
        if(webViewClient.isIgnoringCallback() &&
                !(command.contains("Backbone.notifyCallbackBackFunc") ||
                command.contains("Backbone.callbackFunc") ||
                command.contains("Backbone.menuSelect") ||
                command.contains("Backbone.downloadStartCallbackFunc") ||
                command.contains("Backbone.downloadCallbackFunc"))) {
            // Skipped scripts are logged and dropped, not queued for later.
            logger.debugb("SKIP").format("script", script);
            return;
        }
        logger.debugb("javascript-api-out").format("script", script);
        loadUrl(command);
    }

    /**
     * Set windowTargetId of this view.
     *
     * @param id windowTargetId
     */
    protected final void setWindowTargetId(int id) {
        windowTargetId = id;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // WebView timers are shared by all WebViews in the process, so resuming or pausing one
        // view affects the others too.
        resumeTimers();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        pauseTimers();
    }

    public boolean isRenderProcessGone() {
        // Returns false once the view is destroyed, because the client is gone.
        return webViewClient != null ? webViewClient.renderProcessGone : false;
    }
// -+- ModalView -+-

    public final void setMainActivity(MainActivity activity) {
        // Must be called before loading, because the client needs the activity for errors,
        // navigation and its ViewCoordinator.
        window = activity.getWindow();
        webViewClient.setMainActivity(activity);
    }

    @Override
    public View getView() {
        return this;
    }

    public abstract void onActivated();
}
