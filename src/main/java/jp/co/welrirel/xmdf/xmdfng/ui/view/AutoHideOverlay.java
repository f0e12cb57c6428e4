/*
 * Lays four wrap-content panels along the left, right, top and bottom edges of a RelativeLayout
 * and shows them for a short time. show() registers a fresh CallbackRegistry handle and makes the
 * overlay visible. It then posts a VIEW_SHOW message carrying an OverlayState to a main-looper
 * handler, which sets each panel's visibility and background and schedules VIEW_HIDDEN three
 * seconds later. Each VIEW_SHOW first drops any pending VIEW_HIDDEN, so repeated show() calls
 * restart the countdown. VIEW_HIDDEN fades the overlay out, hides it and removes the handle.
 * release() empties the panels and removes the handle and every pending message.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;

/**
 * 表示後、一定時間で自動的に非表示になるViewです.
 */
public class AutoHideOverlay extends RelativeLayout {

	/** Viewのサイズ : WRAP_CONTENT */
	private static final int SIZE_OUTSIDE = -2;
	/** HANDLER制御：非表示 */
	private static final int VIEW_HIDDEN = 1;
	/**  HANDLER制御：表示 */
	private static final int VIEW_SHOW = 2;
	/** 自動非表示までの時間 */
	private static final long AUTO_HIDE_TIME_MS = 3000L;

	/** 左パネルのレイアウト */
	private static final RelativeLayout.LayoutParams LEFT_OPTION = new RelativeLayout.LayoutParams(SIZE_OUTSIDE,
			SIZE_OUTSIDE) {
		{
			// Instance-initializer block of an anonymous subclass: the rules are added once, when
			// the static params object is built, so one object serves the left panel of every
			// overlay instance.
			addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addRule(RelativeLayout.CENTER_VERTICAL);
		}
	};
	/** 右パネルのレイアウト */
	private static final RelativeLayout.LayoutParams RIGHT_OPTION = new RelativeLayout.LayoutParams(SIZE_OUTSIDE,
			SIZE_OUTSIDE) {
		{
			addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addRule(RelativeLayout.CENTER_VERTICAL);
		}
	};
	/** 上部パネルのレイアウト */
	private static final RelativeLayout.LayoutParams TOP_OPTION = new RelativeLayout.LayoutParams(SIZE_OUTSIDE,
			SIZE_OUTSIDE) {
		{
			// This is the object that setMarginTop() later reads back from the top panel and
			// changes.
			addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
	};
	/** 下部パネルのレイアウト */
	private static final RelativeLayout.LayoutParams BOTTOM_OPTION = new RelativeLayout.LayoutParams(SIZE_OUTSIDE,
			SIZE_OUTSIDE) {
		{
			addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
	};
	/** Viewの表示制御に関わるキャッシュハンドル */
	private CallbackRegistry.CallbackHandle token;
	/** 左ビュー */
	private LinearLayout leftPanel;
	/** 右ビュー */
	private LinearLayout rightPanel;
	/** 上ビュー */
	private LinearLayout topPanel;
	/** 下ビュー */
	private LinearLayout bottomPanel;

	/**
	 * 各パネルの表示状態を保持するクラスです.
	 */
	private static class OverlayState {
		/** 左パネルの表示状態 */
		private boolean left;
		/** 右パネルの表示状態 */
		private boolean right;
		/** 上パネルの表示状態 */
		private boolean top;
		/** 下パネルの表示状態 */
		private boolean bottom;
		/** 中央の表示状態(下パネルの背景に反映) */
		private boolean center;
		/** テーマの色 : TRUE=DARK, FALSE=LIGHT */
		private boolean theme;

		/**
		 * Holds the flags of one show() call; it is handed to the handler as Message.obj and read
		 * only there.
		 */
		public OverlayState(boolean bLeft, boolean bRight, boolean bTop, boolean bBot, boolean bMid, boolean theme) {
			this.left = bLeft;
			this.right = bRight;
			this.top = bTop;
			this.bottom = bBot;
			this.center = bMid;
			this.theme = theme;
		}

		/**
		 * true selects the Dark drawables; only the left and right panels have theme variants.
		 */
		private boolean getDarkTheme() {
			return theme;
		}

		boolean isBottomVisible() {
			return bottom;
		}

		boolean isLeftVisible() {
			return left;
		}

		boolean isRightVisible() {
			return right;
		}

		boolean isTopVisible() {
			return top;
		}

		boolean isCenterVisible() {
			return center;
		}
	}
	/**
	 * コンストラクタ.
	 * @param context
	 */
	public AutoHideOverlay(Context context) {
		super(context);
		// The panels exist from construction on; setMarginTop() and the handler rely on them until
		// release() sets them to null.
		initPanels();
	}
	/**
	 * Viewの初期化処理.
	 */
	private void initPanels() {
		leftPanel = new LinearLayout(getContext());
		rightPanel = new LinearLayout(getContext());
		topPanel = new LinearLayout(getContext());
		bottomPanel = new LinearLayout(getContext());

		// Later children are drawn above earlier ones, so this order decides which panel is on top
		// where panels overlap.
		addView(leftPanel, LEFT_OPTION);
		addView(rightPanel, RIGHT_OPTION);
		addView(topPanel, TOP_OPTION);
		addView(bottomPanel, BOTTOM_OPTION);
		// Hidden until the first show(); the panels keep their default VISIBLE state until a
		// VIEW_SHOW message sets them.
		setVisibility(View.INVISIBLE);
	}
	/**
	 * Viewの開放処理.
	 */
	public void release()
	{
		// Each panel is hidden, emptied and dropped; the null checks make a second call skip the
		// panels.
		if (leftPanel != null)
		{
			leftPanel.setVisibility(View.GONE);
			leftPanel.removeAllViews();
			leftPanel = null;
		}
		if (rightPanel != null)
		{
			rightPanel.setVisibility(View.GONE);
			rightPanel.removeAllViews();
			rightPanel = null;
		}
		if (topPanel != null)
		{
			topPanel.setVisibility(View.GONE);
			topPanel.removeAllViews();
			topPanel = null;
		}
		if (bottomPanel != null)
		{
			bottomPanel.setVisibility(View.GONE);
			bottomPanel.removeAllViews();
			bottomPanel = null;
		}
		// Removes the handle from the last show(), the same removal VIEW_HIDDEN would have done.
		if(null != token) {
			CallbackRegistry.removeCallback(token);
		}
		// Dropping the queued messages keeps a pending VIEW_SHOW or VIEW_HIDDEN from running after
		// the panels are released.
		handler.removeMessages(VIEW_HIDDEN);
		handler.removeMessages(VIEW_SHOW);
	}
	/**
	 * Viewの表示処理.
	 * @param bLeft 左ビューの表示状態
	 * @param bRight 右ビューの表示状態
	 * @param bTop 上ビューの表示状態
	 * @param bBot 下ビューの表示状態
	 * @param bMid 中央の表示状態
	 * @param theme テーマの色
	 */
	public void show(boolean bLeft, boolean bRight, boolean bTop, boolean bBot, boolean bMid, boolean theme) {
		// Each call removes the handle held in token before registering the new one that
		// replaces it.
		if (null != this.token) {
			CallbackRegistry.removeCallback(this.token);
		}
		this.token = CallbackRegistry.registerCallback();
		// The handle is marked shown as soon as it is registered; VIEW_HIDDEN, the next show() or
		// release() removes it.
		this.token.onShow();

		// The overlay becomes visible at once, while the panel states are applied later, when the
		// handler processes the message.
		setVisibility(View.VISIBLE);

		OverlayState state = new OverlayState(bLeft, bRight, bTop, bBot, bMid, theme);
		// The message is built here but not yet queued, so the removeMessages below discards only
		// older VIEW_SHOW messages and this one is still sent.
		Message msg = handler.obtainMessage(VIEW_SHOW, state);

		// キューに２回以上はいってこないように一度表示を要求されればクリアする
		handler.removeMessages(VIEW_SHOW);
		handler.sendMessage(msg);
	}
	/**
	 * 上部ビューとの間隔を設定する.
	 * @param top 間隔
	 */
	public void setMarginTop(int top) {
		if (topPanel != null) {
			// The cast holds because the panel was added with RelativeLayout.LayoutParams; setting
			// the params again makes the new margin take effect on the next layout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
			params.setMargins(0,top, 0, 0);
			topPanel.setLayoutParams(params);
		}
	}
	/** 各Viewの表示制御を行うハンドラ処理 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		/**
		 * Handlerメッセージクラスからメッセージを受け取りViewの表示制御をおこなう.
		 */
		@Override
		public void handleMessage(Message msg) {

			// Runs on the main looper, so all the panel changes below happen on the UI thread.
			switch (msg.what) {
			/**  for AutoHideOverlay hidden */
			case VIEW_HIDDEN:
				// 表示中ならフェードアウトして非表示にする
				if (isShown()){
					// アニメーション
					Animation animFadeout = AnimationUtils.loadAnimation(getContext(), ConstantAliases.IntAliasGroupA.fadeOut);
					animFadeout.setDuration(300);
					AutoHideOverlay.this.startAnimation(animFadeout);
					// Visibility changes right after the fade starts; a parent keeps drawing a
					// child while it has an animation, so the fade still shows.
					AutoHideOverlay.this.setVisibility(View.INVISIBLE);
				}
                // Runs even when isShown() was false (this view or an ancestor not visible, or
                // detached), so the handle is removed without a fade.
                CallbackRegistry.removeCallback(token);
				break;
			case VIEW_SHOW:
				Object obj = msg.obj;
				// A message whose obj is not an OverlayState skips the panel updates but still
				// requests a layout.
				if (obj != null && obj instanceof OverlayState) {
					OverlayState overlayState = (OverlayState) obj;

					if (overlayState.isLeftVisible()) {
						leftPanel.setVisibility(View.VISIBLE);
						if (overlayState.getDarkTheme()) {
							leftPanel.setBackgroundResource(ConstantAliases.DrawableAliases.leftBackgroundDark);
						} else {
							leftPanel.setBackgroundResource(ConstantAliases.DrawableAliases.leftBackgroundLight);
						}
					} else {
						leftPanel.setVisibility(View.INVISIBLE);
					}

					if (overlayState.isRightVisible()) {
						rightPanel.setVisibility(View.VISIBLE);
						if(overlayState.getDarkTheme()){
							rightPanel.setBackgroundResource(ConstantAliases.DrawableAliases.rightBackgroundDark);
						}else{
							rightPanel.setBackgroundResource(ConstantAliases.DrawableAliases.rightBackgroundLight);
						}
					} else {
						rightPanel.setVisibility(View.INVISIBLE);
					}

					if (overlayState.isTopVisible()) {
						topPanel.setVisibility(View.VISIBLE);
						// The top panel has one background, whatever the theme.
						topPanel.setBackgroundResource(ConstantAliases.DrawableAliases.topBackground);
					} else {
						topPanel.setVisibility(View.INVISIBLE);
					}

					// The bottom panel serves both the center and bottom flags, and center wins
					// for the background: bMid=true with bBot=false shows it with
					// bottomCenterBackground.
					if (overlayState.isCenterVisible() || overlayState.isBottomVisible()) {
						bottomPanel.setVisibility(View.VISIBLE);
						if(overlayState.isCenterVisible())
							bottomPanel.setBackgroundResource(ConstantAliases.DrawableAliases.bottomCenterBackground);
						else
							bottomPanel.setBackgroundResource(ConstantAliases.DrawableAliases.bottomBackground);

					} else {
						bottomPanel.setVisibility(View.INVISIBLE);
					}

					/** タイムアウトによる自動非表示 */
					handler.removeMessages(VIEW_HIDDEN);
					// With all five flags false no hide is scheduled, so the overlay stays VISIBLE
					// with every panel invisible and its handle registered until the next show()
					// or release().
					if (overlayState.isLeftVisible() || overlayState.isRightVisible() ||
							overlayState.isTopVisible()  || overlayState.isBottomVisible() ||  overlayState.isCenterVisible()) {
						/**
						 * 一定時間経過後に自分自身を非表示にするように非表示用のメッセージをキューに入れる.
						 */
						handler.sendEmptyMessageDelayed(VIEW_HIDDEN, AUTO_HIDE_TIME_MS);
					}
				}
				requestLayout();
				break;
			default:
				break;
			}
		}
	};
}
