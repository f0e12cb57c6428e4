/*
 * A footer bar that inflates its layout into itself, sends clicks on the inner content view to the
 * listener given at construction, starts hidden, and lets callers toggle visibility and shift the
 * content down below an anchor.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import jp.co.welrirel.util.ConstantAliases;

public class FooterBarView extends LinearLayout {
    /**
     * Bound once in initView; setMarginTop does nothing while this is null.
     */
    View contentView = null;

    public FooterBarView(Context context, View.OnClickListener buttonsClickListener) {
        super(context);
        this.initView(context, buttonsClickListener);
    }

    public FooterBarView(Context context, @Nullable AttributeSet attrs, View.OnClickListener buttonsClickListener) {
        super(context, attrs);
        this.initView(context, buttonsClickListener);
    }

    private void initView(Context context, View.OnClickListener buttonsClickListener) {

        LayoutInflater inflater = LayoutInflater.from(this.getContext());

        inflater.inflate(ConstantAliases.IntAliasGroupJ.footerBar, this);

        this.contentView = this.findViewById(ConstantAliases.IntAliasGroupH.footerBarContent);

        // Only the inner content view gets the listener, so taps elsewhere on the bar are not
        // reported.
        this.contentView.setOnClickListener(buttonsClickListener);

        // 初始隱藏
        this.setVisibility(View.GONE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void setMarginTop(int anchorHeight) {
        // Zero is ignored; otherwise the height is added to the existing top margin, so calls
        // accumulate: a top margin of 8 with an anchor of 48 gives 56, and a second call gives
        // 104.
        if (this.contentView != null && anchorHeight != 0) {
            LayoutParams lp = (LayoutParams) this.contentView.getLayoutParams();
            lp.setMargins(lp.leftMargin, anchorHeight + lp.topMargin, lp.rightMargin, lp.bottomMargin);
            this.contentView.setLayoutParams(lp);
        }
    }
}
