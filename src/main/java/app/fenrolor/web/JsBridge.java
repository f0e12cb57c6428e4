/*
 * Exposes noticeNative to page JavaScript through @JavascriptInterface and forwards every message
 * string, unchanged, to the NoticeListener given at construction.
 */
package app.fenrolor.web;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

public class JsBridge {

    private final NoticeListener listener;

    public JsBridge(@NonNull NoticeListener listener) {
        this.listener = listener;
    }

    /**
     * JavaScriptからの通知を受け取る
     *
     * @param message 通知文字列
     */
    @JavascriptInterface
    public void noticeNative(String message) {
        listener.onNotice(message);
    }

    public interface NoticeListener {

        void onNotice(String message);
    }

}
