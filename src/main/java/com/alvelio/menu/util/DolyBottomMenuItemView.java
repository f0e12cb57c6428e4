/*
 * Builds a vertical menu button from an icon stacked above a centered label; both are created in
 * code and styled from XML attributes when those are present. The two children are made
 * non-clickable and non-focusable so that touches land on this container. The container then
 * forwards its enabled, pressed and selected states to them, so their state-list drawables and
 * colors follow it.
 */
package com.alvelio.menu.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welrirel.util.R;

public class DolyBottomMenuItemView extends LinearLayout {
    private ImageView iconView;
    private TextView labelView;

    public DolyBottomMenuItemView(Context context) {
        super(context);
        init(null);
    }

    public DolyBottomMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Both constructors end here, but only the XML constructor passes attrs. A view made with the
     * one-argument constructor therefore gets no icon size, no label text and no styling from
     * attributes.
     */
    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        iconView = new ImageView(getContext());
        iconView.setFocusable(false);
        iconView.setFocusableInTouchMode(false);
        // Keeping the children non-clickable matters for setPressed below:
        // ViewGroup.dispatchSetPressed passes a pressed=true state only to children that are
        // neither clickable nor long-clickable.
        iconView.setClickable(false);
        iconView.setLongClickable(false);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(iconView, llp);

        labelView = new TextView(getContext());
        labelView.setFocusable(false);
        labelView.setFocusableInTouchMode(false);
        labelView.setClickable(false);
        labelView.setLongClickable(false);
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, llp);

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DolyBottomMenuItemView, 0, 0);
            // Every attribute falls back to 0 when absent. For iconSize that lays the icon out 0
            // by 0 pixels, and for labelTextColor 0 is a fully transparent color.
            int iconSize = a.getDimensionPixelSize(R.styleable.DolyBottomMenuItemView_iconSize, 0);
            int iconSrc = a.getResourceId(R.styleable.DolyBottomMenuItemView_iconSrc, 0);
            int labelText = a.getResourceId(R.styleable.DolyBottomMenuItemView_labelText, 0);
            float labelTextSize = a.getDimension(R.styleable.DolyBottomMenuItemView_labelTextSize, 0);
            int labelTextColor = a.getColor(R.styleable.DolyBottomMenuItemView_labelTextColor, 0);

            iconView.setImageResource(iconSrc);
            // When labelText is missing, the label stays empty instead of setText being called
            // with id 0.
            if(labelText != 0) {
                labelView.setText(labelText);
            }
            // The cast holds because addView above attached LinearLayout.LayoutParams; the
            // WRAP_CONTENT size set there is replaced here by iconSize.
            LinearLayout.LayoutParams iconLPrms = (LinearLayout.LayoutParams)iconView.getLayoutParams();
            iconLPrms.width = iconSize;
            iconLPrms.height = iconSize;
            iconView.setLayoutParams(iconLPrms);
            
            // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            labelView.setTextColor(labelTextColor);
            a.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Propagates to every child so the icon and label show their disabled drawables and colors
        // together with the container.
        int num = getChildCount();
        for(int i = 0; i < num; i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        dispatchSetPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        dispatchSetSelected(selected);
    }

}
