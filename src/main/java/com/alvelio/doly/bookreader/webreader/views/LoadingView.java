/*
 * Loading screen that WebReaderActivity shows while a page loads, identified to switchView by
 * VIEW_ID_LOADING. On every layout pass it loads the loading animation, gives it a linear
 * interpolator and starts it on the loading_icon image. It stores the Activity passed to
 * setActivity but never calls back into it.
 */
package com.alvelio.doly.bookreader.webreader.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvelio.doly.bookreader.webreader.WebReaderActivity;

import res.R;

/**
 * WebReaderActivityのローディングView
 * ReaderViewを実装⇔activityをもつ
 *
 */
public class LoadingView extends LinearLayout implements ReaderView {

    /**表示先のActivity*/
    WebReaderActivity activity;

    public LoadingView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs after the children are laid out, so the inflated icon can be found; each layout
        // pass restarts the animation with a newly loaded instance.
        super.onLayout(changed, l, t, r, b);
        ImageView icon = (ImageView) findViewById(R.id.loading_icon);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        // The linear interpolator replaces any easing defined in the resource, keeping the speed
        // constant.
        animation.setInterpolator(new LinearInterpolator());
        icon.startAnimation(animation);
    }

    @Override
    public void setActivity(WebReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getViewId() {
        return LoadingView.VIEW_ID_LOADING;
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
