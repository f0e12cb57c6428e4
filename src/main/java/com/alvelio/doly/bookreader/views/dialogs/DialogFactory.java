/*
 * Single point for creating plain AlertDialog builders on a given context; it sets no title, theme
 * or buttons of its own.
 */
package com.alvelio.doly.bookreader.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * アプリのダイアログ用のBuilderを生成する
 */
public class DialogFactory {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
