/*
 * Full-screen maintenance notice: a dark panel that centres a bold title above a smaller message,
 * built the same way by every constructor. It has no buttons and no built-in text, so the caller
 * must fill it through setContent. Its MAINTENANCE type makes the view coordinator refuse every
 * other modal except the common error while this view is shown.
 */
package com.alvelio.doly.bookreader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvelio.doly.bookreader.views.ViewerContract.ModalView;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;

/**
 * メンテナンス画面ビュー
 *
 */
public class MaintenanceView extends LinearLayout implements ModalView {
    private TextView titleView = null;
    private TextView messageView = null;


    public MaintenanceView(Context context) {
        super(context);
        buildLayout();
    }

    public MaintenanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MaintenanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    /**
     * The outer view centres one vertical content column with 80-pixel side margins; the column
     * holds the title (16 sp, bold) and then the message (13 sp), 15 pixels below it.
     */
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

        // The title is added before the message, so it always sits on top in the vertical column.
        content.addView(titleView);
        content.addView(messageView);
    }

    /**
     * タイトル・本文文字列を設定します。
     *
     * @param title 文字列表示
     * @param text  本文文字列を表示
     */
    public void setContent(String title, String text) {
        // Both text views exist from construction, so this may be called at any time, before or
        // after the view is shown; a later call overwrites the earlier text.
        titleView.setText(title);
        messageView.setText(text);
    }


    @Override
    public ModalType getType() {
        return ModalType.MAINTENANCE;
    }

    @Override
    public View getView() {
        return this;
    }

}
