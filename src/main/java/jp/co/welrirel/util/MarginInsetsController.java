/*
 * Wraps one InsetsMarginLayout behind a small facade: the constructors build it with a background
 * colour and mode, and most methods pass straight through to it. In listener mode the layout
 * reports insets to layoutListener, which relays them to whatever InsetsListener was last set
 * here, so a caller can register or swap listeners without touching the layout.
 */
package jp.co.welrirel.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.view.View;

public class MarginInsetsController {
    private InsetsMarginLayout marginLayout;
    private InsetsListener listener= null;

    public MarginInsetsController(Context context) {
        setupLayout(context, Color.BLACK, false);
    }

    public MarginInsetsController(Context context,boolean isListenerMode) {
        setupLayout(context, Color.BLACK, isListenerMode);
    }

    public MarginInsetsController(Context context, int backgroundColor) {
        setupLayout(context, backgroundColor, false);
    }

    /**
     * layoutListener is a field initializer, so it is already assigned when the constructor body
     * reaches this call.
     */
    private void setupLayout(Context context, int backgroundColor, boolean isListenerMode) {
        marginLayout= new InsetsMarginLayout(context,backgroundColor, isListenerMode);
        marginLayout.setMarginLayoutManagerViewListener(layoutListener);
    }

    public View getBaseMarginLayout() {
        return marginLayout.getBaseMarginLayout();
    }

    public void setBackGroundColor(int color) {
        marginLayout.setBackGroundColor(color);
    }

    public void addView(View view) {
        marginLayout.reattachView(view);
    }

    public void removeView(View view) {
        marginLayout.detachView(view);
    }

    public void resetInsets() {
        marginLayout.resetInsets();
    }

    public int getInsetType() {
        return marginLayout.getInsetType();
    }

    public void applyAllInsets() {
        marginLayout.applyAllInsets();
    }

    public void applySystemBarInsets() {
        marginLayout.applySystemBarInsets();
    }

    public void applyCutoutInsets() {
        marginLayout.applyCutoutInsets();
    }

    public void requestInsetsApply() {
        marginLayout.requestInsetsApply();
    }

    /**
     * Both steps are needed: the first changes the mask and edge visibility, and the second
     * triggers the dispatch that resizes the edges.
     */
    public void setDictSearchDisplay(boolean dictSearchDisplay) {
        marginLayout.setOtherViewAtDictSearchDisplay(dictSearchDisplay);
        marginLayout.requestInsetsApply();
    }
    public void setVisible(boolean visible) {
        marginLayout.setVisibility(visible);
    }

    private final InsetsMarginLayout.InsetsChangeListener layoutListener = new InsetsMarginLayout.InsetsChangeListener() {
         @Override
         public void onInsetsChanged(Insets insets) {
            // Insets that arrive before setListener is called are dropped.
            if (listener != null) {
                listener.onInsetsChanged(insets); // リスナのメソッド実行
            }
        }
    };

    public void setListener(InsetsListener insetsListener) {
        listener = insetsListener;
    }

    /**
     * Stops insets dispatch to the layout itself; the InsetsListener stored here is left in place.
     */
    public void clearListener() {
        if (marginLayout != null) {
            marginLayout.clearInsetsListener();
        }
    }

    public interface InsetsListener {
        void onInsetsChanged(Insets insets);
    }
}
