/*
 * An ImageView that draws one bitmap through a matrix and, in zoom mode, lets the user pan, pinch,
 * double-tap and dismiss it. setMode() picks page-slide or zoom mode and wipes all state,
 * recycling the bitmap, so it must come before setImageBitmap(), setMaxScale() and setMinScale().
 * In zoom mode setImageBitmap() fits the bitmap to 80% of the parent and derives fitScale and
 * maxScale. dispatchTouchEvent() then runs a pan/pinch state machine and edits touchMatrix on each
 * move; on the last finger-up it either clamps scale and position to the parent or starts
 * animateZoomOut(), which fades out and then hides and resets the view. zoomOutRunning and
 * overscrolled are static, so all instances share them.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.Objects;

import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.util.MultiTouchGestureDetector;

/**
 * 画像表示・画像拡大縮小を行うViewです.
 */
public class ScalableImageView extends ImageView {

	/* 画像拡大・縮小の設定種別 */
    static final int GESTURE_PAN = 1;
    static final int GESTURE_PINCH = 2;
    static final int GESTURE_NONE = 0;
	/* 画像拡大・縮小処理の設定種別 */
    static final int MODE_PAGE_SLIDE = 1;
    static final int MODE_ZOOM = 2;
	/* 拡大率の初期値 */
    static final float MIN_SCALE_INIT = 1.0f;
	/*画像拡大・縮小処理時の単位拡大率 */
    static final float ZOOM_STEP_LARGE = 1.73f;              // 1.73f = sqrt(3.0)
    /** 画像拡大・縮小処理時の最大拡大率 */
    static final float ZOOM_STEP_MAX = 3.0f;
    /** 未使用 */
    static final int DIRECTION_UNSET = 0;
    /** 未使用 */
    static final int DIRECTION_VERTICAL = 1;
    /** 枠に対する初期表示の比率 */
    static final float FIT_RATIO = 0.8f;
    /** 最大拡大率の倍率 */
    static final float MAX_SCALE_MULTIPLIER = 8.0f;
    /** 縮小で表示を終了する閾値 */
    static final float ZOOM_OUT_THRESHOLD = 0.3f;
    /** 枠のViewの端判定幅 */
    static final float EDGE_MARGIN = 30f;
    /** 未使用 */
    static final float EPSILON = 0.001f;
    /** 未使用 */
    static final int SHADOW_COLOR = Color.argb( 127, 0x00, 0x00, 0x00 );
    /** 未使用 */
    static final int BOUNCE_DURATION_MS = 150;
    /** 未使用 */
    static final float MIN_STEP = 0.1f;
    /** 未使用 */
    static final float MAX_STEP = 1.0f;
	/*Viewのフェードアウトアニメーションの時間 */
    static final int FADE_DURATION_MS = 300;
    static final float DEFAULT_SCALE = 1.0f;
    static final float ZERO_SCALE = 0.0f;
    private static final float DEFAULT_SCALE_FLOOR = 1.0f;
    static final int DEFAULT_ZERO = 0;
    /** アニメーション中を表すフラグ */
    private static boolean zoomOutRunning = false;
    /** オーバースクロールを表すフラグ */
    private static boolean overscrolled = false;
    /** 変換行列の値保持 */
    private float matrixValues[] = new float[9];
    /** 画像の最大拡大率(ピンチイベント) */
    private float maxScaleSetting = ZERO_SCALE;
    /** 画像の最小拡大率(ピンチイベント) */
    private float minScaleSetting = ZERO_SCALE;
    /** 前回の拡大率 */
    private float lastScaleFactor = ZERO_SCALE;
    /** 変換行列 */
    private Matrix touchMatrix = new Matrix();
    /** 指の間隔 */
    private float lastDistance = ZERO_SCALE;
    private float startDistance = ZERO_SCALE;

    /**
     * Owned by this view: recycleBitmap() recycles it, so each replacement or reset frees the
     * previous one.
     */
    private Bitmap bitmap = null;
    /**
     * Used only in page-slide mode: true puts the scaling pivot at the top-right corner, false at
     * the top-left.
     */
    private boolean direction = false;
    /**
     * Pivot for the next postScale, set from the pinch midpoint, the double-tap point or
     * updateFocusPoint().
     */
    private PointF focusPoint = new PointF(0.0f, 0.0f);
    /** スケーラブルビューのモード(ページ送り・拡大と縮小) */
    private int mode = GESTURE_NONE;
    /** ジェスチャの状態 */
    private int gestureState = GESTURE_NONE;
    /**
     * Last raw screen position seen; drag deltas are measured from it, so startGesture() must set
     * it before translateByDrag() runs.
     */
    private PointF lastTouch = null;
    /**
     * Scale that fits the bitmap into 80% of the parent; clampMatrix() never lets the zoom fall
     * below it.
     */
    private float fitScale = MIN_SCALE_INIT;
    /**
     * Upper zoom bound from fitBitmapToParent(); pinching stops short of it and clampMatrix() caps
     * the scale at it.
     */
    private float maxScale = MIN_SCALE_INIT;
    /** Viewの親ビュー */
    private View parentView = null;
    /** スケール制御リスナー */
    private ScaleListener scaleListener = null;
    /** ダブルタップ用 */
    private GestureDetector gestureDetector = null;
    /** アニメーション制御リスナー */
    private Animation.AnimationListener zoomOutAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
			// The reset is posted as a separate main-thread task instead of running inside the
			// animation callback.
			handler.post(resetRunnable);
        }
    };
    /** UI制御用ハンドラ */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// No messages are handled; the handler is used only to post resetRunnable.
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/** UI制御用の非同期処理 */
	private Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			hideAndClear();
		}
	};
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
    public ScalableImageView(Context context) {
		this(context, null, 0);
	}
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param attrs XMLの要素
	 */
	public ScalableImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs XMLの要素
     * @param defStyle スタイル
     */
    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	// Double and single taps come from this detector, which dispatchTouchEvent() feeds every
    	// event in zoom mode.
    	gestureDetector = new MultiTouchGestureDetector(context, new GestureListener());
    	// MATRIX scale type makes the ImageView draw through the matrix passed to
    	// setImageMatrix(), which all the zoom and pan code edits.
    	setScaleType(ScaleType.MATRIX);
    }

	/**
	 * Tracks whether the touch is a pan or a pinch; every change calls startGesture() to reset
	 * lastTouch and startDistance to the current event, so the first move after a change has zero
	 * delta and scale factor 1.
	 */
	private void updateGestureState(MotionEvent ev) {
		if( (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
				|| (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			// gesture start
			if ( ev.getPointerCount() < 2 ) {
				// A second DOWN with one pointer while a gesture is active leaves the state
				// unchanged.
				if (gestureState == GESTURE_PAN || gestureState == GESTURE_PINCH) {
					// pending
				} else {
					//  pan start
					gestureState = GESTURE_PAN;
					startGesture(ev);
				}
			} else {
				if (gestureState != GESTURE_PINCH) {
					// pinch start
					gestureState = GESTURE_PINCH;
					startGesture(ev);
				}
			}
		} else if (( (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE )) {
			if ( ev.getPointerCount() < 2 ) {
				if (gestureState == GESTURE_PAN) {
					// continue
				} else if (gestureState == GESTURE_PINCH) {
					// pinch -> pan
					gestureState = GESTURE_NONE;
					// After a pinch, one remaining finger goes to NONE rather than PAN; the next
					// single-finger move starts the pan from a fresh lastTouch.
					startGesture(ev);
				} else {
					// pan start
					gestureState = GESTURE_PAN;
					startGesture(ev);
				}
			} else {
				if (gestureState != GESTURE_PINCH) {
					// pan -> pinch
					gestureState = GESTURE_PINCH;
					startGesture(ev);
				}
			}
		} else if (( (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
				|| (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			// Any finger lifting ends the gesture; if fingers remain, the next MOVE enters PAN or
			// PINCH again.
			gestureState = GESTURE_NONE;
			startGesture(ev);
		}
	}
	/* (non-Javadoc)
	 * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev) {
		// Outside zoom mode no event is consumed and none of the handling below runs.
		if (mode==MODE_ZOOM) {
			updateGestureState(ev);
			switch ( ev.getAction() & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_UP: //シングルタッチ
			case MotionEvent.ACTION_POINTER_UP: //マルチタッチ
				// During ACTION_POINTER_UP the count still includes the lifting finger, so this
				// block runs only when the last finger leaves.
				if (ev.getPointerCount() <= 1) {
					// 端で指を離し、拡大されていない場合は表示を終了する
					if(overscrolled && !zoomOutRunning && isAtEdge(ev) ){
						// Closes when the finger lifts within EDGE_MARGIN of an edge after having
						// moved away from the edges, and the zoom is at most the full-fit scale
						// fitScale/FIT_RATIO, e.g. 1.6/0.8 = 2.0.
						if(getTotalScale() <= (fitScale / FIT_RATIO)) {
							animateZoomOut();
							break;
						}
					}

					// Closes when pinched below 30% of the full-fit scale: with fitScale 1.6 the
					// limit is 2.0 × 0.3 = 0.6.
					if ( getTotalScale() < (fitScale / FIT_RATIO) * ZOOM_OUT_THRESHOLD ) {
						// 最小サイズ未満の場合は表示を終了する
						animateZoomOut();
						break;
					}

					overscrolled = false;

					// 画像端補正の実施
					if(mode == MODE_ZOOM){
						// Pulls the scale into [fitScale, maxScale] and removes gaps at the
						// parent's edges before the matrix is applied.
						clampMatrix();
					}

					applyMatrix();
				}
				// The detector also sees the up event so it can recognise taps.
				gestureDetector.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if ( ev.getPointerCount() > 1) {
					// Two or more fingers scale; one finger pans, which translateByDrag() allows
					// only in PAN state.
					onPinchScale(ev);
				} else {
					translateByDrag(ev);
				}

				// overscrolled becomes true the first time a move lands away from every edge, and
				// stays true until a release that does not close the view, or a reset.
				if(!overscrolled && !isAtEdge(ev)){
					overscrolled = true;
				}

				gestureDetector.onTouchEvent(ev);
				break;
			default:
				gestureDetector.onTouchEvent(ev);
				break;
			}
			// Every event in zoom mode is consumed here, so the superclass touch handling never
			// runs.
			return true;
		}
		return false;
	}
	/**
	 * 枠のViewの端にいるか判定する。
	 * @param ev タッチイベント情報
	 * @return true=端にいる、false=端でない
	 */
	private boolean isAtEdge(MotionEvent ev){
		// Multi-touch events and a missing parent never count as being at an edge.
		if(ev == null || ev.getPointerCount() > 1 || parentView == null)
			return false;

		// View-local coordinates are compared with the parent's size: in a 1000-wide parent, x <
		// 30 or x > 970 counts as an edge.
		if( ev.getX() < EDGE_MARGIN ||
			ev.getX() > (parentView.getWidth() - EDGE_MARGIN) ||
			ev.getY() < EDGE_MARGIN ||
			ev.getY() > (parentView.getHeight() - EDGE_MARGIN) ){
			return true;
		}

		return false;
	}
	/**
	 * 画像を枠にフィットさせる。
	 * @return true=フィット、false=フィットせず(失敗)
	 */
	private boolean fitBitmapToParent() {
		// Outside zoom mode nothing is fitted and true is returned.
		if (mode==MODE_ZOOM) {
			// The parent is cached for clampMatrix() and isAtEdge(); resetState() clears it.
			parentView = (View) getParent( );
			if (bitmap == null) {
				return false;
			}
			if (parentView == null || !Objects.nonNull(parentView)) {
				Log.e("ScalableView", "setImageBitmap : parent != View");
				return false;
			}
			final int targetWidth = parentView.getWidth();
			final int targetHeight = parentView.getHeight();

			final float hScale;
			// Picks the smaller of the height ratio and the width ratio so the whole bitmap fits:
			// for a 1000×2000 parent and a 500×500 bitmap, 1000×500 is not above 2000×500, so
			// hScale = 1000/500 = 2.
			if (targetWidth * bitmap.getHeight() > targetHeight * bitmap.getWidth()) {
				hScale = (float) targetHeight / bitmap.getHeight();
			} else {
				hScale = (float) targetWidth / bitmap.getWidth();
			}
			final float scale = hScale * FIT_RATIO;
			// Divided by scale because postScale below multiplies the translation: with scale 1.6
			// the 800-pixel image gets x = (1000−800)/2/1.6 = 62.5, scaled to 100, which centers
			// it.
			final float xTrans = ((float) targetWidth - bitmap.getWidth() * scale) / 2f / scale ;
			final float yTrans = ((float) targetHeight - bitmap.getHeight() * scale) / 2f / scale ;
			touchMatrix.setTranslate(xTrans, yTrans);
			touchMatrix.postScale(scale, scale);
			setImageMatrix(touchMatrix);

			fitScale = scale;
			// maxScale is the parent's shorter side over the bitmap's longer side, times 8; in the
			// example above, 1000/500 × 8 = 16.
			if(targetHeight > targetWidth) {
				if (bitmap.getHeight() > bitmap.getWidth()) {
					maxScale = ((float) targetWidth / bitmap.getHeight()) * MAX_SCALE_MULTIPLIER;
				} else {
					maxScale = ((float) targetWidth / bitmap.getWidth()) * MAX_SCALE_MULTIPLIER;
				}
			} else {
				if (bitmap.getHeight() > bitmap.getWidth()) {
					maxScale = ((float) targetHeight / bitmap.getHeight()) * MAX_SCALE_MULTIPLIER;
				} else {
					maxScale = ((float) targetHeight / bitmap.getWidth()) * MAX_SCALE_MULTIPLIER;
				}
			}
		}
		return true;
	}
	/**
	 * 画像の現在の拡大率を取得する。
	 * @return 拡大率
	 */
	public float getTotalScale() {
		// Reads the X scale entry; only uniform scales are posted, so it equals the current zoom.
		touchMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}
	/**
	 * モードを取得する。 (ページ送り | 拡大・縮小)
	 * @return モード
	 */
	public int getMode() {
		return mode;
	}
	/**
	 * ImageViewのビットマップを削除する。
	 */
	public void recycleBitmap(){
		if(bitmap != null){
			// After recycling, onDraw() skips drawing, since the view's drawable may still refer
			// to this bitmap.
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// Consumes every event handed to it without acting on it.
		return true;
	};
	/**
	 * 拡大・縮小できるビットマップをセットする。
	 * @param bm ビットマップ
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The previous bitmap is recycled even when bm is null, which leaves the view with nothing
		// to draw.
		recycleBitmap();

		if(bm == null){
			return ;
		}

		bitmap = bm;
		super.setImageBitmap(bm);
		// Fits only in zoom mode and only once the view has a parent; onSizeChanged() fits again
		// when the size changes.
		fitBitmapToParent();
	}
	/**
	 * 最大スケールをセットする。
	 *  @param maxScaleSetting スケール
	 */
	public void setMaxScale(float maxScaleSetting) {
		// Zero, the reset value, turns off this bound in clampScaleFactor().
		this.maxScaleSetting = maxScaleSetting;
	}
	/**
	 * 最小スケールをセットする。
	 *  @param minScaleSetting スケール
	 */
	public void setMinScale(float minScaleSetting) {
		this.minScaleSetting = minScaleSetting;
	}

	private void startGesture(MotionEvent ev){
		lastScaleFactor = ZERO_SCALE;
		// spacing() gives 0 for a single pointer, which scaleByPinch() treats as no baseline yet.
		startDistance = spacing(ev);

		updateLastTouch(ev);
		applyMatrix();
	}

	private float spacing(MotionEvent event) {
		if( event.getPointerCount() < 2 ) {
			return DEFAULT_ZERO;
		}
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}
	/**
	 * 画像の拡大率を制限する。<br>
	 * 最大（拡大）・最小（縮小）のサイズを超える場合に、スケールを補正する。
	 * @param matrix 変換行列
	 * @param scaleFactor 拡大率
	 * @param event タッチイベント
	 * @return 拡大率
	 */
	private float clampScaleFactor(Matrix matrix, float scaleFactor, MotionEvent event){
		matrix.getValues(matrixValues);
		// The bounds apply only when the raw action is not ACTION_MOVE; pinch moves are limited by
		// the maxScale check in scaleByPinch() and by clampMatrix().
		if ( event.getAction() != MotionEvent.ACTION_MOVE ){
			if ( matrixValues[Matrix.MSCALE_X] * scaleFactor > maxScaleSetting &&
					maxScaleSetting != ZERO_SCALE) {
				// Returns the factor that lands exactly on the bound: scale 2 with max 5 and
				// factor 3 gives 5/2 = 2.5.
				scaleFactor = maxScaleSetting / matrixValues[Matrix.MSCALE_X];
			} else if (matrixValues[Matrix.MSCALE_X] * scaleFactor < minScaleSetting &&
					minScaleSetting != ZERO_SCALE) {
				scaleFactor = minScaleSetting / matrixValues[Matrix.MSCALE_X];
			}
		}
		return scaleFactor;
	}

	private void updateLastTouch(MotionEvent event) {
		if ( lastTouch == null ) {
			lastTouch = new PointF( event.getRawX(), event.getRawY() );
		} else {
			lastTouch.set( event.getRawX(), event.getRawY() );
		}
	}
	/**
	 * 変換行列を適用する。
	 */
	private void applyMatrix(){
		this.setImageMatrix(touchMatrix);
		if(zoomOutRunning)
			return;

		this.invalidate();
	}
	/**
	 * スクロールした際の長さを設定する。
	 * @param ev タッチイベント
	 */
	private void translateByDrag(MotionEvent ev) {
		if (mode==MODE_ZOOM && gestureState !=GESTURE_PAN) {
			return;
		}
		// 移動量の取得
		PointF delta = new PointF(ev.getRawX() - lastTouch.x, ev.getRawY() - lastTouch.y);

		// 行列を更新
		touchMatrix.postTranslate(delta.x, delta.y);
		applyMatrix();

		// lastTouch moves forward on every move, so each delta is measured from the previous
		// event.
		updateLastTouch(ev);
	}
	/**
	 * 拡大・縮小に関する状態を更新する。(touch)
	 * @param ev タッチイベント
	 */
	private void scaleByPinch(MotionEvent ev) {
		// Outside zoom mode the gesture state is not checked.
		if (mode == MODE_ZOOM && gestureState !=GESTURE_PINCH) {
			return;
		}

		if ( ev.getPointerCount() < 2 ) {
			return;
		}

		// 指の距離を求める
		lastDistance = spacing(ev);

		// With no baseline yet, the first reading becomes the baseline and gives a factor of 1.
		if (startDistance == ZERO_SCALE) {
			startDistance = lastDistance;
		}
		// スケールの変化したぶんだけ画像を拡大縮小する.
		// 変化の感度を下げるため、距離の比率と1の平均を取る
		float scaleFactor = ((float)lastDistance / startDistance + 1) / 2;
		// Averaging with 1 damps the change: fingers going from 100 to 120 pixels apart give (1.2
		// + 1) / 2 = 1.1.
		scaleFactor = clampScaleFactor(touchMatrix, scaleFactor, ev);
		// A factor equal to the last applied one leaves the matrix untouched.
		if(scaleFactor != lastScaleFactor ) {
			if (mode == MODE_ZOOM) {
				focusPoint = midpoint(ev);
				// 拡大率を変更
				scaleFactor += (scaleFactor - 1f) / 100f * 200f;
				// The factor was just tripled around 1 (1.1 becomes 1.3, 0.95 becomes 0.85); a
				// step that would reach maxScale is replaced by 1, so zooming in stops short of
				// it.
				if ((getTotalScale() * scaleFactor) >= maxScale) {
					scaleFactor = DEFAULT_SCALE;
				}
			} else {
				// In page-slide mode the pivot is the top corner chosen by direction.
				updateFocusPoint();
			}

			// 行列を更新
			touchMatrix.postScale(scaleFactor, scaleFactor, focusPoint.x, focusPoint.y );
			// The baseline moves to the current distance, so each move scales relative to the
			// previous one and the factors multiply.
			startDistance = lastDistance;
			applyMatrix();
			lastScaleFactor = scaleFactor;
		}
		return;
	}

	/**
	 * スケーラブルビューのリスナインタフェース.
	 */
	public static interface ScaleListener {
		/** 表示終了アニメーション開始時に呼ばれる */
		void onZoomOutStart();
		/** 状態のリセット時に呼ばれる */
		void onZoomReset();
	}
	/**
	 * Viewを非表示にして状態を初期化する。
	 */
	private void hideAndClear() {
		// GESTURE_NONE (0) matches neither mode, so touches stop being consumed.
		mode = GESTURE_NONE;
		
		setVisibility(View.GONE);
		resetState();
	}
	/**
	 * 変換行列をリセットして状態を初期化する。
	 */
	private void resetState() {
		// アニメーションのキャンセル
		if (getAnimation() != null) {
			// Clearing the fade also drops its fill-after transparency.
			clearAnimation();
		}

		touchMatrix.reset();
		maxScaleSetting = ZERO_SCALE;
		minScaleSetting = ZERO_SCALE;
		lastScaleFactor = ZERO_SCALE;
		lastDistance = ZERO_SCALE;
		startDistance = ZERO_SCALE;

		// Recycles the bitmap, so setImageBitmap() must come after setMode(), or the new bitmap is
		// freed.
		recycleBitmap();
		direction = false;
		focusPoint.set(DEFAULT_ZERO, DEFAULT_ZERO);
		gestureState = GESTURE_NONE;
		fitScale = DEFAULT_SCALE_FLOOR;
		lastTouch = null;
		maxScale = DEFAULT_SCALE_FLOOR;
		parentView = null;
		// A static flag, so this clears it for every instance.
		zoomOutRunning = false;

		if(scaleListener != null){
			// The listener is notified and then cleared.
			scaleListener.onZoomReset();
			scaleListener = null;
		}

		overscrolled = false;
	}
	/**
	 * ビットマップが有効な場合のみ描画する。
	 */
	@Override
	protected void onDraw(Canvas canvas){
		// Skips drawing when the bitmap is gone or recycled, because drawing a recycled bitmap
		// throws.
		if(bitmap == null || bitmap.isRecycled())
			return ;

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateFocusPoint();
		// Fits again on every size change so the fit uses the current parent size.
		fitBitmapToParent();
	}

	private void updateFocusPoint() {
		if(mode == MODE_PAGE_SLIDE){
			if(direction){
				focusPoint.set( getWidth(), DEFAULT_ZERO );
			}else{
				focusPoint.set( DEFAULT_ZERO, DEFAULT_ZERO );
			}
		}
	}
	/**
	 * 拡大率を最小・最大の範囲に収め、画像の表示位置を親ビューに合わせて補正する。
	 */
	private void clampMatrix() {
		// Works on the ImageView's matrix, which callers keep in step with touchMatrix, and ends
		// by copying the result into a new touchMatrix.
		Matrix currentMatrix = getImageMatrix();
		if (bitmap != null && parentView != null) {
			float[] matrixValues = new float[9];
			currentMatrix.getValues(matrixValues);

			// If the fit scale is above the maximum the fit wins; otherwise the scale is held
			// within [fitScale, maxScale]. Only the scale entries change here, and
			// clampTranslation() then fixes the translation.
			if (fitScale > maxScale) {
				matrixValues[Matrix.MSCALE_X] = fitScale;
				matrixValues[Matrix.MSCALE_Y] = fitScale;
				
			} else if (matrixValues[Matrix.MSCALE_X] >= maxScale) {
				matrixValues[Matrix.MSCALE_X] = maxScale;
				matrixValues[Matrix.MSCALE_Y] = maxScale;
			} else if (matrixValues[Matrix.MSCALE_X] < fitScale) {
				matrixValues[Matrix.MSCALE_X] = fitScale;
				matrixValues[Matrix.MSCALE_Y] = fitScale;
			}
			final int parentW = parentView.getWidth();
			final int parentH = parentView.getHeight();

			// X軸補正
			matrixValues[Matrix.MTRANS_X] = clampTranslation(
					parentW,
					matrixValues[Matrix.MTRANS_X],
					matrixValues[Matrix.MSCALE_X],
					bitmap.getWidth());

			// Y軸補正
			matrixValues[Matrix.MTRANS_Y] = clampTranslation(
					parentH,
					matrixValues[Matrix.MTRANS_Y],
					matrixValues[Matrix.MSCALE_Y],
					bitmap.getHeight());

			currentMatrix.setValues(matrixValues);
			touchMatrix = new Matrix(currentMatrix);
			setImageMatrix(touchMatrix);
		}
	}
	/**
	 * 軸方向に画像がはみ出さないように補正する。
	 * @param parentSize 軸方向の親ビューのサイズ
	 * @param Trans 変換行列の移動量
	 * @param scale 拡大スケール
	 * @param bmLength 軸方向の画像サイズ
	 * @return 補正後の軸方向の変換行列の移動量
	 */
	private float clampTranslation(int parentSize, float Trans, float scale, int bmLength) {
		final float scaledBmWidth = bmLength * scale;
		// Smaller than the parent: centered, e.g. 500 × 1.6 = 800 in 1000 gives 100. Larger: edges
		// snap, e.g. 2000 wide with Trans −1200 would end at 800, so Trans becomes 1000 − 2000 =
		// −1000.
		if (scaledBmWidth < parentSize) {
			// 親より画像が小さい場合は中央へ寄せる。
			return (parentSize - scaledBmWidth) / 2;
		} else {
			float newValue = Trans;
			if (Trans > 0) {
				// 左端に余白がある場合左端へ補正
				newValue = 0;
			} else if (Trans + scaledBmWidth < parentSize) {
				// 右端に余白がある場合右端へ補正
				newValue = parentSize - scaledBmWidth;
			}

			return newValue;
		}
	}

	private boolean isPointOnImage( MotionEvent ev ) {
		Matrix matrix = getImageMatrix();
		if (matrix == null || bitmap == null) {
			return false;
		}
		float[] m = new float[9];
		int pointerCount = ev.getPointerCount();

		matrix.getValues( m );
		// Image bounds in view coordinates, built from translation and scale alone; this class
		// never sets skew.
		Rect bounds = new Rect( (int)m[Matrix.MTRANS_X], (int)m[Matrix.MTRANS_Y]
				, (int)(m[Matrix.MTRANS_X] + ( m[Matrix.MSCALE_X] * bitmap.getWidth() ))
				, (int)(m[Matrix.MTRANS_Y] + ( m[Matrix.MSCALE_Y] * bitmap.getHeight() )) );
		boolean onImage = false;
		// True if any pointer lies inside the bounds.
		for (int i = 0; i < pointerCount; i++) {
			if( bounds.contains( (int)ev.getX(i), (int)ev.getY(i) ) ) {
				onImage = true;
				break;
			}
		}
		return onImage;
	}

	/**
	 * Viewの表示モード(ページ送り・拡大と縮小)を設定する。
	 * @param event タッチイベント情報
	 * @param mode モード
	 */
	public void setMode(MotionEvent event, int mode) {
		this.mode = mode;
		// The reset runs after the mode is stored and clears the scale limits and the bitmap, so
		// setMaxScale(), setMinScale() and setImageBitmap() belong after this call.
		resetState();

		if(mode == MODE_PAGE_SLIDE){
			// In page-slide mode the finger spacing of the given event becomes the pinch baseline.
			startDistance = spacing(event);
		}
	}
	/**
	 * 拡大表示を終了する。拡大モードではフェードアウトしてから終了する。
	 */
	public void animateZoomOut() {
		// A second call during the fade, or before the posted reset runs, does nothing.
		if(zoomOutRunning) {
			return;
		}
		// ズーム中フラグをONにする
		zoomOutRunning = true;
		// Android 15以降はリスナーに通知する
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
			if(scaleListener != null){
				scaleListener.onZoomOutStart();
			}
		}
		if(mode == MODE_ZOOM){
			// アルファアニメーションのセット
			Animation animFadeout = new AlphaAnimation(1.0f, 0.0f);
			animFadeout.setDuration(FADE_DURATION_MS);
			// Fill-after keeps the view transparent after the fade until resetState() clears the
			// animation.
			animFadeout.setFillAfter(true);
			animFadeout.setAnimationListener(zoomOutAnimationListener);
			startAnimation(animFadeout);
		} else {
			// 拡大モード以外は即座に終了処理
			handler.post(resetRunnable);
		}
	}
	/**
	 * ピンチ操作で拡大・縮小する。
	 */
	public void onPinchZoom(MotionEvent ev) {
		// Both public pinch entry points call scaleByPinch() unchanged.
		scaleByPinch(ev);
	}
	/**
	 * ピンチ操作で拡大・縮小する。
	 */
	public void onPinchScale(MotionEvent ev) {
		scaleByPinch(ev);
	}
	/**
	 * ImageViewの拡大・縮小状態の表示方向を設定する。
	 * @param direction 表示方向
	 */
	public void setDirection(boolean direction) {
		this.direction = direction;
		// The pivot is recomputed now so the next page-slide scale uses the new corner.
		updateFocusPoint();
	}

	/** ダブルタップ・シングルタップを処理するリスナー */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			focusPoint.x = event.getX();
			focusPoint.y = event.getY();

			// Cycles through three zoom levels with the tap point as pivot.
			float scaleFactor = getNextDoubleTapScale();
			AppLogger.logDebug("[ScalableView]doubleTap scale:" + scaleFactor);
			// Transform生成
			touchMatrix.postScale( scaleFactor, scaleFactor, focusPoint.x, focusPoint.y );
			// The image matrix is set first because clampMatrix() reads getImageMatrix(), not
			// touchMatrix.
			setImageMatrix(touchMatrix);
			// Clamping caps the scale at maxScale and snaps the edges, so the tap point can move.
			clampMatrix();

			applyMatrix();

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// Taps during the zoom-out fade are ignored.
			if ( isZoomOutRunning() ) {
				return true;
			}

			// A tap outside the image closes the view; a tap on it does nothing.
			if (!isPointOnImage( event )) {
				animateZoomOut();
			}
			return true;
		}
	};

	private float getImageScale(){
		Matrix imageMatrix = getImageMatrix();
		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * ダブルタップ時の次の拡大率を、現在の拡大率に対する倍率で求める。
	 * @return 倍率
	 */
	private float getNextDoubleTapScale(){
		float currentScale = getImageScale();
		// Each threshold sits 0.1% below its target, so a scale that float rounding left just
		// under a level still counts as being at that level.
		float[] scales = {
				(DEFAULT_SCALE*fitScale)*0.999f,
				(ZOOM_STEP_LARGE*fitScale/FIT_RATIO)*0.999f,
				(ZOOM_STEP_MAX*fitScale/FIT_RATIO)*0.999f
		};
		float[] targets = {
				fitScale*DEFAULT_SCALE,
				fitScale/FIT_RATIO*ZOOM_STEP_LARGE,
				fitScale/FIT_RATIO*ZOOM_STEP_MAX
		};
		float result = targets[0];
		// With fitScale 1.6 the targets are 1.6, 3.46 and 6.0: at 1.6 the next is 3.46, returned
		// as 3.46/1.6 ≈ 2.16; at 6.0 or more no branch matches and it returns to 1.6.
		if(((currentScale < scales[0]))){
			result = targets[0];
		}else if(((scales[0] <= currentScale) && (currentScale < scales[1]))){
			result = targets[1];
		}else if(((scales[1] <= currentScale) && (currentScale < scales[2]))){
			result = targets[2];
		}
		// Returned as a ratio because onDoubleTap() posts it on top of the current matrix.
		return result / currentScale;
	}
	/**
	 * アニメーション中フラグを取得する。
	 * @return アニメーション中フラグ
	 */
	private static boolean isZoomOutRunning() {
		return zoomOutRunning;
	}
	/**
	 * 2本の指の中心位置を取得する。
	 * @param ev タッチイベント
	 * @return 中心位置(指が2本未満の場合はnull)
	 */
	public PointF midpoint(MotionEvent ev) {
		// scaleByPinch() checks for two pointers before calling, so null is not reached there.
		if( ev.getPointerCount() < 2 ){
			return null;
		}

		float x = ev.getX(1) + ev.getX(0);
		float y = ev.getY(1) + ev.getY(0);
		return new PointF( x/2f, y/2f );
	}
	/**
	 * アニメーション中フラグを取得してOFFにする。
	 * @return OFFにする前のフラグ
	 */
	public boolean consumeZoomOutFlag(){
		// Returns the static flag shared by all instances and clears it.
		boolean value = zoomOutRunning;
		zoomOutRunning = false;
		return value;
	}
}
