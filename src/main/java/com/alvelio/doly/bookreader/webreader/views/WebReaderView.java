/*
 * WebView that loads the reader page and reports progress to WebReaderActivity. onPageStarted
 * shows the loading view, onPageFinished swaps this view back in, and load errors or denied
 * resources show the error view. Every resource URL passes checkAccess, which allows about:blank
 * and blob: URLs and asks the WEB_READER access controller about all others after stripping the
 * query, parameters and fragment. A link to a host other than the one given to loadPage goes to
 * openExternalUrl. The clients call the Activity without null checks, so setActivity must run
 * before loading starts.
 */
package com.alvelio.doly.bookreader.webreader.views;

import com.alvelio.doly.bookreader.views.ViewerContract.ModalView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvelio.doly.bookreader.webreader.WebReaderActivity;
import com.alvelio.doly.dataservice.BuildConfigration;
import com.alvelio.doly.dataservice.WebViewAccessController;
import com.alvelio.doly.dataservice.log.Logger;

/**
 * WebView リーダービュー Chromeclient Webviewclient を持つ
 * WebViewを格納するViewクラス
 */
public class WebReaderView extends WebView implements ReaderView {

    private static final Logger.Java LOGGER = Logger.createJavaLogger("webreader.WebReaderView");

    /**
     * The Activity that receives callbacks; switchView sets it when this view is added.
     */
    private WebReaderActivity activity;
    /**
     * Set by loadPage; shouldOverrideUrlLoading reads its host as the reference for in-view
     * navigation.
     */
    private Uri uri;

    /**
     * WebViewの設定を行うWebViewClient
     */
    WebViewClient webViewClient = new WebViewClient() {
        // Webページの読み込み中にエラーが発生した場合と同じようにリソースの読み込み中にエラーが発生した場合にも読み込みを停止しエラー表示へ
        boolean errorOccurred = false;

        /**
         * リソース読み込み時にアクセス可否を判定する
         **/
        @Override
        public void onLoadResource(WebView view, String url) {
            if (!checkAccess(url)) {
                LOGGER.error(":onLoadResource NG");
                // Loading about:blank stops the denied page; checkAccess allows it, and
                // onPageStarted keeps the error view for it once errorOccurred is set.
                view.loadUrl("about:blank");
                activity.showError(ErrorView.ERROR_CODE_ACCESS_DENIED);
                errorOccurred = true;
            } else {
                LOGGER.traceb(":onLoadResource OK").format("url", url);

                super.onLoadResource(view, url);
            }
        };
        /**
         * WebViewのロードが全て終わったときに呼ばれる
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LOGGER.debugb("onPageFinished").format("url", url);
            if (errorOccurred) {
                return;
            }
            // Only an error-free load puts this view back in place of the loading view.
            activity.switchView(WebReaderView.this);
        }

        /**　webviewのロード開始時に呼ばれる
         *  ⇔ onPageFinished　ロードが終了したことにより呼ばれる
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LOGGER.debugb("onPageStarted").format("url", url);
            // The blank page loaded after an error keeps the error view in place.
            if (errorOccurred && "about:blank".equals(url)) {
                return;
            }
            // Any other page start begins a new load with a clean flag and shows the loading view
            // until onPageFinished.
            errorOccurred = false;

            activity.showLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LOGGER.infob("onReceivedError").add("code", errorCode).add("text", description).add("url", failingUrl).build();
            errorOccurred = true;

            // エラーが起こった際にactivityにてviewのSwitchを行う
            activity.showError(errorCode);
        }
        /**
         * 読み込み要求が変わったとき
         * アクセス要求がロード済みURLと同じホストかどうか判断
         * 　trueの場合、WebViewでの読み込みを行わない
         * 　falseの場合、WebViewは指定した url を読み込みます
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("native://")) {
                // ネイティブ処理コールはWebViewで読み込まない
                return true;
            }

            Uri requestURL = Uri.parse(url);
            // 要求先のHostがロード済みURLのHostと違う場合、外部で処理
            if (!TextUtils.equals(uri.getHost(), requestURL.getHost())) {
                activity.openExternalUrl(url);
                return true;
            }
            return false;
        }
    };

    /**
     * ウインドウの生成・クローズを扱うChromeClient
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        /**
         * 新しいウィンドウは作成しない
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Returning true claims the request, but resultMsg is never sent, so no new window is
            // opened.
            return true;
        }

        /**
         * メッセージを受け取った呼び出し元 WebView が javascript に従って「ウィンドウを閉じる」処理をしたことを 通知します。
         * Activityを閉じる。
         */
        @Override
        public void onCloseWindow(WebView window) {
            // A window.close() from page script ends the whole Activity.
            activity.requestClose();
        }
    };

    /**
     * WebReaderActivityが呼び出しするコンストラクタ
      * @param context activityContext
     */
    public WebReaderView(Context context) {
        super(context);
        configure();
    }

    @Override
    public void setActivity(WebReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getViewId() {
        return VIEW_ID_WEB;
    }

    /**
     * アクセス可能なURLかを判定
     * @param url チェック対象URL
     * @return アクセス可能ならばtrue
     */
    private boolean checkAccess(String url) {
        LOGGER.trace(":accessCheck_start");
        // Checked before the controller, so the blank page loaded after a denial is never denied
        // itself.
        if (url.equals("about:blank")) {
            // WebViewに空画面を表示させたい場合などがあるため許可
            return true;
        }
        if (url.startsWith("blob:")) {
            // blob:のURLは許可
            return true;
        }

        // If no controller is returned, every URL is allowed.
        WebViewAccessController ac = WebViewAccessController.forWebViewType(ModalView.ModalType.WEB_READER);
        // アクセス制御が取得できたときのみ判定
        if (ac != null) {
            String rawURL = stripQuery(url);
            LOGGER.debugb(":accessCheck").format("urlWithoutParameter", rawURL);
            // 許可チェック
            if (!ac.isUrlAllowed(rawURL)) {
                LOGGER.errorb(":accessCheck:[NG]").format("url", rawURL);
                return false;
            }
        }
        LOGGER.trace(":accessCheck_end");
        return true;
    }

    /**
     * クエリーなどを含むURLからそれ以前の部分のみ取り出す
     * 「scheme://host/path;param?query#fragment」→「scheme://host/path」
     * @param url 対象URL
     * @return ;param, ?query, #fragment 以降を削除したURL
     */
    private String stripQuery(String url) {
        // ?query, ;param, #fragment 部分で分割
        return url.split("\\?", 2)[0].split(";", 2)[0].split("#", 2)[0];
    }

    /**
     * Activity#onDestroyより呼び出す
     * WebViewのListener解除、破棄
     */
    @Override
    public void destroy() {
        // Stopping the load and detaching both clients before super.destroy keeps late callbacks
        // from reaching the Activity.
        stopLoading();
        setWebViewClient(null);
        setWebChromeClient(null);
        super.destroy();
    }

    /**
     * webviewの設定
     */
    void configure() {
        // javascriptを有効化
        // キャッシュはデフォルト設定
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
        // JavaScript is enabled so page script runs, including window.close calls that reach
        // onCloseWindow.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // web debugging有効化はBuildConfigで制御
        if (BuildConfigration.IS_WEB_CONTENTS_DEBUG) {
            // setWebContentsDebuggingEnabled is static and applies to every WebView in the
            // process.
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    /**
     * url指定よりロード
     * @param url ロード対象url
     */
    public void loadPage(String url) {
        // uri must be set before loadUrl, since shouldOverrideUrlLoading reads its host for the
        // navigations that follow.
        this.uri = Uri.parse(url);
        loadUrl(url);
    }

    public WebReaderView(Context context, AttributeSet attrs) {
        // Every constructor runs configure, so inflated instances get the same clients and
        // settings.
        super(context, attrs);
        configure();
    }

    @TargetApi(11)
    public WebReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }
}
