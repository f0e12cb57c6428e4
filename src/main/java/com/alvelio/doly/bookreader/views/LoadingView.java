/*
 * Full-screen loading modal that restarts its spinner animation every time it is laid out. It
 * identifies itself to the coordinator as ModalType.LOADING and returns itself as its view. Its
 * click handler and other overrides add no behavior.
 */
package com.alvelio.doly.bookreader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;
import com.alvelio.doly.dataservice.log.Logger;

public class LoadingView extends LinearLayout implements View.OnClickListener, ViewerContract.ModalView {
    private static final Logger.Java logger = Logger.createJavaLogger("LoadingView");

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public ModalType getType() {
        return ModalType.LOADING;
    }

// -+- layout -+-

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Looks up the child by id on every pass, so the inflated layout must contain an ImageView
        // with that id.
        ImageView imageView = (ImageView) findViewById(R.id.loadingAnimation);
        // A fresh animation is loaded and started on every layout pass, so the spin restarts each
        // time; the linear interpolator keeps its speed constant.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        animation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(animation);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onClick(View v) {
    }
}
