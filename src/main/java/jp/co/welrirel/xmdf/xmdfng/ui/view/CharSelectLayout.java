/*
 * Overlay layout for text selection in the reader: it draws start and end handle images beside the
 * selected characters and shows a ShortcutPopup around the selection, with items chosen by the
 * current mode. setSelection stores the mode, the copy limit and the share texts, then places the
 * menu. showHandle adds or moves the handle views. The popup listener turns a tapped item index
 * into a menu action, search, copy, share or colour change, and most of these clear the handles
 * and then call the CharSelectCallback. init must run first because it creates menuView and
 * computes the scaled handle sizes; on API 35 and later, window insets move the menu inside the
 * display cutout.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfUtil;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.menu.ShortcutPopup;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;
import jp.co.welrirel.xmdf.xmdfng.util.ColorPalette;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

/**
 * レイアウトパーツ。
 */
public class CharSelectLayout extends RelativeLayout implements
        CharSelectListeners.CharSelectChangeListener {
    // メニュー項目ID、および文字選択モードの値として使用する定数
    private static final int MODE_NONE = 0;
    
    /**
     * As a handle position this selects the start images and geometry; as a mode it makes
     * onItemCreated show only the mark-colour item.
     */
    private static final int MODE_START = 1;
    
    /**
     * As a handle position this selects the end images and geometry; as an action it is what the
     * mark-delete item (index 9) sends.
     */
    private static final int MODE_END = 2;
    
    /**
     * As a mode it shows only item 1; as an action it is sent by the dictionary item, and in
     * select mode it also hides the bookmark view.
     */
    private static final int MODE_COPY = 3;
    
    /**
     * Text-selection mode, the only one that fills the full item set in onItemCreated and ends the
     * selection in onMenuAction.
     */
    private static final int MODE_SELECT = 4;
    
    /**
     * Sent as the action by the Web search item (index 7); in select mode it ends the selection
     * first.
     */
    private static final int MODE_MARK = 5;
    
    private static final int MODE_SEARCH = 6;
    
    private static final int MODE_SHARE = 7;

    private static final int MODE_DICT = 8;
    
    private static final int MODE_WEB = 9;

    /** 説明:始点ハンドル画像。 */
    private static final int ICON_MARK_START = 
            R.drawable.char_select_start_handle;
    
    /** 説明:終点ハンドル画像。 */
    private static final int ICON_MARK_END =
            R.drawable.char_select_end_handle;

    /** 説明:始点ハンドル画像(isSel指定時)。 */
    private static final int ICON_MARK_START_SEL = 
            R.drawable.char_select_start_handle_sel;
    
    /** 説明:終点ハンドル画像(isSel指定時)。 */
    private static final int ICON_MARK_END_SEL =
            R.drawable.char_select_end_handle_sel;
    
    /** 説明:項目1のアイコン。 */
    private static final int ICON_MENU_COPY =
            R.drawable.char_select_menu_search;

    /** 説明:マーク登録・色変更・削除のアイコン。 */
    private static final int ICON_MENU_DICT =
            R.drawable.char_select_menu_mark;

    /** 説明:辞書検索のアイコン。 */
    private static final int ICON_MENU_COPY_ALT =
            R.drawable.char_select_menu_search;
    
    /** 説明:Web検索のアイコン。 */
    private static final int ICON_MENU_SEARCH =
            R.drawable.char_select_menu_web;

    /** 説明:本文検索のアイコン。 */
    private static final int ICON_MENU_MARK =
            R.drawable.char_select_menu_body_search;
    
    /** 説明:コピーのアイコン。 */
    private static final int ICON_MENU_MARK_COLOR =
            R.drawable.char_select_menu_copy;
    
    /** 説明:共有のアイコン。 */
    private static final int ICON_MENU_DEL =
            R.drawable.char_select_menu_share;

    /** 説明:項目0の文字列。 */
    private static final int STRING_MENU_BASE =
        R.string.char_select_menu_base;

    /** 説明:項目1の文字列。 */
    private static final int STRING_MENU_BASE_ALT =
            STRING_MENU_BASE;

    /** 説明:マーク登録の文字列。 */
    private static final int STRING_MENU_SHARE =
            R.string.char_select_menu_mark;

    /** 説明:マーク色変更の文字列。 */
    private static final int STRING_MENU_WEB =
            R.string.char_select_menu_mark_color;

    /** 説明:マーク削除の文字列。 */
    private static final int STRING_MENU_BODY =
            R.string.char_select_menu_mark_delete;

    /** 説明:辞書検索の文字列。 */
    private static final int STRING_MENU_DICT =
            R.string.char_select_menu_dict;
    
    /** 説明:Web検索の文字列。 */
    private static final int STRING_MENU_MARK =
            R.string.char_select_menu_web;
    
    /** 説明:本文検索の文字列。 */
    private static final int STRING_MENU_COLOR =
            R.string.char_select_menu_body_search;
    
    /** 説明:コピーの文字列。 */
    private static final int STRING_MENU_DEL =
            R.string.char_select_menu_copy;

    /** 説明:共有の文字列。 */
    private static final int STRING_MENU_SEARCH =
            R.string.char_select_menu_share;

    /** 説明:ハンドル基準サイズ(136)。 */
    private static final int HANDLE_REF_WIDTH = 136;
    
    /** 説明:ハンドル基準サイズ(148)。 */
    private static final int HANDLE_REF_HEIGHT = 148;

    /** 説明:ハンドル基準余白。 */
    private static final int HANDLE_REF_MARGIN = 12;
    
    /** 説明:ハンドル基準オフセット。 */
    private static final int HANDLE_REF_OFFSET = 121;

    /** 説明:ハンドル基準の線太さ。 */
    private static final int HANDLE_REF_STROKE = 3;

    
    /** 説明:ハンドル基準サイズ(136)。 */
    private static final int HANDLE_REF_WIDTH_ALT = 136;
    
    /** 説明:ハンドル基準サイズ(148)。 */
    private static final int HANDLE_REF_HEIGHT_ALT = 148;

    /** 説明:ハンドル基準余白。 */
    private static final int HANDLE_REF_MARGIN_ALT = 12;
    
    /** 説明:ハンドル基準オフセット。 */
    private static final int HANDLE_REF_OFFSET_ALT = 121;

    /** 説明:ハンドル基準の線太さ。 */
    private static final int HANDLE_REF_STROKE_ALT = 3;

    /** 説明:ハンドル幅。 */
    private int regularHandleWidth;

    /** 説明:ハンドル高さ。 */
    private int regularHandleHeight;

    /** 説明:ハンドル余白。 */
    private int regularHandleInset;
    
    /** 説明:ハンドルオフセット。 */
    private int regularHandleOffset;
    
    /** 説明:ハンドル線太さ。 */
    private int regularHandleStroke;

    /** 説明:ハンドル高さ(isSel指定時)。 */
    private int altHandleWidth;

    /** 説明:始点ハンドルの上方向オフセット(isSel指定時)。 */
    private int altHandleHeight;

    /** 説明:終点ハンドルの上方向オフセット(isSel指定時)。 */
    private int altHandleInset;
    
    /** 説明:ハンドルの左方向オフセット(isSel指定時)。 */
    private int altHandleOffset;
    
    /** 説明:ハンドルの右方向の追加幅(isSel指定時)。 */
    private int altHandleStroke;
    
    

    /** 説明:コンテキスト参照。 */
    private Context context;
    
    /** 説明:始点ハンドル。 */
    private CharSelectImageView startHandle = null;

    /** 説明:終点ハンドル。 */
    private CharSelectImageView endHandle = null;

    /** 説明:始点矩形。 */
    private Rect startPointRect = null;

    /** 説明:終点矩形。 */
    private Rect endPointRect = null;

    /** 説明:選択時メニュー表示にて使用。 */
    private boolean direction = false;

    /** 説明:文字選択状態リスナ。 */
    private CharSelectListeners.CharSelectCallback charSelectListener = null;

    /** 説明:文字選択モード。 */
    private byte mode = MODE_NONE;

    /** 説明:マーク情報。 */
    private XmdfMarkInfo markInfo = null;
    
    /** 説明:検索文字。 */
    private String searchString = null;

    /** 説明:最大コピー文字数。 */
    private int maxCopyLength = 0;

    /** 説明:テキスト共有用の開始テキスト. */
    private String startText = null;

    /** 説明:テキスト共有用の終了テキスト. */
    private String endText = null;
    
    /** 説明:メニュー表示。 */
    private ShortcutPopup menuView;

    /**
     * Both constructors go through init, so menuView and the handle sizes exist before any other
     * method runs.
     */
    public CharSelectLayout(Context context) {
        super(context);
        init(context);
    }

    public CharSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Called from insetsListener only when the callback allows shortcuts; fresh params start with
     * zero margins, so each call sets the margins to the cutout and never adds up older values.
     */
    @TargetApi(35)
    public void applyDisplayCutout(Insets displayCutout) {
        LayoutParams lp = new LayoutParams(
        		LayoutParams.MATCH_PARENT, 
        		LayoutParams.MATCH_PARENT
                );

        // Example: a cutout inset of 80 at the top gives the menu topMargin 80, and the other
        // sides stay at their own inset.
        lp.topMargin +=  displayCutout.top;
        lp.leftMargin +=  displayCutout.left;
        lp.rightMargin +=  displayCutout.right;
        lp.bottomMargin +=  displayCutout.bottom;

        menuView.setLayoutParams(lp);
    }
    
    /**
     * Registered only on API 35 and later by init; the insets are returned as they came, so other
     * views still receive them.
     */
    private View.OnApplyWindowInsetsListener insetsListener = new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            if (android.os.Build.VERSION.SDK_INT >= 35) {
                // Without a callback, or when it refuses shortcuts, the menu keeps its current
                // layout params.
                if (charSelectListener != null && charSelectListener.canShowShortcuts()) {
                    Insets displayCutout = insets.getInsets(WindowInsets.Type.displayCutout());
                    applyDisplayCutout(displayCutout);
                }
            }
            return insets;
        }
    };

    /**
     * Maps a tapped item index to its action; the indices are the ones onItemCreated passes to
     * updateItem. Example: item 3 (dictionary string) calls onMenuAction(MODE_COPY), item 9
     * (delete string) sends MODE_END, and item 7 sends MODE_MARK.
     */
    private ShortcutPopup.ShortcutIconListener menuListener = new ShortcutPopup.ShortcutIconListener(){
		@Override
		public boolean onShortcutSelected(int selected) {
			switch (selected) {
			// Items 0 and 1 send the current mode back as the action, so the callback gets
			// MODE_START or MODE_COPY depending on which mode built the menu.
			case 0: {
				// BASE selected
				onMenuAction(mode);
				break;
			}
			case 1: {
				// BASE(TEXT_SEARCH) selected
				onMenuAction(mode);
				break;
			}
			case 2: {
				// MARK
				AppLogger.logDebug("selected char select menu:MARK_DECIDE");
				onMenuAction((byte) MODE_START);
				break;
			}
			case 3: {
				// DICT_SEARCH
				AppLogger.logDebug("selected char select menu:DICT_SEARCH");
				onMenuAction((byte) MODE_COPY);
				break;
			}
			case 4: {
				// BODY_SEARCH
				AppLogger.logDebug("selected char select menu:BODY_SEARCH");
				searchSelectedText(searchString);
				break;
			}
			case 5: {
				// COPY
				AppLogger.logDebug("selected char select menu:COPY");
				copyTextToClipboard(searchString);
				break;
			}
			case 6: {
				// SHARE
				AppLogger.logDebug("selected char select menu:SHARE");
				shareSelectedText(searchString);
				break;
			}
			case 7: {
				// WEB_SEARCH
				AppLogger.logDebug("selected char select menu:WEB_SEARCH");
				onMenuAction((byte) MODE_MARK);
				break;
			}
			case 8: {
				// MARK_COLOR_CHG
				AppLogger.logDebug("selected char select menu:MARK_COLOR_CHG");
				notifyCharSelectListener();
				break;
			}
			case 9: {
				// MARK_DEL
				AppLogger.logDebug("selected char select menu:MARK_DEL");
				onMenuAction((byte) MODE_END);
				break;
			}
			}
			// Returns true for every index, including any the switch does not handle.
			return true;
		}

		@Override
		public boolean canShowShortcuts() {
			// Delegates directly, so charSelectListener must be set before the popup asks.
			return charSelectListener.canShowShortcuts();
		}
		
		@Override
		public void onItemCreated(ShortcutPopup.MenuItemHandle item) {
			// Builds the items for the current mode; modes other than START, COPY and SELECT add
			// no items.
			if(mode == MODE_START) {
				// マークの色に応じたアイコンで項目を表示する
				item.updateItem(0, BookshelfUtil.getSortDescRes(ColorPalette.indexOfColor(markInfo.getMarkColor()))
						, STRING_MENU_BASE, true);

			} else if(mode == MODE_COPY) {
				// Item 1 uses the search drawable with the base string.
				item.updateItem(1, ICON_MENU_COPY, STRING_MENU_BASE_ALT, true);
				
			} else if(mode == MODE_SELECT) {
				// 特殊な種別のコンテンツ、テキストファイルではマーク関連の項目を出さない
				if ((!isSpecialBookType()) && (!isTextFile())) {
					// A markable selection gets only the delete item (9); otherwise it gets the
					// colour item (8) and the register item (2).
					if (charSelectListener.isMarkable()) {
						// マーク削除
						item.updateItem(9, ICON_MENU_DICT, STRING_MENU_BODY, true);
					} else {
						// マーク色変更、マーク登録
						item.updateItem(8, ICON_MENU_DICT, STRING_MENU_WEB, true);
						item.updateItem(2, ICON_MENU_DICT, STRING_MENU_SHARE, true);
					}
				}
				
				// 辞書検索
				item.updateItem(3, ICON_MENU_COPY_ALT, STRING_MENU_DICT, true);
				// The dictionary item is drawn as selected when the callback reports a selected
				// mark.
				item.setChildSelected(3, charSelectListener.isMarkSelected());

				// Web検索
				item.updateItem(7, ICON_MENU_SEARCH, STRING_MENU_MARK, true);

				// 本文検索
				item.updateItem(4, ICON_MENU_MARK, STRING_MENU_COLOR, true);
				
				// The copy item appears only for a positive limit, because copyTextToClipboard
				// cuts the text to maxCopyLength characters.
				if (maxCopyLength > 0) {
					// コピー
					item.updateItem(5, ICON_MENU_MARK_COLOR, STRING_MENU_DEL, false);
				}
				// The share item is switched by the share_enabled boolean resource.
				if (getContext().getResources().getBoolean(R.bool.share_enabled)) {
					// 共有
					item.updateItem(6, ICON_MENU_DEL, STRING_MENU_SEARCH, false);
				}
			}
		}
		
    };

    /**
     * 
     * PopupMenu を隠す。
     * 
     */
    private void hideMenu() {
        // menuView is created in init, so it is non-null from construction on.
        menuView.dismiss();
    }

    /**
     * 
     * 矩形をメニュー左上基準の座標に変換し、メニュー内に収まるよう補正する
     * 
     * @param pointRect
     * @return 補正後の矩形
     */
    private Rect clampRectToMenu(Rect pointRect) {
        // Turns a rect in layout coordinates into coordinates relative to the menu's top-left
        // corner, then slides it inside the menu, keeping its size where it fits. Example: menu at
        // (100,50), 400 wide, 300 high; rect (450,60,520,90) becomes (350,10,420,40), then its
        // right edge 420 > 400 shifts it to (330,10,400,40).
        Rect correctedPoint = new Rect(pointRect);
        // Without a menu the caller gets an unchanged copy of the rect.
        Rect menuPoint = null;
        if (menuView != null) {
            menuPoint = new Rect(menuView.getLeft(),
            		menuView.getTop(), 
            		menuView.getRight(),
                    menuView.getBottom());
        }
        if (menuPoint != null) {
            int menuWidth = menuPoint.right - menuPoint.left;
            int menuHeight = menuPoint.bottom - menuPoint.top;
            // まず、メニューバー左上起点となるように調整
            correctedPoint.left -= menuPoint.left;
            correctedPoint.top -= menuPoint.top;
            correctedPoint.right -= menuPoint.left;
            correctedPoint.bottom -= menuPoint.top;

            // 次に、右端が過ぎている場合は調整
            if (correctedPoint.right > menuWidth) {
                correctedPoint.left -= Math.abs(correctedPoint.right - menuWidth);
                correctedPoint.right = menuWidth;
            }
            // 次に、下端が過ぎている場合は調整
            if (correctedPoint.bottom > menuHeight) {
                correctedPoint.top -= Math.abs(correctedPoint.bottom
                        - menuHeight);
                correctedPoint.bottom = menuHeight;
            }
            // 次に、左端が過ぎている場合は調整
            if (correctedPoint.left < 0) {
                correctedPoint.right += Math.abs(correctedPoint.left);
                correctedPoint.left = 0;
            }
            // 最後に、上端が過ぎている場合は調整
            if (correctedPoint.top < 0) {
                correctedPoint.bottom += Math.abs(correctedPoint.top);
                correctedPoint.top = 0;
            }
        }
        return correctedPoint;
    }

    /**
     * 
     * クリップボードへコピー
     * 
     * @param copyText コピー対象文字列
     */
    @SuppressLint("NewApi")
	private void copyTextToClipboard(String copyText) {
        // Null or empty text copies nothing and shows no toast.
        if (copyText == null) {
            return;
        }
        if (copyText.length() == 0) {
            return;
        }

        String toastMsg = ""; //$NON-NLS-1$
        // 最大コピー文字数をこえている場合、その位置で文字列を切り捨て
        boolean isOverCtr = false;
        // Example: with maxCopyLength 100, a 150-character text is cut to its first 100 characters
        // and the truncation message is chosen.
        if (copyText.length() > maxCopyLength) {
            copyText = copyText.substring(0, maxCopyLength);
            isOverCtr = true;
        }
        // 選択コピー。クリップボードにコピーする
        int sdkVer = android.os.Build.VERSION.SDK_INT;
        // Uses context, so this fails after releaseResources has set context to null.
        ClipboardManager clipboard = (ClipboardManager) context
                .getApplicationContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
        ClipData.Item clipItem = new ClipData.Item(copyText);
        String[] mimeTypes = new String[1];
        mimeTypes[0] = "text/plain"; //$NON-NLS-1$
        // The clip has one plain-text item labelled "data" and replaces the current primary clip.
        ClipData clipData = new ClipData("data", mimeTypes, //$NON-NLS-1$
                clipItem);
        clipboard.setPrimaryClip(clipData);
        // Above API 31 a toast appears only when the text was cut; at 31 and below one always
        // appears, worded by whether it was cut.
        if (sdkVer > 31) {
            // API 32以上ではコピー完了の表示は行わず、切り捨て時のみ表示する
            if (isOverCtr) {
                toastMsg = context.getString(R.string.msg_copy_truncated, maxCopyLength);
            }
        } else {
            if (!isOverCtr) {
                toastMsg = context.getString(R.string.msg_copy_complete);
            } else {
                toastMsg = context.getString(R.string.msg_copy_complete_truncated, maxCopyLength);
            }
        }
        // コピーを行った旨を表示する
        if (!toastMsg.isEmpty()) {
            UiDialogs.showToastText(context, toastMsg);
        }
    }

    /**
     * 
     * メニュー押下時アクション
     * 
     * @param action アクション種別
     */
    public void onMenuAction(byte action) {
        // Handles and the menu go first, so nothing stays on screen while the callback acts.
        clearHandles();

        if (charSelectListener != null) {
            // テキスト選択中にマーク登録・マーク削除・Web検索を行った場合、選択状態は解除する
            if (mode == MODE_SELECT && (action == MODE_START || action == MODE_END || action == MODE_MARK)) {
                charSelectListener.endAnyCharSelect();
            }
            // In start mode the mark colour palette is also hidden.
            if (mode == MODE_START) {
                charSelectListener.setVisiblePalette(false);
            }
            // Reset comes before performMenuAction, which receives the markInfo set through
            // setMarkInfo; that value can still be null.
            charSelectListener.onCharSelectReset();
            charSelectListener.performMenuAction(markInfo, action);
            if (mode == MODE_SELECT) {
                // 選択を終了させる
                charSelectListener.onCharSelectEnd();
                
                // The dictionary item sends MODE_COPY, so here a dictionary action in select mode
                // also hides the bookmark view.
                if (action == MODE_COPY) {
					BookmarkManager2.getInstance(getContext()).hideView();
                }
            }
        }
        // The mode returns to none even when no callback is set.
        mode = MODE_NONE;
    }

    /**
     * 
     * マーク登録のアクションを実行する
     * 
     */
    public void showDefaultMenu() {
    	// Runs the same action as the register item (index 2).
    	onMenuAction((byte) MODE_START);
    }
    
    /**
     * 
     * 保持しているビュー、リスナ、情報を解放する
     * 
     */
    public void releaseResources() {
        // removeAllViews also removes menuView, which is not rebuilt here.
        removeAllViews();
        // clearHandles calls charSelectListener.setVisiblePalette, so it has to run before the
        // listener is set to null.
        this.clearHandles();
        charSelectListener = null;
        markInfo = null;
        searchString = null;
        // After this, copy and share cannot run because they need context.
        context = null;
        if(android.os.Build.VERSION.SDK_INT >= 35) {
        	this.setOnApplyWindowInsetsListener(null);
        }
    }
    
    /**
     * Returns 0 for any position other than MODE_START or MODE_END.
     */
    private int getHandleIconRes(int mode, boolean isSel) {
		int resId = 0;
		if(isSel) {
			if (mode == MODE_START) {
				resId = ICON_MARK_START_SEL;
			} else if (mode == MODE_END) {
				resId = ICON_MARK_END_SEL;
			}
		} else {
			if (mode == MODE_START) {
				resId = ICON_MARK_START;
			} else if (mode == MODE_END) {
				resId = ICON_MARK_END;
			}
		}
		return resId;
	}
	
	/**
	 * ハンドル表示矩形を算出
	 * @param handleRect
	 * @param mode モード
	 * @param isSel 選択モード
	 * @return ハンドル表示矩形
	 */
	private Rect computeHandleRect(Rect handleRect, int mode, boolean isSel) 
	{
		// Returns null for a null rect or a position other than start or end; callers check this
		// before placing a view.
		Rect rc = null;
		if(handleRect == null) return null;
		if(mode != MODE_START && mode != MODE_END) return null;

		int top = 0;
		int left = 0;
		int right;
		int bottom;
		

		// With scale 1 and a character rect (200,300,220,340): isSel start gives
		// (197,164,341,312), a box above the text that spans its width plus 124; isSel end gives
		// (79,328,223,476), a box just below the text.
		if(isSel) {
			// 選択モード
			if(mode == MODE_START) {
				left = handleRect.left-altHandleStroke;
				top = handleRect.top-altHandleHeight;
			} else if(mode == MODE_END) {
				left = handleRect.left-altHandleOffset;
				top = handleRect.bottom-altHandleInset;
			}
			right = left + handleRect.width() + altHandleOffset + altHandleStroke;
			bottom = top + altHandleWidth;			
		} else {
			// ハンドル
			if(mode == MODE_START) {
				left = handleRect.left-regularHandleHeight;
				top = handleRect.top-regularHandleOffset;
			} else if(mode == MODE_END) {
				left = handleRect.right-regularHandleInset;
				top = handleRect.top-regularHandleStroke;
			}
			right = left + regularHandleWidth;
			bottom = top + handleRect.height() + regularHandleOffset + regularHandleStroke;
		}
		rc = new Rect(left, top, right, bottom);
		return rc;
	}
    
    /**
     * FIT_XY stretches the handle image to fill the computed rect exactly.
     */
    private void addIconView(ImageView view, int id, Rect handleRect) {
		addScaledIconView(view, id, handleRect, ImageView.ScaleType.FIT_XY);
    }
    
    /**
     * handleRect must be non-null because its size is read at once; the view sits at the rect's
     * left/top margins in this RelativeLayout.
     */
    private void addScaledIconView(ImageView view, int id, Rect handleRect, ImageView.ScaleType scale) {
		if(view != null) {
			view.setScaleType(scale);
			view.setImageResource(id);
			
			LayoutParams lp = new LayoutParams(handleRect.width(), handleRect.height());
			lp.leftMargin = handleRect.left;
			lp.topMargin = handleRect.top;
			addView(view, lp);
			view.setVisibility(ImageView.VISIBLE);
			// Added views would otherwise draw over the popup, so the menu is brought back to the
			// top after each handle.
			menuView.bringToFront();
		}
	}

    /**
     * Does nothing unless both rects are present; the menu is placed around their union.
     */
    private void showCharSelMenu(Rect startPointRect, Rect endPointRect) {
		if (startPointRect != null && endPointRect != null) {
			AppLogger.logDebug("selected char menu show");

			AppLogger.logDebug(AppLogger.describeMarkInfo(markInfo));
			
			Rect bound = new Rect();
			// The union covers both ends whichever comes first on screen, for example in vertical
			// text.
			bound.left = Math.min(startPointRect.left, endPointRect.left);
			bound.right = Math.max(startPointRect.right, endPointRect.right);
			bound.top = Math.min(startPointRect.top, endPointRect.top);
			bound.bottom = Math.max(startPointRect.bottom, endPointRect.bottom);

			ShortcutPopup.Settings2 settings = new ShortcutPopup.Settings2(direction);
			// Touching elsewhere does not close the menu; it closes through hideMenu when an
			// action runs or handles are cleared.
			settings.setDismissOnTouch(false);
			// The listener is set again on every show, so the popup always reports to this layout.
			menuView.setOnShortcutIconListener(menuListener);
			menuView.showAroundRectWith(bound, settings);
		}
	}
    
    /**
     * Called by the mark-colour item (index 8); unlike most actions it keeps the handles and menu.
     */
    private void notifyCharSelectListener() {
		if(charSelectListener != null) {
			// マーク色を変更する
			charSelectListener.onChangeMarkColor();
		}
	}

	/**
	 * Clearing the field lets the next showHandle create a fresh view instead of moving a removed
	 * one.
	 */
	private void removeHandle(int handlePos) {
		if(handlePos == MODE_START) {
			removeHandleView(startHandle);
			startHandle = null;
		} else if(handlePos == MODE_END) {
			removeHandleView(endHandle);
			endHandle = null;
		}
	}

	/**
	 * The view is hidden, taken out of the layout and left without an image.
	 */
	private void removeHandleView(ImageView handleView) {
		if(handleView != null) {
			handleView.setVisibility(ImageView.INVISIBLE);
			removeView(handleView);
			clearHandleBitmap(handleView);
		}
	}
    
	private void clearHandleBitmap(ImageView handle) {
		if(handle != null) {
			handle.setImageBitmap(null);
		}
	}
	
    /**
     * Reuses the existing view: its image can switch between the normal and isSel versions, and it
     * moves through new layout params.
     */
    private void updateHandleView(ImageView handleView, Rect pointRect, boolean isSel, int pos) {
    	if(handleView != null && pointRect != null) {
			int resId = getHandleIconRes(pos, isSel);
			handleView.setImageResource(resId);
			LayoutParams lp = new LayoutParams(pointRect.width(), pointRect.height());
			lp.leftMargin = pointRect.left;
			lp.topMargin = pointRect.top;
			handleView.setLayoutParams(lp);
			handleView.requestLayout();
		}
    }
    
    /**
     * ContentsManager.getMimeType must not return null, because equals is called on it.
     */
    private boolean isTextFile() {
    	boolean isTextFile = false;
    	
		ContentsManager cm = ContentsManager.getInstance();
		String contentType = cm.getMimeType();
		if (contentType.equals("application/x-zaurus-zbk")
				|| contentType.equals("text/plain")) {
			isTextFile = true;
		}
		return isTextFile;
    }
    
    /**
     * Content types 8, 9 and 10 hide the mark items in onItemCreated.
     */
    private boolean isSpecialBookType() {
    	boolean isSpecial = false;
    	
    	ContentsManager cm = ContentsManager.getInstance();
		int contentType = cm.getContentType();
		if(contentType == 8 
				|| contentType == 9 
				|| contentType == 10) {
			isSpecial = true;
		}
		
		return isSpecial;
    }
    
    private void init(Context context) {
    	
    	this.context = context;
    	WindowManager wm;
    	Display display;
    	
		// From API 30 the display comes from the context; before that, from the window manager.
		if (android.os.Build.VERSION.SDK_INT >= 30) {
			display = context.getDisplay();
		} else {
			wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
		}

		DisplayMetrics dm = new DisplayMetrics();
    	display.getMetrics(dm);
    	float scaledDensity = dm.scaledDensity;
    	// The start-handle drawable's native height, compared with the 148 reference, picks the
    	// divisor used to scale the handle size.
    	Drawable baseIcon = ContextCompat.getDrawable(context, ICON_MARK_START);
    	int dpi = DeviceCompat.getDensityDpi(context);
    	// 該当する条件がない場合は等倍
    	float scale = 1.0f;

        if (baseIcon.getIntrinsicHeight() > HANDLE_REF_HEIGHT) {
            if (dpi > 320) {
                scale = scaledDensity / 2.0f;
            } else if (dpi > 240 && scaledDensity < 320) {
                scale = scaledDensity / 1.5f;
            } else if (dpi > 160 && scaledDensity < 240) {
                scale = scaledDensity / 1.0f;
            } else if (dpi > 120 && scaledDensity < 160) {
                scale = scaledDensity / 0.75f;
            }
        } else if (baseIcon.getIntrinsicHeight() < HANDLE_REF_HEIGHT) {
            if (dpi > 240 && scaledDensity < 320) {
                scale = scaledDensity / 2.0f;
            } else if (dpi > 160 && scaledDensity < 240) {
                scale = scaledDensity / 1.5f;
            } else if (dpi > 120 && scaledDensity < 160) {
                if (dpi == 160) {
                    scale = scaledDensity / 1.5f;
                } else {
                    scale = scaledDensity / 1.0f;
                }
            } else if (dpi < 120) {
                scale = scaledDensity / 0.75f;
            }            
        }
		
    	// The menu is added before any handle, and addScaledIconView brings it back to the front
    	// each time.
    	menuView = new ShortcutPopup(this.getContext());
		addView(menuView);
    					
		// regularHandleWidth comes from the 148 reference and regularHandleHeight from the 136
		// reference; computeHandleRect uses them with those meanings.
		regularHandleWidth = Math.round(HANDLE_REF_HEIGHT * scale);

		regularHandleHeight = Math.round(HANDLE_REF_WIDTH * scale);
		
		regularHandleInset = Math.round(HANDLE_REF_MARGIN * scale);
		
		regularHandleOffset = Math.round(HANDLE_REF_OFFSET * scale);
		
		regularHandleStroke = Math.round(HANDLE_REF_STROKE * scale);
		
		// The alt values use the same reference numbers and scale, so they match the regular ones.
		altHandleWidth = Math.round(HANDLE_REF_HEIGHT_ALT * scale);
		
		altHandleHeight = Math.round(HANDLE_REF_WIDTH_ALT * scale);
		
		altHandleInset = Math.round(HANDLE_REF_MARGIN_ALT * scale);
		
		altHandleOffset = Math.round(HANDLE_REF_OFFSET_ALT * scale);
		
		altHandleStroke = Math.round(HANDLE_REF_STROKE_ALT * scale);

		int sdkVer = android.os.Build.VERSION.SDK_INT;
    	// The insets listener exists only on API 35 and later, matching the removal in
    	// releaseResources.
    	if(sdkVer >= 35) {
    		this.setOnApplyWindowInsetsListener(insetsListener);
    	}
    }
    
	/**
	 * The first call for a position creates and adds the handle view; later calls move the
	 * existing one and refresh its image.
	 */
	public void showHandle(Rect pointRect, boolean isSel, int pos) {
		if(pos == MODE_START) {
	    	// 始点記号を表示する
			if(startHandle == null) {
				int resId = getHandleIconRes(pos, isSel);
				Rect handleRect = computeHandleRect(pointRect, pos, isSel);
				if(pointRect != null) {
					startHandle = new CharSelectImageView(getContext());
		    		// The handle reports drags through this layout's onChangePoint, which passes
		    		// them on to the callback.
		    		startHandle.setCharSelectChangePointListener(this);
		    		startHandle.setChangeMode(pos);
					addIconView(startHandle, resId, handleRect);
				}
			} else {
				Rect handleRect = computeHandleRect(pointRect, pos, isSel);
				if(handleRect != null) {
					updateHandleView(startHandle, handleRect, isSel, pos);
				}
			}
    	} else if(pos == MODE_END) {
			// The end handle is created only when computeHandleRect returned a rect.
			if(endHandle == null) {
				int resId = getHandleIconRes(pos, isSel);
				Rect handleRect = computeHandleRect(pointRect, pos, isSel);
				if(handleRect != null) {
					endHandle = new CharSelectImageView(getContext());
					endHandle.setCharSelectChangePointListener(this);
	                // 終点記号を表示する
					endHandle.setChangeMode(pos);
					addIconView(endHandle, resId, handleRect);
				}
			} else {
				Rect handleRect = computeHandleRect(pointRect, pos, isSel);
				if(handleRect != null) {
					updateHandleView(endHandle, handleRect, isSel, pos);
				}
			}
    	}
	}
    
	/**
	 * The mode is stored first, because onItemCreated reads it while the popup builds its items.
	 */
	public void setSelection(Rect startPointRect, Rect endPointRect, byte mode, int maxCopyLength, String startText, String endText) {

        this.mode = mode;
        this.maxCopyLength = maxCopyLength;
        this.startText = startText;
        this.endText = endText;
        // The stored rects are copies in layout coordinates, returned by the getters; the menu is
        // placed with the menu-relative, clamped rects.
        this.startPointRect = new Rect(startPointRect);
        this.endPointRect = new Rect(endPointRect);
        Rect start = this.clampRectToMenu(startPointRect);
        Rect end = this.clampRectToMenu(endPointRect);
        
        showCharSelMenu(start, end);
    }


	/**
     * 選択中のテキストを共有する。
     * 
     * @param text 共有対象文字列
     */
    private void shareSelectedText(String text) {
        // Shares startText and endText from the last setSelection.
        this.clearHandles();
		EBookUtil.shareText(context.getApplicationContext(), startText, endText);
    }

    /**
     * 
     * テキスト検索
     * 
     * @param search 検索文字列
     */
    private void searchSelectedText(String search) {
        // Handles and the menu are cleared, then the callback is reset and ended before the search
        // starts, and the mode returns to none.
        this.clearHandles();
        if (charSelectListener != null) {
        	// テキスト選択中の場合は選択を解除する
        	if (mode == MODE_SELECT) {
        		charSelectListener.endAnyCharSelect();
        	}
        	charSelectListener.onCharSelectReset();
            charSelectListener.onCharSelectEnd();
			charSelectListener.onSearchText(search);
        }

        mode = MODE_NONE;
    }

    /**
     * 
     * ハンドル位置の変更をリスナに通知する
     * 
     * @param siteId 表示サイトID
     */
    @Override
    public void onChangePoint(int siteId) {
        // Receives handle drags from CharSelectImageView and does nothing without a callback.
        if (charSelectListener != null) {
            charSelectListener.onChangePoint(siteId);
        }
    }

    /**
     * 
     * メニューとハンドルを消去する
     * 
     */
    public void clearHandles() {
    	// charSelectListener must be set, because the palette is hidden through it.
    	hideMenuView();
		removeHandle(MODE_START);
		removeHandle(MODE_END);
		charSelectListener.setVisiblePalette(false);
    }

    
    public void hideMenuView() {
    	hideMenu();
    }

    /**
     * 終点矩形を取得します。
     * 
     * @return the CharSelEndPointRect
     */
    public Rect getCharSelEndPointRect() {
        // Returns the copy stored by setSelection, or null before the first call.
        return endPointRect;
    }

    /**
     * 始点矩形を取得します。
     * 
     * @return the CharSelStartPointRect
     */
    public Rect getCharSelStartPointRect() {
        return startPointRect;
    }

    /**
     * マーク情報を設定します。
     * 
     * @param markInfo the markInfo to set
     */
    public void setMarkInfo(XmdfMarkInfo markInfo) {
        // Read for its colour in start mode by onItemCreated and passed to performMenuAction.
        this.markInfo = markInfo;
    }

    /**
     * 検索文字列を格納します。
     * 
     * @param searchString the searchString to set
     */
    public void setSearchString(String searchString) {
        // Null clears the string; the stored value is what the search and copy items use.
        if (searchString == null) {
            this.searchString = null;
            return;
        }
        this.searchString = new String(searchString);
    }

    /**
     * 実際の選択状態を処理するlistener を設定します。
     * 
     * @param charSelectListener the charSelectListener to set
     */
    public void setCharSelectListener(
            CharSelectListeners.CharSelectCallback charSelectListener) {
        // Must be set before the popup is shown or handles are cleared, since both call it.
        this.charSelectListener = charSelectListener;
    }

    /**
     * direction のセッタです。
     * 
     * @param direction the direction to set
     */
    public void setDirection(boolean direction) {
        // Read only when the menu is next shown, where it goes into ShortcutPopup.Settings2.
        this.direction = direction;
    }

    /**
     * エラーが発生した場合にリスナを呼び出します。
     *
     * @param e 発生した例外
     */
	@Override
	public void onError(Exception e) {
		// Errors are forwarded only while a callback is set.
		if(charSelectListener != null) {
			charSelectListener.onError(e);
		}
		
	}

}
