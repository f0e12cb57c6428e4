package jp.co.welrirel.xmdf.xmdfng;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.ScrapMenuController;
import com.alvelio.menu.view.FooterBarView;
import com.alvelio.menu.view.TransProgressDialog;
import java.util.ArrayList;
import java.util.Timer;
import app.error.ViewerException;
import app.viewer.ViewerActivityControl;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.uiparts.commondialog.CommonDialog;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.ScrapConstants;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ContentsInfoDb;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.IndexTreeList;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ItemViewContract;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectFrameLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectStatusListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.MarkerColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.SynchroBookmarksManager;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * ビューワ用アクティビティクラス<br>
 * このアクティビティがビューワにおけるUI処理を担う
 *
 */
public class XmdfUIActivity extends jp.co.welrirel.exapps.deskapp.MenuAppCompatActivity
		implements ViewerActivityControl {
	/** パーミッション確認(ストレージ) */
	private final int PERMISSIONS_REQUEST_STARTVIEWER = 1;
	/** OutOfMemoryErrorが発生したかどうかのフラグ */
	private boolean mIsOutOfMemoryError = false;
	/** 辞書検索管理クラス */
	private ItemViewContract mDictSearchManager = null;
	/** ブックマーク管理クラス */
	private BookmarkManager mBookMarkManager = null;
	/** LOUPEビュー管理クラス */
	private LoupeLayout mLoupeViewManager = null;
	/** 画面遷移時のエフェクト */
	private EffectFrameLayout mPageZoomEffect = null;
	/** アイテム区分保持 */
	private int mItemType = -1;
	/** コンテントパス保持 */
	private String _contentPath = null;
	/** メインスレッド用ハンドラー */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** コンテントクローズ開始フラグ */
	private boolean mIsContentCloseNow = false;
	/** 回転待ちフラグ */
	private boolean mWaitRotationFlg = false;
	/** BACKKEY、DESKKEY退避 */
	private boolean mIsBackOrDeskKeyPress = false;
	/** デスクキーフラグ */
	private boolean mIsGotoDesk = false;
	/** マーカ管理クラス */
	private MarkerColorManager mMarkerManager = null;

	/** 回転フラグ */
	private boolean mConfigurationChange = false;
	/** 縮小表示回転フラグ */
	private boolean mThumbnailViewerRotate = false;
	/** アクションダウン拾ったか */
	private boolean mNowActionDown = false;

	private boolean mIsPdfPortrait = false;

	/** バックグランドフラグ */
	private boolean mIsBackgroundFlg = false;

	/** コンテントの総ページ数 */
	private int mTotalSize = 0;
	private View mBlankView = null;
	/** レイアウト調整クラス */
	jp.co.welrirel.util.MarginInsetsController marginLayoutManagerAtViewer = null;
	jp.co.welrirel.util.MarginInsetsController marginLayoutManagerAtOtherView = null;
	jp.co.welrirel.util.MarginInsetsController marginLayoutManagerAtMovieView = null;
	private ViewGroup mContentViewGroup = null;
	private boolean mIsShowPageMoveIcon = false;
	// サスペンド対応
	private ShutdownReceiver shutdownReceiver = new ShutdownReceiver();
	private boolean mIsSuspend = false;
	private StatusBarCloser sBarCloser = new StatusBarCloser();
	private android.graphics.PointF mTmpPoint = new android.graphics.PointF();

	/**
	 * Set while the SD card receiver is registered. The receiver acts only while this is true.
	 */
	private boolean mIsRegistReceiver = false;
	/** 検索文字列 */
	private String mSearchString = null;
	/** コンテンツプロテクトチェック時間の定数 */
	private final int CONTENTS_PROTECT_CHECK_UPDATE_TIME = 5000;
	/** SDカード状態変更受信フラグ */
	private boolean mIsReceiveSdcardStateChange = false;

	/** 辞書時辞書ウィンドウ開時にtrue */
	private boolean mChangeDictionaryWindow = false;
	/** 辞書時最小隠しモード時true */
	private boolean mChangeDictionaryMinMode = false;
	/** 辞書検索文字列 */
	private String mDictSearchText = "";
	/** 辞書パレットGravity状態の保存:Window Gravity */
	private int mDictionaryPaletteGravity = Gravity.BOTTOM;
	/** 自動回転禁止フラグ起動時true */
	private boolean mIsForceOrientationLock = false;
	/** 回転待ちの要求方向 */
	private int mWaitRequestedOrientation = -1;
	/** true回転禁止フラグの上書きが有効を意味する */
	private boolean mIsOverrideViewerOrientationLock = false;
	/**
	 * アンロック時にレシーバー
	 *
	 */
	private BroadcastReceiver mUnlockReceiver = null;

	/** 遅延して開くコンテンツのパス */
	private String mDelayed_open_path = null;

	/** 遅延して開くコンテンツのマーカー情報保持 */
	private jp.co.welrirel.xmdf.xmdfng.util.BookmarkData mDelayed_open_markInfo = null;

	/** ビューワ起動時の向き読み込みフラグ */
	private boolean mIsLoadOpeningViewerOrientation = false;

	private boolean mResetOrientationOnScreenHandOff = false;

	/** プロセス終了フラグ */
	private boolean mIsKillProcess = false;

	/**PDLコントンツ削除フラグ */
	private boolean mPDLContentDeleteFlag = false;

	/**ビューワのイベント種別 */
	private int mViewerEventType = -1;

	private int mEnableCopyCharNum = 0;

	// Share
	private String mShareMessage = null;// 共有する文字列
	private String mShareUrl = null;// 共有するURL
	ArrayList<IndexTreeList.IndexItem> mDataArray = null;

	private ArrayList<BookmarkData> mBarHistoryList = new ArrayList<BookmarkData>();

	/** 無権限フラグ */
	private final int PERMISSION_CHECK_DONE_UNAUTHORIZED = 4;
	/** 無権限フラグ(ErrorDialog表示)*/
	private final int PERMISSION_CHECK_DONE_DISP_ERRORDIALOG = 5;

	/** マルチウィンドウ対応か否かのフラグ */
	private boolean mIsMultiWindowSupport = false;
	/** マルチウィンドウモードか否かのフラグ true:マルチウィンドウモード/false:全画面モード*/
	private boolean mIsMultiWindowMode = false;

	/** 処理レベル 0:なし 1:resume  2:Configuration*/
	private final int NEXT_PROCESS_NONE = 0;
	/**
	 * Processing after a resume.
	 */
	private final int NEXT_PROCESS_RESUME = 1;
	/**
	 * Processing after a configuration change.
	 */
	private final int NEXT_PROCESS_CONFIGURATION = 2;
	/**
	 * Holds one of the NEXT_PROCESS values, which is the step to run after the view rect is ready.
	 * It starts as none.
	 */
	private int mViewRectNextProcess = NEXT_PROCESS_NONE;
	private EBookUtil.ScrapPageState mAddScrapPageRequire = null;

	private KeyEventHandler mOnKeyEventHookListener = null;

	private Timer mShowAddingScrapDialogTimer = null;

	private ProgressDialogTask mShowProgressDialogTimerTask = null;

	private FooterBarView mScrapAddMoveView = null;

	/** 有効期限情報 */
	private int mHaveLimitInfo = 0;

	/** １度でもスクラップブックを選択したかどうか */
	private boolean mOnceScrapbookSelected = false;

	/** 追加先スクラップブック情報 */
	private ScrapbookInfo mDestScrapInfo = null;

	/** チェックが必要かフラグ */
	private boolean mIsCheckScrapBeforeOpen = false;

	/** オープン前スクラップチェック結果 */
	private EBookUtil.ScrapCheckResult mCheckScrapDbResultBeforeOpen = EBookUtil.ScrapCheckResult.NO_ERROR;

	private int mProcessCount = 0;

	private String mViewerMimeType = null;

	private SynchroBookmarksManager mSynchroBookmarksManager = new SynchroBookmarksManager();

	/** 凡庸エラー用画面遷移なし用リスナ */
	private DialogInterface.OnClickListener mOutSideErrorLitener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// このメソッドは意図的に処理なしであることに注意。
		}
	};

	/** エフェクト開始終了状態リスナ */
	private EffectStatusListener mEffectStatusListener = new EffectStatusListener() {
		// The lint suppressions cover the orientation constants used below.
		@SuppressLint({ "NewApi", "InlinedApi" })
		@Override
		public void onEffectingChanged(boolean isEffecting) {
			// Stored before the state check so that isEffectingNow reports the effect even when
			// orientation is not changed.
			mIsEffectingNow = isEffecting;

			// Orientation is only touched while the contents state is 0; in any other state the
			// requested orientation is left as it is, though the effecting flag above is still
			// updated.
			if (ContentsInfoDb.getInstance().getState() == 0) {
				// When the effect ends, control goes back to the sensor so the screen can rotate
				// freely again.
				if (isEffecting == false) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					// While an effect runs, the screen is pinned to its current orientation,
					// worked out from the display rotation together with the configuration
					// orientation, so it cannot rotate mid-effect.
					final int orientation = getResources().getConfiguration().orientation;
					final int rotation = ViewerUtils.getDefaultDisplay2(XmdfUIActivity.this).getRotation();
					// A rotation and orientation pair that is not matched here, such as an
					// undefined configuration orientation, leaves the requested orientation
					// unchanged.
					switch (rotation) {
						case Surface.ROTATION_0:
							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							break;

						case Surface.ROTATION_90:
							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							break;
						case Surface.ROTATION_180:
							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							}
							break;
						case Surface.ROTATION_270:
							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							}
							break;
						default:
							break;
					}
				}
			}
		}

		@Override
		public boolean isEffectingNow() {
			return mIsEffectingNow;
		}

	};

	/** ContentViewGroupからContentViewを削除するRunnableクラス */
	private Runnable mContentViewGroupRemoveAllRunnable = new Runnable() {
		@Override
		public void run() {
			// Wrapped as a Runnable so the removal can be posted to the main thread handler rather
			// than run inline.
			invokeContentViewGroupRemoveAllView(XmdfUIActivity.this);
		}
	};

	/** 自動ブックマークエラー時のリスナ */
	private DialogInterface.OnClickListener mAutoBookmarkErrorLitener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closing the auto-bookmark error resets the content view's operation state.
			mContentView.resetOperation();
		}
	};

	/** USB DebugエラーメッセージのOnClickListener */
	private DialogInterface.OnClickListener mUSBDebugErrMsgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The positive button opens the developer settings, and any other button closes the
			// viewer.
			if(which == DialogInterface.BUTTON_POSITIVE){

				// On supported devices the settings screen is started by explicit class name. If
				// that activity is not found, the generic developer settings action is used
				// instead.
				if(DeviceChecker.isSupported()){
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName("com.android.settings", "com.android.settings.DevelopmentSettings");
					try{
						startActivity(intent);
					}catch(ActivityNotFoundException e){
						Intent i = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						startActivity(i);
					}
				}else{
					Intent i = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					startActivity(i);
				}
			}else{
				finishFromAlert(false);
			}
		}
	};

	/** 日付設定Errメッセージのリスナ */
	private DialogInterface.OnClickListener mDateErrMsgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The positive button opens the date settings, and any other button closes the viewer.
			if(which == DialogInterface.BUTTON_POSITIVE){
				Intent i = new Intent("android.settings.DATE_SETTINGS");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(i);
			}else{
				finishFromAlert(false);
			}
		}
	};

	/** USCチェック処理 */
	private Runnable checkUSC = new Runnable() {
		@Override
		public void run() {
			runUscCheck(XmdfUIActivity.this);
		}
	};

	/** 各種ダイアログ描画を実装したシグナル */
	private DialogCallback mShowDialogListener = new DialogCallback() {
		@Override
		public void showAlertDialog(int messageId, DialogInterface.OnClickListener listener,
				int titleId) {
			XmdfUIActivity.this.onShowAlertDialog(messageId, listener, titleId);
		}

		@Override
		public void onError(Exception errorObject) {
			XmdfUIActivity.this.onViewerException(errorObject);
		}

		@Override
		public int getNextProcessCount() {
			return XmdfUIActivity.this.getNextProcessCount();
		}

		@Override
		public void onPostShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus status, int scrapPage) {
			XmdfUIActivity.this.onPostShowDialogCheckScrapBeforeErr(status, scrapPage);
		}

		@Override
		public void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int retCode) {
			XmdfUIActivity.this.onShowDialogCheckScrapBeforeErr(scrapStatus, retCode);
		}
	};

	/**
	 * ブックマークなしでコンテンツを開くリスナ
	 */
	private DialogInterface.OnClickListener nonBookmarkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// Opens the current content path with no bookmark data, so reading does not resume
				// from a saved position.
				invokeOpenContents(XmdfUIActivity.this, getContentPath(XmdfUIActivity.this), null);
			}
			catch (final Exception e) {
				onViewerException(e);
			}
			catch (final OutOfMemoryError e) {
				// OutOfMemoryError is not an Exception, so it is caught on its own and wrapped as
				// error 76426.
				onViewerException(new ViewerException(76426, e));
			}
		}
	};

	/** サーチ用のOnDismissListener */
	private SearchManager.OnDismissListener mOnDismissListenerBySearchManager = new SearchManager.OnDismissListener() {
		@Override
		public void onDismiss() {
			invokeEndQuickSearchBox(XmdfUIActivity.this);
		}
	};

	/** DolyMenuControllerのリスナー */
	private ScrapMenuController mOnDolyMenuListener = new MenuCallbackAdapter(this);

	/**
	 * ブックマークリスト一覧表示
	 */
	private DialogInterface.OnDismissListener mBookmarkListOnDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// The power-off switch is released when the bookmark list closes, if it was ever
			// obtained.
			if (mPoweroffSwitchForDalog != null) {
				mPoweroffSwitchForDalog.release();
			}

		}
	};

	/** "デスクへ戻る"の共通キー操作リスナ */
	private DialogInterface.OnClickListener mGoDeskClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// The event type is reset to 0 before the error intent is built, because the
				// builder reads it back through getViewerEventType.
				setViewerEventType(XmdfUIActivity.this, 0);
				Intent intent = ViewerUtils.buildViewerErrorIntent(getApplicationContext(),
						ContentsManager.getInstance().getContentsId(), getViewerEventType(XmdfUIActivity.this),
						_preException);
				// Started from the application context and followed by finish, so the viewer does
				// not stay behind the new screen.
				getApplicationContext().startActivity(intent);
				finish();
			}
			catch (final Exception ex) {
				onViewerException(ex);
			}
		}
	};

	/**
	 * These listeners are assigned to inherited fields in the constructor, so they exist before
	 * any lifecycle callback can use them.
	 */
	public XmdfUIActivity() {
		/**
		 * 終了処理を行うリスナ
		 */
		mOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					effectFinishActivity();
				}
				catch (final Exception ex) {
					onViewerException(ex);
				}
			}
		};

		/** アクティビティ再起動終了のリスナ */
		mActivityRotateEffectListener = new EffectListener() {

			@Override
			public void onEffectFinished(int command) {
				if (mContentView != null) {
					try {
						// Restart happens only while the restart flag is set; otherwise the
						// finished effect does nothing.
						if (mIsActivityRestartNow == true) {
							invokeContentClose(XmdfUIActivity.this);

							// マーカーIDを空にしてアクティビティを再起動する
							Intent intent = getIntent();
							BaseBundle extras = intent.getExtras();

							String param_keys[] = extras.getStringArray("param_keys");
							String param_vals[] = extras.getStringArray("param_vals");

							// Only entries whose key is "MarkerID" are blanked, and all other
							// values are kept. If the extras or either array are missing, or
							// param_vals is shorter than param_keys, the exception lands in the
							// catch below as error 70006.
							for (int i = 0; i < param_keys.length; i++) {
								if (param_keys[i].equals("MarkerID")) {
									param_vals[i] = "";
								}
							}

							// The edited array is written back into the same Intent returned by
							// getIntent, so the relaunched activity sees the blanked marker ID.
							intent.putExtra("param_vals", param_vals);

							// CLEAR_TOP makes the launch replace this activity rather than stack a
							// second viewer on top of it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
					catch (final Exception ex) {
						onViewerException(new ViewerException(70006, ex));
					}
				}
			}

			@Override
			public void onEffectStarted() {
			}
		};

		/** 履歴ジャンプエフェクトリスナ */
		mHistoryJumpEffectListener = new EffectListener() {
			@Override
			public void onEffectFinished(int command) {
				if (mContentView != null) {
					// The effect is ended before the refresh and the history jump, so the jump
					// runs outside the effect.
					EffectSupport.endEffect();

					mContentView.refresh();

					boolean jumpResult = mContentView.jumpHistory(getHistoryInfo(XmdfUIActivity.this));
					if (getPageZoomEffect(XmdfUIActivity.this) != null) {
						// The zoom effect is cancelled only when the jump failed while the menu is
						// shown; in every other case it is finished.
						if (!jumpResult && mContentView.isMenuShown()) {
							getPageZoomEffect(XmdfUIActivity.this).cancelEffect();
						}
						else {
							getPageZoomEffect(XmdfUIActivity.this).finishEffect();
						}
					}
				}
			}

			@Override
			public void onEffectStarted() {
				if (mContentView != null) {
					EffectSupport.beginEffect();
				}
			}
		};

		/** ブックマークリストのキーリスナ */
		mbookMarkListKeyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					event.getAction();
				}
				return false;
			}
		};

		/** SDカード状態変更のレシーバー */
		sdCardStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs at most once: the registration flag is cleared first and the received flag
				// is set at the end, so later SD card broadcasts are ignored.
				if (!isReceiveSdcardStateChange(XmdfUIActivity.this) && isRegistReceiver(XmdfUIActivity.this)) {
					setRegistReceiver(XmdfUIActivity.this, false);
					// Content is closed and views are removed before cleanup, and the error is
					// raised only after that.
					invokeContentClose(XmdfUIActivity.this);
					invokeContentViewGroupRemoveAllView(XmdfUIActivity.this);
					invokeCleanupViewer(XmdfUIActivity.this);
					onViewerException(new ViewerException(79013, getSdcardErrorDetail(XmdfUIActivity.this)));
					setReceiveSdcardStateChange(XmdfUIActivity.this, true);
				}
			}
		};

		/** 音量変更のレシーバー */
		volumeChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				intent.getAction().equals("android.media.RINGER_MODE_CHANGED");
			}
		};

		/** スクラップ追加移動停止ボタンのリスナ */
		mOnClickListenerScrapAddMoveView = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLogger.logDebug("[XmdfUiActivity]clicked stopScrapAddMoveBtn");
				// The stop button is passed as the stop cause, so it can be told apart from other
				// stops.
				stopScrapAddMove(ScrapConstants.StopCause.STOP_BUTTON);
			}
		};

		/** スクラップ追加処理中ダイアログのリスナ */
		mOnTransProgressDialogListener = new TransProgressDialog.TaskListener() {
			ValueInfo valueInfo = null;

			@Override
			public void onPostExecute(Object param, Object result) {
				// Both objects are unboxed, so doInBackground must return an Integer and the task
				// must be started with an Integer position.
				int position = (Integer) param;
				int resultCode = (Integer) result;
				// Code 0 means success. The new process count is taken from the ValueInfo that
				// executeScrapAdd filled in.
				if (resultCode == 0) {
					setProcessCount(XmdfUIActivity.this, valueInfo.getValInt());
					reopenScrapContents(position);
					return;
				}
				// Codes that are not database errors give error 77200 for -19 and a plain alert
				// for anything else; database errors give 77100 for -48 and 77101 otherwise.
				if (!EBookUtil.isDbError(resultCode)) {
					if (resultCode == -19) {
						onViewerException(new ViewerException(77200, "90300"));
						return;
					}
					onShowAlertDialog(77034, null, 1);
					return;
				}
				if (resultCode == -48) {
					onViewerException(new ViewerException(77100, "90200"));
					return;
				}
				onViewerException(new ViewerException(77101, "90201"));
			}

			@Override
			public Object doInBackground(Object param) {
				ScrapMenuController menuListener = getDolyMenuListener(XmdfUIActivity.this);
				// With no menu listener no scrap is added, and the result stays 0.
				int result = 0;
				if (menuListener != null) {
					// ValueInfo starts from the current process count and is written by
					// executeScrapAdd, then read back in onPostExecute.
					valueInfo = new ValueInfo(getCureProcessCount());
					result = getDolyMenuListener(XmdfUIActivity.this).executeScrapAdd(false, valueInfo);
				}
				return result;
			}

			@Override
			public void setDialog(Dialog dialog) {
				if (getDolyMenuListener(XmdfUIActivity.this) != null) {
					getDolyMenuListener(XmdfUIActivity.this).setDialog(dialog);
				}
			}

			@Override
			public void clearDialog() {
				if (getDolyMenuListener(XmdfUIActivity.this) != null) {
					getDolyMenuListener(XmdfUIActivity.this).clearDialog();
				}
			}

			@Override
			public void setCommonDialog(CommonDialog commonDialog) {
				if (getDolyMenuListener(XmdfUIActivity.this) != null) {
					getDolyMenuListener(XmdfUIActivity.this).setCommonDialog(commonDialog);
				}
			}

			@Override
			public Dialog getDialog() {
				if (getDolyMenuListener(XmdfUIActivity.this) != null) {
					return getDolyMenuListener(XmdfUIActivity.this).getDialog();
				}
				return null;
			}

			@Override
			public CommonDialog getCommonDialog() {
				if (getDolyMenuListener(XmdfUIActivity.this) != null) {
					return getDolyMenuListener(XmdfUIActivity.this).getCommonDialog();
				}
				return null;
			}
		};

		/** 本棚からのブックマーク更新通知リスナ */
		mOnNotifyFromBookShelfListener = new FenroLorApi.OnNotifyFromBookShelfListener() {
			@Override
			public void OnNotifyUpdateBookmarks(ArrayList<BookmarkProperty> bookmarks, BookmarkProperty property,
					ArrayList<BookmarkProperty> otherBookmarks, int processedCount, int requestId) {
				AppLogger.logDebug("[[XmdfUiActivity]OnNotifyUpdateBookmarks processedCount:" + processedCount
						+ " requestId:" + requestId);
				// Updates are applied to the contents currently open and carry the processed count
				// and request ID through unchanged.
				getSynchroBookmarksManager(XmdfUIActivity.this)
						.updateBookmarks(getCurrentContentsId(XmdfUIActivity.this), bookmarks, property,
								otherBookmarks, processedCount, requestId);
			}
		};

		/** brownserViewer用のViewListener **/
		mBrowserViewerViewListener = new jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer.BrowserViewerView.BrowserViewerViewListener() {
		};
	}

}
