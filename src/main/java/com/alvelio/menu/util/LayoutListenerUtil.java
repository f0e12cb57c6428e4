/*
 * Runs a callback once, the first time a view's tree completes a global layout pass, and then
 * unregisters itself. waitForLayout builds an OnLayoutWaiter, which registers a global layout
 * listener on the view's ViewTreeObserver. When that listener fires, it calls back with the view,
 * removes itself and clears its references.
 */
package com.alvelio.menu.util;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutListenerUtil {
    public static class OnLayoutWaiter{ 
        // 指定したViewのレイアウト確定（描画準備完了）イベントを受け取るイベントリスナ
        public interface LayoutCallback { 
            public void onLayout(View view); 
        }
    
        View view; 
        LayoutCallback callback; 
    
        /**
         * Private, so waiters are created only through waitForLayout.
         */
        private OnLayoutWaiter(View view, LayoutCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        static void run(OnLayoutWaiter waiter) {
            waiter.registerLayoutListener();
        }

        private void registerLayoutListener() {
            // レイアウト確定イベントリスナの登録
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver(); 
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                @Override 
                public void onGlobalLayout() { 
                    // Below, the observer is fetched again rather than reusing the one from
                    // registration, because a ViewTreeObserver obtained earlier may no longer be
                    // alive.
                    callback.onLayout(view); // レイアウト確定イベントの通知
                    
                    // イベント通知後は利用済みなのでリスナは解除
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
                    // Clearing both references after removal releases the view and the callback;
                    // from this point the listener must not run again, since these fields are now
                    // null.
                    view = null; 
                    callback = null; 
                } 
            });
        }
    }
    
    public static void waitForLayout(View view, OnLayoutWaiter.LayoutCallback callback) {
        OnLayoutWaiter.run(new OnLayoutWaiter(view, callback));
    }
}
