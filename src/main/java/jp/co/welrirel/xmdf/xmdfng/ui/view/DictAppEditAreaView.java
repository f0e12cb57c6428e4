/*
 * Stacks a search-input row with four status icons inside a frame, scales icons and margins from
 * the base font size, and can render the row for any InputRegion onto a caller's canvas. initViews
 * inflates the row once. setSearchInfo stores the current region and paints its icons, while
 * drawSearchInfo briefly paints another region's icons, snapshots the row and then restores the
 * stored region. setViewMode with MODE_EDIT adds a second copy of the row when it is first needed.
 * That copy's icons are invisible and its background transparent, so only its edit field shows
 * over the first, and getEditText then returns that field.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.ui.view.DictSearchView2.InputRegion;

public class DictAppEditAreaView extends FrameLayout {

	private View baseView = null;
	private EditText secondEditText;
	private EditText editText;
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView icon4;
	/**
	 * Region whose icons are normally shown; drawSearchInfo restores it after each snapshot.
	 */
	private InputRegion searchInfo;

	private static final int RES_ICON_1_OFF = ConstantAliases.IntAliasGroupG.ICON_1_OFF;
	private static final int RES_ICON_1_ON = ConstantAliases.IntAliasGroupG.ICON_1_ON;
	private static final int RES_ICON_2_OFF = ConstantAliases.IntAliasGroupG.ICON_2_OFF;
	private static final int RES_ICON_2_ON = ConstantAliases.IntAliasGroupG.ICON_2_ON;
	private static final int RES_ICON_3_OFF = ConstantAliases.IntAliasGroupG.ICON_3_OFF;
	private static final int RES_ICON_3_ON = ConstantAliases.IntAliasGroupG.ICON_3_ON;
	private static final int RES_ICON_4_OFF = ConstantAliases.IntAliasGroupG.ICON_4_OFF;
	private static final int RES_ICON_4_ON = ConstantAliases.IntAliasGroupG.ICON_4_ON;

	/**
	 * Shared by icon1 here and in the MODE_EDIT copy; initViews replaces its size and margin with
	 * scaled values.
	 */
	private LinearLayout.LayoutParams firstIconLayoutParams = new LinearLayout.LayoutParams(
			ICON_SIZE, ICON_SIZE) {
		{
			leftMargin = ICON_MARGIN_LEFT;
		}
	};

	/**
	 * One instance shared by icons 2 to 4 of both rows, so a change to it affects all six.
	 */
	private LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(ICON_SIZE,
			ICON_SIZE);

	/**
	 * Taken from the inflated edit field and reused for secondEditText, so both fields share the
	 * same margins.
	 */
	private LinearLayout.LayoutParams editLayoutParams;

	public static final int MODE_NORMAL = 0;

	public static final int MODE_EDIT = 1;

	public static final int MODE_HIDDEN = 2;

	/**
	 * Only MODE_EDIT changes which field getEditText returns.
	 */
	private int viewMode = MODE_NORMAL;

	/**
	 * Set by releaseIcons while the view is still attached, so onDetachedFromWindow clears the
	 * icons later.
	 */
	private boolean recycled = false;

	private int iconResId;

	/**
	 * Base sizes, always scaled through FontInfoManager.getSizeFromBaseFontSize before use.
	 */
	private static final int ICON_SIZE = 40;

	private static final int ICON_MARGIN_LEFT = 16;

	private static final int EDIT_MARGIN_LEFT = 6;

	private int iconSize = ICON_SIZE;

	private LayoutChangeListener layoutChangeListener;

	public interface LayoutChangeListener {
		public void onLayoutChanged(int l, int t, int r, int b);
	}

	public DictAppEditAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DictAppEditAreaView(Context context) {
		super(context);
		initViews();
	}

	public DictAppEditAreaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		baseView = LayoutInflater.from(getContext()).inflate(
				ConstantAliases.IntAliasGroupJ.EDIT_AREA_LAYOUT, null);

		addView(baseView);

		editText = (EditText) findViewById(ConstantAliases.IntAliasGroupH.EDIT_TEXT);

		icon1 = (ImageView) findViewById(ConstantAliases.IntAliasGroupH.ICON_1);

		icon2 = (ImageView) findViewById(ConstantAliases.IntAliasGroupH.ICON_2);

		icon3 = (ImageView) findViewById(ConstantAliases.IntAliasGroupH.ICON_3);

		icon4 = (ImageView) findViewById(ConstantAliases.IntAliasGroupH.ICON_4);

		// Scaled once here; applySearchInfo recomputes the same value each time it runs.
		iconSize = (int) FontInfoManager.getSizeFromBaseFontSize(getContext(),
				ICON_SIZE);

		firstIconLayoutParams.width = iconSize;
		firstIconLayoutParams.height = iconSize;
		firstIconLayoutParams.leftMargin = (int) FontInfoManager.getSizeFromBaseFontSize(
				getContext(), ICON_MARGIN_LEFT);

		iconLayoutParams.width = iconSize;
		iconLayoutParams.height = iconSize;

		editLayoutParams = (LinearLayout.LayoutParams) editText
				.getLayoutParams();

		editLayoutParams.leftMargin = (int) FontInfoManager.getSizeFromBaseFontSize(
				getContext(), EDIT_MARGIN_LEFT);
		editLayoutParams.rightMargin = (int) FontInfoManager.getSizeFromBaseFontSize(
				getContext(), 16);

		icon1.setLayoutParams(firstIconLayoutParams);
		icon2.setLayoutParams(iconLayoutParams);
		icon3.setLayoutParams(iconLayoutParams);
		icon4.setLayoutParams(iconLayoutParams);
		editText.setLayoutParams(editLayoutParams);
	}

	/**
	 * Does nothing for null. Otherwise it picks on or off art for each icon: icon1 from bit 1,
	 * icon2 from bit 8, icon3 from bit 2 and icon4 from bit 4. It then resets all four icons to
	 * the scaled size.
	 */
	private void applySearchInfo(InputRegion si) {
		if (si != null) {
			iconResId = si.hasFlagBit1() ? RES_ICON_1_ON : RES_ICON_1_OFF;
			icon1.setImageDrawable(ContextCompat
					.getDrawable(getContext(), iconResId));
			iconResId = si.hasFlagBit8() ? RES_ICON_2_ON : RES_ICON_2_OFF;
			icon2.setImageDrawable(ContextCompat
					.getDrawable(getContext(), iconResId));
			iconResId = si.hasFlagBit2() ? RES_ICON_3_ON : RES_ICON_3_OFF;
			icon3.setImageDrawable(ContextCompat
					.getDrawable(getContext(), iconResId));
			iconResId = si.hasFlagBit4() ? RES_ICON_4_ON : RES_ICON_4_OFF;
			icon4.setImageDrawable(ContextCompat
					.getDrawable(getContext(), iconResId));

			int size = (int) FontInfoManager.getSizeFromBaseFontSize(
					getContext(), ICON_SIZE);

			ViewGroup.LayoutParams lp = icon1.getLayoutParams();
			lp.height = size;
			lp.width = size;
			icon1.setLayoutParams(lp);
			lp = icon2.getLayoutParams();
			lp.height = size;
			lp.width = size;
			icon2.setLayoutParams(lp);
			lp = icon3.getLayoutParams();
			lp.height = size;
			lp.width = size;
			icon3.setLayoutParams(lp);
			lp = icon4.getLayoutParams();
			lp.height = size;
			lp.width = size;
			icon4.setLayoutParams(lp);

		}
	}

	/**
	 * Returns false without drawing until baseView has been laid out, since Bitmap.createBitmap
	 * rejects a zero width or height. Otherwise the row is rendered with si's icons into an
	 * ARGB_8888 bitmap, which is drawn on c at x 0 and y equal to si's rect top; a rect with top
	 * 120 puts the row's top edge at y 120.
	 */
	public boolean drawSearchInfo(Canvas c, InputRegion si) {
		boolean ok = false;
		if (baseView.getWidth() != 0 && baseView.getHeight() != 0) {
			applySearchInfo(si);
			Bitmap b = Bitmap.createBitmap(baseView.getWidth(), baseView.getHeight(), Bitmap.Config.ARGB_8888);
			if (b != null) {
				baseView.draw(new Canvas(b));
				c.drawBitmap(b, 0, si.getRect().top, new Paint());
			}
			// 描画後は現在の検索情報のアイコンに戻す
			applySearchInfo(searchInfo);
			ok = true;
		}
		return ok;
	}

	/**
	 * Clears the drawables now when the view has no parent; while attached it only flags them for
	 * clearing in onDetachedFromWindow.
	 */
	public void releaseIcons() {
		if (getParent() == null) {
			icon1.setImageDrawable(null);
			icon2.setImageDrawable(null);
			icon3.setImageDrawable(null);
			icon4.setImageDrawable(null);
		} else {
			recycled = true;
		}
	}

	/**
	 * In MODE_EDIT this is the overlay field; in MODE_NORMAL and MODE_HIDDEN it is the base row's
	 * field.
	 */
	public EditText getEditText() {
		EditText ret;
		if (viewMode == MODE_EDIT) {
			ret = secondEditText;
		} else {
			ret = editText;
		}
		return ret;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		// Items are hidden rather than removed, so the index loop over menu.size() stays valid.
		for (int i = 0; i < menu.size(); i++) {
			// 入力切替だけ残す
			if (menu.getItem(i).getItemId() != android.R.id.switchInputMethod) {
				menu.getItem(i).setVisible(false);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (recycled) {
			icon1.setImageDrawable(null);
			icon2.setImageDrawable(null);
			icon3.setImageDrawable(null);
			icon4.setImageDrawable(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Refits the edit field's text size on every pass, before the children are laid out.
		FontInfoManager.setTextSizeForFit(editText);
		super.onLayout(changed, left, top, right, bottom);
		// The listener hears only when this view's frame moved or resized, and it gets the new
		// frame in parent coordinates.
		if (changed == true) {
			if (layoutChangeListener != null)
				layoutChangeListener.onLayoutChanged(left, top, right, bottom);
		}
	}

	public void setOnLayoutChangeListener(LayoutChangeListener changeListener) {
		layoutChangeListener = changeListener;
	}

	public void setSearchInfo(InputRegion si) {
		searchInfo = si;
		applySearchInfo(si);
	}

	/**
	 * Repeating the current mode does nothing. An unrecognised value is stored but changes no
	 * visibility, and getEditText then returns the base field.
	 */
	public void setViewMode(int mode) {
		if (viewMode != mode) {
			viewMode = mode;
			switch (mode) {
			case MODE_EDIT:
				// The overlay is inflated once and kept; later switches to MODE_EDIT only make it
				// visible again.
				if (secondEditText == null) {
					View v = LayoutInflater.from(getContext()).inflate(
							ConstantAliases.IntAliasGroupJ.EDIT_AREA_LAYOUT, null);

					v.findViewById(ConstantAliases.IntAliasGroupH.ICON_1)
							.setVisibility(View.INVISIBLE);
					v.findViewById(ConstantAliases.IntAliasGroupH.ICON_2)
							.setVisibility(View.INVISIBLE);
					v.findViewById(ConstantAliases.IntAliasGroupH.ICON_3)
							.setVisibility(View.INVISIBLE);
					v.findViewById(ConstantAliases.IntAliasGroupH.ICON_4)
							.setVisibility(View.INVISIBLE);
					// Transparent so the base row shows through, because FrameLayout draws later
					// children on top.
					v.setBackgroundColor(0);
					// Using the same layout params as the base icons keeps the overlay's edit
					// field aligned with the one below it.
					v.findViewById(ConstantAliases.IntAliasGroupH.ICON_1)
							.setLayoutParams(firstIconLayoutParams);
					v.findViewById(ConstantAliases.IntAliasGroupH.ICON_2)
							.setLayoutParams(iconLayoutParams);
					v.findViewById(ConstantAliases.IntAliasGroupH.ICON_3)
							.setLayoutParams(iconLayoutParams);
					v.findViewById(ConstantAliases.IntAliasGroupH.ICON_4)
							.setLayoutParams(iconLayoutParams);

					secondEditText = (EditText) v
							.findViewById(ConstantAliases.IntAliasGroupH.EDIT_TEXT);
					secondEditText.setBackgroundColor(0);
					secondEditText.setLayoutParams(editLayoutParams);

					addView(v);
				}
				baseView.setVisibility(View.VISIBLE);
				secondEditText.setVisibility(View.VISIBLE);
				break;
			case MODE_HIDDEN:
				// Hides the rows but keeps their space in the layout.
				baseView.setVisibility(INVISIBLE);
				if (secondEditText != null) {
					secondEditText.setVisibility(INVISIBLE);
				}
				break;
			case MODE_NORMAL:
				baseView.setVisibility(VISIBLE);
				if (secondEditText != null) {
					secondEditText.setVisibility(INVISIBLE);
				}
				break;
			}
		}
	}
}
