package com.alvelio.doly.bookreader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;

import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.log.Logger;

public class LoginView extends BookReaderWebViewBase {

// -+- logging -+-

    private static final Logger.Java logger6 = Logger.createJavaLogger("LoginView");

    static Logger.Java getLogger() {
        return logger6;
    }

// -+- Constructor -+-

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

// -+- Instance Initializer -+-

    @Override
    protected BookReaderWebClient createWebClient() {
        return new BookReaderWebClient() {
            private String initialUrl;                  // URL at first onPageStarted
            // Separate from the base client's private currentUrl, which the base still sets in its
            // own onPageStarted.
            private String currentUrl;                  // URL at the latest onPageStarted
            private boolean saveRequested;              // "auth://save" was requested

            @Override
            protected AlertInfo getErrorAlertInfo() {
                return AlertInfo.DEFAULT_NETWORK_ERROR_ALERT_INFO;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Ignored until a page has started.
                if (currentUrl != null) {
                    if (url.equals(initialUrl)) {
                        getViewCoordinator().requestDisplay(LoginView.this);
                    }
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                getLogger().debugb(":onPageFinished").format("url", url);
                super.onPageFinished(view, url);
                if (!saveRequested) {
                    getViewCoordinator().requestDisplay(LoginView.this);
                }
                else {
                    saveRequested = false;
                }
                view.requestFocus(View.FOCUS_DOWN);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                getLogger().debugb(":onPageStarted").format("url", url);
                if (initialUrl == null) {
                    initialUrl = url;
                    // Reported only on the first page start, because initialUrl is never reset.
                    MainActivity.getCurrent().updateInitializedStates(16);
                }
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
                getViewCoordinator().startLoading();
            }

        @Override
        public void onReceivedSslError(
                WebView view, SslErrorHandler handler, SslError cert) {
            // Replaces the base handling: the load is cancelled, but no error view is shown.
            handler.cancel();
        }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                getLogger().debugb(":shouldOverrideUrlLoading").format("url", url);
                // The flag is set before delegating, so the base chain still handles the URL as a
                // command.
                if (url.startsWith("auth://save")) {
                    saveRequested = true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

// -+- Activation -+-

    @Override
    public void onActivated() {
    }

// -+- ModalView -+-

    @Override
    public ModalType getType() {
        return ModalType.LOGIN;
    }

}
