/*
 * Shows a single-line title that is centred vertically, cut off with an ellipsis at the end, and
 * given a left padding scaled from the base font size. Padding and default layout params are
 * applied once: at construction for the one-argument constructor, otherwise on the first changed
 * layout. setLayoutParamsHeight stores a target height and sizes the text to it. drawIfSized draws
 * onto a canvas only once the view has reached that height.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.util.ConstantAliases;

public class DictAppTitleTextView extends TextView {
	/**
	 * Guards applyPadding so it runs at most once.
	 */
	private boolean styleApplied = false;

	private static final int DEFAULT_PADDING_DP = 32;

	/**
	 * WRAP_CONTENT here means no fixed height was requested.
	 */
	private int heightOverride = ViewGroup.LayoutParams.WRAP_CONTENT;

	private DictAppEditAreaView.LayoutChangeListener layoutChangeListener;

	public DictAppTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupStyle();
	}

	public DictAppTitleTextView(Context context) {
		super(context);
		setupStyle();
		applyPadding();
	}

	public DictAppTitleTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setupStyle();
	}

	private void setupStyle() {
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(ConstantAliases.IntAliasGroupG.TITLE_BACKGROUND);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}

	private void applyPadding() {
		if (!styleApplied) {
			styleApplied = true;
			// Default params use heightOverride, so a height set earlier, before any params
			// existed, still takes effect.
			if (getLayoutParams() == null) {
				setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, heightOverride));
			}
			setPadding((int) FontInfoManager.getSizeFromBaseFontSize(
					getContext(), DEFAULT_PADDING_DP), 0, 0, 0);
		}
	}

	/**
	 * Returns false while the view is unsized, or while a requested height differs from the
	 * laid-out height. Otherwise it draws a blank bitmap of the view's size at the origin, then
	 * the view itself, onto c.
	 */
	public boolean drawIfSized(Canvas c) {
		if (getWidth() == 0 || getHeight() == 0
				|| (heightOverride != ViewGroup.LayoutParams.WRAP_CONTENT && heightOverride != getHeight())) {
			return false;
		} else {
			Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			if (b != null) {
				c.drawBitmap(b, 0, 0, new Paint());
				draw(c);
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			if (!styleApplied) {
				applyPadding();
			}
			if (changed == true) {
				if (layoutChangeListener != null)
					layoutChangeListener.onLayoutChanged(left, top, right,
							bottom);
			}
		}
	}

	public void setLayoutParamsHeight(int height) {
		heightOverride = height;
		if (getLayoutParams() != null) {
			getLayoutParams().height = height;
			setLayoutParams(getLayoutParams());
			// Text takes 32/60 of the height in pixels using integer math, so 60 gives 32 and 90
			// gives 48. Without params only the height is kept, for applyPadding to use.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 32 / 60);
		}
	}

	public void setOnLayoutChangeListener(
			DictAppEditAreaView.LayoutChangeListener layoutChangeListener) {
		this.layoutChangeListener = layoutChangeListener;
	}
}
