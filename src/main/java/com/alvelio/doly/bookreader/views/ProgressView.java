/*
 * Progress modal that identifies itself to the coordinator as ModalType.PROGRESS and returns
 * itself as its view. Its layout and click overrides only delegate to the superclass or do
 * nothing.
 */
package com.alvelio.doly.bookreader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;
import com.alvelio.doly.dataservice.log.Logger;

public class ProgressView extends LinearLayout implements View.OnClickListener, ViewerContract.ModalView {
    /**
     * Public, unlike the other views' loggers, so code outside the class can use it.
     */
    public static final Logger.Java logger = Logger.createJavaLogger("ProgressView");

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public ModalType getType() {
        // This type is what the coordinator uses to tell this modal apart from the others.
        return ModalType.PROGRESS;
    }

// -+- layout -+-

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onClick(View v) {
    }
}
