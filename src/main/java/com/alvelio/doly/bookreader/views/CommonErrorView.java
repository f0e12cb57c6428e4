/*
 * Builds a full-screen modal error panel: a dark background, a bold title, a message, and one
 * button per entry of an AlertInfo. The AlertInfo constructor stores the info before buildLayout
 * runs, so the title, the message with the current error code appended, and the buttons are all
 * filled in during construction. The other two constructors leave alertInfo null and produce only
 * empty text views, which setContent can fill later. Each button hands its click to its ButtonInfo
 * action, and getType reports COMMON_ERROR, which the view coordinator lets replace any other
 * modal.
 */
package com.alvelio.doly.bookreader.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.ButtonInfo;
import com.alvelio.doly.dataservice.log.Logger;

public class CommonErrorView extends LinearLayout implements ModalView {
    private static final Logger.Java logger = Logger.createJavaLogger("CommonErrorView");
    private TextView titleView = null;
    private TextView messageView = null;
    private AlertInfo alertInfo;

    public CommonErrorView(Context context, AlertInfo alertInfo) {
        super(context);
        // Must come before buildLayout, which reads alertInfo to decide whether to add the title,
        // message and buttons.
        this.alertInfo = alertInfo;
        buildLayout();
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CommonErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    private void buildLayout() {
        this.setBackgroundColor(Color.parseColor("#434445"));
        this.setGravity(Gravity.CENTER);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        content.setLayoutParams(params);

        MarginLayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(80, 0, 80, 0);
        content.setLayoutParams(buttonParams);

        this.addView(content);

        titleView = new TextView(this.getContext());
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleParams);
        titleView.setTypeface(null, Typeface.BOLD);

        messageView = new TextView(this.getContext());
        messageView.setTextSize(13);
        messageView.setGravity(Gravity.CENTER);
        MarginLayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(0, 15, 0, 0);
        messageView.setLayoutParams(messageParams);

        content.addView(titleView);
        //メッセージ
        content.addView(messageView);

        // The two-argument and three-argument constructors reach here with alertInfo null, so they
        // stop after creating the empty title and message views.
        if (alertInfo == null) {
            return;
        }
        // The error code text is joined straight onto the message with no separator, so any
        // spacing has to come from the message or the format resource.
        setContent(alertInfo.getTitle(), (alertInfo.getMessage()+getErrorCode()));
        // Buttons are appended below the message in the order getBtns returns them, each 115
        // pixels high with a 15-pixel gap above.
        for (ButtonInfo btn : alertInfo.getBtns()) {
            Button button = new Button(this.getContext());
            button.setText(btn.getTitle());
            button.setHeight(115);
            MarginLayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(0, 15, 0, 0);
            button.setLayoutParams(buttonLayoutParams);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click passes the hosting context cast to Activity, so this view must be
                    // built with an Activity context; the second argument is always null here.
                    btn.getButtonAction().perform((Activity) getContext(), null, alertInfo, btn);
                }
            });
            content.addView(button);
        }

    }

    /**
     * Reads the numeric state from the current MainActivity, logs it, and formats it through the
     * errorCodeFormat string resource; it is called only while the message is being built.
     */
    private String getErrorCode() {
        int code = MainActivity.getCurrent().getInitializedStateses();
        logger.errorb("getErrorCode").format("code", code);
        return this.getContext().getResources().getString(R.string.errorCodeFormat, code);
    }


    /**
     * タイトル・本文文字列を設定します。
     *
     * @param title 文字列表示
     * @param text  本文文字列を表示
     */
    public void setContent(String title, String text) {
        // Works only after buildLayout has created both text views, and it replaces any text that
        // was set from alertInfo.
        titleView.setText(title);
        messageView.setText(text);
    }


    @Override
    public ModalType getType() {
        return ModalType.COMMON_ERROR;
    }

    @Override
    public View getView() {
        return this;
    }

}
