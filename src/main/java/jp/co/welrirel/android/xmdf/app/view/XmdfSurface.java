/*
 * Paints a held bitmap onto its SurfaceView surface and replays paints that could not happen at
 * the time. draw stores the bitmap in mBitmap and paints it only when drawing is enabled and the
 * surface frame matches the view size. Otherwise it raises mIsWaitDraw or
 * mIsWaitOrientaionChanged, and later setIsEnableDraw, surfaceCreated, surfaceChanged or
 * onSizeChanged repaint. drawBitamp paints a separate bitmap without replacing mBitmap, and keeps
 * a copy in mWaitBitmap while drawing is disabled. The listener gets onPostDraw after each paint,
 * onCreate after the surface is created, and sizes; exceptions in the callbacks go to
 * XmdfUIBase.onXmdfException.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;

//
//
//  XMDF描画 Surface
//
//
public class XmdfSurface extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Set once in initialize, where this object is also registered for the holder's callbacks.
	 */
	private SurfaceHolder mHolder = null;

	/** 描画データ */
	private Bitmap mBitmap = null;

	/** 準備中のBitmap */
	private Bitmap mWaitBitmap;

	/** サーフェイスが変更されたイベントを受け取るリスナー */
	private OnXMDFSurfaceListener mOnSizeChangedListener = null;

	/** 画面回転時に描画する処理 */
	private boolean mIsWaitOrientaionChanged = false;

	/** 描画する */
	public boolean mIsWaitDraw = false;

	/** 描画の有無 */
	public boolean mIsEnableDraw = true;

    /** 内部例外リスナー.  */
    private XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener;

    /**
     * コンストラクタ
     *
     * @param con
     *            コンテキスト
     */
	public XmdfSurface(Context con) {
		super(con);
		initialize(con);
	}

	/**
	 * コンストラクタ
	 *
	 * @param con
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 */
	public XmdfSurface(Context con, AttributeSet attrs) {
		super(con, attrs);
		initialize(con);
	}

	/**
	 * 初期化
	 *
	 * @param con
	 *            コンテキスト
	 */
	private void initialize(Context con) {
		// フォーカス設定
		setFocusable(true);
		setFocusableInTouchMode(true);
		// イベントリスナーを追加
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * 描画処理
	 *
	 * @param bmp
	 *            ビットマップ
	 */
	public void draw(Bitmap bmp) {
		// Stored before any check so later replays and getBitmap see the newest bitmap even when
		// nothing is painted.
		mBitmap = bmp;
		// 描画ができない
		if (mIsEnableDraw == false) {
			// The code shown never clears this flag, so each later enabling replays a draw.
			mIsWaitDraw = true;
			// まだ準備中のものがあるならcleanup
			if (mWaitBitmap != null) {
				// A pending drawBitamp copy is dropped because this newer draw replaces it.
				mWaitBitmap.recycle();
				mWaitBitmap = null;
			}
			return;
		}
		// SurfaceFrameの大きさが今の幅と高さと一致する
		if (getHolder().getSurfaceFrame().width() == getWidth() && getHolder().getSurfaceFrame().height() == getHeight()) {
			// lockCanvas can return null while no surface exists; then nothing is painted and the
			// rotation flag stays as it was.
			Canvas canvas = mHolder.lockCanvas();
			if (canvas != null) {
				// 中身が空やcleanupされているかもしれないので確認
				if (mBitmap != null && !mBitmap.isRecycled()) {
					canvas.drawBitmap(mBitmap, 0f, 0f, null);
				}
				// 描画後イベント
				if (mOnSizeChangedListener != null) {
					// Runs before unlockCanvasAndPost so the listener's overlay appears in the
					// same frame.
					mOnSizeChangedListener.onPostDraw(canvas);
				}
				mHolder.unlockCanvasAndPost(canvas);
				mIsWaitOrientaionChanged = false;
			}

		} else {
			// For example, mid-rotation the frame may still be 1080x1920 while the view is
			// 1920x1080; the paint waits for a matching size callback.
			mIsWaitOrientaionChanged = true;
		}
	}

	/**
	 * 表示用だけビットマップを指定する時の描画処理<br>
	 *
	 * @param bmp
	 *            ビットマップ
	 */
	public void drawBitamp(Bitmap bmp) {
		// 描画ができない
		if (mIsEnableDraw == false) {
			mIsWaitDraw = true;
			// まだ準備中のものがあるならcleanup
			if (mWaitBitmap != null) {
				mWaitBitmap.recycle();
				mWaitBitmap = null;
			}
			// 後でリサイクルされるかもしれないBitmapのクローンを残しておく
			mWaitBitmap = Bitmap.createBitmap(bmp);
			return;
		}

		// サーフェイスの大きさが違うならreturn
		if (getHolder().getSurfaceFrame().width() != getWidth() || getHolder().getSurfaceFrame().height() != getHeight()) {
			mIsWaitOrientaionChanged = true;
			return;
		}

		Canvas canvas = mHolder.lockCanvas();
		if (canvas == null) {
			return;
		}

		// mBitmap と bmp は異なるため、bmp から描画
		if (bmp != null && !bmp.isRecycled()) {
			canvas.drawBitmap(bmp, 0f, 0f, null);
		}
		mHolder.unlockCanvasAndPost(canvas);

		mIsWaitOrientaionChanged = false;
	}

	/**
	 * 描画内容のBitmapを返す
	 *
	 * @return bmp ビットマップ
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * 描画内容のBitmapを返す（描画処理もするので注意）
	 *
	 * @return bmp ビットマップ
	 */
	public Bitmap getCapture() {
		// 描画データがない、または解放済み
		Bitmap source = getBitmap();
		// Returns null with no bitmap, a recycled one, or a failed copy.
		if (source == null || source.isRecycled()) {
			return null;
		}
		// 描画データのコピーBitmap(データ)を作成
		Bitmap bitmap = source.copy(source.getConfig(), true);
		// Bitmapの作成失敗。
		if (null == bitmap) {
			return null;
		}

		// Bitmap上に描画を行う。
		// 切替のイベントをこなす
		Canvas bitmapCanvas = new Canvas(bitmap);
		if (mOnSizeChangedListener != null) {
			mOnSizeChangedListener.onPostDraw(bitmapCanvas);
		}

		return bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 例外ハンドリング
        CallbackRegistry.CallbackHandle callbackhandle = null;
		try {
			super.onSizeChanged(w, h, oldw, oldh);
			if (mOnSizeChangedListener != null) {
                // コールバックを登録してからリスナーを呼び出す
                callbackhandle = CallbackRegistry.registerCallback();
                callbackhandle.onShow();

                // サイズ変更コールバック
                mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
            }
			if (mIsWaitOrientaionChanged) {
				// 縦横の幅が合致したら再描画する
				if (w == getHolder().getSurfaceFrame().width() && h == getHolder().getSurfaceFrame().height()) {
					if(mIsEnableDraw == false){
						// Briefly enabling replays the pending paint, then drawing is switched off
						// again; surfaceChanged and surfaceCreated use the same pair.
						setIsEnableDraw(true);
						setIsEnableDraw(false);
					}else{
						if(mBitmap != null){
							draw(mBitmap);
						}
					}
				}
			}
		} catch (Exception e) {
		    XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
        } finally{
            // 例外発生しようがしまいが、登録済みであれば解除する
            if (null != callbackhandle) {
                CallbackRegistry.removeCallback(callbackhandle);
            }
        }
	}

	/**
	 * 全てのメモリを解放する
	 */
	public void releaseAll() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		// Listeners are dropped too, so after this no callbacks or exception reports are made.
		mOnSizeChangedListener = null;
		mOnXmdfExceptionListener = null;
	}

	/**
	 * ビットマップのメモリを解放する
	 */
	public void releaseBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * 描画の有無を設定する
	 *
	 * @param isEnableDraw
	 *            描画の有無
	 */
	public void setIsEnableDraw(boolean isEnableDraw) {
		mIsEnableDraw = isEnableDraw;
		// A pending drawBitamp copy wins over mBitmap, and it is recycled after being painted
		// once.
		if (isEnableDraw && mIsWaitDraw) {
			// 待っていた描画を実行
			if(mWaitBitmap != null){
				drawBitamp(mWaitBitmap);
				mWaitBitmap.recycle();
				mWaitBitmap = null;
			}else{
				draw(mBitmap);
			}
		}
	}

	/**
	 * サイズ変更リスナーをセットする
	 *
	 * @param listener
	 */
	public void setOnSizeChangedListener(OnXMDFSurfaceListener listener) {
		mOnSizeChangedListener = listener;
	}

    /**
     * XMDFからの例外通知のリスナーをセットする.
     *
     * @param listener
     *            リスナー
     */
    public void setXmdfExceptionListener(XmdfUIBase.OnXmdfExceptionListener listener) {
        mOnXmdfExceptionListener = listener;
    }
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mIsWaitOrientaionChanged) {
			// 縦横の幅が合致したら再取得した画像を描画する
			if (width == this.getWidth() && height == this.getHeight()) {
				if(mIsEnableDraw == false){
					setIsEnableDraw(true);
					setIsEnableDraw(false);
				}else{
					if(mBitmap != null){
						draw(mBitmap);
					}
				}

			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        try {
            // On creation the current content is painted, or a pending paint replayed, before
            // onCreate is raised.
            if(mIsEnableDraw == false){
                setIsEnableDraw(true);
                setIsEnableDraw(false);
            }else {
                if (mBitmap != null) {
                    draw(mBitmap);
                }
            }
            if (mOnSizeChangedListener != null) {
                mOnSizeChangedListener.onCreate();
            }
		} catch (Exception e) {
            XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * サーフェイスを再描画する
	 */
	public void surfaceRedraw() {
		// Exceptions from draw or the listener's onPostDraw are reported rather than thrown to the
		// caller.
		try {
			if (mBitmap != null) {
				draw(mBitmap);
			}
		} catch (Exception e) {
            XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
		}
	}

	//
	// 内部クラス
	//

	/** サーフェイスが変更されたイベントを受け取るリスナー */
	public interface OnXMDFSurfaceListener {
		/** 描画後に実行する */
		public void onPostDraw(Canvas canvas);

		/** サーフェイスが作成された */
		public void onCreate();

		/** サーフェイスのサイズが変更した */
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
