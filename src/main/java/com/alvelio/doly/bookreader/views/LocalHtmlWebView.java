/*
 * Abstract web view that shows HTML from local files: every constructor restricts what scripts in
 * file-URL pages may reach, and loadLocalHtml turns a bare path into a file URL before loading it.
 */
package com.alvelio.doly.bookreader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.alvelio.doly.dataservice.log.Logger;

/**
 * ローカルHTML読込用のWebView。
 */
public abstract class LocalHtmlWebView extends BookReaderWebViewBase {
    private static final Logger.Java logger5 = Logger.createJavaLogger("LocalHtmlWebView");


    private static final String FILE_PREFIX = "file://";

    /**
     * コンストラクター
     *
     * @param context Context
     */
    public LocalHtmlWebView(Context context) {
        super(context);
        configureSettings();
    }

    public LocalHtmlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    public LocalHtmlWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureSettings();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void configureSettings() {
        WebSettings settings = this.getSettings();
        // Scripts in pages loaded from file URLs may read neither other file URLs nor content from
        // any other origin.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * ローカルHTMLを読み込んで表示する
     *
     * @param urlOrPath ファイルパス
     */
    public void loadLocalHtml(String urlOrPath) {
        String path = urlOrPath.startsWith(FILE_PREFIX) ? urlOrPath : (FILE_PREFIX + urlOrPath);
        logger5.debugb(":loadLocalHtml").format("url", path);
        super.loadUrl(path);
    }

}
