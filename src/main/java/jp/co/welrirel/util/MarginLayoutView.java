/*
 * A LinearLayout that gives itself match-parent RelativeLayout parameters in both of its
 * constructors.
 */
package jp.co.welrirel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 親いっぱいに広がるレイアウトパラメータを持つ LinearLayout。
 */
public class MarginLayoutView extends LinearLayout {

    public MarginLayoutView(Context context) {
        super(context);
        init();
    }

    private void init(){

        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // These parameters are replaced if a parent later adds this view with its own parameters,
        // as XML inflation does.
        this.setLayoutParams(layoutParams);

    }


    public MarginLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
