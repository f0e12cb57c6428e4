/*
 * Application subclass that stores itself as a static singleton in onCreate, so getInstance and
 * getAppContext work only after the application is created. On Android P and later it sets a
 * WebView data directory suffix before any WebView exists, then passes the application context to
 * SystemUtil.
 */
package com.alvelio.doly.dataservice;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.alvelio.doly.dataservice.utils.SystemUtil;

/**
 * Doly共有クラス
 */
public class BookReaderApplication extends Application {

    private static BookReaderApplication instance;

    public static BookReaderApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // WebViewのデータディレクトリ名の接尾辞を設定
        // WebView生成前にこの処理を実施する必要あり
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The suffix is appended to this process's WebView data directory name; Android
            // rejects the call once a WebView has been used in the process.
            WebView.setDataDirectorySuffix("dolyShelf");
        }

        SystemUtil.setContext(getApplicationContext());
    }

}
