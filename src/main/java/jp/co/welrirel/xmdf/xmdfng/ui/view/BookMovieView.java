/*
 * Shows one video or audio playback session in a FrameLayout. It holds a proxied video view, its
 * playback controller, a thumbnail and a volume palette. startPlayback resets the session state
 * and asks the VideoStreamController to prepare the video view. The prepared and size listeners
 * then record the video size, fit the view inside this layout and call updateVideoLayout, which
 * starts playback or seeks it and notifies the BookMovieViewListener. requestEnd, the back key,
 * the end button and a cancelled loading dialog all lead to hideRunnable; its slide-out animation
 * posts endRunnable, which releases the source, hides this view and detaches the child views. A
 * main-looper handler checks the playback position every 100 ms to keep or dismiss a loading
 * dialog.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.error.ViewerException;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.SlideEffects;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyVideoView;
import jp.co.welrirel.xmdf.xmdfng.util.PlatformStubs;
import jp.co.welrirel.xmdf.xmdfng.util.VideoStreamController;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import app.viewer.ViewerActivityControl;

/**
 * 動画表示用のView<br>
 *
 */
public class BookMovieView extends FrameLayout{
	/** 動画開始イベント */
	public static final int EVENT_START = 1;

	/** 動画エラーイベント */
	public static final int EVENT_ERROR = 2;

	/** 動画表示領域 */
	private LocalProxyVideoView videoView;

	/** 動画写像フラグ */
	private static final boolean KEEP_ASPECT = true;

	/** 動画写像領域 */
	private static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS =
		new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT,
			LayoutParams.FILL_PARENT,
			Gravity.CENTER
		);

	/** プログレスダイアログ待ち時間 */
	private static final long PROGRESS_DELAY_MS = 800;

	/** プログレスダイアログ更新メッセージスレッド */
	private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
		/** 前回呼び出しで計算した再生位置 */
		private int lastPosition = 0;
		/** 前回呼び出し時の現在時刻 */
		private long lastMessageTime = 0;

		// The handler is given to the video view in init. EVENT_START records the playback
		// position and the message time, then schedules an EVENT_ERROR check 100 ms later. Each
		// EVENT_ERROR check keeps the dialog and checks again while the position still equals the
		// start position and the video reports playing. Otherwise it dismisses the dialog. For
		// example, if playback stays stuck, checks run at 100, 200 … ms, and at 800 ms the spinner
		// becomes visible.
		@Override
		public void handleMessage(Message msg) {
			// 現在時刻を取得
			long now = SystemClock.uptimeMillis();
			// now is read before the switch, so now - lastMessageTime is the time since the
			// EVENT_START message was due, not since the last check.
			switch (msg.what) {
				case EVENT_START:
					// 再生位置を取得
					lastPosition = videoView.getCurrentPosition();
					// 開始時刻を記録
					lastMessageTime = msg.getWhen();
					// 現在のタイムアウトをキャンセル
					removeMessages(EVENT_ERROR);
					// ダイアログを更新
					updateProgress(now - lastMessageTime);
					// タイムアウト発行
					sendEmptyMessageDelayed(EVENT_ERROR,TICK_INTERVAL_MS);

					break;
				// lastPosition is not updated here, so every check compares against the position
				// recorded at EVENT_START.
				case EVENT_ERROR:
					if (videoView != null) {
						// 再生位置を取得
						int pos = videoView.getCurrentPosition();
						// 再生位置に変化がないかつ、再生中の場合
						if ((lastPosition == pos) && videoView.isPlaying()) {
							// ダイアログを更新
							updateProgress(now - lastMessageTime);
							// 再タイムアウト発行
							sendEmptyMessageDelayed(EVENT_ERROR,TICK_INTERVAL_MS);
						}
						else {
							dismissProgressDialog();
						}
					}
					else {
						dismissProgressDialog();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Serves as the stall-check period here and as the sleep step in progressCallback.isSupported.
	 */
	private final static long TICK_INTERVAL_MS = 100;

	/** 動画種別（Video:true,Video:false） */
	private boolean isVideo = true;

	/** カバー画面 */
	private View coverView;

	/** コントローラ用のレイアウト */
	private LinearLayout controllerContainer;

	/**
	 * Frame for the controller area. startPlayback stretches it to match its parent, and
	 * endRunnable empties it and sets it to null.
	 */
	private FrameLayout bottomFrame;

	/** サムネイル表示領域 */
	private ImageView thumbnail;

	/** コントローラの定義 */
	private BookMovieController movieController;

	/** Viewのイベントリスナ */
	private BookMovieViewListener bookMovieListener;

	/** 動画ソース */
	private VideoStreamController movieSource;

	/** 再生終了リスナ */
	private MediaPlayer.OnCompletionListener completionListener;

	/** 再生可否 */
	private boolean isPrepared = false;

	/** 再生開始フラグ */
	private boolean isStarted = false;

	/**
	 * Handle registered in init and passed to the controller as its hide timer. endRunnable
	 * removes it from CallbackRegistry.
	 */
	private CallbackRegistry.CallbackHandle contentListener;

	/**
	 * Activity-side control used for the progress bar, the dialog's window context and
	 * orientation. startPlayback dereferences it without a check when the source is streaming.
	 */
	private ViewerActivityControl contentEventListener = null;
	
	/** ソフトウェアボリュームパレット */
	private VolumeAdjustmentPalette volumePalette = null;
	
	/** プログレスダイアログ */
	private LoadingDialog progressDialog = null;

	/** 背景表示中の動画か否かの判定 */
	private boolean keepVisible = false;

	/** 背景表示時の終了種別 */
	private boolean isCompletionFinish = false;

	/** Viewの状態を表すフラグ */
	private boolean isOpen = false;

	/**
	 * When true, updateVideoLayout starts playback. When false, it seeks to seekPosition instead
	 * and then sets this back to true.
	 */
	private boolean shouldResume = true;

	/**
	 * Start position passed to startPlayback. updateVideoLayout applies it once and resets it to
	 * 0; while it is non-zero, getPlaybackUrl reports it instead of the controller position.
	 */
	private int seekPosition;

	private boolean isLooping = false;

	/** 終了要求済みフラグ */
	private boolean isEnded;

	/**
	 * releaseSource resets these to 0. applyVideoSize forces them to 1x1 for non-video media, so
	 * checks for zero pass.
	 */
	private int videoWidth = 0;

	private int videoHeight = 0;

	/**
	 * Zeroed on surface creation and destruction and updated on each surfaceChanged. Nothing in
	 * the code shown reads them.
	 */
	private int surfaceWidth = 0;

	private int surfaceHeight = 0;
	
	/** 動画描画領域のサイズ */
	private Point videoSize;
	
	/**
	 * Only onAnimationEnd does work. applyVideoSize calls it directly with null, and it shows the
	 * video view only when a source with a non-empty file name is set.
	 */
	private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		/**アニメーション終了時イベントリスナ<br>*/
		@Override
		public void onAnimationEnd(Animation animation) {
			if(movieSource != null && !TextUtils.isEmpty(movieSource.getFileName())) {
				try {
					videoView.setVisibility(View.VISIBLE);
					requestFocus();
					requestFocusFromTouch();
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
	};
	/**
	 * After the slide-out ends, teardown is posted with postEnd rather than run inline, so it runs
	 * on a later pass of the main looper.
	 */
	private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		/**アニメーション終了時イベントリスナ<br>*/
		@Override
		public void onAnimationEnd(Animation animation) {
			try {
				postEnd();
			} catch (Exception e) {
				reportError(e);
			}
		}
	};
	
	/** Mainスレッドに渡すためのHandler */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Returning true tells MediaPlayer the error is handled, so it does not go on to call the
	 * completion listener for this error.
	 */
	private MediaPlayer.OnErrorListener videoErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					// Progressが表示されたままになっていたら消す
					if ( contentEventListener != null ) {
						contentEventListener.dismissProgressBar();
					}
					
					// With no source set, nothing happens: no teardown is posted and no
					// EVENT_ERROR event is sent.
					if (movieSource != null) {
						postEnd();
						if (bookMovieListener != null) {
							bookMovieListener.onEvent(EVENT_ERROR, BookMovieView.this);
						}
					}
				} catch (Exception e) {
					reportError(e);
				}
				return true;
			}
		};

	/**
	 * The final step once the video size is known; looping re-prepares also use it. It marks the
	 * player prepared, clears isStarted and lets updateVideoLayout choose between starting and
	 * seeking.
	 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			try {
				isPrepared = true;
				isStarted  = false;
				mp.setScreenOnWhilePlaying(true);
				updateVideoLayout();
			} catch (Exception e) {
				reportError(e);
			}
		}
	};
	/** 動画描画領域生成完了リスナ */
	private MediaPlayer.OnPreparedListener videoPreparedListener = new MediaPlayer.OnPreparedListener() {
		// Used for the first prepare from startPlayback. A real video that reports a 0 width or
		// height waits for videoSizeListener. Non-video media goes on at once, with applyVideoSize
		// substituting 1x1.
		public void onPrepared(MediaPlayer mp) {
			try {
				if ((mp.getVideoWidth() == 0) || (mp.getVideoHeight() == 0)) {
					if (!isVideo) {
						applyVideoSize(mp.getVideoWidth(),mp.getVideoHeight());
						preparedListener.onPrepared(mp);
					}
					else {
						mp.setOnVideoSizeChangedListener(videoSizeListener);
					}
				}
				else {
					applyVideoSize(mp.getVideoWidth(),mp.getVideoHeight());
					preparedListener.onPrepared(mp);
				}
			} catch (Exception e) {
				reportError(e);
			}
		}
	};

	/**
	 * Installed only when the first prepare had no size yet. It applies the reported size and then
	 * finishes preparation through preparedListener.
	 */
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener =
		new MediaPlayer.OnVideoSizeChangedListener() {
			/**動画サイズ確定時のリスナ<br>*/
			public void onVideoSizeChanged(MediaPlayer mp,
														int width, int height) {
				try {
					applyVideoSize(width,height);
					preparedListener.onPrepared(mp);
				} catch (Exception e) {
					reportError(e);
				}
			}
		};

	/**
	 * When looping, this seeks to 0 and, if a file is set, clears isPrepared and re-prepares. The
	 * following resumePlayback therefore does nothing in that case, and playback restarts when
	 * preparedListener fires.
	 */
	private MediaPlayer.OnCompletionListener videoCompletionListener = new MediaPlayer
			.OnCompletionListener() {
		/** 動画終了時イベントリスナ<br>*/
		public void onCompletion(MediaPlayer mp) {
			try {
				movieController.refresh();
				if (isLooping) {
					videoView.seekTo(0);
					if((movieSource != null) && (!TextUtils.isEmpty(movieSource.getFileName()))) {
						pausePlayback();
						shouldResume = true;
						movieSource.prepareProxyView(videoView, preparedListener);
					}
					resumePlayback();
					return;
				}
				if (completionListener != null) {
					completionListener.onCompletion(mp);
				}
				// 背景再生時には再生終了時に画面を閉じる
				if (isCompletionFinish) {
					requestEnd();
					return;
				}
			} catch (Exception e) {
				reportError(e);
			}
		}
	};

	/**
	 * Only tracks the surface size. It does not relayout the video.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		/**surface開放時イベントリスナ<br>*/
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceWidth = 0;
			surfaceHeight = 0;
		}

		/**surface生成時リスナ<br>*/
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceWidth = 0;
			surfaceHeight = 0;
		}

		/**surface変化時イベントリスナ<br>*/
		public void surfaceChanged(
			SurfaceHolder holder,
			int format,
			int width,
			int height
		) {
			try {
				if ((surfaceHeight != height)
					|| (surfaceWidth != width)) {
					surfaceWidth = width;
					surfaceHeight = height;
				}
			} catch (Exception e) {
				reportError(e);
			}
		}
	};

	/** コントローラのイベントリスナ */
	private BookMovieController.BookMovieControllerListener controllerListener =
		new BookMovieController.BookMovieControllerListener() {
			/**動画終了時のリスナ<br>*/
			public void onPlaybackAtEnd() throws Exception {
				if(movieSource != null && (!TextUtils.isEmpty(movieSource.getFileName())) && videoView.isPlaying()) {
					if (isLooping) {
						videoView.seekTo(0);
						if((movieSource != null) && (!TextUtils.isEmpty(movieSource.getFileName()))) {
							pausePlayback();
							shouldResume = true;
							movieSource.prepareProxyView(videoView, preparedListener);
						}
						resumePlayback();
						return;
					}
					if (completionListener != null) {
						completionListener.onCompletion(null);
					}
					// 背景再生時には再生終了時に画面を閉じる
					if (isCompletionFinish) {
						requestEnd();
					}
				}
			}

			/**コントローラのリスナ<br>*/
			public void onHidden(int mode) throws Exception {
				// Mode 0 shows the volume palette. Every other mode, including the 99 used
				// elsewhere when hiding, does nothing here.
				switch (mode) {
					case 0:
						volumePalette.setVisibility(View.VISIBLE);
						break;

					default:
						break;
				}
			}
			
			@Override
			public void onMuteChanged(boolean muted) {
				// When muted, the video is scaled to fill this view while keeping its aspect
				// ratio. For example, a 640x360 video in a 1080x1920 view gives 640*1920/360 =
				// 3413 > 1080, so the height becomes 360*1080/640 = 607 and the size is 1080x607.
				// When unmuted, it returns to the native video size with a transparent background.
				int bgWidth = videoView.getWidth();
				int bgHeight = videoView.getHeight();
				if(muted) {
					/* 縦横比を維持したまま画面一杯に広げる */
					bgWidth = getWidth();
					bgHeight = getHeight();
					controllerContainer.setBackgroundColor(Color.BLACK);
					// When the size is still unknown, the black background is already applied but
					// the size is left unchanged.
					if ((videoWidth == 0) || (videoHeight == 0)) {
						return;
					}

					if (videoWidth * bgHeight / videoHeight > bgWidth) {
						// 幅に合わせる
						bgHeight = videoHeight * bgWidth / videoWidth ;
					} else {
						// 高さに合わせる
						bgWidth = videoWidth * bgHeight / videoHeight ;
					}
				} else {
					bgWidth = videoWidth;
					bgHeight = videoHeight;
					controllerContainer.setBackgroundColor(0x00FFFFFF);
				}
				
				videoView.getHolder().setFixedSize(bgWidth, bgHeight);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bgWidth,
						bgHeight);
				videoView.setLayoutParams(layoutParams);
				
			}
	};

	/**
	 * Hides the video, then slides the controller container out; that animation's end posts
	 * endRunnable. If the container is already null, no animation runs, so teardown is not posted
	 * from here.
	 */
	private Runnable hideRunnable = new Runnable() {
		public void run() {
			try {
				videoView.setVisibility(View.GONE);
				if(controllerContainer != null) {
					SlideEffects.playSlideAnimation(controllerContainer, hideAnimationListener);
				}
				movieController.hide(99);
			} catch (Exception e) {
				reportError(e);
			}
		}
	};

	/** 開放用スレッド */
	private Runnable endRunnable = new Runnable() {
		/**終了時実行する非同期処理<br>*/
		public void run() {
			// Synchronizes on itself, so a run called directly from destroy and a posted run do
			// not overlap. A missing source is only logged; teardown still proceeds.
			synchronized (endRunnable) {
				if (movieSource == null) {
					FenroLorLogger.info("mEndViewRunnable.run is already run.");
				}
				try {
					// 動画でない場合は再生を停止
					if ((videoView != null) && (!isVideo)) {
						videoView.stopPlayback();
					}
					// The source itself is released only when startPlayback was called with
					// visible set to true. In every case the reference is dropped.
					releaseSource(keepVisible);
					setVisibility(View.GONE);
					isStarted = false;
					isOpen    = false;
					if (bookMovieListener != null) {
						bookMovieListener.onClose();
					}
					if (contentEventListener != null) {
						contentEventListener.setBookMovieOrientation(false);
					}
				} catch (Exception e) {
					reportError(e);
				} finally {
					// The cover view is restored and then forgotten, so later runs leave it
					// unchanged.
					if (coverView != null) {
						coverView.setVisibility(View.VISIBLE);
						coverView = null;
					}
					
					// The finally block performs this detachment even when the body throws. That
					// leaves the controller, container and frame empty, so the view must be
					// rebuilt for reuse.
					CallbackRegistry.removeCallback(contentListener);
					PlatformStubs.release();
					
					movieController.release();
					movieController.removeAllViews();
					BookMovieView.this.removeAllViews();
					if (controllerContainer != null) {
						// リークの原因を潰すため、Viewを明示的に開放
						controllerContainer.removeAllViews();
						controllerContainer = null;
					}
					if (bottomFrame != null) {
						// リークの原因を潰すため、Viewを明示的に開放
						bottomFrame.removeAllViews();
						bottomFrame = null;
					}
					if (thumbnail != null) {
						thumbnail.setImageBitmap(null);
					}
					contentEventListener = null;
				}
			}
		}
	};

	/**
	 * コンストラクタ
	 *
	 * @param context A {@link Context}
	 *
	 */
	public BookMovieView(Context context, View coverView) {
		// Each constructor finishes with init, which inflates the layout and wires the listeners.
		super(context);
		init(coverView);
	}

	/**
	 * コンストラクタ
	 * @param context A {@link Context}
	 * @param attrs A {@link AttributeSet}
	 */
	public BookMovieView(Context context, AttributeSet attrs, View coverView) {
		super(context, attrs);
		init(coverView);
	}

	public BookMovieView(Context context, AttributeSet attrs, int defStyle, View coverView) {
		super(context, attrs, defStyle);
		init(coverView);
	}

	/** 
	 * トラックボールイベントを消費する<br>
	 * 
	 * @param event イベント<br>
	 * @return 常にtrue<br>
	 * 
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		// Consumes every trackball event, so none reach the child views.
		return true;
	}

	/**
	 * 縦横比率を維持したままの縮小を行う<br>
	 * @return 縮小後のサイズ<br>
	 */
	private static Point computeFitSize(int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
		// Returns 0x0 if any size is not positive. Otherwise it compares aspect ratios by
		// cross-multiplying and fits to height when the screen is relatively wider, or to width
		// when it is not. The matching side is capped at the video size, so video is shrunk but
		// never enlarged. For example, 640x480 in 1920x1080: 1080*640 < 1920*480, so the height is
		// capped at 480 and the width becomes (640*480+479)/480 = 640, giving 640x480.
		if ((videoWidth <= 0) 
				|| (videoHeight <= 0) 
				|| (screenWidth <= 0) 
				|| (screenHeight <= 0)
				|| (screenWidth <= 0)
				|| (screenHeight <= 0)) {
			screenWidth = 0;
			screenHeight = 0;
		} else if (screenHeight * videoWidth < screenWidth * videoHeight) {
			if (screenHeight >= videoHeight) {
				screenHeight = videoHeight;
			}
			// Adding divisor-1 rounds the derived side up. The result is kept only if it still
			// fits the screen side.
			int fitWidth = (videoWidth * screenHeight + (videoHeight - 1)) / videoHeight;
			if (fitWidth <= screenWidth) {
				screenWidth = fitWidth;
			}
		} else {
			if (screenWidth >= videoWidth) {
				screenWidth = videoWidth;
			}
			int fitHeight = (videoHeight * screenWidth + (videoWidth - 1)) / videoWidth;
			if (fitHeight <= screenHeight) {
				screenHeight = fitHeight;
			}
		}
		return new Point(screenWidth, screenHeight);
	}

	/**
	 * ボリュームコントロールを追加する
	 */
	private void addVolumePalette() {
		// The palette covers the whole view but starts invisible. The volume button or controller
		// mode 0 shows it, and a touch or a volume key hides it.
		VolumeAdjustmentPalette volume = new VolumeAdjustmentPalette(getContext());
		volume.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		volume.setVisibility(View.INVISIBLE);
		// BookMovieView では、音は鳴らさない
		volume.setIsPlaySound(false);
		addView(volume, FULL_SCREEN_PARAMS);
		this.volumePalette = volume;
	}

	/** 終了処理をMainスレッドに投げる */
	private void postEnd() {
		// Always posts rather than runs, so callers in listeners return before the view is torn
		// down.
		mainHandler.post(endRunnable);
	}

	/**
	 * 初期化
	 *
	 * @param coverView カバー画面
	 *
	 */
	private void init(View coverView) {
		// カバー画面指定
		this.coverView = coverView;
		// Registered before the layout is built, because the controller receives this handle as
		// its hide timer below.
		contentListener = CallbackRegistry.registerCallback();
		contentListener.onShow();
		
		LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
		// findViewById can only find the controller, video and thumbnail views after the inflated
		// layout is attached.
		FrameLayout mainView = (FrameLayout) layoutInflater.inflate(R.layout.bookmovieview, null);
		this.addView(mainView);
		
		controllerContainer = (LinearLayout) this.findViewById(R.id.bookmovie_controller_container);
		bottomFrame = (FrameLayout) this.findViewById(R.id.bookmovie_mediacontroller_bottom_frame);
		
		thumbnail = (ImageView) this.findViewById(R.id.bookmovie_thumbnail);
		videoView = (LocalProxyVideoView) this.findViewById(R.id.bookmovie_video);
		movieController = (BookMovieController) this.findViewById(R.id.bookmovie_controller);
		
		// The controller drives this video view, and its end, volume, exception and playback
		// callbacks all route back into this class.
		movieController.setMediaPlayer(videoView);
		movieController.setHideTimer(contentListener);
		// コントローラにイベントリスナを設定
		movieController.setOnExceptionListener(exceptionListener);
		movieController.setBookMovieControllerListener(controllerListener);
		
		thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		videoView.setZOrderMediaOverlay(true);
		// videoViewにイベントリスナを設定
		videoView.setOnErrorListener(videoErrorListener);
		videoView.setOnCompletionListener(videoCompletionListener);
		videoView.getHolder().addCallback(surfaceCallback);
		// プログレスダイアログ表示
		videoView.setProgressHandler(progressHandler);
		// 終了イベントリスナ設定
		movieController.setOnEndClickListener(endClickListener);
		// 音量イベントリスナ設定
		movieController.setOnVolumeClickListener(volumeClickListener);

		// Stays hidden until startPlayback makes it visible.
		this.setVisibility(View.GONE);
		// ボリュームコントロールを添付します。
		addVolumePalette();

	}

	/**
	 * 例外処理
	 *
	 * @param e A {@link Exception}
	 *
	 */
	private void reportError(Exception e) {
		// With no listener set, the exception is rethrown as a RuntimeException carrying the
		// original stack trace. It therefore propagates out of whichever callback caught it.
		if (bookMovieListener == null) {
			RuntimeException re = new RuntimeException();
			re.initCause(e);
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		bookMovieListener.onError(e);
	}

	/**
	 * Skips only when both stored sizes are 0. For non-video media the stored 1x1 makes
	 * computeFitSize return at most 1x1.
	 */
	private void layoutVideo(int w, int h) {
		// 正しくレイアウトできない場合は、何もしない
		if ((videoWidth == 0) && (videoHeight == 0)) {
			return;
		}
		videoSize = computeFitSize(videoWidth, videoHeight, w, h);
		// Videoは中央配置
		FrameLayout.LayoutParams layoutParams = new LayoutParams(
				videoSize.x,
				videoSize.y);
		layoutParams.gravity = Gravity.CENTER;
		videoView.setLayoutParams(layoutParams);
	}

	/** 終了ボタンのリスナ設定<br> */
	private View.OnClickListener endClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			AppLogger.logDebug("[BookMovieView]endClick");
			requestEnd();
		}
	};

	/** ボリュームボタンのリスナ設定<br> */
	private View.OnClickListener volumeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			AppLogger.logDebug("[BookMovieView]volume button click");
			movieController.showVolumePalette(volumePalette);
        }
	};

	/**
	 * The stored size is overridden to 1x1 for non-video media, but the fit below uses the raw w
	 * and h. For example, audio with a 0x0 size gets a 0x0 video view.
	 */
	private void applyVideoSize(int w, int h) {
		//サイズ決定終了
		videoWidth = w;
		videoHeight = h;
		if(!isVideo) {
			videoWidth = 1;
			videoHeight = 1;
		}

		if(contentEventListener != null) {
			contentEventListener.dismissProgressBar();
		}

		// The container is sized and shown before the video view, and then the show-animation end
		// step and the controller are triggered directly, without an animation.
		controllerContainer.setLayoutParams(FULL_SCREEN_PARAMS);

		videoSize = computeFitSize(w, h, this.getWidth(), this.getHeight());

		// コンテナを表示
		controllerContainer.setVisibility(VISIBLE);

		// Videoは中央配置
		FrameLayout.LayoutParams layoutParams = new LayoutParams(
				videoSize.x,
				videoSize.y);
		layoutParams.gravity = Gravity.CENTER;
		videoView.setLayoutParams(layoutParams);

		// 表示完了時の処理を実行
		showAnimationListener.onAnimationEnd(null);

		AppLogger.logDebug("[BookMovieView]show controller");
		movieController.onTouchReleased();
}

	/*
	 * 再生準備状態を解除する
	 */
	private void pausePlayback() {
		// Does not call the video view. It only clears isPrepared, so resumePlayback and
		// updateVideoLayout will not start playback until the next prepare completes.
		movieController.refresh();
		isPrepared = false;
	}
	
	private ViewerException.ExceptionListener exceptionListener = new ViewerException.ExceptionListener() {
		
		@Override
		public void onException(Exception e) {
			reportError(e);
		}
	};

	/**終了要求<br>*/
	public void requestEnd() {
		// isEnded makes repeated requests no-ops until startPlayback clears it. Any queued
		// hideRunnable is replaced, so only one runs.
		if (isEnded) {
			return;
		}
		//終了イベントのセット
		isEnded = true;
		
		thumbnail.setVisibility(View.VISIBLE);

		mainHandler.removeCallbacks(hideRunnable);
		mainHandler.post(hideRunnable);
		pausePlayback();
	}

	/**ハードウェアキーのイベント<br>*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Volume keys hide a visible palette on their first press and return false, so the system
		// still adjusts the volume. Back closes on key up. Every other key, and any key whose
		// handling throws, is consumed.
		try {
			switch (e.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (e.getAction() == KeyEvent.ACTION_DOWN
							&& e.getRepeatCount() == 0) {
						if(volumePalette != null && volumePalette.getVisibility() == View.VISIBLE) {
							movieController.hideVolumePalette(volumePalette);
						}
					}
					return false;
				case KeyEvent.KEYCODE_BACK:
					if (e.getRepeatCount() == 0 && KeyEvent.ACTION_UP == e.getAction()) {
						requestEnd();
					}
					return true;
				default:
					break;
			}
		} catch (Exception e2) {
			reportError(e2);
		}
		return true;
	}

	/**タッチイベント<br>*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Each ACTION_DOWN does one step: hide the palette if shown, else hide the controller
			// if shown, else show the controller.
			if (movieController != null && event.getAction() == MotionEvent.ACTION_DOWN) {
				if (volumePalette.getVisibility() == View.VISIBLE) {
					movieController.hideVolumePalette(volumePalette);
				} else if (movieController.isShown()) {
					movieController.hide(99);
				} else {
					AppLogger.logDebug("[BookMovieView]show controller touch");
					movieController.onTouchReleased();
				}
			}
		} catch (Exception e) {
			reportError(e);
		}
		return true;
	}

	/**
	 * 動画完了リスナの設定
	 * @param l A {@link MediaPlayer.OnCompletionListener}
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		this.completionListener = l;
	}

	/** 動画ソースが未設定または解放済みか否かを返す
	 *
	 * @return 未設定または解放済みか否か
	 */
	public boolean isReady() {
		// True when no source is loaded, either never set or already released. getPlaybackUrl
		// therefore encodes state only when this returns false.
		return ((movieSource == null) || movieSource.isReleased());
	}

	/** Viewが開いているか否かを返す */
	public boolean isOpen() {
		return isOpen;
	}

	/** 動画再生開始する<br>
	 *
	 */
	public void restartPlayback() {
		// Does nothing once startPlayback has set isStarted, until preparedListener or endRunnable
		// clears it. It also does nothing while the video is already playing.
		if(!isStarted) {
			if ((movieSource != null) && (movieSource.getFileName() != null)) {
				if(!videoView.isPlaying()) {
					this.shouldResume = true;
					resumePlayback();
				}
			}
		}
	}

	/**再生状態のブックマーク文字列取得<br>
	 *
	 */
	public String getPlaybackUrl() {
		// A pending seekPosition wins over the controller position, so a session reopened at a
		// saved position reports that position until the seek is applied. Returns an empty string
		// when nothing is loaded.
		if(!isReady()) {
			String media = movieSource.getFileName();
			int currentPosition = seekPosition;
			if(seekPosition == 0) {
				currentPosition = movieController.getCurrentPosition();
			}
			int currentRotation = ViewerUtils.getCurrentOrientationIndex(getContext());
			return BookmarkData.encodeBookmark(media, isLooping, false,currentPosition,currentRotation);
		}
		return "";
	}
	
	public void setBookMovieListener(BookMovieViewListener listener) {
	    bookMovieListener = listener;
	}
	
	public void setContentEventListener(ViewerActivityControl listener) {
		contentEventListener = listener;
	}
	
	public void setIsCompletionFinish(boolean isFinish) {
		this.isCompletionFinish = isFinish;
	}
	
	public void setIsVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * 画面サイズ変更を受け付けるイベントリスナ<br>
	 *
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only the palette reloads here. The video area is resized separately through
		// setVideoLayoutSize.
		if (volumePalette != null) {
			volumePalette.reload();
		}
	}

	/**動画の再生を行う<br>*/
	public boolean startPlayback(VideoStreamController videoStreamController,
											boolean visible,boolean playback, boolean isLooping, int position) {
		// Order matters: a pending hide is cancelled and isEnded cleared first, so an earlier
		// requestEnd cannot close the new session. releaseSource(false) then drops the previous
		// source without releasing it before the new options are stored.
		PlatformStubs.clear();
		
		mainHandler.removeCallbacks(hideRunnable);
		
		//Open状態にする
		isOpen = true;
		isStarted = true;
		isEnded   = false;
		
		releaseSource(false);
		keepVisible = visible;
		shouldResume = playback;
		this.isLooping = isLooping;
		this.seekPosition = position;
		setVisibility(View.VISIBLE);
		requestFocus();
		requestFocusFromTouch();

		thumbnail.setVisibility(View.INVISIBLE);
		bottomFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// ストリーミング時はプログレスバーを表示
		if (videoStreamController.isStreaming()) {
			contentEventListener.onShowProgressBar(progressCallback);
		}

		movieSource = videoStreamController;
		movieController.setEnableStreaming(movieSource.isStreaming());
		try {
			// If prepare throws, false is returned but the view stays visible and open with the
			// new source set.
			movieSource.prepareProxyView(videoView, videoPreparedListener);
		} catch (Exception e) {
			FenroLorLogger.error(e);
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * isSupported blocks the calling thread in 100 ms sleeps until a video width has been
	 * recorded. It stops early only if interrupted.
	 */
	private XmdfUIActivity.ProgressTask progressCallback = new XmdfUIActivity.ProgressTask() {
		
		@Override
		public void setActive(boolean isActive) {
		}
		
		@Override
		public boolean isSupported() {
			// 動画の幅が取得できるまでは待つ
			while (0 == videoWidth) {
				try {
					Thread.sleep(TICK_INTERVAL_MS);
				} catch (InterruptedException e) {
					break;
				}
			}
			return true;
		}
		
		@Override
		public boolean isReady() {
			return true;
		}
		
		@Override
		public boolean isIndeterminate() {
			return false;
		}
	};
	
	/**
	 * Synchronized with dismissProgressDialog. The dialog is created once, with a transparent,
	 * undimmed window, and only if contentEventListener is set; cancelling it ends the session.
	 * Its spinner appears only once elapsedTime reaches 800 ms, so short stalls show no spinner.
	 */
	public synchronized void updateProgress(long elapsedTime) {
		if (progressDialog == null) {
			if (contentEventListener != null) {
				Context context = contentEventListener.getWindow().getContext();
				progressDialog = new LoadingDialog(context);
				Window progreesWindow = progressDialog.getWindow();
				progreesWindow.setBackgroundDrawable(new ColorDrawable(0));
				progreesWindow.setDimAmount(0.0f);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// キャンセルを受けとったら終了処理要求をだす
						requestEnd();
					}
				});
				progressDialog.show();
			}
		}
		if ((progressDialog != null) && (PROGRESS_DELAY_MS <= elapsedTime)) {
			progressDialog.setProgressVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clearing the field lets the next stall create a fresh dialog.
	 */
	public synchronized void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** Videoを再生する<br>
	 */
	private void resumePlayback() {
		// Starts only while prepared. After pausePlayback this is a no-op until preparedListener
		// runs again.
		if (isPrepared) {
			videoView.start();
			movieController.onPlaybackStarted();
			updateVideoLayout();
		}
	}
	/** ソースのリリースを行う<br>
	 *
	 */
	private void releaseSource(boolean releaseAll) {
		// Always clears isPrepared and the stored size and forgets the source. It calls release on
		// the source only when releaseAll is true.
		pausePlayback();
		
		videoWidth = 0;
		videoHeight = 0;
		
		if (releaseAll) {
			if (movieSource != null) {
				movieSource.release();
			}
		}
		movieSource = null;
	}



	/**
	 * The cover is hidden only for video, and the background is semi-transparent for audio and
	 * black for video. Both happen before the prepared check, so they apply even when the method
	 * returns early.
	 */
	private void updateVideoLayout() {
		if (coverView != null && isVideo) {
			// カバー画面を隠す
			coverView.setVisibility(View.INVISIBLE);
		}
		
		// ビデオを最前面に表示
		videoView.setZOrderMediaOverlay(true);
		
		if(!isVideo) {
			controllerContainer.setBackgroundColor(Color.argb(50, 0, 0, 0));
		} else {
			controllerContainer.setBackgroundColor(Color.BLACK);
		}
		
		// Nothing more happens until prepared; for non-video media, the size must also be
		// non-zero. bookMovieListener is called below without a check, so it must be set by then.
		if ((((videoWidth == 0) || (videoHeight == 0)) && !isVideo) || (!isPrepared)) {
			return;
		}
		
		// サムネイル画像は非表示とする
		thumbnail.setVisibility(View.INVISIBLE);
		videoView.setVisibility(View.VISIBLE);
		bookMovieListener.onPrepareStart();

		// With shouldResume false, nothing is started. The video seeks to the saved position
		// instead, and shouldResume is reset so that a later call starts playback.
		if (!videoView.isPlaying() && shouldResume) {
			videoView.start();
			movieController.onPlaybackStarted();
			bookMovieListener.onStart();
		}

		if (!shouldResume) {
			movieController.onPlaybackStarted();
			videoView.seekTo(seekPosition);
			seekPosition = 0;
			shouldResume = true;
			movieController.refresh();
			bookMovieListener.onResume();
		}
	}

	/**動画表示領域のサイズを変更する<br>*/
	public void setVideoLayoutSize(int scale, int width, int height) {
		// Relays width and height to layoutVideo, which fits the stored video size into them.
		layoutVideo(width, height);
	}

	/**動画破棄<br>*/
	public void destroy() {
		// Pending posts are cancelled and teardown is run synchronously. The listeners are cleared
		// afterwards, so later callback errors are rethrown by reportError.
		mainHandler.removeCallbacks(hideRunnable);
		// 終了処理が投げられていれば取り消して、ここで直接実行する
		mainHandler.removeCallbacks(endRunnable);
		endRunnable.run();
		bookMovieListener = null;
		completionListener = null;
		contentEventListener = null;
	}

	/** BookMovieViewのイベントリスナ */
	public interface BookMovieViewListener {
		/** 例外発生時 */
		void onError(Exception e);

		/** イベント通知 */
		void onEvent(int event, View view);

		/** 再生開始時 */
		void onStart();

		/** View終了時 */
		void onClose();

		/** 再生準備完了時 */
		void onPrepareStart();

		/** 再生再開時 */
		void onResume();
	}
}
