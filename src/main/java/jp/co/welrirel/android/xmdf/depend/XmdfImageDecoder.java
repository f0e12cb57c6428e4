/*
 * Decodes image bytes on a new thread per request and hands each result to native code on the main
 * thread. AsyncDecodeImage registers a DecodeTask under a rising decode ID in mSparseArray and
 * starts its thread. The task either decodes through the XmdfImageCache singleton (mode 1) or
 * packs the pixels into an RGB565 byte array, then posts itself to mHandler with the decode ID as
 * the message code. handleMessage passes the result to JNI_AsyncDecodeImageCallBack, notifies the
 * end listener and removes the task. Cancelling flags the task and drops its queued messages and
 * map entry, so the worker skips its remaining steps at its next check and handleMessage discards
 * any message it still gets. The callback handle gets onShow for each request and onHide for each
 * handled message or cancel request.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.welrirel.android.xmdf.LoadLibraryHelper;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;

/**
 * 画像を別スレッドでデコードし、結果をネイティブ側へ渡す
 *
 */
public class XmdfImageDecoder {
	// エラーコード
	// エラーなし
	private static final int BV_NO_ERROR = 0;
	// メモリ確保エラー
	private static final int BV_ERROR_ALLOCATE = -17;
	// その他のエラー
	private static final int BV_ERROR = -255;

	// デコードID
	private int mDecodeID = 0;
	// ヒープのポインタ
	private long heapPtr = 0;

	static {
		// Loads the native library in the static initializer, before any instance can call
		// JNI_AsyncDecodeImageCallBack.
		LoadLibraryHelper.xmdfLoadLibrary();
	}

	private XmdfUIBase.OnXmdfExceptionListener mXmdfExceptionListener = null;
	private OnDecodeEndListener mOnDecodeEndListener = null;


	/** デコード待ちのキュー */
	private SparseArray<DecodeTask> mSparseArray = new SparseArray<DecodeTask>();
	private DecodeTask mTmpDecodeRun = null;
	/** デコード結果をメインスレッドで受け取り、ネイティブ側へ渡す */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		private DecodeTask task = null;

		@Override
		public void handleMessage(Message message) {
			// Once releaseMemory has set mHandler to null, messages still delivered are ignored
			// entirely, so neither the native callback nor onHide runs for them.
			if (mHandler != null) {
				try {
					task = (DecodeTask) message.obj;
					// A task cancelled after it posted is only removed and released; the native
					// side is not called for it.
					if (task.cancelled) {
						mSparseArray.remove(task.decodeId);
						task.release();
					} else {
						// Passes the task's fields unchanged: a cache decode sends a one-byte
						// array plus the cached imageId, and a cache miss or memory failure sends
						// null data with errorCode set.
						AsyncDecodeImageHandler(task.data, task.width, task.height, task.heapPtr,
								task.errorCode, task.mode, task.imageId);
						mSparseArray.remove(task.decodeId);
						task.release();
					}
				} catch (Exception e) {
					XmdfUIBase.onXmdfException(e, mXmdfExceptionListener);
				} finally {
					// Runs for every handled message, whether the task was passed on, was
					// cancelled or threw.
					mPoweroffSwitch.onHide();
				}
			}
		}
	};
	int mCount = 0;
	/**
	 * Native callback first, then the optional end listener, both on the main thread.
	 */
	private void AsyncDecodeImageHandler(byte[] bitmap,int width,int height,long pData,int iRep,int iMode,int iObjNo ){
		JNI_AsyncDecodeImageCallBack(bitmap, width, height, pData, iRep, iMode, iObjNo);
		if (mOnDecodeEndListener != null) {
			mOnDecodeEndListener.onDecodeEnd();
		}
	}

	private void cancelAllDecode() {
		// Walks from the end because each cancel removes its own entry from mSparseArray, which
		// would shift later indices in a forward loop.
		for (int i = mSparseArray.size() - 1; i >= 0; i--) {
			DecodeTask task = mSparseArray.get(mSparseArray.keyAt(i));
			task.cancel();
		}
	}

	/**
	 *
	 * @param src デコード元のデータ
	 * @param pData 上のデコード元のデータをネイティブ側が使用するためのポインタ
	 * @param iMode 内部処理用
	 * @param reqWidth リクエストされた画像幅
	 * @param reqHeight リクエストされた画像の高さ
	 * @return デコードID
	 */
	public int AsyncDecodeImage(byte[] src, long pData,int iMode,int reqWidth,int reqHeight) {
		this.mPoweroffSwitch.onShow();
		// The task is stored before its thread starts, so a cancel issued right after this method
		// returns can find it.
		mTmpDecodeRun =new DecodeTask(src,pData,mDecodeID,iMode,reqWidth,reqHeight);
		mSparseArray.append(mDecodeID, mTmpDecodeRun);
		Thread t = new Thread(mTmpDecodeRun);
		t.start();
		// The ID doubles as the Message code, so cancel removes only this task's queued messages;
		// IDs start at 0 and each call returns the value before the increment, so the first call
		// returns 0 and the second returns 1.
		mDecodeID++;
		return mDecodeID - 1;
	}

	/**
	 * 渡されたデコードIDを持つタスクを削除する
	 * @param decodeId
	 */
	public void CancelAsyncDecode(int decodeId){
		// An unknown or already finished ID is ignored, but onHide is still called.
		if (mSparseArray.get(decodeId) != null) {
			mSparseArray.get(decodeId).cancel();
		}
		this.mPoweroffSwitch.onHide();
	}



	private CallbackRegistry.CallbackHandle mPoweroffSwitch;
	public XmdfImageDecoder(
			Handler handler,
			XmdfUIBase.OnXmdfExceptionListener xmdfExceptionListener
	) {
		this.mXmdfExceptionListener = xmdfExceptionListener;
		// One callback handle per decoder; releaseMemory removes it again.
		mPoweroffSwitch
			= CallbackRegistry.registerCallback();
	}



	public interface OnDecodeEndListener {
		public void onDecodeEnd();
	}


	private native int JNI_AsyncDecodeImageCallBack(byte[] bitmap,int width,int height,long pData,int iRep,int iMode,int iObjNo);




	/**
	 *  デコードを行う
	 *
	 */
	private class DecodeTask implements Runnable {
		/** cancelが呼ばれた場合にtrue*/
		private boolean cancelled = false;
		/** デコードされた画像データ */
		private byte[] data = null;
		/** デコードされた画像の幅 */
		private int width = 0;
		/** デコードされた画像の高さ*/
		private int height = 0;
		/** エラーコード*/
		private int errorCode = BV_NO_ERROR;
		/** 画像がキャッシュされていた場合の イメージＩＤ*/
		private int imageId = 0;

		/** ロード開始前のデータ*/
		private byte[] source = null;
		/** ネイティブ側のデータへのポインタ*/
		private long heapPtr = 0;

		/**
		 * Key in mSparseArray and the Message code used for this task's posts.
		 */
		private int decodeId = 0;
		/** 内部処理用*/
		private int mode = 0;
		/** リクエストされた画像幅 */
		private int reqWidth = 0;
		/** リクエストされた画像高さ */
		private int reqHeight = 0;


		/**
		 *
		 * @param source デコード元のデータ
		 * @param heapPtr  上のデコード元のデータをネイティブ側が使用するためのポインタ
		 * @param decodeId デコードID
		 * @param mode 内部処理用
		 * @param reqWidth リクエストされた画像幅
		 * @param reqHeight リクエストされた画像の高さ
		 */
		public DecodeTask(byte[] source, long heapPtr, int decodeId,int mode,int reqWidth,int reqHeight) {
			this.source = source;
			this.heapPtr = heapPtr;
			this.decodeId = decodeId;
			this.mode = mode;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
		}

		/**
		 * キャンセルする。キャンセルされたData 参照している実データのarrayをnullにする
		 */
		public void cancel() {
			// Because queued messages are removed as well, a cancel on the main thread also
			// discards a result that was posted but not yet handled.
			cancelled = true;
			data = null;
			width = 0;
			height = 0;
			if (mHandler != null) {
				mHandler.removeMessages(decodeId);
			}
			mSparseArray.remove(decodeId);
		}

		/**
		 * リリースする。キャンセルする
		 */
		public void release() {
			// handleMessage and run call this when a task is done, so a finished task leaves
			// mSparseArray the same way a cancelled one does.
			this.cancel();
		}

		private void decode() throws Exception {
			Bitmap bitmap= null;
			ByteBuffer buffer = null;
			synchronized (this) {
				try {
					if(mode == 1){//画像キャッシュを使ってデコードする
						XmdfImageCache imageCache =XmdfImageCache.getInstance();
						XmdfImageCacheData cacheData = null;
						boolean isCancel = false;

						// Mode 1: the cache decodes the image and keeps it, and only its ID and
						// size go to the native side, with a one-byte placeholder as data.
						cacheData = imageCache.decodeImage(source,source.length,reqWidth,reqHeight);
						data= new byte[1];
						data[0] = (byte) 0x00;
						if(cacheData==null ){
							// A null result is reported as an allocation error with imageId -1 and
							// no data.
							imageId = -1;
							width = 0;
							height = 0;
							data= null;
							errorCode = BV_ERROR_ALLOCATE;
							if(mHandler != null){
								Message message = mHandler.obtainMessage(decodeId, this);
								mHandler.sendMessage(message);
							}
						}else{
							// If the task was cancelled while decoding, the new cache entry is
							// removed again and nothing is posted.
							if(this.cancelled){
								imageCache.removeCache(cacheData.getImgId());
								source = null;
								isCancel = true;
							}
							if(!isCancel){
								imageId = cacheData.getImgId();
								width = cacheData.getCacheImage().getWidth();
								height = cacheData.getCacheImage().getHeight();
								errorCode = BV_NO_ERROR;

								if(mHandler != null){
									Message message = mHandler.obtainMessage(decodeId, this);
									mHandler.sendMessage(message);
								}
							}
						}

					}else{				//RGB565のバイト列にデコードする
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Asks for RGB_565 so the pixels can usually be copied as they are; the
						// loop below handles any other config the decoder returns.
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, options);
						if (cancelled) {
							source = null;
							bitmap.recycle();
							return;
						}

						int bitmapWidth = bitmap.getWidth();
						int bitmapHeight = bitmap.getHeight();
						// Two bytes per pixel, so a 100 x 50 image needs 10000 bytes.
						int byteCount = bitmapWidth * bitmapHeight * 2;
						buffer = ByteBuffer.allocate(byteCount);

						if (cancelled) {
							source = null;
							bitmap.recycle();
							((Buffer) buffer).clear();
							return;
						}

						if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
							bitmap.copyPixelsToBuffer(buffer);
						} else {
							// Pixels come back as ARGB ints and are packed by hand into RGB565,
							// with the low byte at index and the high byte at index + 1.
							int pixels[] = new int[byteCount / 2];
							bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
							int index = 0;

							for (int i = 0; i < pixels.length; i++) {
								// Stops packing early on cancel; the check after recycle then
								// returns without posting.
								if (cancelled) {
									break;
								}
								int pixel = pixels[i];
								byte pixelRed = (byte)((pixel & 0x00ff0000) >>> 16);
								byte pixelGreen = (byte)((pixel & 0x0000ff00) >>> 8);
								byte pixelBlue = (byte)(pixel & 0x000000ff);
								byte pixelAlpha = (byte)((pixel & 0xff000000) >>> 24);
								// Fully transparent pixels become white and pack to 0xFFFF, while
								// opaque white has its red lowered to 0xF0 and packs to 0xF7FF, so
								// the two stay apart.
								if(pixelAlpha == 0x0){
									pixelRed = (byte) 0xFF;
									pixelGreen = (byte) 0xFF;
									pixelBlue = (byte) 0xFF;
								}else if((pixelRed&0xFF) == 0xFF
										&&(pixelGreen&0xFF) == 0xFF
										&&(pixelBlue&0xFF) == 0xFF){
									pixelRed = (byte) (pixelRed & 0xF0);
								}
								pixel = 0;
								// High byte: the top five red bits, then the top three green bits;
								// red 0xF0 and green 0xFF give 0xF0 | 0x07 = 0xF7.
								pixel |= (pixelRed & 0xF8) | ((pixelGreen & 0xE0) >>> 5);
								buffer.put(index + 1, (byte)pixel);
								pixel = 0;
								// Low byte: the next three green bits in bits 5 to 7, then the top
								// five blue bits; green 0xFF and blue 0xFF give 0xE0 | 0x1F =
								// 0xFF.
								pixel |= ((pixelGreen & 0x1C) << 3) & 0xE0;
								pixel |= (pixelBlue & 0xF8) >>> 3;
								buffer.put(index, (byte)pixel);
								index += 2;
							}
						}
						source = null;
						bitmap.recycle();

						if (cancelled) {
							((Buffer) buffer).clear();
							return;
						}

						// The posted array is the buffer's backing array; the clear below resets
						// only position and limit, not the bytes.
						data = buffer.array();
						width = bitmapWidth;
						height = bitmapHeight;
						errorCode = BV_NO_ERROR;
						if(mHandler != null){
							Message message = mHandler.obtainMessage(decodeId, this);
							mHandler.sendMessage(message);
						}
						((Buffer) buffer).clear();
					}
				} catch (OutOfMemoryError e) {
					// Resets the result to an error and rethrows so that run can retry once.
					FenroLorLogger.warn("XmdfDecoder:decode error outofmemory");
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (buffer != null) {
						((Buffer) buffer).clear();
					}
					data= null;
					width = 0;
					height = 0;
					errorCode = BV_ERROR;
					throw e;
				}
			}
		}

		@Override
		public  void run() {
			try {
				this.decode();
			} catch (OutOfMemoryError e) {
				// On a task that is not cancelled, a first out-of-memory error triggers a GC
				// request and one more decode; a second failure is reported as BV_ERROR_ALLOCATE,
				// replacing the BV_ERROR set inside decode.
				if (!cancelled) {
					FenroLorLogger.warn("XmdfDecoder:decode outofmemory1 retry");
					try {
						Runtime.getRuntime().gc();
						this.decode();
					} catch (OutOfMemoryError e2) {
						FenroLorLogger.warn("XmdfDecoder:decode outofmemory2");
						if (!cancelled) {
							errorCode = BV_ERROR_ALLOCATE;
							if (mHandler != null) {
								Message message = mHandler.obtainMessage(decodeId, this);
								mHandler.sendMessage(message);
							}
						}
					}catch (Exception e2) {
						FenroLorLogger.warn("XmdfDecoder:decode exception2");
						if (!cancelled) {
							errorCode = BV_ERROR;
							if (mHandler != null) {
								Message message = mHandler.obtainMessage(decodeId, this);
								mHandler.sendMessage(message);
							}
						}
					}

				}
			} catch (Exception e) {
				// Any other exception on the first try is reported as BV_ERROR unless the task was
				// cancelled.
				FenroLorLogger.warn("XmdfDecoder:decode exception1");
				if (!cancelled) {
					errorCode = BV_ERROR;
					if (mHandler != null) {
						Message message = mHandler.obtainMessage(decodeId, this);
						mHandler.sendMessage(message);
					}
				}
			}
			this.source = null;
			// A task cancelled during the run is released here, so it leaves mSparseArray even
			// when no message is handled for it.
			if (cancelled) {
				this.release();
			}
		}
	}


	public void setHeapPtr(long heapPtr) {
		this.heapPtr = heapPtr;
	}

	/**
	 * Only one listener is kept: a new call replaces it, and null turns the notification off.
	 */
	public void setOnDecodeEndListener(OnDecodeEndListener listener) {
		mOnDecodeEndListener = listener;
	}

	/**
	 * 残りのキャッシュサイズを取得する
	 * @return 残りのキャッシュサイズ
	 */
	public long getRestBmpCacheSize(){
		XmdfImageCache imageCache =XmdfImageCache.getInstance();
		return imageCache.getRestCacheMemory();
	}

	/**
	 * 画像キャッシュから同じidKEYの画像データを削除する
	 * @param imgId 画像ID
	 */
	public void removeCache(int imgId){
		XmdfImageCache imageCache =XmdfImageCache.getInstance();
		imageCache.removeCache(imgId);
	}

    public void destroy() {
        // Only cancels pending tasks; the handler, the map and the callback handle stay in place.
        cancelAllDecode();
    }

    public void releaseMemory() {
		// Cancels before mHandler is nulled, because cancel uses it to remove queued messages;
		// after that, running tasks post nothing, since every post checks mHandler for null.
		cancelAllDecode();
		mHandler = null;
		mSparseArray.clear();
		CallbackRegistry.removeCallback(mPoweroffSwitch);
	}
}
