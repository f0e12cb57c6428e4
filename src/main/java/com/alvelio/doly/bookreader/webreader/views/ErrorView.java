/*
 * Error screen that shows a formatted error code and a close button, and reports VIEW_ID_ERROR to
 * switchView. WebReaderActivity inflates it from a layout and then calls setErrorCode, which fills
 * the message and wires the button. A click is forwarded to requestClose only while an Activity is
 * attached through setActivity.
 */
package com.alvelio.doly.bookreader.webreader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvelio.doly.bookreader.webreader.WebReaderActivity;

import res.R;

/**
 * WebReaderの表示エラー表示View
 *
 */
public class ErrorView extends LinearLayout implements ReaderView, View.OnClickListener {

    /** 表示先のActivity */
    private WebReaderActivity activity;
    /**
     * Codes used by WebReaderView for a denied URL and by the Activity when the URL extra is
     * missing; other values passed to setErrorCode come from the WebView error callback.
     */
    public static final int ERROR_CODE_ACCESS_DENIED = 90;
    public static final int ERROR_CODE_UNKNOWN = 99;

    public ErrorView(Context context) {
        super(context);
    }

    /** ボタン初期化 */
    private void setupButton(){
        final Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
    }

    /**
     * クリックリスナ、閉じるボタンの処理ここ
     * closeButtonを押されるとActivityが閉じる
     */
    @Override
    public void onClick(View v) {
        // Clicks after setActivity(null) are ignored.
        if(activity!=null){
            activity.requestClose();
        }
    }

    @Override
    public void setActivity(WebReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getViewId() {
        return ErrorView.VIEW_ID_ERROR;
    }

    /**
     * エラーコード表示
     * @param errorCode エラーコード
     */
    public void setErrorCode(int errorCode) {
        // This is the only place the listener is attached, so the close button forwards clicks
        // only after setErrorCode has run.
        setupButton();
        Resources resources = getContext().getResources();
        TextView code = (TextView) findViewById(R.id.error_code);
        // The code fills the format argument of the error_message string; for example, a code of
        // 90 is inserted as 90.
        String errorText = resources.getString(R.string.error_message, errorCode);
        code.setText(errorText);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
