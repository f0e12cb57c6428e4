/*
 * Shows eight colour radio buttons, split across two radio groups, for choosing the marker colour,
 * and switches a loupe controller on and off. A button click maps the pressed view to a colour
 * number, passes it to the MarkerView and to the MarkerColorManager.ColorListener, clears the
 * existing marks and hides the palette. The ColorListener holds the current colour:
 * getSelectedColor reads it back, and checkRadioForColor ticks the matching button on attach, on
 * rotation and on show. The closed flag links setVisiblePalette and closePalette so the close
 * steps run once per show. The loupe controller and listeners may be set in any order, because
 * each setter applies the state already stored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.viewer.MarkerView;
import app.viewer.PaletteView;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class ColorPalette extends LinearLayout implements PaletteView {

	private static final String TAG = "Marker";

	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ALL = TYPE_DEFAULT;
	public static final int TYPE_SECOND = 1;
	public static final int TYPE_THIRD = 2;

	private final int baseWidth = 960;
	private final int baseHeight = 640;

	// 拡大鏡
	private LoupeLayout.LoupeController loupeManager;
	private boolean loupeEnabled = false;
	
	protected Animation.AnimationListener animationListener = null;
	private MarkerView markListener = null;
	/**
	 * Starts at the same number that getSelectedColor returns when no ColorListener is set, which
	 * is also the HOTPINK case in checkRadioForColor.
	 */
	private int selectedColor = 16289016;
	/**
	 * Inflated layout that holds every colour button and both radio groups; all id lookups go
	 * through it, so initViews must assign it before any listener or checkRadioForColor can run.
	 */
	ViewGroup paletteView;
	/**
	 * True once closePalette has run; only setVisiblePalette(true) clears it again.
	 */
	private boolean closed = false;

	private MarkerColorManager.ColorListener colorListener = null;

	/**
	 * Smaller of the width and height ratios against a 960x640 base, worked out once in initViews;
	 * it stays 1.0 on the base sizes.
	 */
	private float scale = 1.0f;

	/**
	 * Finds the pressed button by comparing identity with each button looked up by id. A view that
	 * matches none leaves color at 0, and that 0 is still passed on.
	 */
	private OnClickListener colorClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (markListener == null) {
				return;
			}
			int color = 0;

			if (v == paletteView
					.findViewById(ConstantAliases.ViewIds.colorDarkGrey)) {
				AppLogger.logDebug("ChangeColor:DARKGREY");
				color = 11054248;

			} else if (v == paletteView
					.findViewById(ConstantAliases.ViewIds.colorDeepSkyBlue)) {
				AppLogger.logDebug("ChangeColor:DEEPSKAYBLUE");
				color = 8960248;

			} else if (v == paletteView
					.findViewById(ConstantAliases.ViewIds.colorSkyBlue)) {
				AppLogger.logDebug("ChangeColor:SKYBLUE");
				color = 9501936;

			} else if (v == paletteView
					.findViewById(ConstantAliases.ViewIds.colorYellowGreen)) {
				AppLogger.logDebug("ChangeColor:YELLOWGREEN");
				color = 12644384;

			} else if (v == paletteView
					.findViewById(ConstantAliases.ViewIds.colorMagenta)) {
				AppLogger.logDebug("ChangeColor:MAGENTA");
				color = 16286880;

			} else if (v == paletteView
					.findViewById(ConstantAliases.ViewIds.colorHotPink)) {
				AppLogger.logDebug("ChangeColor:HOTPINK");
				color = 16289016;

			} else if (v == paletteView
					.findViewById(ConstantAliases.ViewIds.colorLightGreen)) {
				AppLogger.logDebug("ChangeColor:LIGHTGREEN");
				color = 6873224;

			} else if (v == paletteView
					.findViewById(ConstantAliases.ViewIds.colorGold)) {
				AppLogger.logDebug("ChangeColor:GOLD");
				color = 16305224;

			}

			// The MarkerView gets the colour first, then the ColorListener is told, so later
			// getSelectedColor calls return it. Existing marks are cleared next, and hiding also
			// runs closePalette.
			markListener.setMarkColor(color);
			selectedColor = color;

			setSelectedColor(selectedColor);
			markListener.clearMarks();
			// 色を選んだらパレットを閉じる
			hidePalette();
		}
	};
	/**
	 * RadioGroup only keeps one button checked within a single group, so checking a button in one
	 * group clears the other group by hand. Until a MarkerView is set, nothing is cleared and both
	 * groups can hold a check.
	 */
	private RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The listener is removed while clearing the other group so that the callback from
			// clearCheck does not re-enter this code, and it is attached again straight after. A
			// checkedId of -1 is also ignored for the same reason.
			if (markListener != null && checkedId != -1) {
				// 一方のグループを選択した場合、もう一方のチェックを外す
				if (group == (RadioGroup) paletteView
						.findViewById(ConstantAliases.ViewIds.colorGroupFirst)) {
					((RadioGroup) paletteView
							.findViewById(ConstantAliases.ViewIds.colorGroupSecond))
							.setOnCheckedChangeListener(null);
					((RadioGroup) paletteView
							.findViewById(ConstantAliases.ViewIds.colorGroupSecond))
							.clearCheck();
					((RadioGroup) paletteView
							.findViewById(ConstantAliases.ViewIds.colorGroupSecond))
							.setOnCheckedChangeListener(radioCheckListener);

				} else if (group == (RadioGroup) paletteView
						.findViewById(ConstantAliases.ViewIds.colorGroupSecond)) {
					((RadioGroup) paletteView
							.findViewById(ConstantAliases.ViewIds.colorGroupFirst))
							.setOnCheckedChangeListener(null);
					((RadioGroup) paletteView
							.findViewById(ConstantAliases.ViewIds.colorGroupFirst))
							.clearCheck();
					((RadioGroup) paletteView
							.findViewById(ConstantAliases.ViewIds.colorGroupFirst))
							.setOnCheckedChangeListener(radioCheckListener);
				}
			}
		}
	};

	/**
	 * A checked switch turns the loupe off and puts the MarkerView in selecting mode; an unchecked
	 * switch turns the loupe on and puts it in editing mode.
	 */
	private CompoundButton.OnCheckedChangeListener loupeSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (markListener == null) {
				return;
			}
			// ON=拡大鏡OFF
			if (isChecked) {
				markListener.isSelecting();
				setIsEnableLopupe(false);

			} else {
				markListener.isEditing();
				setIsEnableLopupe(true);
			}
		}
	};

	private OnClickListener emptyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Both constructors build the layout right away, so the buttons exist as soon as the object is
	 * created.
	 */
	public ColorPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ColorPalette(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Reverse of the mapping in colorClickListener. A colour that matches no case leaves the
	 * current checks as they are. Ticking a button fires radioCheckListener, which clears the
	 * other group.
	 */
	private void checkRadioForColor(final int color) {
		if (color == 11054248) { // DARKGREY
			((RadioButton) paletteView
					.findViewById(ConstantAliases.ViewIds.colorDarkGrey))
					.setChecked(true);

		} else if (color == 8960248) { // DEEPSKAYBLUE
			((RadioButton) paletteView
					.findViewById(ConstantAliases.ViewIds.colorDeepSkyBlue))
					.setChecked(true);

		} else if (color == 9501936) { // SKYBLUE
			((RadioButton) paletteView
					.findViewById(ConstantAliases.ViewIds.colorSkyBlue))
					.setChecked(true);

		} else if (color == 12644384) { // YELLOWGREEN
			((RadioButton) paletteView
					.findViewById(ConstantAliases.ViewIds.colorYellowGreen))
					.setChecked(true);

		} else if (color == 16286880) { // MAGENTA
			((RadioButton) paletteView
					.findViewById(ConstantAliases.ViewIds.colorMagenta))
					.setChecked(true);

		} else if (color == 16289016) { // HOTPINK
			((RadioButton) paletteView
					.findViewById(ConstantAliases.ViewIds.colorHotPink))
					.setChecked(true);

		} else if (color == 6873224) { // LIGHTGREEN
			((RadioButton) paletteView
					.findViewById(ConstantAliases.ViewIds.colorLightGreen))
					.setChecked(true);

		} else if (color == 16305224) { // GOLD
			((RadioButton) paletteView
					.findViewById(ConstantAliases.ViewIds.colorGold))
					.setChecked(true);

		}
	}

	/**
	 * clearCheck reports -1 to radioCheckListener, which that listener ignores.
	 */
	private void clearRadioChecks() {

		((RadioGroup) paletteView
				.findViewById(ConstantAliases.ViewIds.colorGroupFirst)).clearCheck();

		((RadioGroup) paletteView
				.findViewById(ConstantAliases.ViewIds.colorGroupSecond)).clearCheck();
	}

	/**
	 * Only changes clickability; the buttons keep their enabled state and appearance.
	 */
	private void setIsEnable(boolean enable) {

		paletteView.findViewById(ConstantAliases.ViewIds.colorMagenta)
				.setClickable(enable);
		paletteView.findViewById(ConstantAliases.ViewIds.colorHotPink)
				.setClickable(enable);
		paletteView.findViewById(ConstantAliases.ViewIds.colorDeepSkyBlue)
				.setClickable(enable);
		paletteView.findViewById(ConstantAliases.ViewIds.colorSkyBlue)
				.setClickable(enable);
		paletteView.findViewById(ConstantAliases.ViewIds.colorLightGreen)
				.setClickable(enable);
		paletteView.findViewById(ConstantAliases.ViewIds.colorYellowGreen)
				.setClickable(enable);

		paletteView.findViewById(ConstantAliases.ViewIds.colorGold)
				.setClickable(enable);
		paletteView.findViewById(ConstantAliases.ViewIds.colorDarkGrey)
				.setClickable(enable);
	}

	/**
	 * Without a ColorListener the colour is not kept anywhere that getSelectedColor reads.
	 */
	private void setSelectedColor(int color) {
		if (colorListener != null) {
			colorListener.onColorChanged(color);
		}
	}

	/**
	 * Falls back to the HOTPINK number when no ColorListener is set.
	 */
	public int getSelectedColor() {
		if (colorListener != null) {
			return colorListener.getColor();
		}
		return 16289016;
	}

	protected void initViews() {
		// Sets the flag before any controller exists, so a later setLoupeManagerController applies
		// true.
		setIsEnableLopupe(true);

		// カラーパレットのレイアウトを生成
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The layout is inflated without a parent, so it gets its MATCH_PARENT params from addView
		// instead.
		paletteView = (ViewGroup) LayoutInflater.from(this.getContext())
				.inflate(ConstantAliases.Layouts.colorPalette, null);

		this.addView(paletteView, params);

		paletteView.findViewById(ConstantAliases.ViewIds.colorMagenta)
				.setOnClickListener(colorClickListener);
		paletteView.findViewById(ConstantAliases.ViewIds.colorHotPink)
				.setOnClickListener(colorClickListener);
		paletteView.findViewById(ConstantAliases.ViewIds.colorDeepSkyBlue)
				.setOnClickListener(colorClickListener);
		paletteView.findViewById(ConstantAliases.ViewIds.colorSkyBlue)
				.setOnClickListener(colorClickListener);
		paletteView.findViewById(ConstantAliases.ViewIds.colorLightGreen)
				.setOnClickListener(colorClickListener);
		paletteView.findViewById(ConstantAliases.ViewIds.colorYellowGreen)
				.setOnClickListener(colorClickListener);
		paletteView.findViewById(ConstantAliases.ViewIds.colorGold)
				.setOnClickListener(colorClickListener);
		paletteView.findViewById(ConstantAliases.ViewIds.colorDarkGrey)
				.setOnClickListener(colorClickListener);

		((RadioGroup) paletteView
				.findViewById(ConstantAliases.ViewIds.colorGroupFirst))
				.setOnCheckedChangeListener(radioCheckListener);
		((RadioGroup) paletteView
				.findViewById(ConstantAliases.ViewIds.colorGroupSecond))
				.setOnCheckedChangeListener(radioCheckListener);

		// During construction no ColorListener is set yet, so this ticks the button for the
		// fallback colour.
		setView(getContext().getResources().getConfiguration().orientation);

		// スケール調整
		Point point = ViewerUtils.getDisplaySize(this.getContext());

		int width = point.x;
		int height = point.y;

		// 基準解像度ではスケール調整なし
		if (width == 640 && height == 960) {

		} else if (width == 960 && height == 640) {

		} else {
			// Example: landscape at 1920x1080 gives scaleY 1080/640 = 1.6875 and scaleX 1920/960 =
			// 2.0, so scale becomes 1.6875. An undefined orientation leaves both at 1, so scale
			// stays 1.
			int orientation = getContext().getResources().getConfiguration().orientation;
			float scaleX = 1;
			float scaleY = 1;

			if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
				scaleY = height / 640.0F;
				scaleX = width / 960.0F;

			} else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				scaleY = height / 960.0F;
				scaleX = width / 640.0F;
			}

			if (scaleY > scaleX) {
				scale = scaleX;
			} else {
				scale = scaleY;
			}
		}
	}

	/**
	 * On rotation the matching button is ticked again and the palette is hidden, which also closes
	 * it.
	 */
	public void applyConfiguration(Configuration configuration) {
		int orientation = configuration.orientation;

		setView(orientation);
		setVisiblePalette(false);
	}

	@Override
	protected void onAttachedToWindow() {

		// Detaching turned the loupe off, so attaching turns it back on before the colour state is
		// synced.
		setIsEnableLopupe(true);

		// 表示状態に合わせてチェック状態の更新
		int color = getSelectedColor();
		// Syncs the radio buttons and the MarkerView with the colour held by the ColorListener.
		checkRadioForColor(color);
		if (markListener != null) {
			markListener.setMarkColor(color);

			updatePalette();
		}

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {

		// Besides turning it off, releases the controller; the reference is kept, and the next
		// attach turns the loupe on again through it.
		if (loupeManager != null) {
			loupeEnabled = false;
			loupeManager.setLoupeEnabled(false);
			loupeManager.release();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * A touch outside the colour buttons closes the palette on its release, as the volume palette
	 * does.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			hidePalette();
		}
		// Every event is consumed, so touches on the palette never reach the views beneath it.
		return true;
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3,
			int arg4) {

		super.onLayout(arg0, arg1, arg2, arg3, arg4);

	}

	/**
	 * State 0 makes the colour buttons clickable and state 2 makes them unclickable; any other
	 * value changes nothing.
	 */
	protected void updateEnabledForState(int state) {
		switch (state) {
		case 0:
			setIsEnable(true);
			break;
		case 2:
			setIsEnable(false);
			break;
		}

	}

	/**
	 * Tells the MarkerView to clear its palette state and that the palette is no longer shown.
	 */
	protected void releaseMarkListener(boolean animate) {

		if (markListener != null) {

			markListener.clearPalette();
			markListener.setPaletShowNowListener(false);
		}
	}

	public void closePalette() {

		// closed is cleared when the palette is shown again, so only the first close after each show runs.
		if (closed) {
			return;
		}
		// The order is: loupe off, then the MarkerView is released, then the colour buttons are
		// made unclickable.
		closed = true;

		// 拡大鏡無効
		if (loupeManager != null) {
			loupeEnabled = false;
			loupeManager.setLoupeEnabled(false);
		}

		releaseMarkListener(false);
		updateEnabledForState(2);
	}

	/**
	 * Stores the flag even with no controller set, so it can be applied when one is attached
	 * later.
	 */
	public void setIsEnableLopupe(boolean isEnable) {
		loupeEnabled = isEnable;
		// 拡大鏡有効ON/OFF
		if (loupeManager != null) {
			loupeManager.setLoupeEnabled(isEnable);
		}
	}

	public void setLoupeManagerController(LoupeLayout.LoupeController loupeManager) {
		this.loupeManager = loupeManager;
		if (this.loupeManager != null) {
			// Pushes the stored flag to the new controller so it matches no matter when it is
			// attached.
			this.loupeManager.setLoupeEnabled(loupeEnabled);
		}
	}

	public void setMarkerMarkerManagerListener(MarkerColorManager.ColorListener listener) {
		colorListener = listener;
	}

	/**
	 * Reads the colour back from the ColorListener, ticks its button and asks for a new layout
	 * pass.
	 */
	public void setView(int orientation) {
		selectedColor = getSelectedColor();
		checkRadioForColor(selectedColor);
		this.requestLayout();
	}

	public void setXmdfMarkListner(MarkerView xmdfMarkrListener) {

		this.markListener = xmdfMarkrListener;
	}

	@Override
	public void showPalette() {

		// Only updates the radio checks; the palette becomes visible through
		// setVisiblePalette(true).
		checkRadioForColor(getSelectedColor());
	}

	@Override
	public void hidePalette() {

		setVisiblePalette(false);
	}

	@Override
	public void setPaletteEnabled(boolean bFlag) {
		
		setPaletteVisible(bFlag);
	}

	@Override
	public void setPaletteVisible(boolean bFlag) {

	}

	@Override
	public void setAnimationListener(Animation.AnimationListener animationListener) {

		this.animationListener = animationListener;
		// Setting a listener also hides the palette, and so closes it.
		hidePalette();
	}

	@Override
	public int getPalleteType() {

		// TYPE_DEFAULT has the same value as TYPE_ALL.
		return TYPE_DEFAULT;
	}

	@Override
	public void setSelectText(String selectText) {
	}

	@Override
	public void updatePalette() {
	}

	/**
	 * Hiding also disables the colour buttons and closes the palette. Showing re-enables the
	 * buttons, makes the view visible and allows the next close to run.
	 */
	@Override
	public void setVisiblePalette(boolean visible) {

		// Clickability follows visibility, so a hidden palette cannot take colour clicks.
		setIsEnable(visible);
		if (visible) {
			// Cleared before showing so that the next hide runs closePalette again.
			closed = false;
			setVisibility(VISIBLE);

		} else {
			setVisibility(GONE);
			// Runs after the view is gone; closePalette returns early if it already ran since the
			// last show.
			closePalette();
		}
	}
}
