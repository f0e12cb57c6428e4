/*
 * Hosts a centred marker layout, inflated from a resource, with a MarginAdjustView stacked above
 * it, and routes touches between them. handleTouch treats a press and release inside both the
 * marker bounds and the inner touch rectangle as a tap that hides the overlay and resets the
 * margin. Other touches go to MarginAdjustView. A back-key release also hides the overlay, and the
 * remaining public methods delegate to MarginAdjustView.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;

public class MarginOverlayView extends FrameLayout {

	private MarginAdjustView marginView = null;
	private LinearLayout markerLayout = null;

	public interface MarginListener {
		/**
		 * マージンが変更されたかを通知する
		 * @param margin 新しいマージンの値(6〜15)
		 */
		void onMarginChanged(final int margin);

		/**
		 * マージンのリセットを通知される
		 */
		void onMarginReset();

		/**
		 * マージンエリアの表記をするかのしないかを通知する
		 * @param setFlag 色を指定する場合はtrue、解除する場合はfalse
		 */
		void setMarginLayoutBackGroundColor(final boolean setFlag);
	}

	public MarginOverlayView(final Context context){

		super(context);
		initViews(context);

	}

	public MarginOverlayView(final Context context, final AttributeSet attrs){

		super(context, attrs);
		initViews(context);

	}

	public MarginOverlayView(final Context context, final AttributeSet attrs, final int defStyle){

		super(context, attrs, defStyle);
		initViews(context);

	}

	@Override
	protected void onDraw(final Canvas canvas) {
	}

	/*
	 * markerLayoutとmarginViewをaddViewする
	 */
	@SuppressLint("InflateParams")
	private void initViews(final Context context){

		// Inflated without a parent, so the explicit centred WRAP_CONTENT params decide its
		// placement; the margin view is added afterwards and is therefore drawn on top.
		this.markerLayout = (LinearLayout) LayoutInflater.from(context).inflate(ConstantAliases.IntAliasGroupJ.MARGIN_LAYOUT, null);

		final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		this.addView(this.markerLayout, layoutParams);

		this.marginView = new MarginAdjustView(context);

		this.addView(this.marginView);

	}

	/**
	 * マージン変更復活
	 */
	private void hideMargin(){
		AppLogger.logDebug("marginView hide");
		this.setVisibility(View.GONE);
		this.marginView.reset();
	}

	/**
	 * タッチ座標がマーカーレイアウト内かつインナーマージンの内側領域内かを判定する
	 * @param touchPoint 触った座標をPointにしたもの
	 * @return　true:領域内 false:領域外
	 */
	private boolean isInMarginTouchArea(final Point touchPoint) {
		// Strict comparisons make the marker's border pixels count as outside; the inner rectangle
		// check needs marginView's marginRect to exist.
		if (touchPoint.y > this.markerLayout.getTop()
				&& this.markerLayout.getBottom() > touchPoint.y
				&& touchPoint.x > this.markerLayout.getLeft()
				&& this.markerLayout.getRight() > touchPoint.x) {

			return this.marginView.getInnerMarginRectTouchEnable().contains(touchPoint.x, touchPoint.y);
		}
		return false;
	}

	/**
	 * マージンを調整
	 * @param x 移動後のx座標
	 * @param y 移動後のy座標
	 * @throws Exception 例外エラー
	 * @throws OutOfMemoryError メモリ不足
	 */
	public void adjustMargin(final float x, final float y) throws Exception, OutOfMemoryError{
		this.marginView.dragMargin(x , y);
	}

	@Override
	public boolean dispatchKeyEvent(final android.view.KeyEvent event) {

		int keyCode = event.getKeyCode();
		// 戻るボタン処理
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP){
			this.hideMargin();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	public void handleTouch(final MotionEvent event){
		final Point touchPoint = new Point((int)event.getX(),(int)event.getY());

		if(isInMarginTouchArea(touchPoint)){
			// Inside the area only DOWN and UP are handled; moves there reach neither the marker
			// nor the margin view.
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				this.markerLayout.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				// A release that follows a press inside the area hides the overlay; otherwise the
				// UP is forwarded so a handle drag can end.
				if(this.markerLayout.isPressed()){
					hideMargin();
					this.markerLayout.setPressed(false);
				}else{
					if(null != this.marginView){
						this.marginView.onTouchEvent(event);
					}
				}
				break;
			}

		}else{
			// Leaving the area cancels the marker press, so a later UP inside it is passed to the
			// margin view instead of hiding the overlay.
			this.markerLayout.setPressed(false);
			if(null != this.marginView){
				this.marginView.onTouchEvent(event);
			}

		}
	}

	public void release(){
		this.marginView.release();
	}

	public void reset(){
		this.marginView.reset();
	}

	/**
	 * マージンを取得
	 * @return マージン（6〜15)
	 */
	public int getMargin(){
		return this.marginView.getMargin();
	}

	/**
	 * ビューのサイズを設定する
	 * @param width ビューの幅
	 * @param height ビューの高さ
	 * @param doublePage 見開きの場合はtrue,通常の場合はfalse
	 */
	public void setMarginSize(final int width, final int height, final boolean doublePage) {
		this.marginView.setViewSize(width, height, doublePage);
	}

	/**
	 * リスナーを設定する
	 *
	 * @param listener インターフェースがoverrideされたもの
	 */
	public void setMarginListener(final MarginListener listener){
		this.marginView.setMarginListener(listener);
	}

}
