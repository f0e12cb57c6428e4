/*
 * Builds a progress dialog from a fixed layout and updates its bar. Each update looks the bar up
 * again by id, so the helpers need no stored reference. When the bar view is missing, setProgress
 * and completeProgress do nothing.
 */
package com.alvelio.doly.bookreader.views.dialogs;

import resources.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressDialogs {
    /**
     * プログレスダイアログの進捗を設定します。
     *
     * @param dlg     プログレスバーを含むダイアログ
     * @param current 現在の進捗値
     * @param max     最大値
     */
    public static void setProgress(Dialog dlg, int current, int max) {
        ProgressBar bar = (ProgressBar) dlg.findViewById(R.id.progressBar);
        if (bar != null) {
            // Max is updated before progress because ProgressBar clamps progress to the current
            // max; raising max from 100 to 200 and then setting 150 keeps 150, while the reverse
            // order would store 100.
            if (bar.getMax() != max) {
                bar.setMax(max);
            }
            bar.setProgress(current);
        }
    }

    /**
     * プログレスダイアログを完了状態にします。
     *
     * @param dlg プログレスバーを含むダイアログ
     */
    public static void completeProgress(Dialog dlg) {
        ProgressBar bar = (ProgressBar) dlg.findViewById(R.id.progressBar);
        if (bar != null) {
            // Filling to the current max shows completion whatever scale setProgress last set.
            bar.setProgress(bar.getMax());
        }
    }

    /**
     * デフォルトのプログレスダイアログを生成して返します。
     *
     * @param ctx コンテキスト
     * @return ダイアログ
     */
    public static AlertDialog createProgressDialog(Context ctx) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(ctx);
        builder.setTitle(R.string.progressTitle);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View layout = inflater.inflate(R.layout.progressDialog, null);
        builder.setView(layout);
        // Back-press and outside taps cannot dismiss it, so the caller must dismiss it when the
        // work ends.
        builder.setCancelable(false);

        return builder.create();
    }
}
