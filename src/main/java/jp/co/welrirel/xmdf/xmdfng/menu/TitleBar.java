/*
 * Builds a sliding title bar from an inflated layout with a left button, a centred icon and title,
 * and a right button, and reports user actions to a TitleBarListener. show slides the bar in from
 * above by barHeight pixels and hide slides it out. onLayout keeps barHeight equal to the inner
 * layout's height, and each show or hide builds a new animation so the current value is used. The
 * left button, gated by MenuManager's state, calls onBackToLibrary and hides the bar; the hidden
 * notification later clears that state.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvelio.menu.MenuManager;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;

/**
 * 左右のボタンと中央のタイトルを持つ、スライド表示されるタイトルバーです。
 */
public class TitleBar extends LinearLayout {
		// タイトルバーのリスナ
	public static interface TitleBarListener {
		/**
		 * バックキーが押された場合に呼ばれます。
		 */
		public boolean onBackPressed();

		/**
		 * ホームの処理が要求された場合に呼ばれます。
		 */
		public boolean onHomeRequested();
		/**
		 * 右ボタンが押された場合に呼ばれます。
		 */
		public void onTitleClicked();

		/**
		 * 隠された場合に呼ばれます。
		 */
		public void onHidden();
		
		/**
		 * 左ボタン（本棚へ戻る）が押された場合に呼ばれます。
		 */
		public void onBackToLibrary();
		
	};

    private final static int REPAINT_NONE = 0;
    public final static int STATE_DEFAULT = 0;
    private final static int STATE_CHANGING = 1;

    /**
     * Static and shared by all title bars. It starts at 60 and is overwritten by onLayout with the
     * measured height of the inner layout while that layout is visible.
     */
    public static int barHeight = 60;
    
    /**
     * Built at class load from the initial barHeight; show and hide replace this field and
     * slideOutAnimation with new animations that use the current barHeight.
     */
    private static TranslateAnimation slideInAnimation 
        = new TranslateAnimation(0, 0, - barHeight, 0) {{
            setDuration(200);}};

    private static TranslateAnimation slideOutAnimation 
        = new TranslateAnimation( 0, 0, 0, - barHeight) {{
            setDuration(200);}};

    private LinearLayout contentLayout;

    private static LayoutParams fullWidthParams;

    private TitleBarListener listener;
    private RelativeLayout rootLayout;
    /**
     * コンストラクタ。
     * @param context コンテキスト。
     */
    
    public TitleBar(Context context) {
        super(context);

        // fullWidthParams is static, so each new TitleBar replaces it. Here it makes the inner
        // layout span the content width.
        fullWidthParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        titleLayout = new TitleBarLayout(context);
        
        // Inflated without a parent. The background image is then aligned to all four edges of the
        // content layout, so it stretches to whatever height the title row takes.
        rootLayout =  (RelativeLayout)LayoutInflater.from(getContext()).inflate(ConstantAliases.IntAliasGroupJ.titleBar, null);
        contentLayout =  (LinearLayout)rootLayout.findViewById(ConstantAliases.IntAliasGroupH.titleBarContent);

        ImageView view = (ImageView)rootLayout.findViewById(ConstantAliases.IntAliasGroupH.titleBarBackground);
        
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)view.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_TOP, ConstantAliases.IntAliasGroupH.titleBarContent); 
        p.addRule(RelativeLayout.ALIGN_LEFT, ConstantAliases.IntAliasGroupH.titleBarContent); 
        p.addRule(RelativeLayout.ALIGN_RIGHT, ConstantAliases.IntAliasGroupH.titleBarContent); 
        p.addRule(RelativeLayout.ALIGN_BOTTOM, ConstantAliases.IntAliasGroupH.titleBarContent); 

        // Focusable, so show can take focus and key events reach dispatchKeyEvent.
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        setSelected(true);
        
        setOrientation(VERTICAL);

        titleLayout.setTag(1);
        titleLayout.setLeftClickListener(backClickListener);
        titleLayout.setRightClickListener(titleClickListener);
        
        contentLayout.addView(titleLayout, fullWidthParams);
        addView(rootLayout);
        // Starts invisible through the setVisibility override; only VISIBLE triggers the button
        // background setup.
        setVisibility(View.INVISIBLE);
    }

    // タイトルバー
    private TitleBarLayout titleLayout;
    
    private boolean initialized = false;

    /**
     * Width 1 with weight 1 makes the title wrapper take the space left between the buttons. The
     * field is static, so the rightMargin set in setState applies to every title bar.
     */
    private static final LinearLayout.LayoutParams weightedParams = new LayoutParams(1, LayoutParams.FILL_PARENT) {{
        weight = 1f;
    }};
    
    /**
     * 左右のボタンと中央のアイコン付きタイトルからなるレイアウト。
     */
    private class TitleBarLayout extends LinearLayout {
        // 左ボタン - 固定ボタン
        private Button leftButton;
        // 右ボタン - 固定ボタン
        private Button rightButton;

        final int leftButtonWidth;
        final int leftButtonHeight;
        final int titleSpacing;
        final int rightButtonWidth;
        final int rightButtonHeight;
        // タイトルのラベル
        private TextView titleView;
        // 左アイコン
        private ImageView iconView;
        // 左クリックリスナ
        private OnClickListener leftClickListener;
        // 右クリックリスナ
        private OnClickListener rightClickListener;
        // タイトル文字列
        private CharSequence titleText;
        // タイトル文字列参照
        private int titleResId;
        /**
         * 表示状態。
         */
        private int state;
        // イベント潰し
        private OnTouchListener touchBlocker = new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes touches that reach the bar layout itself rather than a button, so they
                // do not pass to views beneath.
                return true;
            }
        };
        
        private OnClickListener buttonClickListener = new OnClickListener() {
            
            @Override
            public void onClick(View buttonView) {
                // Routes by view identity; a missing listener makes the click a no-op.
                if (buttonView == leftButton) {
                    if (leftClickListener != null) leftClickListener.onClick(buttonView);
                }
                else if (buttonView == rightButton) {
                    if (rightClickListener != null) rightClickListener.onClick(buttonView);
                }
            }
        };
        /**
         * コンストラクタ。
         * @param context コンテキスト。
         */
        public TitleBarLayout(Context context) {
            super(context);
            leftButton = new Button(context);
            iconView = new ImageView(context);
            rightButton = new Button(context);
            titleView = new TextView(context, null, android.R.attr.textAppearanceMedium);
            
            // 共通初期化
            leftButton.setFocusable(false);
            leftButton.setFocusableInTouchMode(false);
            rightButton.setFocusable(false);
            rightButton.setFocusableInTouchMode(false);
            leftButton.setText(jp.co.welrirel.util.R.string.title_shelf);
            rightButton.setText(jp.co.welrirel.util.R.string.title_pages);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.WHITE);
            // A generated id lets the title's RIGHT_OF rule refer to the icon.
            iconView.setId(View.generateViewId());
            iconView.setImageResource(ConstantAliases.IntAliasGroupG.titleIcon);
            // Hidden by default; show(true) reveals it.
            iconView.setVisibility(GONE);

            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setFocusableInTouchMode(false);
            titleView.setFocusable(false);
            titleView.setSelected(true);

            leftButton.setOnClickListener(buttonClickListener);
            rightButton.setOnClickListener(buttonClickListener);

            // Read once. The left width also sets the title wrapper's right margin in setState.
            leftButtonWidth = (int)context.getResources().getDimension(ConstantAliases.IntAliasGroupF.titleLeftButtonWidth);
            leftButtonHeight = (int)context.getResources().getDimension(ConstantAliases.IntAliasGroupF.titleLeftButtonHeight);
            

            titleSpacing = (int)context.getResources().getDimension(ConstantAliases.IntAliasGroupF.titleSpacing);
            
            rightButtonWidth = (int)context.getResources().getDimension(ConstantAliases.IntAliasGroupF.titleRightButtonWidth);
            rightButtonHeight = (int)context.getResources().getDimension(ConstantAliases.IntAliasGroupF.titleRightButtonHeight);

            final LinearLayout.LayoutParams leftButtonParams = new LayoutParams(leftButtonWidth, leftButtonHeight) {{
                gravity = Gravity.LEFT;
            }};
            
            final LinearLayout.LayoutParams rightButtonParams = new LayoutParams(rightButtonWidth, rightButtonHeight) {{
                gravity = Gravity.RIGHT;
            }};
            
            final RelativeLayout titleWrapLayout = new RelativeLayout(context);
            titleWrapLayout.setLayoutParams(TitleBar.fullWeightParams());
            titleWrapLayout.setGravity(Gravity.CENTER);
            

            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconParams.addRule( RelativeLayout.CENTER_VERTICAL );
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule( RelativeLayout.RIGHT_OF, iconView.getId() );
			titleParams.addRule( RelativeLayout.CENTER_IN_PARENT );
            
            titleWrapLayout.addView(iconView, iconParams);
            titleWrapLayout.addView(titleView, titleParams);
            
            addView(leftButton, leftButtonParams);
            addView(titleWrapLayout);
            addView(rightButton, rightButtonParams);
            
            // Runs last because STATE_DEFAULT needs leftButtonWidth, the title view and both
            // buttons to exist.
            setOnTouchListener(touchBlocker);
            setState(STATE_DEFAULT);
        }
        
        /**
         * ボタンの背景を設定します。
         */
        void resetButtons() {

            // Sets the outer initialized flag, so the setVisibility override calls this once per
            // bar unless setInitialized clears the flag.
            leftButton.setBackgroundResource(ConstantAliases.IntAliasGroupG.titleLeftButton);
            rightButton.setBackgroundResource(ConstantAliases.IntAliasGroupG.titleRightButton);
            
            initialized = true;
        }
        
        /**
         * 状態を返す。
         * @return 状態。
         */
        public int getState() {
            return state;
        }

        /**
         * 状態を設定し、既定状態であれば表示を整える。
         * @param state 状態。
         */
        public void setState(int state) {
            this.state = state;
            
            switch (state) {
            case STATE_DEFAULT :
                // Example: a 100 px left button and 8 px spacing give the title wrapper a 108 px
                // right margin.
                weightedParams.rightMargin = leftButtonWidth + titleSpacing;
                requestLayout();
                // Stored text takes precedence over a resource id. setTitleText2 clears the id,
                // but setTitleResource keeps any earlier text, so that text would win here.
                if (titleText != null) {
                    titleView.setText(titleText);
                } else if (titleResId != 0) {
                    titleView.setText(titleResId);
                    
                }
                leftButton.setVisibility(VISIBLE);
                rightButton.setVisibility(VISIBLE);
                break;

            default:
                break;
            }
        }

        public void setLeftClickListener(OnClickListener listener) {
            leftClickListener = listener;
        }

        public void setRightClickListener(OnClickListener listener) {
            rightClickListener = listener;
        }
        
        public void setTitleResource(int resId) {
            titleResId = resId;
            // Outside STATE_DEFAULT the id is only stored, and the next setState(STATE_DEFAULT)
            // applies it.
            if (titleLayoutOf(TitleBar.this).getState() == STATE_DEFAULT) {
                titleView.setText(resId);
            }
        }

        public void setTitleText2(CharSequence text) {
            titleText = text;
            titleResId = 0;
            if (titleLayoutOf(TitleBar.this).getState() == STATE_DEFAULT) {
                titleView.setText(text);
            }
        }
    };
    
    /**
     * Static accessors that the anonymous listeners below use to reach the outer instance's state.
     */
    static TitleBarListener listenerOf(TitleBar t) {
        return t.listener;
    }
    
    static TitleBarLayout titleLayoutOf(TitleBar t) {
        return t.titleLayout;
    }

    static void setInitialized(TitleBar t, boolean initialized) {
        t.initialized = initialized;
    }

    static boolean isProcessingOf(TitleBar t) {
        return t.isProcessing();
    }
    static void setProcessingOf(TitleBar t, boolean processing) {
        t.setUserProcessing(processing);
    }
    static LayoutParams fullWeightParams() {
        return weightedParams;
    }

    /**
     * 「もどる」ボタン
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
      public void onClick(View v) {
        // 処理中であれば何もしない
          if (isProcessingOf(TitleBar.this)) return;
          
          // The early return above skips clicks while isProcessing reports true. The state set
          // here is cleared in notifyHidden, which runs when hiding finishes and only when a
          // listener is set.
          setProcessingOf(TitleBar.this, true);

          if ( null != listenerOf(TitleBar.this) ){
            AppLogger.logDebug( "[TitleBar]ClickSoftDeskBack. back to library." );
            listenerOf(TitleBar.this).onBackToLibrary();
          }
          // Hides even with no listener, so the bar slides away after every click that passes the
          // gate.
          hide();
      }
    };
    
    /**
     * イベントリスナー - タイトル
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
      public void onClick(View v) {
          if (listenerOf(TitleBar.this) != null) listenerOf(TitleBar.this).onTitleClicked();
      }
    };
    
    /**
     * バックキーを離した場合の処理をするもの。
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on key-up. When the listener returns false, the event continues to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP
            && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (handleBack()) return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    
    // バックキーを処理する
    private boolean handleBack() {
        // With no listener, the bar hides itself and the key counts as handled.
        if (listener != null) return listener.onBackPressed();
        else hide();
        return true;
    }

    // ホームキーを処理する
    private boolean handleHome() {
        if (listener != null) return listener.onHomeRequested();
        else hide();
        return true;
    }

    public void hide() {
        hideAnimated(true);
    }

    /**
     * タイトルバーを隠します。
     * 表示中でなければ直ちに {@link TitleBarListener#onHidden()} を通知します。
     * @param doAnimate 表示中の場合にスライドアウトのアニメーションを行うかどうか。
     */
    private void hideAnimated(boolean doAnimate) {
        // isShown also requires every ancestor to be visible. When it is false no animation
        // starts, so onHidden is sent at once instead of from onAnimationEnd.
        if (isShown()) {
            titleLayout.setClickable(false);
            if (doAnimate) {
                startAnimation(slideOutAnimation = new TranslateAnimation( 0, 0, 0, - barHeight) {{
                    setDuration(200);}});
            }
        }
        else {
            notifyHidden();
        }
        // Set even while the slide-out runs; onAnimationEnd then finds the bar not shown and
        // notifies the listener.
        setVisibility(INVISIBLE);
    }

    /**
     * 隠された時に呼ばれるメソッド
     */
    private void notifyHidden() {
        // The processing state is cleared only when a listener is set.
        if (listener != null) {
            listener.onHidden();
            setUserProcessing(false);
        }
    }
    
    /**
     * ユーザー操作の処理中かどうかを返します。
     * @return 処理中であれば true。
     */
    private boolean isProcessing() {
        // Uses isPageSelectable from the MenuManager singleton as the processing gate. With no
        // instance the result is false, so clicks are not blocked.
        boolean result = MenuManager.getInstance() != null ? MenuManager.getInstance().isPageSelectable() 
                : false; 
        return result;
    }

    private void setUserProcessing(boolean state) {
        if (MenuManager.getInstance() != null) MenuManager.getInstance().setProcessing(state);
    }

    public void show(boolean hasIcon) {
        // The slide-in plays only when the bar is not shown, so repeated show calls do not replay
        // it; the icon visibility is updated either way.
        if (!isShown()) {
            titleLayout.setClickable(true);
            startAnimation(slideInAnimation = new TranslateAnimation(0, 0, - barHeight, 0) {{
                setDuration(200);}});
        }
        if (hasIcon) titleLayout.iconView.setVisibility(VISIBLE);
        else titleLayout.iconView.setVisibility(GONE);
        
        setVisibility(VISIBLE);
        requestLayout();
        // Taking focus lets later BACK key events reach this view's dispatchKeyEvent.
        requestFocus();
    }

    /**
     * アニメーションが終わった場合に呼ばれます。
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (!isShown()) {
            notifyHidden();
        }
    }

    @Override
    protected void onAnimationStart() {
        // アニメーション再生前にlayoutが終わっていない場合があるため、再リクエストをかける。
        titleLayout.requestLayout();
        super.onAnimationStart();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // barHeight is updated before the base layout, so the next show or hide animation travels
        // the measured height; a 72 px row slides by 72 px.
        if (titleLayout != null
                && titleLayout.getVisibility() == VISIBLE) barHeight = titleLayout.getHeight();
        super.onLayout(changed, l, t, r, b);
    }

    public void setOnTitleBarEventListener(TitleBarListener listener) {
    	this.listener = listener;
    }
    
    public void setTitleText(CharSequence text) {
        titleLayout.setTitleText2(text);
    }
    
    @Override
    public void setVisibility(int visibility) {
        // The first VISIBLE applies the button backgrounds through resetButtons, which sets
        // initialized; setInitialized can clear the flag so the backgrounds are applied again.
        super.setVisibility(visibility);
        if (!initialized
            && visibility == VISIBLE) {
            // 背景を設定していない場合。
            titleLayout.resetButtons();
        }
    }
    
    public void setTitleText(int resId) {
        titleLayout.setTitleResource(resId);
    }
}
