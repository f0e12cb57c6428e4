/*
 * Wraps an inflated menu entry layout that holds an icon view and a text view, inflated in either
 * a compact or a wide form. It keeps its enabled, pressed and selected state in step with both
 * children. It can hold two label resources, one for the enabled look and one for the disabled
 * look, and swaps between them whenever the enabled state or the useEnabledText flag changes.
 * applyMenu drives the enabled state and the visibility from a MenuState keyed by menuId.
 */
package com.alvelio.menu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welrirel.util.R;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;

public class DolyMenuItemView extends LinearLayout {
    public static final int MODE_COMPACT = 0;

    public static final int MODE_WIDE = 1;

    /**
     * Index 0 holds the enabled label id and index 1 the disabled label id. A 0 at index 1 marks a
     * single-label view, which updateText leaves alone.
     */
    private int[] textIds = new int[2];

    private boolean useEnabledText = true;

    /**
     * Public id looked up in the MenuState passed to applyMenu, so it must be set before that
     * call.
     */
    public int menuId;

    public boolean pressedState = false;

    public DolyMenuItemView(Context context) {
        super(context);
        initView();
    }

    public DolyMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private boolean hasFlag(int flag, int value) {
        return (flag & value) == value;
    }

    private void initView() {
    }

    /**
     * Any mode other than MODE_COMPACT selects the wide layout. The cast requires that layout's
     * root to be a DolyMenuItemView, and because it is inflated with no parent, attaching the view
     * is left to the caller.
     */
    public static DolyMenuItemView inflate(LayoutInflater inflater, int mode) {
        DolyMenuItemView view;
        if(mode == MODE_COMPACT) {
            view = (DolyMenuItemView)inflater.inflate(R.layout.menu_item_compact, null);
        } else {
            view = (DolyMenuItemView)inflater.inflate(R.layout.menu_item_wide, null);
        }
        return view;
    }

    /**
     * Both getters search the child hierarchy by id on every call, so the inflated layout must
     * contain icon_view and text_view.
     */
    private ImageView getIconView() {
        return (ImageView)findViewById(R.id.icon_view);
    }

    private TextView getTextView() {
        return (TextView)findViewById(R.id.text_view);
    }

    private void updateText() {
        if(textIds[1] == 0) {
            return;
        }
        // Picks textIds[0] only when the view is enabled and useEnabledText is true. For example,
        // an enabled view with useEnabledText false shows textIds[1], and any disabled view also
        // shows textIds[1].
        int id = (!isEnabled() ? false : useEnabledText)?textIds[0]:textIds[1];
        getTextView().setText(id);
    }

    public void setUseEnabledText(boolean value) {
        this.useEnabledText = value;
        updateText();
    }

    public void applyMenu(MenuState menu) {
        // The enabled state comes from isSelected, and a hidden item is set to GONE so that it
        // takes no space in the layout.
        setEnabled(menu.isSelected(menuId));
        if(menu.isVisible(menuId)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void setTextMargins(int left, int top, int right, int bottom) {
        TextView tv = getTextView();
        // The cast needs text_view's layout params to be a MarginLayoutParams subclass, as the
        // params of a LinearLayout child are.
        MarginLayoutParams mlp = (MarginLayoutParams)tv.getLayoutParams();
        mlp.setMargins(left, top, right, bottom);
        tv.setLayoutParams(mlp);
    }

    public void setTexts(int enabledTextId, int disabledTextId) {
        textIds[0] = enabledTextId;
        textIds[1] = disabledTextId;
        // Shows the enabled label straight away without checking the current state. The disabled
        // label appears only on the next setEnabled or setUseEnabledText call.
        getTextView().setText(enabledTextId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled must run before updateText, because updateText reads isEnabled() to
        // choose the label.
        super.setEnabled(enabled);

        getIconView().setEnabled(enabled);
        getTextView().setEnabled(enabled);

        updateText();
    }

    public void setIcon(int resId) {
        getIconView().setImageResource(resId);
    }

    public void setIconVisibility(int value) {
        getIconView().setVisibility(value);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getIconView().setPressed(pressed);
        getTextView().setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        getIconView().setSelected(selected);
        getTextView().setSelected(selected);
    }

    public void setText(int strId) {
        // Passing 0 as the disabled id makes updateText a no-op, so this single label stays in
        // place when the view is disabled.
        setTexts(strId, 0);
    }
}
