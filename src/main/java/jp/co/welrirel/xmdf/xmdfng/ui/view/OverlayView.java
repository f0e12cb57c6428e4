/*
 * Draws a translucent grey circle at the last tapped point and removes it after 200 ms.
 * showTapEffect stores the point and restarts the timer, onDraw paints only while both coordinates
 * are non-negative, and clearRunnable sets them back to -1 and redraws.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 書籍Viewの上に重ねて、タップ位置の効果を表示するViewです.
 */
public class OverlayView extends View {

	/** タップ効果の表示時間 */
	private static final long TAP_EFFECT_MS = 200L;
	/** タップ効果の半径(dp) */
	private static final float TAP_RADIUS_DP = 24.0f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** タップ位置(表示していない場合は負) */
	private int tapX = -1;
	private int tapY = -1;

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			tapX = -1;
			tapY = -1;
			invalidate();
		}
	};

	public OverlayView(Context context) {
		super(context);
		paint.setColor(Color.argb(0x60, 0x80, 0x80, 0x80));
	}

	/**
	 * タップ位置に効果を表示し、一定時間後に消す.
	 * @param x X座標
	 * @param y Y座標
	 */
	public void showTapEffect(int x, int y) {
		tapX = x;
		tapY = y;
		// Any pending clear is cancelled first, so each new tap stays visible for the full 200 ms.
		removeCallbacks(clearRunnable);
		postDelayed(clearRunnable, TAP_EFFECT_MS);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (tapX >= 0 && tapY >= 0) {
			// The radius is converted from dp to pixels, so at density 2.0 it is 48 px.
			canvas.drawCircle(tapX, tapY, TAP_RADIUS_DP * getResources().getDisplayMetrics().density, paint);
		}
	}
}
