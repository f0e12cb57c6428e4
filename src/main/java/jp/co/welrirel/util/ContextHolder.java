/*
 * Keeps one lazily created ContextHolder with a single Context slot that any caller can set or
 * read; the slot stays null until setContext runs.
 */
package jp.co.welrirel.util;

import android.content.Context;

public class ContextHolder {

    private static ContextHolder instance = null;
    private Context context = null;

    public static ContextHolder getInstance() {
        if (instance == null) {
            instance = new ContextHolder();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
