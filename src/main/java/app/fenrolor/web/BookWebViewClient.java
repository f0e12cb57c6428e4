/*
 * Forwards WebView page events to one PageEventListener: load finished, resource errors, HTTP
 * errors, SSL errors and URL loading checks each run the superclass handling first and then call
 * the matching listener method. HTTP authentication requests are answered from a
 * host-to-credentials map shared by all instances.
 */
package app.fenrolor.web;

import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.alvelio.app.FenroLorApi;

import java.util.Map;

public class BookWebViewClient extends WebViewClient {

    /**
     * Fetched once when the class is first loaded, so every instance and every request uses the
     * same map.
     */
    private static Map<String, String> authInfo = FenroLorApi.getInstance().getAuthenticateInfo();

    private final PageEventListener listener;

    public BookWebViewClient(@NonNull PageEventListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageLoaded();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        listener.onReceiveError();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Only stored credentials are ever used. When they are missing or rejected, the request is
        // cancelled through the handler.
        if (!handler.useHttpAuthUsernamePassword()) {
            handler.cancel();
            return;
        }
        // Anything after the first colon is dropped before the lookup, so "host:8080" is looked up
        // as "host".
        host = host.split(":")[0];
        if (!authInfo.containsKey(host)) {
            handler.cancel();
            return;
        }
        if (authInfo.get(host) == null) {
            handler.cancel();
            return;
        }
        // Values are read as user:password; the limit of 2 keeps later colons in the password, so
        // "u:p:q" gives user "u" and password "p:q".
        String[] userInfo = authInfo.get(host).split(":", 2);
        handler.proceed(userInfo[0], userInfo[1]);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        listener.onHttpError();
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default handling cancels the load, so pages with certificate errors are not shown;
        // the listener is told afterwards.
        super.onReceivedSslError(view, handler, error);
        listener.onSslError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The superclass decision is returned unchanged; the listener is only notified, on every
        // call.
        boolean res = super.shouldOverrideUrlLoading(view, request);
        listener.onUrlOverride();
        return res;
    }

    public interface PageEventListener {

        void onPageLoaded();

        void onReceiveError();

        void onHttpError();

        void onSslError();

        void onUrlOverride();
    }
}
