package jp.co.welrirel.xmdf.xmdfng;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import app.error.ViewerException;
import app.viewer.ProgressListener;
import app.viewer.ViewerActivityControl;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.ScrapMenuController;
import com.alvelio.menu.view.FooterBarView;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.TimerTask;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.PermissionChecker;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.ui.dialog.MoveAutoBookmarkDialog;
import jp.co.welrirel.xmdf.xmdfng.ui.dialog.MoveAutoBookmarkDialog.MoveListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.AutoHideOverlay;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectFrameLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;
import jp.co.welrirel.xmdf.xmdfng.util.IntentGuard;
import jp.co.welrirel.xmdf.xmdfng.util.PlatformStubs;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class XmdfUIActivity extends DialogHostActivity implements ViewerActivityControl {

	/** VIEWER内での強制ロック用のMachineOrientation指定値のオーバーライド状態 */
	private boolean mIsOverrideViewerOrientationLock;

	private EffectFrameLayout mPageZoomEffect;

	private FooterBarView mScrapAddMoveView;
	
	private boolean mOnceScrapbookSelected;
	
	private ScrapbookInfo mDestScrapInfo;
	
	// //////////////////////////////////////////////////////////////////
	// メンバ変数等
	// //////////////////////////////////////////////////////////////////

	private ScrapMenuController mOnDolyMenuListener;

	private AutoHideOverlay mPageMoveIconView;
	private boolean mIsShowPageMoveIcon;
	/** ビュワー表示で機器判断の強制ロックを行う */
	private boolean mIsForceOrientationLock;

    private int mViewerEventType;
    
    private int mWaitRequestedOrientation;

    private Handler mHandler;

    MarginInsetsController marginLayoutManagerAtViewer;

	@Override
	public void showContentEnd(ProgressListener progressListener) {
		AppLogger.debug("contentEnd");
		if (progressListener != null) {
			progressListener.onFinish();
		}
		if (EBookUtil.isScrapBook()) {
			final BookmarkProperty bookMark = BookPropertyUtil.getAutoBookmark();
			if (bookMark != null) {
				// Copy the bookmark before resetting it to the first page, so that the comparison
				// below can tell whether anything really changed.
				final BookmarkProperty oldBookMark = new BookmarkProperty(bookMark);
				bookMark.setFlowIndex(0);
				bookMark.setStartOffset(0);
				bookMark.setEndOffset(0);
				bookMark.setPosition(0);
				bookMark.setPageNumber(mOnDolyMenuListener.getPageTitle(0));
				bookMark.setCurrentPosition("1");
				bookMark.setUpdateFlg(1);
				bookMark.setUpdateTime(EBookUtil.formatDateJst(new Date(), "yyyy/MM/dd HH:mm:ss"));
				
				// プロパティ自身の値同士で同一のものか比較し、その結果が異なった場合だけ自動記憶ブックマークを更新する
				if (!bookMark.isSameAutoBookmarkWhenUpdate(oldBookMark)) {
					// A negative count returns from the whole method, so the bookmark is not
					// saved, the close sync is skipped, no intent is started and the activity is
					// not finished.
					final int nextProcessCount = getNextProcessCount();
					if (nextProcessCount < 0) {
						return;
					}
					bookMark.setProcessCount(nextProcessCount);
					// The database is written first; the in-memory auto bookmark is updated only
					// after that call returns.
					EBookUtil.updateScrapBookmark(ContentsManager.getInstance().getContentsFilepath(), ContentsManager.getInstance().getContentsId(),
							bookMark);
					// DB側の更新が終わったらBookPropertyUtil側の更新を行う
					BookPropertyUtil.updateAutoBookmark(bookMark);
					AppLogger.debug("save autobookmark 読了 " + AppLogger.describeBookmark(bookMark));
				}
			}
		}

		// ========================
		// Viewerの操作終了と判断
		// ========================
		doSynchroBookmarkWhenClose(getApplicationContext());
		// The event type is set before it is passed in the intent built on the next line.
		mViewerEventType = 1;
		
		startActivity(ViewerUtils.buildViewerErrorIntent(getApplicationContext(), ContentsManager.getInstance().getContentsId(), mViewerEventType, _preException));
		// Finish only after the next activity has been requested.
		finish();
	}

	@Override
	public void showMoveAutoBookmarkDialog(final BookmarkProperty autoBookProperty, final BookmarkProperty curBookProperty, final MoveListener moveListener) {
		AppLogger.debug("[XmdfUiActivity]show showMoveAutoBookmarkDialog");
		boolean isBigImage = isBigImage();
		
		// 1view構成以外はiconのtitleは表示しない
		if (mContentView instanceof ViewerWebView) {
			if (((ViewerWebView) mContentView).getViewIdCount() != 1) {
				isBigImage = false;
			}
		}
		Dialog dialog = new MoveAutoBookmarkDialog(this, isBigImage, autoBookProperty, curBookProperty, moveListener);
		dialog.setCancelable(true);
		// The dialog closes with the back key but not when the user touches outside it.
		dialog.setCanceledOnTouchOutside(false);
		showMoveAutoBookmarkDialog(dialog);
	}

	public boolean showsSelectScrapDialog() {
		// True only when at least one scrapbook exists and either none has been selected yet or
		// the database reports that the scrapbooks changed.
		return ContentsManager.getInstance().getScrapbooks().size() > 0 && (!mOnceScrapbookSelected || ViewerDatabase.getInstance().isScrapbookUpdated()) ;
	}

	/**
	 * An intent in the BROWSABLE category is handed to IntentGuard and not started, unless it
	 * carries the pass-through extra. The extra is removed before the intent goes on, so it never
	 * reaches the target activity.
	 */
	@Override
	public void startActivity(Intent intent) {
		Set<String> categories = intent.getCategories();
		// ブラウザ起動可能なIntentは、許可フラグが無い限り直接起動しない
		if (categories != null && categories.contains("android.intent.category.BROWSABLE")
				&& !intent.getBooleanExtra("jp.co.welrirel.galapagos.ThroughCategoryBrowsable", false)) {
			IntentGuard.handleBrowsableIntent(intent);
			return;
		}
		intent.removeExtra("jp.co.welrirel.galapagos.ThroughCategoryBrowsable");
		super.startActivity(intent);
	}

	public void startAddScrapAsyncTask(ScrapbookInfo scrapbookInfo, int addMode, ArrayList<BookmarkProperty> bookmarks,
			ArrayList<BookmarkProperty> scrapBookmarks, int option) {
		// While no scrapbook exists yet, record this scrapbook's content ID first.
		if (ContentsManager.getInstance().getScrapbooks().size() == 0) {
			ContentsManager.getInstance().setScrapContentId(scrapbookInfo.getContentID());
		}
		// A ViewerWebView takes precedence; any other view type starts no task.
		if (mContentView instanceof ViewerWebView) {
			((ViewerWebView) mContentView).startAddScrapTask(scrapbookInfo, addMode, bookmarks, scrapBookmarks, option);
			return;
		}
		if (mContentView instanceof XmdfBookView) {
			((XmdfBookView) mContentView).startAddScrapTask(scrapbookInfo, addMode, bookmarks, scrapBookmarks, option);
		}
	}

	/**
	 * コンテンツ側からのIntent実行処理.
	 */
	@Override
	public void startIntent(final Intent intent) {
		try {
			UiDialogs.cancelToast();
			// The intent is started later on the handler's thread. Errors thrown inside the
			// runnable are caught there; the outer catch only covers cancelling the toast and
			// posting.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Mark the intent so that the override of startActivity lets it through
						// even when it is BROWSABLE.
						intent.putExtra("jp.co.welrirel.galapagos.ThroughCategoryBrowsable", true);
						startActivity(intent);
					} catch (Exception e) {
						ViewerException ve = new ViewerException(71015, "90087", e,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}, "");
						onViewerException(ve);
					}
				}
			});
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startMailTo(final String mailAddress) {
		try {
			AppLogger.debug("[startMailTo]mailAddress:" + mailAddress);
			UiDialogs.cancelToast();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// メールURI
						Uri uri = Uri.parse(mailAddress);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						UiDialogs.showToast(XmdfUIActivity.this, R.string.page_text_copy_application_not_found_error_message);
					} catch (Exception e) {
						onViewerException(e);
					}
				}
			});
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startMaker() {
		showMarkWindow();
	}

	/**
	 * When a scrapbook is already selected it becomes the destination; a null selection returns
	 * without doing anything. Otherwise a new scrapbook is created, with the adding dialog shown
	 * first.
	 */
	public void startNewScrapAndAddScrapAsyncTask(int addMode) {
		if (ContentsManager.getInstance().isScrapbookSelected()) {
			if ((mDestScrapInfo = ContentsManager.getInstance().getSelectedScrapbook()) == null) {
				return;
			}
			EBookUtil.setSetting(EBookUtil.SCRAP_SETTING_KEY, 0);
			checkScrapDbAfterOpen(addMode, new ArrayList<>(), new ArrayList<>());
			return;
		}
		showAddingScrapDialog();
		requestCreateScrapbook(addMode);
	}

    @Override
    public void startPageLinkJumpEffect(final int arrow, final EffectListener effectListener) {
        try {
            if (mPageZoomEffect != null) {
            	mPageZoomEffect.setEffectListener(effectListener);
            	mPageZoomEffect.showColorEffect(arrow);
            }
        } catch (Exception e) {
            onViewerException(new ViewerException(70006, e));
        }
    }

	@Override
	public void startPageZoomEffect(boolean isEffect, Bitmap bitmap, View zoomView, EffectListener listener) {
        // No zoom effect is drawn. The listener is told at once that it finished, with -1, and the
        // layer is hidden. When mPageZoomEffect is null the listener is never called.
        try {
            if (mPageZoomEffect != null) {
            	if (listener != null) { 
            		listener.onEffectFinished(-1);
            	}
            	// エフェクトは表示せずに非表示にする
            	mPageZoomEffect.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            onViewerException(e);
        }
	}

	@Override
	public void startSearchBody() {
		try {
			showSearchBodyWindow(false);
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startSearchDictionary() {
		try {
			showDictionaryWindow();
		} catch (Exception e) {
		    onViewerException(new ViewerException(76401, e));
		}
	}

	@Override
	public void startStoreApp(String url) {
		AppLogger.debug("[startStoreApp]url:" + url);
		EBookUtil.handleSearchResult(this, mHandler, url);
	}

	@Override
	public void startTel(final String telNumber) {
		try {
			AppLogger.debug("[startTel]tel:" + telNumber);
			UiDialogs.cancelToast();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						final Uri uri = Uri.parse(telNumber);
						final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						UiDialogs.showToast(XmdfUIActivity.this, R.string.page_text_copy_application_not_found_error_message);
					} catch (Exception e) {
						onViewerException(e);
					}
				}
			});
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startWebBrowser(final String url) {
		try {
			AppLogger.debug("[startWebBrowser]url:" + url);
			UiDialogs.cancelToast();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Uri uri = Uri.parse(url);
						final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						UiDialogs.showToast(XmdfUIActivity.this, R.string.page_text_copy_application_not_found_error_message);
					} catch (Exception e) {
						onViewerException(e);
					}
				}
			});
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void stopScrapAddMove(int toastResId) {
		if (mScrapAddMoveView != null) {
			mScrapAddMoveView.hide();
		}
		BookmarkManager2.getInstance(this).setViewEnabled(true);
		if (mContentView instanceof ViewerWebView) {
			((ViewerWebView) mContentView).onActiveViewDetached();
		} else if (mContentView instanceof XmdfBookView) {
			((XmdfBookView) mContentView).resumeDisplay();
		}
		// Zero means no toast.
		if (toastResId != 0) {
			UiDialogs.showToastForced(this, toastResId);
		}
	}

	@Override
	public void unLockForceOrientation(int result) {
		// Clear the override flag before unlocking.
		mIsOverrideViewerOrientationLock = false;
		unlockForceOrientation(true);
	}

    @Override
    public void updateMarginLayoutManagerAtViewer(boolean isCutoutMode) {
        // Cutout mode applies the cutout insets; otherwise the insets are reset.
        if (isCutoutMode) {
            marginLayoutManagerAtViewer.applyCutoutInsets();
        } else {
            marginLayoutManagerAtViewer.resetInsets();
        }
        // 実際に適用させる
        marginLayoutManagerAtViewer.requestInsetsApply();
    }

    /**
     * A request made while the force lock is on, and not itself forced, is only stored in
     * mWaitRequestedOrientation; a later one overwrites it, so only the last is kept. A forced
     * request is applied at once and turns the lock on. This method never turns the lock off.
     */
    private void setRequestedOrientation(int requestedOrientation, boolean isForceRequest) {
    	// 強制ロック中は要求を保留し、ロック解除時に適用する
    	if (mIsForceOrientationLock && !isForceRequest) {
    		mWaitRequestedOrientation = requestedOrientation;
    	} else {
    		super.setRequestedOrientation(requestedOrientation);
    	}
    	if (isForceRequest) {
    		mIsForceOrientationLock = true;
    	}
    }

	@Override
	public void openViewInfo(boolean isCheckOpenPrevPage, boolean isCheckOpenVArrowPrevPage, 
	        boolean isCheckOpenNextPage, boolean isCheckOpenVArrowNextPage, 
            boolean isCheckOpenLeftPage, boolean isCheckOpenRightPage, boolean isCutoutArea) {
		// A cutout area forces the icons to show. The flag is cleared after every call, so any
		// other request to show them applies to the next call only.
		mIsShowPageMoveIcon = isCutoutArea ? true : mIsShowPageMoveIcon;

		if (mIsShowPageMoveIcon) {
			mPageMoveIconView.show(isCheckOpenPrevPage, isCheckOpenVArrowPrevPage, 
                    isCheckOpenNextPage, isCheckOpenVArrowNextPage, 
                    isCheckOpenLeftPage, isCheckOpenRightPage);
		}
		mIsShowPageMoveIcon = false;
	}

    private void setMachineOrientation(int requestMachineOrientation, boolean isForceRequest) {
        setRequestedOrientation(ViewerUtils.toRequestedOrientation(getApplicationContext(), requestMachineOrientation), isForceRequest);
    }

    /**
     * Returns false when no dialog is registered under the ID.
     */
    private boolean isShownDialog(int dialogId) {
    	Dialog dialog = mDialogs.get(dialogId);
    	if (dialog != null) {
    		return dialog.isShowing();
    	}
    	return false;
    }

	/**
	 * True only when no permission in the list is denied. Below Android 6.0 the check always
	 * passes. Any exception sets the check state to 3 and returns false.
	 */
	public boolean checkAllPermission(Context context, ArrayList<String> permissionArray) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Permissionチェック
				final PermissionChecker permissionChecker = new PermissionChecker(context);

				// パーミッションチェックを行う
				return permissionChecker.collectDeniedPermissions(permissionArray) == 0;
			} else {
				// 6.0未満端末なら常にチェックを通す
				return true;
			}
		} catch (Exception e) {
			this.mPermissionCheckState = 3;
			AppLogger.error("exception = " + e.getMessage());
			return false;
		}
	}

    /**
     * {@inheritDoc}
     * 引数を拡張したメソッド
     */
    @Override
    public void onShowAlertDialog(int messageId, DialogInterface.OnClickListener listener, int dialogType, Object... args) {
    	super.onShowAlertDialog(messageId, listener, dialogType, args);
    }

	private boolean getSuspend() {
		return false;
	}

	private void showDictionaryWindow() {

	}

	@Override
    public void changeDictionaryWindowByNewView() {
    }
	
    @Override
    public void changeDictionaryWindowByOldView() {
    }

	public void saveStatusToExStatusManagerModule(String fileKey,
			String[][] statusData) {
	}

	@Override
	public void setPaletFocus() {
	}

	@Override
	public void startMakerOnEffect(boolean isInviewEffectSettingON) {
		// 空の処理
	}

	/**
	 * Reacts only to ACTION_SHUTDOWN; the stubs are reset before the content is closed.
	 */
	private class ShutdownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())){
				AppLogger.debug("shutdown");
				PlatformStubs.reset();
				XmdfUIActivity.invokeContentClose(XmdfUIActivity.this);
			}
		}
	}

	private class StatusBarCloser implements Runnable {
		@Override
		public void run() {
			XmdfUIActivity.invokeDelayedStatusBarReset(XmdfUIActivity.this);
		}
	}

	/**
	 * Timer tasks run off the UI thread, so the dialog work is posted to the handler. The scrap
	 * dialogs are dismissed before the progress dialog is shown.
	 */
	private class ProgressDialogTask extends TimerTask {

        androidx.fragment.app.e_2 activity;

        ProgressDialogTask(androidx.fragment.app.e_2 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            XmdfUIActivity.getHandler(XmdfUIActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    XmdfUIActivity.dismissAddingScrapDialog(XmdfUIActivity.this);
                    XmdfUIActivity.this.removeScrapAddRangeDialog();
                    DialogHostActivity host = XmdfUIActivity.this;
                    host.showProgressDialog(host.createProgressDialog());
                }
            });
        }
    }

	public interface DialogCallback {
		void showAlertDialog(int messageId, DialogInterface.OnClickListener listener, int dialogType);
		void onError(Exception e);
		int getNextProcessCount();
		void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int errorCode);
		void onPostShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int errorCode);
	}

	/**
	 * By default a task may start, continue and finish; subclasses override these checks to block
	 * a step.
	 */
	public abstract static class ViewerTask {
		public void cancel() {
		}

		public boolean canStart() {
			return true;
		}

		public boolean canContinue() {
			return true;
		}

		public boolean canFinish() {
			return true;
		}

		public abstract boolean execute();

		public abstract void onFinished(boolean result);
	}
}
