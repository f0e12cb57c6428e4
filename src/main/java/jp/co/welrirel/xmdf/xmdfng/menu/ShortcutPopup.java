/*
 * Shows a MenuBar of shortcut icons inside a full-size transparent layer, either at a point or
 * beside an anchor rectangle. A show call registers a callback session, shows the menu and sets
 * layoutPending. Once the menu reports a non-zero size, sizeListener runs placeContent. For
 * anchored shows, placeContent widens the rect by the margin and tries sides in a fixed order; it
 * then clamps the position to this view and writes it into the menu's margins. A touch outside the
 * menu or the BACK key calls dismiss, which resets position and background and discards the
 * session. Menu node events are relayed to a ShortcutIconListener.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;

/**
 * ショートカットアイコンのメニューを、指定位置またはアンカー矩形の周囲に表示するポップアップです。
 */
public class ShortcutPopup extends LinearLayout {
	private static final boolean FLAG_ENABLED = true;
	
	// メインスレッドのハンドラ
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	// レイアウト待ちかどうか
	private boolean layoutPending = false;
	
	// 背景画像を設定したかどうか。
	private boolean backgroundSet = false;

	// ショートカットアイコンのリスナ
	private ShortcutIconListener shortcutListener;
	/**
	 * 矩形の周囲に表示する場合の配置設定です。
	 */
	public static class Settings2 {
		/**
		 * 配置方向の試行順に PREFERRED_DIRECTIONS を使うかどうかです。
		 * 
		 * <p>false が指定された場合は FALLBACK_DIRECTIONS を
		 * 使用します。</p>
		 */
		private boolean usePreferredOrder = true;
		/**
		 * アンカー矩形の周囲に用意する余白の幅です。
		 * 
		 * <p>既定値は40です。</p>
		 */
		private int margin = 40;
		/**
		 * タッチ時に閉じるかどうかです。
		 */
		private boolean dismissOnTouch = true;
		
		public Settings2() {
			super();
		}
		
		/**
		 * 配置方向の試行順を指定して生成します。
		 */
		public Settings2(boolean preferredOrder) {
			super();
			usePreferredOrder = preferredOrder;
		}

		/**
		 * Package-level readers used by placeContent and expandAnchorRect. When no Settings2 is
		 * given, those callers fall back to true and MENU_MARGIN, which match the defaults held
		 * here.
		 */
		static int marginOf(Settings2 settings) {
			return settings.margin;
		}

		static boolean usePreferredOrderOf(Settings2 settings) {
			return settings.usePreferredOrder;
		}

		public boolean isDismissOnTouch() {
			return dismissOnTouch;
		}
		
		/**
		 * タッチ時に閉じる場合には true を
		 * それ以外は false を指定します。
		 */
		public void setDismissOnTouch(boolean dismissOnTouch) {
			this.dismissOnTouch = dismissOnTouch;
		}

		/**
		 * 配置方向の試行順に PREFERRED_DIRECTIONS を使う場合は true、
		 * FALLBACK_DIRECTIONS を使う場合は false を指定します。既定値は true です。
		 */
		public final void setUsePreferredOrder(boolean preferredOrder) {
			usePreferredOrder = preferredOrder;
		}
		
		/**
		 * アンカー矩形との余白を指定します。
		 */
		public final void setMargin(int margin) {
			this.margin = margin;
		}
	}
	
	/**
	 * Receives menu events relayed by itemListener: onChildAdded passes its index to
	 * onShortcutSelected, and onNodeClicked wraps the node in a MenuItemHandle for onItemCreated;
	 * canShowShortcuts is not called by this class.
	 */
	public static interface ShortcutIconListener {
		public boolean canShowShortcuts();

		/**
		 * 項目が選ばれた場合に呼ばれます。
		 * 
		 * @param id 選択された項目の位置。
		 */
		public boolean onShortcutSelected(int id);
		
		/**
		 * メニューの項目がクリックされた場合に呼ばれます。
		 * @param handle 項目のハンドル。
		 */
		public void onItemCreated(MenuItemHandle handle);
	}
	
	/**
	 * メニュー項目を操作するためのハンドルです。
	 */
	public static class MenuItemHandle {
		private final MenuNode item;
		
		MenuItemHandle(MenuNode item) {
			super();
			this.item = item;
		}
		
		/**
		 * 子項目を追加します。
		 */
		public void updateItem(int id, int groupId, int resId, boolean visible) {
			// A handle built around a null node makes this a no-op.
			if (item != null) item.addChild(0, id, 0, groupId, resId, visible);
		}
		
		/**
		 * 子項目の有効状態を変更します。
		 */
		public void setChildSelected(int id, boolean selectable) {
			MenuNode node = item.findById(id);
			if (node != null) node.setItemEnabled(selectable);
		}
	}

	/**
	 * 配置方向。
	 */
	private static final byte DIRECTION_TOP = 0x00;
	private static final byte DIRECTION_BOTTOM = 0x01;
	private static final byte DIRECTION_LEFT = 0x02;
	private static final byte DIRECTION_RIGHT = 0x03;
	private static final byte DIRECTION_CENTER = 0x04;

	/**
	 * 優先する方向の指定順です。このとおりに順番に試行します。
	 */
	private static final byte[] PREFERRED_DIRECTIONS = {
		DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_TOP,
		DIRECTION_BOTTOM, DIRECTION_CENTER};
	/**
	 * 既定の方向順序です。
	 */
	private static final byte[] FALLBACK_DIRECTIONS = {
		DIRECTION_TOP, DIRECTION_BOTTOM, DIRECTION_LEFT,
		DIRECTION_RIGHT, DIRECTION_CENTER};

	/**
	 * Field initializers such as sizeListener and itemListener run before this body, so they are
	 * already set when hooked into the menu. The menu is added with contentParams, the same object
	 * that placeContent, prepareLayout and dismiss later change to move it.
	 */
	public ShortcutPopup(Context context) {
		super(context);
		
		content = new MenuBar(context);
		setLayoutParams(FULL_SIZE_PARAMS);
		content.setSizeListener(sizeListener);
		content.setNode(itemListener);
		contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(content, contentParams);
		
		hide();
		setBackgroundColor(Color.TRANSPARENT);
	}

	private Rect anchorRect;
	private Settings2 settings;
	// 表示位置
	private final Point position = new Point();
	/**
	 * NONE for showAt and MODE_ANCHORED for the rect variants; placeContent searches directions
	 * only in MODE_ANCHORED.
	 */
	private byte anchorMode = NONE;
	// ショートカットアイコンのメニュー
	private final MenuBar content;
	private final LayoutParams contentParams;
	// 全体を覆うレイアウトパラメータ
	private static final LayoutParams FULL_SIZE_PARAMS = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT){};
	private CallbackRegistry.CallbackHandle session;
	// 背景画像
	private static final int BG_NORMAL = ConstantAliases.IntAliasGroupG.popupBackground;
	private static final int BG_ABOVE = ConstantAliases.IntAliasGroupG.popupBackgroundAbove;
	private static final int BG_BELOW = ConstantAliases.IntAliasGroupG.popupBackgroundBelow;
	private static final int BG_LEFT = ConstantAliases.IntAliasGroupG.popupBackgroundLeft;
	private static final int BG_RIGHT = ConstantAliases.IntAliasGroupG.popupBackgroundRight;
	private static final byte NONE = 0x00;
	/**
	 * 共通のマージン幅。
	 */
	private static final int MENU_MARGIN = 40;
	private static final byte MODE_ANCHORED = 0x01;
	
	/**
	 * メニューのサイズ変更を受け取り、レイアウト待ちであれば配置をやり直すリスナです。
	 */
	private final MenuBar.SizeListener sizeListener = new MenuBar.SizeListener() {
		@Override
		public void onSizeChanged2(int w, int h) {
			// A zero width or height means the menu has not been measured yet. Because
			// placeContent clears layoutPending, only the first non-empty size after a show places
			// the menu. The menu is hidden during placement and shown again by layoutRunnable,
			// which is posted to the main-thread handler and runs after this callback returns.
			if (w != 0
				&& h != 0
				&& layoutPending) {
				content.hide();
				placeContent();
				handler.post(layoutRunnable);
			}
		}
	};

	/**
	 * レイアウト
	 */
	private void placeContent() {
		layoutPending = false;

		// After showAt the mode is NONE, so this block is skipped and position keeps the raw x and
		// y, going straight to clamping.
		if (anchorRect != null
			&& anchorMode == MODE_ANCHORED) {
			expandAnchorRect();
			
			boolean usePreferredOrder = settings != null ? Settings2.usePreferredOrderOf(settings) : true;
			if (usePreferredOrder) {
				for (int i = 0, end = PREFERRED_DIRECTIONS.length; i < end; i++) {
					// The first direction with room wins. CENTER is last in both orders and
					// tryDirection always accepts it, so every anchored show ends with a position.
					if (tryDirection(PREFERRED_DIRECTIONS[i])) break;
				}
			}
			else {
				for (int i = 0, end = FALLBACK_DIRECTIONS.length; i < end; i++) {
					if (tryDirection(FALLBACK_DIRECTIONS[i])) break;
				}
			}
		}
		// 整形
		// 左上
		if (position.x < 0) position.x = 0;
		if (position.y < 0) position.y = 0;

		// 右下
		if (getWidth() < position.x + content.getWidth()) position.x = getWidth() - content.getWidth();
		// The right and bottom clamps run after the top-left ones, so they win when the menu is
		// larger than this view. Example: with a view 480 wide and a menu 200 wide, an x of 350
		// becomes 280.
		if (getHeight() < position.y + content.getHeight()) position.y = getHeight() - content.getHeight();

		// contentParams is the params object the menu was added with, so changing its margins
		// moves the menu on the next layout pass.
		contentParams.leftMargin = position.x;
		contentParams.topMargin = position.y;
		requestLayout();
	}

	/**
	 * 指定方向への配置を試みます。中央には常に配置できます。
	 * @return 配置できた場合は true。
	 */
	private boolean tryDirection(byte direction) {
		// 配置
		if (isClippedAt(direction) || direction == DIRECTION_CENTER) {
			// 配置まで行ったので背景画像も変更しておく
			switch (direction) {
			// Each case sets the background for its side, then puts the menu flush against the
			// widened rect and centred on the other axis. Example: a rect with left 60, right 340
			// and top 160 and a 100x50 menu give x = 140 - 50 + 60 = 150 and y = 160 - 50 = 110.
			case DIRECTION_TOP : // 上
				// 中心
				position.x = (anchorRect.right - anchorRect.left) / 2 - content.getWidth() / 2 + anchorRect.left;
				// Y
				content.setBackgroundResource(BG_ABOVE);
				position.y = anchorRect.top - content.getHeight();
				break;
			case DIRECTION_BOTTOM : // 下
				// 中心
				position.x = (anchorRect.right - anchorRect.left) / 2 - content.getWidth() / 2 + anchorRect.left;
				// Y
				content.setBackgroundResource(BG_BELOW);
				position.y = anchorRect.bottom;
				break;
			case DIRECTION_RIGHT : // 右
				// X
				content.setBackgroundResource(BG_RIGHT);
				position.x = anchorRect.right;
				// 中心
				position.y = (anchorRect.bottom - anchorRect.top) / 2 - content.getHeight() / 2 + anchorRect.top;
				break;
			case DIRECTION_LEFT : // 左

				// X
				content.setBackgroundResource(BG_LEFT);
				position.x = anchorRect.left - content.getWidth();
				// 中心
				position.y = (anchorRect.bottom - anchorRect.top) / 2 - content.getHeight() / 2 + anchorRect.top;
				break;
			case DIRECTION_CENTER : // 中央
				content.setBackgroundResource(BG_NORMAL);
				// X
				position.x = (anchorRect.right - anchorRect.left) / 2 - content.getWidth() / 2 + anchorRect.left;
				// 中心
				position.y = (anchorRect.bottom - anchorRect.top) / 2 - content.getHeight() / 2 + anchorRect.top;
				break;
			default :
				return false;
			}
			// Marks the background as chosen, so the setVisibility override no longer replaces it
			// with BG_NORMAL.
			backgroundSet = true;
			return true;
		}
		return false;
	}
	
	/**
	 * 起点矩形のサイズ拡大。
	 */
	private void expandAnchorRect() {
		// Example: the rect (100,200)-(300,260) with margin 40 becomes (60,160)-(340,300), then is
		// cut to this view's bounds.
		int margin = settings != null ? Settings2.marginOf(settings) : MENU_MARGIN;
		// The Rect given to showAroundRectWith is copied before widening, so the caller's own
		// object stays as it was. layoutPending limits this to one widening per show call.
		anchorRect = new Rect(anchorRect);
		anchorRect.left -= margin;
		anchorRect.right += margin;
		anchorRect.top -= margin;
		anchorRect.bottom += margin;
		// 画面内に丸める
		if (anchorRect.left < 0) anchorRect.left = 0;
		if (anchorRect.top < 0) anchorRect.top = 0;
		if (getWidth() < anchorRect.right) anchorRect.right = getWidth();
		if (getHeight() < anchorRect.bottom) anchorRect.bottom = getHeight();
	}

	/**
	 * 指定方向にメニューを置く余地があるかどうかを評価します。
	 */
	private boolean isClippedAt(byte direction) {
		// Returns true when the menu fits on that side of the widened rect; for TOP, the menu
		// height must be strictly less than rect.top. CENTER and unknown values return false here,
		// and tryDirection accepts CENTER on its own.
		switch (direction) {
		case DIRECTION_TOP :
			if (content.getHeight() < anchorRect.top) return true;
			break;
		case DIRECTION_BOTTOM :
			if (anchorRect.bottom < getHeight() - content.getHeight()) return true;
			break;
		case DIRECTION_LEFT :
			if (content.getWidth() < anchorRect.left) return true;
			break;
		case DIRECTION_RIGHT :
			if (anchorRect.right < getWidth() - content.getWidth()) return true;
			break;
		default :
			return false;
		}
		return false;
	}

	/**
	 * バックキーで表示中のポップアップを閉じます。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every BACK key-down, and closes the popup only when it is shown; other keys go
        // to the normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
            && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isShown()) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * ポップアップを閉じ、位置と背景を初期状態に戻します。
	 */
	public void dismiss() {
		// Returns background and margins to their idle values, clears the menu's own state and
		// discards the session registered by the last show.
		content.hide();
		content.setBackgroundResource(BG_NORMAL);
		setVisibility(INVISIBLE);
		contentParams.leftMargin = 0;
		contentParams.topMargin = 0;
		// リセット
		content.setLayoutParams(contentParams);
		content.reset();
		CallbackRegistry.discardCallback(session);
	}

	/**
	 * UIと背景はそのままに表示を消去します。
	 */
	public void hide() {
		// Unlike dismiss, this keeps margins, background, the menu's state and the session.
		content.hide();
		setVisibility(INVISIBLE);
	}

	/**
	 * 指定位置にポップアップを表示します。
	 */
	public boolean showAt(int x, int y) {
		// Each show registers a new session and stores it for dismiss to discard. onShow runs
		// before the menu is asked to show, whether or not content.show then succeeds.
		session = CallbackRegistry.registerCallback();
		session.onShow();
		anchorMode = NONE;
		position.x = x;
		position.y = y;
		// If the menu does not show, the popup stays invisible and no placement is scheduled.
		boolean result = content.show();
		if (result) {
			setVisibility(VISIBLE);
			prepareLayout();
		}
		return result;
	}
	
	/**
	 * 既定の設定で矩形の周囲に表示します。
	 */
	public boolean showAroundRect(Rect r) {
		return showAroundRectWith(r, null);
	}
	
	/**
	 * このビューを矩形の周囲に現れるように配置します。
	 * @param r 配置先を決定するアンカーとなる矩形。
	 * @param s 配置設定。null の場合は既定値が適用されます。
	 * @return 表示した場合は true。
	 */
	public boolean showAroundRectWith(Rect r, Settings2 s) {
		session = CallbackRegistry.registerCallback();
		session.onShow();
		anchorMode = MODE_ANCHORED;
		// settings is kept after this call, so onTouchEvent also consults it during later showAt
		// displays until another anchored show replaces it.
		settings = s;
		anchorRect = r;
		boolean resule = content.show();
		if (resule) {
			setVisibility(VISIBLE);
			prepareLayout();
		}
		return resule;
	}
	
	/**
	 * イベントの座標に表示します。
	 * @param e タッチイベント。
	 * @return 表示した場合は true。
	 */
	public boolean showAtEvent(MotionEvent e) {
		return showAt((int) e.getX(), (int) e.getY());
	}

	private final Runnable layoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Shows the menu again after sizeListener hid it for placement.
			content.show();
			// Viewを再配置リクエストする。
			requestLayout();
		}
	};

    /**
     * 描画のたびにメニューの再レイアウトを要求します。
     * @param canvas 描画先。
     */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Viewを再配置リクエストする。
		content.requestLayout();
	}

	/**
	 * メニュー以外の部分へのタッチを扱います。
	 * 
     * @param event タッチイベント。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child handled arrive here. Returning false leaves the gesture
		// unhandled even after a dismiss.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 設定がない場合は既定どおり閉じる
			if (settings == null || settings.isDismissOnTouch()) dismiss();
		}
		return false;
	}

    private void prepareLayout() {
		layoutPending = true;
		// Margins left from an earlier placement that now lie beyond this view's size go back to
		// the top-left with the default background. The real placement waits for sizeListener,
		// which layoutPending enables.
		if (getWidth() < contentParams.leftMargin
			|| getHeight() < contentParams.topMargin) {
			// 前回の位置が画面外になっている場合。
			contentParams.leftMargin = 0;
			contentParams.topMargin = 0;
			content.setLayoutParams(contentParams);
			content.setBackgroundResource(BG_NORMAL);
		}
		requestLayout();
	}
	
	/**
	 * ショートカットアイコンのリスナの設定。
	 * @param listener
	 */
	public final void setOnShortcutIconListener(ShortcutIconListener listener) {
		shortcutListener = listener;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Gives the menu a default background the first time the popup becomes visible. After
		// tryDirection or this block has set backgroundSet, visibility changes leave the
		// background alone.
		if (!backgroundSet
			&& visibility == VISIBLE) {
			// 背景を設定していない場合。
			content.setBackgroundResource(BG_NORMAL);
			backgroundSet = true;
		}
	}
	
	private final MenuBar.MenuNodeListener itemListener = new MenuBar.MenuNodeListener() {
		
		@Override
		public boolean onNodeSelected(MenuNode item) {
			return false;
		}

		// Both boolean callbacks in this listener return false regardless of the
		// ShortcutIconListener.
		@Override
		public boolean onChildAdded(int index, MenuNode item) {
			if (shortcutListener != null) shortcutListener.onShortcutSelected(index);
			return false;
		}

		@Override
		public void onNodeClicked(MenuNode item) {
			if (shortcutListener != null)
				shortcutListener.onItemCreated(new MenuItemHandle(item));
		}
	};
}
