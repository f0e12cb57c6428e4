/*
 * Draws a translucent overlay around an inner rectangle, with a frame and handle images, and lets
 * the user drag an edge or corner handle to change an integer inner margin percentage kept between
 * 6 and 15. setViewSize must run before any drag, because it records the view size and the pixel
 * travel per margin unit that dragging divides by. On touch down, pickHandle builds marginRect
 * from the margin if needed and selects an edge or corner mode. Each move goes through
 * computeDelta and dragMargin, which turn pointer travel into whole units, update marginValue and
 * rebuild marginRect. Touch up clears the mode and reports a value that differs from the stored
 * one. The margin is read lazily from ViewerDatabase while marginValue holds -1, and reset returns
 * it to that state.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;

/**
 *
 * MarginAdjustView
 *ハンドルによるインナーマージン設定ができるView
*/
@SuppressLint("ClickableViewAccessibility")
public class MarginAdjustView extends View {

	// 初期定義
	private static final int MODE_NONE = -1;				// タッチ位置が有効範囲外

	// 辺のみ
	private static final int MODE_LEFT = 0;					// 左辺
	private static final int MODE_RIGHT = 1;				// 右辺
	private static final int MODE_TOP = 2;					// 上辺
	private static final int MODE_BOTTOM = 3;				// 下辺

	// 頂点付近
	private static final int MODE_TOP_LEFT = 4;				// 左上頂点付近
	private static final int MODE_BOTTOM_LEFT = 5; 			// 左下頂点付近
	private static final int MODE_TOP_RIGHT = 6;			// 右上頂点付近
	private static final int MODE_BOTTOM_RIGHT = 7;			// 右下頂点付近

	/**
	 * getQuadrant returns DIRECTION_NONE when either coordinate is unchanged; its other results
	 * are plain quadrant indexes 0 to 3, not these constants.
	 */
	private static final int DIRECTION_NONE = -1;			// 移動方向なし
	private static final int DIRECTION_LEFT = 0;			// マージン幅を狭める
	private static final int DIRECTION_RIGHT = 1;			// マージン幅を広げる
	private static final int DIRECTION_UP= 2;				// マージン高さを縮める
	private static final int DIRECTION_DOWN = 3;			// マージン高さを広げる

	/**
	 * Alpha and the shared red, green and blue component of overlayPaint; equal components make
	 * the overlay a translucent gray.
	 */
	private static final int OVERLAY_ALPHA = 0xB2;
	private static final int OVERLAY_COLOR = 0x66;

	// ライン太さ設定値
	private int lineWidth = 0;

	// 角タッチ時の感度の大きさ
	private int touchPadding = 0;

	// ハンドラと本の間の距離
	private float handleGap = 0f;

	// ハンドル領域指定
	private float handleSize = 0f;

	/*
	 * マージンのハンドル
	 */

	private Bitmap topHandleBitmap = null;
	private Bitmap bottomHandleBitmap = null;
	private Bitmap leftHandleBitmap = null;
	private Bitmap rightHandleBitmap = null;

	private Bitmap topLeftCornerBitmap = null;
	private Bitmap bottomLeftCornerBitmap = null;
	private Bitmap topRightCornerBitmap = null;
	private Bitmap bottomRightCornerBitmap = null;

	private Paint overlayPaint = null;
	private Paint bitmapPaint = null;
	private Paint strokePaint = null;

	/**
	 * Set only by setViewSize; marginRect, the step sizes and the handle positions are all derived
	 * from these.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * When true, the horizontal inset is halved (ratio 2) in pickHandle, dragMargin and
	 * setViewSize.
	 */
	private boolean doublePage = false;

	/**
	 * Pointer position recorded by pickHandle or by the last move that changed the margin;
	 * computeDelta measures travel from here, so movement short of one step keeps accumulating.
	 */
	private float lastTouchY = 0;
	private float lastTouchX = 0;

	/**
	 * Which edge or corner is being dragged; it is MODE_NONE before the first touch and after each
	 * ACTION_UP.
	 */
	private int activeMode = MODE_NONE;
	/**
	 * Margin percentage; -1 means not yet loaded, and getMargin then reads the stored value.
	 */
	private int marginValue = -1;
	/**
	 * Inner rectangle in view pixels, symmetric about the view centre; null until a touch or drag
	 * builds it, and onDraw draws nothing while it is null.
	 */
	private Rect marginRect = null;
	/**
	 * Pixels of pointer travel per margin unit along x, along y and for corner drags; all three
	 * are computed in setViewSize.
	 */
	private float stepX = 0;
	private float stepY = 0;
	private float stepDiagonal = 0;

	/**
	 * Told on ACTION_UP about a changed margin, and by reset about a reset.
	 */
	private MarginOverlayView.MarginListener marginListener = null;

	/**
	 * Each constructor runs init, which loads paints, dimensions and bitmaps; the view still needs
	 * setViewSize before it can be dragged.
	 */
	public MarginAdjustView(final Context context) {
		super(context);
		this.init(context);
	}

	public MarginAdjustView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public MarginAdjustView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	/**
	 * ハンドルのラインの太さを表示モード(mode)ごとに太くする
	 * @param canvas
	 */
	private void drawHandleLines(final Canvas canvas){
		// Twice the frame width, so the active edge shows as a thicker bar; each line is offset
		// lineWidth outside marginRect, which makes it cover the frame drawn by drawFrame.
		this.strokePaint.setStrokeWidth(this.lineWidth * 2);
		// MODE_NONE matches no case, so nothing extra is drawn outside a drag.
		switch(this.activeMode){

			case MODE_LEFT:
				// 左辺選択
				canvas.drawLine(this.marginRect.left - this.lineWidth,
						this.marginRect.top - this.lineWidth,
						this.marginRect.left - this.lineWidth,
						this.marginRect.bottom + this.lineWidth, this.strokePaint);
				break;

			case MODE_RIGHT:
				// 右辺選択
				canvas.drawLine(this.marginRect.right + this.lineWidth,
						this.marginRect.top - this.lineWidth,
						this.marginRect.right + this.lineWidth,
						this.marginRect.bottom + this.lineWidth, this.strokePaint);
				break;

			case MODE_TOP:
				// 上辺選択
				canvas.drawLine(this.marginRect.left - this.lineWidth,
						this.marginRect.top - this.lineWidth,
						this.marginRect.right + this.lineWidth,
						this.marginRect.top - this.lineWidth, this.strokePaint);
				break;

			case MODE_BOTTOM:
				// 下辺選択
				canvas.drawLine(this.marginRect.left - this.lineWidth,
						this.marginRect.bottom + this.lineWidth,
						this.marginRect.right + this.lineWidth,
						this.marginRect.bottom + this.lineWidth, this.strokePaint);
				break;

			// For a corner, both adjoining edges are thickened, and the horizontal line is
			// extended a further lineWidth on the corner side so the two bars meet squarely.
			case MODE_TOP_LEFT:
				// 左上頂点付近選択
				// 上ライン
				canvas.drawLine(this.marginRect.left - (2 * this.lineWidth),
						this.marginRect.top - this.lineWidth,
						this.marginRect.right + this.lineWidth,
						this.marginRect.top - this.lineWidth, this.strokePaint);

				// 左ライン
				canvas.drawLine(this.marginRect.left - this.lineWidth,
						this.marginRect.top - this.lineWidth,
						this.marginRect.left - this.lineWidth,
						this.marginRect.bottom + this.lineWidth, this.strokePaint);
				break;

			case MODE_BOTTOM_LEFT:
				// 左下頂点付近選択
				// 下ライン
				canvas.drawLine(this.marginRect.left - (2 * this.lineWidth),
						this.marginRect.bottom + this.lineWidth,
						this.marginRect.right + this.lineWidth,
						this.marginRect.bottom + this.lineWidth, this.strokePaint);

				// 左ライン
				canvas.drawLine(this.marginRect.left - this.lineWidth,
						this.marginRect.top - this.lineWidth,
						this.marginRect.left - this.lineWidth,
						this.marginRect.bottom + this.lineWidth, this.strokePaint);
				break;

			case MODE_TOP_RIGHT:
				// 右上頂点付近選択
				// 上ライン
				canvas.drawLine(this.marginRect.left - this.lineWidth,
						this.marginRect.top - this.lineWidth,
						this.marginRect.right + (2 * this.lineWidth),
						this.marginRect.top - this.lineWidth, this.strokePaint);

				// 右ライン
				canvas.drawLine(this.marginRect.right + this.lineWidth,
						this.marginRect.top - this.lineWidth,
						this.marginRect.right + this.lineWidth,
						this.marginRect.bottom + this.lineWidth, this.strokePaint);
				break;

			case MODE_BOTTOM_RIGHT:
				// 右下頂点付近選択
				// 下ライン
				canvas.drawLine(this.marginRect.left - this.lineWidth,
						this.marginRect.bottom + this.lineWidth,
						this.marginRect.right + (2 * this.lineWidth),
						this.marginRect.bottom + this.lineWidth, this.strokePaint);

				// 右ライン
				canvas.drawLine(this.marginRect.right + this.lineWidth,
						this.marginRect.top - this.lineWidth,
						this.marginRect.right + this.lineWidth,
						this.marginRect.bottom + this.lineWidth, this.strokePaint);
				break;
		}
	}

	/**
	 * marginRectの外周にライン太さの枠線を描画する
	 * @param canvas
	 */
	private void drawFrame(final Canvas canvas) {

			// Each edge line is centred half a line width outside marginRect, so the whole frame
			// lies outside the rectangle; the top and bottom lines run lineWidth past each side to
			// fill the corners. Example: lineWidth 4 and left 50 give a left line at x 48 covering
			// 46 to 50.
			final float halfLineWidth = this.lineWidth / 2f;
			this.strokePaint.setStrokeWidth(this.lineWidth);

			canvas.drawLine(this.marginRect.left - halfLineWidth,
					this.marginRect.top,
					this.marginRect.left - halfLineWidth,
					this.marginRect.bottom, this.strokePaint);

			canvas.drawLine(this.marginRect.right + halfLineWidth,
					this.marginRect.top,
					this.marginRect.right + halfLineWidth,
					this.marginRect.bottom, this.strokePaint);

			canvas.drawLine(this.marginRect.left - this.lineWidth,
					this.marginRect.top - halfLineWidth,
					this.marginRect.right + this.lineWidth,
					this.marginRect.top - halfLineWidth, this.strokePaint);

			canvas.drawLine(this.marginRect.left - this.lineWidth,
					this.marginRect.bottom + halfLineWidth,
					this.marginRect.right + this.lineWidth,
					this.marginRect.bottom + halfLineWidth, this.strokePaint);
	}

	/*
	 * タッチポイントから最終タッチポイントがマージンのどの象限にあるか取得
	 */
	private int getQuadrant(final float rawX, final float rawY) {
		// Classifies the move since lastTouch by direction in screen coordinates, where y grows
		// downward: 0 is up-left, 1 down-left, 2 up-right and 3 down-right. A move with no change
		// in x or in y gets DIRECTION_NONE, so a purely horizontal or vertical corner drag yields
		// no delta.
		if(rawX < this.lastTouchX && rawY < this.lastTouchY){
			// 第2象限
			return 0;
		}else if(rawX < this.lastTouchX && rawY > this.lastTouchY){
			// 第3象限
			return 1;
		}else if(rawX > this.lastTouchX && rawY < this.lastTouchY){
			// 第1象限
			return 2;
		}else if(rawX > this.lastTouchX && rawY > this.lastTouchY){
			// 第4象限
			return 3;
		}

		return DIRECTION_NONE;
	}

	// タッチ地点のmodeとタッチ地点から移動方向の差分を戻す
	private float computeDelta(final int mode, final float rawX, final float rawY){
		// Returns signed pointer travel in pixels, positive when the drag pulls the edge inward
		// and so enlarges the margin. The only caller passes activeMode as mode, so the if in each
		// case holds and no case falls into the next; MODE_NONE matches nothing and returns 0.
		float delta = 0;

		// dx and dy point from the new position back to lastTouch.
		final float dx = this.lastTouchX - rawX;
		final float dy = this.lastTouchY - rawY;

		switch(this.activeMode){
			case MODE_LEFT:
				// マージン幅を狭める
				if(mode == MODE_LEFT){
					// Moving right enlarges the left margin: going from lastTouchX 100 to 130
					// gives dx -30 and delta 30.
					delta = -dx;
					break;
				}

			case MODE_RIGHT:
				// マージン幅を広げる
				delta = dx;
				break;

			case MODE_TOP:
				// マージン高さを狭める
				if(mode == MODE_TOP){
					// Moving down pulls the top edge inward.
					delta = -dy;
					break;
				}

			case MODE_BOTTOM:
				// マージン高さを広げる
				delta = dy;
				break;

			case MODE_TOP_LEFT:
				// 左上頂点付近選択
				delta = (float) Math.sqrt((dx * dx) + (dy * dy));

				final int quadrant = this.getQuadrant(rawX, rawY);

				if(this.activeMode == MODE_TOP_LEFT){

					if(quadrant == 0){
						// 第2象限
						delta = -delta;
						break;
					}

					if(quadrant == 3){
						// 第4象限
						break;
					}
					delta = 0;
					break;
				}


			case MODE_BOTTOM_LEFT:
				// 左下頂点付近選択
				delta = (float) Math.sqrt((dx * dx) + (dy * dy));

				// For this corner, inward is up-right (quadrant 2) and outward is down-left
				// (quadrant 1).
				final int q = this.getQuadrant(rawX, rawY);

				if(this.activeMode == MODE_BOTTOM_LEFT){

					if(q == 1){
						// 第3象限
						delta = -delta;
						break;
					}

					if(q == 2){
						// 第1象限
						break;
					}
					delta = 0;
					break;

				}

			case MODE_TOP_RIGHT:
				// 右上頂点付近選択
				delta = (float) Math.sqrt((dx * dx) + (dy * dy));

				// For this corner, inward is down-left (quadrant 1) and outward is up-right
				// (quadrant 2).
				final int q1 = this.getQuadrant(rawX, rawY);

				if(this.activeMode == MODE_TOP_RIGHT){

					if(q1 == 1){
						// 第3象限
						break;
					}

					if(q1 == 2){
						// 第1象限
						delta = -delta;
						break;
					}
					delta = 0;
					break;

				}

			case MODE_BOTTOM_RIGHT:
				// 右下頂点付近選択
				delta = (float) Math.sqrt((dx * dx) + (dy * dy));

				// For this corner, inward is up-left (quadrant 0) and outward is down-right
				// (quadrant 3).
				final int q2 = this.getQuadrant(rawX, rawY);

				if(this.activeMode == MODE_BOTTOM_RIGHT){

					if(q2 == 0){
						// 第2象限
						break;
					}

					if(q2 == 3){
						// 第4象限
						delta = -delta;
						break;
					}
					delta = 0;

				}
		}
		return delta;

	}


	/*
	 * ペイント、寸法、ハンドル画像を初期化する
	 */
	private void init(final Context context) {

		this.overlayPaint = new Paint();
		this.overlayPaint.setARGB(OVERLAY_ALPHA, OVERLAY_COLOR, OVERLAY_COLOR, OVERLAY_COLOR);
		this.overlayPaint.setStyle(Paint.Style.FILL);

		this.strokePaint = new Paint();
		this.strokePaint.setColor(Color.BLACK);
		this.strokePaint.setStyle(Paint.Style.FILL);

		this.bitmapPaint = new Paint();
		this.bitmapPaint.setFilterBitmap(true);

		// lineWidth and touchPadding are truncated to whole pixels, while handleGap and handleSize
		// keep their fractions.
		this.lineWidth = (int) context.getResources().getDimension(ConstantAliases.IntAliasGroupF.LINE_WIDTH);
		this.touchPadding = (int) context.getResources().getDimension(ConstantAliases.IntAliasGroupF.TOUCH_PADDING);
		this.handleGap = context.getResources().getDimension(ConstantAliases.IntAliasGroupF.HANDLE_GAP);
		this.handleSize = context.getResources().getDimension(ConstantAliases.IntAliasGroupF.HANDLE_SIZE);

		// Bitmaps come last; scaleBitmaps expects all eight fields to be decoded first.
		this.loadBitmaps(context);
	}

	private void loadBitmaps(final Context context){

		this.topHandleBitmap = BitmapFactory.decodeResource(context.getResources(), ConstantAliases.IntAliasGroupG.TOP_HANDLE);
		this.bottomHandleBitmap = BitmapFactory.decodeResource(context.getResources(), ConstantAliases.IntAliasGroupG.BOTTOM_HANDLE);
		this.leftHandleBitmap = BitmapFactory.decodeResource(context.getResources(), ConstantAliases.IntAliasGroupG.LEFT_HANDLE);
		this.rightHandleBitmap = BitmapFactory.decodeResource(context.getResources(), ConstantAliases.IntAliasGroupG.RIGHT_HANDLE);

		this.topLeftCornerBitmap = BitmapFactory.decodeResource(context.getResources(), ConstantAliases.IntAliasGroupG.TOP_LEFT_CORNER);
		this.bottomLeftCornerBitmap = BitmapFactory.decodeResource(context.getResources(), ConstantAliases.IntAliasGroupG.BOTTOM_LEFT_CORNER);
		this.topRightCornerBitmap = BitmapFactory.decodeResource(context.getResources(), ConstantAliases.IntAliasGroupG.TOP_RIGHT_CORNER);
		this.bottomRightCornerBitmap = BitmapFactory.decodeResource(context.getResources(), ConstantAliases.IntAliasGroupG.BOTTOM_RIGHT_CORNER);

		this.scaleBitmaps();
	}

	/*
	 * マージンを変更するハンドルをタッチしたかのチェック
	 */
	private void pickHandle(final float x, final float y){
		// A touch before any drag builds marginRect from the stored margin with the same formula
		// as dragMargin, so the hit tests below have a rectangle.
		if(this.marginRect == null){
			final int ratio = (this.doublePage) ? 2 : 1;
			final int h = this.viewWidth * this.getMargin() / 100 / ratio;
			final int v = this.viewHeight * this.getMargin() / 100;
			this.marginRect = new Rect(h, v, this.viewWidth - h, this.viewHeight - v);
		}
		// 上辺／右上頂点／左上頂点選択のの判断
		if(y > this.marginRect.top - this.touchPadding && y < (this.marginRect.top - this.lineWidth) + this.touchPadding){

			// 右上頂点付近選択判断
			if(x < this.marginRect.right + this.touchPadding + this.lineWidth && x > this.marginRect.right - this.handleSize){
				// Bands are tested in the order top, bottom, left, right, and within a band the
				// corners are tested before the edge, so a touch near a corner selects the corner.
				this.activeMode = MODE_TOP_RIGHT;
				this.lastTouchX = x;
				this.lastTouchY = y;
				this.invalidate();
				return;
			}

			// 左上頂点付近選択
			if(x > this.marginRect.left - this.touchPadding && x < this.marginRect.left + this.handleSize){
				this.activeMode = MODE_TOP_LEFT;
				this.lastTouchX = x;
				this.lastTouchY = y;
				this.invalidate();
				return;
			}

			// A touch in the top band that hits no zone still records its position, while
			// activeMode keeps its earlier value.
			if(x > this.marginRect.left && x < this.marginRect.right){
				this.activeMode = MODE_TOP;
			}

			this.lastTouchX = x;
			this.lastTouchY = y;
			this.invalidate();
			return;
		}

		// 下辺／右下頂点／左下頂点選択のの判断
		if(y > (this.marginRect.bottom + this.lineWidth) - this.touchPadding && y < this.marginRect.bottom + this.touchPadding){
			// 右下頂点付近選択判断
			if(x < this.marginRect.right + this.handleSize + this.touchPadding + this.lineWidth && x > this.marginRect.right - this.handleSize){
				// The bottom-right zone reaches handleSize farther to the right than the top-right
				// zone.
				this.activeMode = MODE_BOTTOM_RIGHT;
			}else

			// 左下頂点付近選択
			if(x > this.marginRect.left - this.touchPadding && x < this.marginRect.left + this.handleSize){
				this.activeMode = MODE_BOTTOM_LEFT;
			}else if(x > this.marginRect.left && x < this.marginRect.right){
				// 下辺選択
				this.activeMode = MODE_BOTTOM;
			}

		}else if(x > this.marginRect.left - this.touchPadding && x < (this.marginRect.left - this.lineWidth) + this.touchPadding){
			// 左辺／左頂点付近選択

			if(y > this.marginRect.top - this.touchPadding && y < this.marginRect.top + this.handleSize){
				// 左上頂点付近判断
				this.activeMode = MODE_TOP_LEFT;
			}else if(y < this.marginRect.bottom + this.touchPadding && y > this.marginRect.bottom - this.handleSize){
				// 左下頂点付近判断
				this.activeMode = MODE_BOTTOM_LEFT;
			}else if(y > this.marginRect.top && y < this.marginRect.bottom){
				// 左辺判断
				this.activeMode = MODE_LEFT;
			}
		}else if(x > this.marginRect.right - this.touchPadding && x < (this.marginRect.right + this.lineWidth) + this.touchPadding){
			// 右辺／右頂点付近選択

			if(y > this.marginRect.top - this.touchPadding && y < this.marginRect.top + this.handleSize){
				// 右上頂点付近判断
				this.activeMode = MODE_TOP_RIGHT;
			}else if(y < this.marginRect.bottom + this.touchPadding && y > this.marginRect.bottom - this.handleSize){
				// 右下頂点付近判断
				this.activeMode = MODE_BOTTOM_RIGHT;
			}else if(y > this.marginRect.top && y < this.marginRect.bottom){
				// 右辺判断
				this.activeMode = MODE_RIGHT;
			}
		}else{
			// どのハンドルにも該当しない場合は座標を記録しない
			return;
		}

		// 座標記録
		this.lastTouchX = x;
		// Positions inside a band but outside every zone are recorded too; only touches outside
		// all four bands return early.
		this.lastTouchY = y;
		this.invalidate();
	}


	/**
	 * Skips null and already-recycled bitmaps, so release can run more than once.
	 */
	private void recycleBitmap(final Bitmap bitmap){
		// Bitmap.recycle()
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private void scaleBitmaps(){
		// スケーリング
		final int SCALE_X = 100;
		// Each field is replaced by a copy at a fixed pixel size, whatever the screen density:
		// edge handles are 300 by 87 (turned upright for left and right), and corners are 150 wide
		// and 190 high, except the top-right one at 220 high. Filtering is off here; bitmapPaint
		// enables it when drawing.
		this.topHandleBitmap = Bitmap.createScaledBitmap(this.topHandleBitmap, SCALE_X * 3, 87, false);
		this.bottomHandleBitmap = Bitmap.createScaledBitmap(this.bottomHandleBitmap, SCALE_X * 3, 87, false);
		this.leftHandleBitmap = Bitmap.createScaledBitmap(this.leftHandleBitmap, 87, SCALE_X * 3, false);
		this.rightHandleBitmap = Bitmap.createScaledBitmap(this.rightHandleBitmap, 87, SCALE_X * 3, false);

		this.topLeftCornerBitmap = Bitmap.createScaledBitmap(this.topLeftCornerBitmap, 150, 190, false);
		this.bottomLeftCornerBitmap = Bitmap.createScaledBitmap(this.bottomLeftCornerBitmap, 150, 190, false);
		this.topRightCornerBitmap = Bitmap.createScaledBitmap(this.topRightCornerBitmap, 150, 220, false);
		this.bottomRightCornerBitmap = Bitmap.createScaledBitmap(this.bottomRightCornerBitmap, 150, 190, false);
	}

	/**
	 * Edge handles are centred on the view, which is the same as centring on marginRect because
	 * the rectangle is symmetric, and sit handleGap outside their edge. Corner images sit outside
	 * each corner; the top-left one is also offset by lineWidth.
	 */
	private void setTonboImage(final Canvas canvas) {
		// ミドル
		canvas.drawBitmap(this.leftHandleBitmap, this.marginRect.left - this.leftHandleBitmap.getWidth() - this.handleGap, (this.viewHeight - this.leftHandleBitmap.getHeight()) / 2, this.bitmapPaint);
		canvas.drawBitmap(this.rightHandleBitmap, this.marginRect.right + this.handleGap, (this.viewHeight - this.rightHandleBitmap.getHeight()) / 2, this.bitmapPaint);
		canvas.drawBitmap(this.topHandleBitmap, (this.viewWidth - this.topHandleBitmap.getWidth()) / 2, this.marginRect.top - this.topHandleBitmap.getHeight() - this.handleGap, this.bitmapPaint);
		canvas.drawBitmap(this.bottomHandleBitmap, (this.viewWidth - this.bottomHandleBitmap.getWidth()) / 2, this.marginRect.bottom + this.handleGap, this.bitmapPaint);

		// ピン
		canvas.drawBitmap(this.topLeftCornerBitmap, this.marginRect.left - this.lineWidth - this.topLeftCornerBitmap.getWidth(), this.marginRect.top - this.lineWidth - this.topLeftCornerBitmap.getHeight(), this.bitmapPaint);
		canvas.drawBitmap(this.bottomLeftCornerBitmap, this.marginRect.left - this.bottomLeftCornerBitmap.getWidth(), this.marginRect.bottom, this.bitmapPaint);
		canvas.drawBitmap(this.topRightCornerBitmap, this.marginRect.right, this.marginRect.top - this.topRightCornerBitmap.getHeight(), this.bitmapPaint);
		canvas.drawBitmap(this.bottomRightCornerBitmap, this.marginRect.right, this.marginRect.bottom, this.bitmapPaint);
	}

	/**
	 * マージンを動的に変更する
	 * @param x X座標
	 * @param y Y座標
	 * @throws Exception 例外エラー
	 */
	public void dragMargin(final float x, final float y) throws Exception, OutOfMemoryError{

			// Converts signed travel into whole margin units by dividing by the step for the
			// active axis; the int cast truncates toward zero, so travel short of one step gives
			// 0. Example: stepX 18 and a left-edge move of 40 pixels give distance 2.
			int distance = 0;
			final float delta = this.computeDelta(this.activeMode,x, y);
			switch (this.activeMode) {
				case MODE_LEFT:
				case MODE_RIGHT:
					distance = (int) (delta / this.stepX);
					break;
				case MODE_TOP:
				case MODE_BOTTOM:
					distance = (int) (delta / this.stepY);
					break;
				case MODE_TOP_LEFT:
				case MODE_BOTTOM_LEFT:
				case MODE_TOP_RIGHT:
				case MODE_BOTTOM_RIGHT:
					distance = (int) (delta / this.stepDiagonal);
					break;
			}

			if(distance != 0){

				// 記録更新
				this.lastTouchX = x;
				this.lastTouchY = y;
				this.marginValue = this.getMargin() + distance;
			}

			// The margin, read from the store while still unloaded (-1), is kept within 6..15.
			if (this.getMargin() < 6) {
				this.marginValue = 6;
			}

			if (this.marginValue > 15) {
				this.marginValue = 15;
			}

			// 新しいマージンを作成
			final int ratio = (this.doublePage) ? 2 : 1;
			// The horizontal inset is halved for double pages. Example: width 1000, height 800,
			// margin 10 and double page give h 50 and v 80, so marginRect is (50, 80, 950, 720).
			final int h = this.viewWidth * this.marginValue / 100 / ratio;
			final int v = this.viewHeight * this.marginValue / 100;

			this.marginRect = new Rect(h, v, this.viewWidth - h, this.viewHeight - v);
			// 再描画
			this.invalidate();

	}

	/**
	 * インナーマージンの枠から内部エリア(内部エリアはアプリ操作可能)の矩形領域を取得する
	 * @return 操作可能である矩形領域
	 */
	public Rect getInnerMarginRectTouchEnable() {

		// Shrinks marginRect by touchPadding on every side, so the strip near the frame stays with
		// the handles; marginRect must already exist. Example: (50, 80, 950, 720) with padding 20
		// gives (70, 100, 930, 700).
		return new Rect(marginRect.left + touchPadding,
				marginRect.top + touchPadding,
				marginRect.right - touchPadding,
				marginRect.bottom - touchPadding);
	}

	public int getMargin() {

		// The first read fetches the stored inner margin and keeps it until reset sets -1 again.
		if (this.marginValue == -1) {
			this.marginValue = ViewerDatabase.getInstance().getInnerMargin();
		}

		return this.marginValue;
	}

	public void release(){
		/*
		 * Bitmapの解放
		 */
		this.recycleBitmap(this.topHandleBitmap);
		this.recycleBitmap(this.bottomHandleBitmap);
		this.recycleBitmap(this.leftHandleBitmap);
		this.recycleBitmap(this.rightHandleBitmap);

		this.recycleBitmap(this.topLeftCornerBitmap);
		this.recycleBitmap(this.bottomLeftCornerBitmap);
		this.recycleBitmap(this.topRightCornerBitmap);
		this.recycleBitmap(this.bottomRightCornerBitmap);

		this.overlayPaint = null;
		this.strokePaint = null;
		this.bitmapPaint = null;

		this.marginRect = null;
	}

	/*
	 * マージンを元に戻す
	 */
	public void reset(){
		// Clearing both fields makes the next getMargin reload the stored value, and makes onDraw
		// skip the overlay until a touch rebuilds marginRect.
		this.marginValue = -1;
		this.marginRect = null;

		// Only on SDK level 35 and above is the listener told to clear the margin background and
		// to handle the reset; there a listener must already be set.
		if(Build.VERSION.SDK_INT >= 35){
			this.marginListener.setMarginLayoutBackGroundColor(false);
			this.marginListener.onMarginReset();
		}

	}

	public void setViewSize(final int width, final int height, final boolean doublePage) {
		this.viewWidth = width;
		this.viewHeight = height;
		this.doublePage = doublePage;

		final int ratio = this.doublePage ? 2 : 1;

		// Integer arithmetic gives the pixel size of the largest margin (15), and one ninth of it
		// is the travel per unit, nine being the number of units from 6 to 15. Example: 1080 by
		// 1920 on a single page gives 162 and 288, so stepX is 18, stepY 32 and stepDiagonal about
		// 36.7.
		final float maxWidth = width * 15 / 100 / ratio;
		final float maxHeight = height * 15 / 100;

		this.stepX = maxWidth / 9f;
		this.stepY = maxHeight / 9f;

		this.stepDiagonal = (float) Math.sqrt((this.stepX * this.stepX) + (this.stepY * this.stepY));
	}

	@Override
	protected void onDraw(final Canvas canvas) {

		canvas.save();

		// The four overlay rectangles tile the area outside marginRect without overlap: the left
		// and right strips span the full height, the top and bottom strips only the width between
		// them. Frame, highlight and handle images follow in that order, so the images are painted
		// over the lines.
		if (marginRect != null) {
			final int canvasWidth = canvas.getWidth();
			final int canvasHeight =canvas.getHeight();

			// 左外エリアのオーバーレイ
			canvas.drawRect(0, 0, this.marginRect.left, canvasHeight, this.overlayPaint);

			// 右外エリアのオーバーレイ
			canvas.drawRect(this.marginRect.right, 0, canvasWidth, canvasHeight,this.overlayPaint);

			// 上外エリアのオーバーレイ
			canvas.drawRect(this.marginRect.left, 0, this.marginRect.right, this.marginRect.top, this.overlayPaint);

			// 下外エリアのオーバーレイ
			canvas.drawRect(this.marginRect.left, this.marginRect.bottom, this.marginRect.right,canvasHeight, this.overlayPaint);

		// 枠
		this.drawFrame(canvas);

		// 選択モード時のマージン枠線
		this.drawHandleLines(canvas);

		// ハンドルの表示
		this.setTonboImage(canvas);
		}

		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// Every event returns true, so the view keeps receiving the whole gesture.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			this.pickHandle(event.getX(), event.getY());

			break;

		case MotionEvent.ACTION_UP:

			// A gesture that started outside every handle ends here without notifying anyone.
			if (this.activeMode == MODE_NONE) {
				return true;
			}

			AppLogger.logDebug("margin change:"+ this.marginValue);

			this.activeMode = MODE_NONE;
			this.invalidate();

			if(this.marginListener != null){
				// Only a loaded value that differs from the stored one is reported, so a drag that
				// ends at the stored value reports nothing.
				if (this.marginValue != -1 && this.marginValue != ViewerDatabase.getInstance().getInnerMargin()) {
					this.marginListener.onMarginChanged(this.marginValue);
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:

			// Moves with no selected handle are ignored.
			if (this.activeMode == MODE_NONE) {
				break;
			}

			// Any exception or OutOfMemoryError from dragging is swallowed, leaving the last
			// margin in place.
			try {

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					this.dragMargin(event.getX(), event.getY());
				}

			} catch (OutOfMemoryError | Exception e) {

			}

			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * リスナーを設定する
	 *
	 * @param listener インターフェースがoverrideされたもの
	 */
	public void setMarginListener(final MarginOverlayView.MarginListener listener){
		this.marginListener = listener;
	}

}
