/*
 * Shows book pages either on an XmdfSurface or on an ImageView stacked in the same FrameLayout,
 * and setImageViewMode switches between them by detaching the surface and showing the ImageView,
 * or the reverse. In surface mode each call goes straight to the surface. In image-view mode, draw
 * hands the bitmap to the ImageView and also to the surface, whose drawing is then switched off,
 * so the surface only stores it and getBitmap still answers from the surface. One listener is
 * shared with the surface, but in image-view mode this view raises onCreate (deferred until the
 * size is non-zero) and raises onPostDraw itself. Listener and focus setters fan out to both
 * children.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

//
//
//  XMDF描画 View
//
//
public class XmdfDrawView extends FrameLayout {
	/**
	 * True while the ImageView shows content and the surface is out of the layout.
	 */
	private boolean mIsImageViewMode = false;

	private boolean mIsEnableDraw = true;

	/**
	 * Raised when image-view mode starts before the view has a size; onSizeChanged then delivers
	 * the deferred onCreate once.
	 */
	private boolean mIsWaitPostOnCreate = false;

	/**
	 * Armed by draw in image-view mode and cleared by the ImageView's onDraw, so onPostDraw fires
	 * once per draw call.
	 */
	private boolean mIsWaitDrawImage = false;

	private XmdfSurface mSurface;

	private ImageView mImageView;

	private XmdfSurface.OnXMDFSurfaceListener mOnXmdfSurfaceListener;

	/**
	 * コンストラクタ
	 *
	 * @param con
	 *            コンテキスト
	 */
	public XmdfDrawView(Context con) {
		super(con);
		initialize();
	}

	/**
	 * コンストラクタ
	 *
	 * @param con
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 */
	public XmdfDrawView(Context con, AttributeSet attrs) {
		super(con, attrs);
		initialize();
	}

	/**
	 * 初期化
	 */
	private void initialize() {
		mSurface = new XmdfSurface(getContext());
		// ImageViewをオーバーライドして、draw後のイベントを通知する
		mImageView = new ImageView(getContext()) {
			// The check is on the surface's bitmap, not the ImageView's drawable, so after the
			// surface bitmap is released or recycled nothing is painted.
			@Override
			protected void onDraw(Canvas canvas) {
				if (mSurface.getBitmap() == null || mSurface.getBitmap().isRecycled()) {
					return;
				}
				super.onDraw(canvas);
				if (mIsWaitDrawImage) {
					if (mOnXmdfSurfaceListener != null) {
						// Cleared before the callback so a repaint during onPostDraw does not
						// raise it again.
						mIsWaitDrawImage = false;
						mOnXmdfSurfaceListener.onPostDraw(canvas);
					}
				}
			}
		};


		// Surface mode is the starting mode, so the ImageView starts out hidden.
		mImageView.setVisibility(View.GONE);

		// super is called because the overrides below only forward to the children, which keeps
		// the container itself out of focus.
		super.setFocusable(false);
		super.setFocusableInTouchMode(false);

		// Child order: the surface first, the ImageView above it.
		addView(mSurface);
		addView(mImageView);
	}

	/**
	 * 画像をセットする
	 * @param bitmap
	 */
	private void setImageBitmap(Bitmap bitmap) {
		// A null or recycled bitmap clears the drawable instead of being set.
		if (bitmap == null || bitmap.isRecycled()) {
			mImageView.setImageDrawable(null);
			return;
		}
		mImageView.setImageBitmap(bitmap);
	}

	/**
	 * 描画処理
	 *
	 * @param bmp
	 *            ビットマップ
	 */
	public void draw(Bitmap bmp) {
		// When drawing is disabled in image-view mode, the ImageView keeps its old image, but the
		// surface still records bmp.
		if (mIsImageViewMode && mIsEnableDraw) {
			setImageBitmap(bmp);

			if (mOnXmdfSurfaceListener != null) {
				// Armed only with a listener, since onDraw could not deliver it otherwise.
				mIsWaitDrawImage = true;
			}
		}
		mSurface.draw(bmp);
	}

	/**
	 * Unlike draw, in image-view mode the surface is not given bmp, so getBitmap keeps returning
	 * the previous bitmap.
	 */
	public void drawBitamp(Bitmap bmp) {
		if (mIsImageViewMode && mIsEnableDraw) {
			setImageBitmap(bmp);
		} else {
			mSurface.drawBitamp(bmp);
		}
	}

	/**
	 * 描画内容のBitmapを返す
	 *
	 * @return bmp ビットマップ
	 */
	public Bitmap getBitmap() {
		return mSurface.getBitmap();
	}

	/**
	 * 描画内容のBitmapを返す（描画処理もするので注意）
	 *
	 * @return bmp ビットマップ
	 */
	public Bitmap getCapture() {
		return mSurface.getCapture();
	}

	/**
	 * サーフェイスビューを返す
	 *
	 * @return サーフェイス ビュー
	 */
	public SurfaceView getSurfaceView() {
		return mSurface;
	}

	/**
	 * 画像をセットできるか
	 *
	 * @return true:可能 false:不可
	 */
	public boolean isEnableDraw() {
		return mIsEnableDraw;
	}

	/**
	 * In surface mode the surface reports sizes itself; for example a deferred mode switch
	 * followed by a first layout at 1080x1920 yields onCreate and then onSizeChanged(1080, 1920,
	 * 0, 0).
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// イメージビュー時のみ独自の処理をする
		if (mIsImageViewMode) {
			if (mOnXmdfSurfaceListener != null) {
				if (mIsWaitPostOnCreate && w != 0 && h != 0) {
					// View表示後に呼び出されたonCreate
					mOnXmdfSurfaceListener.onCreate();
					mIsWaitPostOnCreate = false;
				}
				mOnXmdfSurfaceListener.onSizeChanged(w, h, oldw, oldh);
			}
		}
	}

	/**
	 * 再描画する
	 */
	public void redraw() {
		// Sends the surface's stored bitmap back through draw, so a null bitmap clears the
		// ImageView in image-view mode.
		draw(mSurface.getBitmap());
	}

	/**
	 * 全てのメモリを解放する
	 */
	public void releaseAll() {
		mSurface.releaseAll();

		// ImageViewの画像と背景を解放する
		if (mImageView != null) {
			setImageBitmap(null);
			// The background is dropped as well as the image.
			mImageView.setBackground(null);
		}
	}

	/**
	 * ビットマップのメモリを解放する
	 */
	public void releaseBitmap() {
		mSurface.releaseBitmap();
		// ImageViewの画像と背景を解放する
		if (mImageView != null) {
			setImageBitmap(null);
			mImageView.setBackground(null);
		}
	}

	/**
	 * Only the children change; the container stays non-focusable as set in initialize.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		mSurface.setFocusable(focusable);
		mImageView.setFocusable(focusable);
	}

	@Override
	public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		mSurface.setFocusableInTouchMode(focusableInTouchMode);
		mImageView.setFocusableInTouchMode(focusableInTouchMode);
	}

	/**
	 * イメージViewモードにするかどうかセットする
	 *
	 * @param mode
	 *            true:イメージViewモードにする
	 */
	public void setImageViewMode(boolean mode) {
		// Repeating the current mode does nothing, so onCreate is not raised twice.
		if (mode != mIsImageViewMode) {
			mIsImageViewMode = mode;
			if (mIsImageViewMode) {
				// With surface drawing off, later draws only store the bitmap on the surface.
				removeView(mSurface);
				mSurface.setIsEnableDraw(false);
				mImageView.setVisibility(View.VISIBLE);
				setImageBitmap(mSurface.getBitmap());

				mIsWaitPostOnCreate = false;
				// onCreate goes out now only if the view is already laid out; otherwise it waits
				// for onSizeChanged.
				if (mOnXmdfSurfaceListener != null && getWidth() != 0 && getHeight() != 0) {
					mOnXmdfSurfaceListener.onCreate();
				} else {
					mIsWaitPostOnCreate = true;
				}
			} else {
				mIsWaitPostOnCreate = false;
				addView(mSurface);

				mSurface.setVisibility(View.VISIBLE);
				// Restoring the flag lets XmdfSurface.setIsEnableDraw replay a draw that was held
				// back while in image-view mode.
				mSurface.setIsEnableDraw(mIsEnableDraw);
				mImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 画像のセットが可能かどうかを指定する
	 *
	 * @param isEnable
	 *            true:可能にする false:不可にする
	 */
	public void setIsEnableDraw(boolean isEnable) {
		mIsEnableDraw = isEnable;
		// In image-view mode the surface stays disabled; enabling re-shows the surface bitmap,
		// while disabling leaves the current image in place.
		if (mIsImageViewMode == false) {
			mSurface.setIsEnableDraw(isEnable);
		} else if (isEnable) {
			setImageBitmap(mSurface.getBitmap());
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		mSurface.setOnClickListener(listener);
		mImageView.setOnClickListener(listener);
	}

	@Override
	public void setOnCreateContextMenuListener(OnCreateContextMenuListener listener) {
		super.setOnCreateContextMenuListener(listener);
		mSurface.setOnCreateContextMenuListener(listener);
		mImageView.setOnCreateContextMenuListener(listener);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(listener);
		mSurface.setOnFocusChangeListener(listener);
		mImageView.setOnFocusChangeListener(listener);
	}

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Not forwarded to the children, unlike the other listener setters.
        super.setOnHierarchyChangeListener(listener);
    }

	@Override
	public void setOnKeyListener(OnKeyListener listener) {
		super.setOnKeyListener(listener);
		mSurface.setOnKeyListener(listener);
		mImageView.setOnKeyListener(listener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		super.setOnLongClickListener(listener);
		mSurface.setOnLongClickListener(listener);
		mImageView.setOnLongClickListener(listener);
	}

	/**
	 * サイズ変更リスナーをセットする
	 *
	 * @param listener
	 */
	public void setOnSizeChangedListener(XmdfSurface.OnXMDFSurfaceListener listener) {
		// The same listener also receives the surface's own callbacks in surface mode.
		mOnXmdfSurfaceListener = listener;
		mSurface.setOnSizeChangedListener(listener);
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		super.setOnTouchListener(listener);
		mSurface.setOnTouchListener(listener);
		mImageView.setOnTouchListener(listener);
	}

	/**
	 * 表示の有無を設定する
	 *
	 * @param isVisible
	 *            表示の有無
	 */
	@Override
	public void setVisibility(int isVisible) {
		// Only the surface follows; the ImageView keeps the visibility set by the current mode.
		super.setVisibility(isVisible);
		mSurface.setVisibility(isVisible);
	}

	/**
	 * XMDFからの例外通知のリスナーをセットする.
	 *
	 * @param listener
	 *            リスナー
	 */
	public void setXmdfExceptionListener(XmdfUIBase.OnXmdfExceptionListener listener) {
		mSurface.setXmdfExceptionListener(listener);
	}

	public void setZOrderMediaOverlay(boolean isOnTop) {
		mSurface.setZOrderMediaOverlay(isOnTop);
	}
}
