/*
 * Inflates a button layout, sizes one inner panel once after the first layout pass, and turns taps
 * on five buttons into MenuActionIds codes. The constructor builds the shared click listener
 * before initView attaches it to each button. The listener from setOnMenuSelectedListener then
 * receives hideMenuForPageIndex(actionId, true) for each recognized tap.
 */
package com.alvelio.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import app.res2.Resources2;

public class ButtonPanelView extends LinearLayout {

    private ReaderMenuView.OnMenuActionListener listener;

    private View.OnClickListener clickListener;

    public ButtonPanelView(Context context) {
        super(context);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 marks an unmapped id, so the tap is dropped below; a view whose id is x0
                // yields BACK_TO_LIBRARY, 10101.
                int actionId = -1;
                int id = view.getId();
                if (id == ConstantAliases.IntAliasGroupH.A0) {
                    actionId = MenuActionIds.ITEM_ID_2;
                } else if (id == ConstantAliases.IntAliasGroupH.x0) {
                    actionId = MenuActionIds.BACK_TO_LIBRARY;
                } else if (id == ConstantAliases.IntAliasGroupH.w0) {
                    actionId = MenuActionIds.BACK_TO_COLLECTION;
                } else if (id == ConstantAliases.IntAliasGroupH.z0) {
                    actionId = MenuActionIds.BACK_TO_STORE;
                } else if (id == ConstantAliases.IntAliasGroupH.y0) {
                    actionId = MenuActionIds.BACK_TO_SETTINGS;
                }
                // Nothing is reported for unmapped ids or while no listener has been set.
                if (actionId != -1 && getListenerOf(ButtonPanelView.this) != null) {
                    getListenerOf(ButtonPanelView.this).hideMenuForPageIndex(actionId, true);
                }
            }
        };
        // Must follow the clickListener assignment, since initView hands that field to each
        // button.
        initView();
    }

    static ReaderMenuView.OnMenuActionListener getListenerOf(ButtonPanelView panelView) {
        return panelView.listener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so addView below supplies MATCH_PARENT params in both
        // directions.
        final View root = inflater.inflate(ConstantAliases.IntAliasGroupJ.q, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(root, params);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View parent = (View) ButtonPanelView.this.getParent();
                if (parent != null) {
                    Rect itemRect = new Rect();
                    parent.getGlobalVisibleRect(itemRect);
                    // Width is the smaller of the parent's visible width and height: a 1080 by 720
                    // rect gives 720.
                    int width = itemRect.right - itemRect.left;
                    int menuPanelWidthPx = itemRect.bottom - itemRect.top;
                    if (width >= menuPanelWidthPx) {
                        width = menuPanelWidthPx;
                    }
                    // In multi-window mode the full visible width is used instead, so the same
                    // rect gives 1080.
                    if (ViewerUtils.isInMultiWindow(ButtonPanelView.this.getContext())) {
                        width = itemRect.right - itemRect.left;
                    }
                    View menuPanel = root.findViewById(Resources2.Id.K);
                    ViewGroup.LayoutParams params = menuPanel.getLayoutParams();
                    params.width = width;
                    menuPanel.setLayoutParams(params);
                }
                // Removes itself even when the parent is null, so sizing is tried only on the
                // first layout.
                ButtonPanelView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        root.findViewById(ConstantAliases.IntAliasGroupH.A0).setOnClickListener(this.clickListener);
        // Disabled right after wiring, so this button delivers no clicks and ITEM_ID_2 is not
        // reported while it stays disabled.
        root.findViewById(ConstantAliases.IntAliasGroupH.A0).setEnabled(false);
        root.findViewById(ConstantAliases.IntAliasGroupH.x0).setOnClickListener(this.clickListener);
        root.findViewById(ConstantAliases.IntAliasGroupH.w0).setOnClickListener(this.clickListener);
        root.findViewById(ConstantAliases.IntAliasGroupH.z0).setOnClickListener(this.clickListener);
        root.findViewById(ConstantAliases.IntAliasGroupH.y0).setOnClickListener(this.clickListener);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Read at tap time, so it may be set after construction.
     */
    public void setOnMenuSelectedListener(ReaderMenuView.OnMenuActionListener listener) {
        this.listener = listener;
    }
}
