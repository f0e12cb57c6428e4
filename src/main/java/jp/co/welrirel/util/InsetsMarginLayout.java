/*
 * Frames a content container with four edge views inside a RelativeLayout and sizes those edges
 * from window insets. Construction inflates the layout, finds the container and edges, zeroes
 * their sizes and paints them opaque. Callers pick an inset mask through the apply methods or
 * setOtherViewAtDictSearchDisplay, then call requestInsetsApply so the framework calls
 * onApplyWindowInsets, which turns the mask into edge heights and widths. In listener mode the
 * edges are left alone, and the combined bar and cutout insets go to the registered
 * InsetsChangeListener instead. All inset work runs only on API level VANILLA_ICE_CREAM or later.
 */
package jp.co.welrirel.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

@TargetApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
public class InsetsMarginLayout  extends RelativeLayout implements View.OnApplyWindowInsetsListener {
    private RelativeLayout container = null;
    private MarginLayoutView topView = null;
    private MarginLayoutView bottomView = null;
    private MarginLayoutView leftView = null;
    private MarginLayoutView rightView = null;

    private static final int DEFAULT_COLOR = Color.BLACK;
    private int backgroundColor = DEFAULT_COLOR;
    /**
     * Fixed at construction; when true, each dispatch forwards insets to listener and never
     * resizes the edges.
     */
    private boolean listenerMode = false;

    /**
     * Bit mask of WindowInsets.Type values read on each insets dispatch; 0 means the edges are
     * sized to zero.
     */
    private int insetType = 0;
    private InsetsChangeListener listener = null;

    public View getBaseMarginLayout() {
        return this;
    }

    public interface InsetsChangeListener {
        void onInsetsChanged(Insets insets);
    }

    public InsetsMarginLayout(Context context) {
        super(context);
        init(context);
    }

    public InsetsMarginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InsetsMarginLayout(Context context, int color, boolean isListenerMode) {
        super(context);
        backgroundColor = toOpaqueColor(color);
        listenerMode = isListenerMode;
        init(context);
    }

    /**
     * Sets the alpha byte to 0xff so the edges never show through; black and 0 both map to black,
     * and for example 0x00ff0000 becomes 0xffff0000.
     */
    private static int toOpaqueColor(int color) {
        if (DEFAULT_COLOR == color || 0 == color) {
            return DEFAULT_COLOR;
        }
        return  0xff000000 | color;
    }

    @TargetApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
    private void init(Context context) {
        // Makes this view its own insets listener, so dispatches reach onApplyWindowInsets below
        // instead of the default RelativeLayout handling.
        setOnApplyWindowInsetsListener(this);

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Inflates with this as root, so the inflated views become children of this layout and the
        // findViewById calls below can locate them.
        layoutInflater.inflate(ConstantAliases.IntAliasGroupJ.insetsMarginLayout, this);

        container = (RelativeLayout) findViewById(ConstantAliases.IntAliasGroupH.marginContainer);
        leftView = (MarginLayoutView) findViewById(ConstantAliases.IntAliasGroupH.marginLeft);
        rightView = (MarginLayoutView) findViewById(ConstantAliases.IntAliasGroupH.marginRight);
        topView = (MarginLayoutView) findViewById(ConstantAliases.IntAliasGroupH.marginTop);
        bottomView = (MarginLayoutView) findViewById(ConstantAliases.IntAliasGroupH.marginBottom);

        // Starts with every edge at zero size until the first insets dispatch supplies real
        // values.
        setLayoutSize(Insets.NONE);
        setBackGroundColor(backgroundColor);
    }

    /**
     * Removing first lets a view already in the container move to the end of its children instead
     * of addView throwing for a child that already has a parent.
     */
    public void  reattachView(View childView) {
        container.removeView(childView);
        container.addView(childView);
    }

    public void  clearInsetsListener() {
        setOnApplyWindowInsetsListener(null);
    }

    public void  detachView(View childView) {
        container.removeView(childView);
    }

    private void resetInsetType() {
        insetType = 0;
    }

    public void resetInsets() {
        resetInsetType();
    }

    public int getInsetType() {
        return insetType;
    }

    public void applyAllInsets() {
        resetInsetType();
        // Combines navigation bars, display cutout and status bars; applySystemBarInsets sets this
        // same mask.
        insetType =  WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.statusBars();
    }

    public void applySystemBarInsets() {
        resetInsetType();
        insetType =  WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.statusBars();
    }

    public void applyCutoutInsets() {
        resetInsetType();
        // Cutout only, so on a display without a cutout every edge becomes zero at the next
        // dispatch.
        insetType = WindowInsets.Type.displayCutout();
    }

    /**
     * Changing insetType has no visible effect until this triggers a new dispatch to
     * onApplyWindowInsets.
     */
    public void requestInsetsApply() {
         super.requestApplyInsets();
    }

    @Override
    public @NonNull WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (listenerMode) {
                int allType =  WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.statusBars();
                // A combined mask gives the larger value per side over those types, e.g. a status
                // bar top of 24 with a cutout top of 32 gives top 32.
                Insets mergeInsets = insets.getInsets(allType);
                if (listener != null) {
                    listener.onInsetsChanged(mergeInsets);
                }
            } else {
                // Mask 0 is mapped to Insets.NONE rather than passed to getInsets.
                Insets inset = (insetType == 0) ? Insets.NONE : insets.getInsets(insetType);
                setLayoutSize(inset);
            }
        }

        // Returned unconsumed, so child views still receive the same insets.
        return insets;
    }

    /**
     * Writes each inset side into the matching edge view's size, top and bottom as heights and
     * left and right as widths, in pixels; LayoutParams here is RelativeLayout.LayoutParams, and
     * setting the params back is what makes the new size take effect on the next layout pass.
     */
    private void setLayoutSize(Insets inset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Top
            LayoutParams param = (LayoutParams) topView.getLayoutParams();
            param.height = inset.top;
            topView.setLayoutParams(param);

            // Bottom
            param = (LayoutParams) bottomView.getLayoutParams();
            param.height = inset.bottom;
            bottomView.setLayoutParams(param);

            // Left
            param = (LayoutParams) leftView.getLayoutParams();
            param.width = inset.left;
            leftView.setLayoutParams(param);

            // Right
            param = (LayoutParams) rightView.getLayoutParams();
            param.width = inset.right;
            rightView.setLayoutParams(param);
        }
    }

    /**
     * Every edge gets the same colour after toOpaqueColor, so transparent or translucent values
     * cannot be applied through here.
     */
    public void setBackGroundColor(int color) {
        int opaque = toOpaqueColor(color);
        topView.setBackgroundColor(opaque);
        bottomView.setBackgroundColor(opaque);
        leftView.setBackgroundColor(opaque);
        rightView.setBackgroundColor(opaque);
    }

    /**
     * true selects bars and cutout with visible black edges; false selects cutout only and hides
     * the edges with INVISIBLE, which keeps their size, so content is still pushed in by the
     * cutout. A dispatch must still be requested for the new mask to apply.
     */
    public void setOtherViewAtDictSearchDisplay(boolean isDrawStatusBar) {
        resetInsetType();
        if (isDrawStatusBar == true) {
            insetType = WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout();
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            setBackGroundColor(DEFAULT_COLOR);
        } else {
            insetType = WindowInsets.Type.displayCutout();
            topView.setVisibility(View.INVISIBLE);
            bottomView.setVisibility(View.INVISIBLE);
            leftView.setVisibility(View.INVISIBLE);
            rightView.setVisibility(View.INVISIBLE);

            setBackGroundColor(0x00000000);
        }
    }

    /**
     * Overloads View.setVisibility(int); showing requests an insets dispatch first so the edges
     * match the current window, and hiding uses GONE so the layout takes no space.
     */
    public void setVisibility(boolean isVisible) {
        if(isVisible == true) {
            super.requestApplyInsets();
            setVisibility(View.VISIBLE);
        }else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Only one listener is held; a new call replaces it, and null stops forwarding in listener
     * mode.
     */
    public void setMarginLayoutManagerViewListener(InsetsChangeListener view) {
        listener = view;
    }
}
