/*
 * Runs a set of dialogs for an activity, each keyed by an integer ID near Integer.MAX_VALUE. Show
 * requests go through showDialogAdapter, which calls prepareDialog and createDialog directly on
 * the main thread or posts the ID as Message.what to mCreateDialogHandler. createDialog builds
 * each dialog from fields set beforehand (_messageInfo, _preException, mRecommendMessageInfo or a
 * caller-supplied dialog), records it in mDialogs and mDialogMap, and shows it; deleteDialog
 * dismisses by ID through mDialogMap. The public show methods first query progressive-download
 * errors and send any error to onViewerException, which stores the exception, closes the dialogs
 * and shows the error dialog.
 */
package jp.co.welrirel.exapps.deskapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import app.context.ExternalStorage;
import app.error.ViewerException;
import app.viewer.ScrapControl;
import app.viewer.ViewAttachListener;

import com.alvelio.menu.MenuManager;

import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLErrorInfo;
import jp.co.welrirel.android.xmdf.depend.progressive.ProgressiveDLManager;
import jp.co.welrirel.uiparts.commondialog.CommonAlertDialog;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.LoadingDialog;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ProgressView;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.HttpErrorChecker;
import jp.co.welrirel.xmdf.xmdfng.util.ScrapSelectBookView;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 各種ダイアログ一覧を内包しているActivityです。
 */
public class DialogHostActivity extends FragmentActivity {
    /**
     * Dialog IDs, counting down by 1 to 14 from Integer.MAX_VALUE, all distinct. Each value
     * doubles as the Message.what posted to mCreateDialogHandler and as the key that
     * removeDialogAdapter uses with removeMessages.
     */
    protected static final int DIALOG_ID_ALERT = Integer.MAX_VALUE - 2;
    protected static final int DIALOG_ID_ERROR = Integer.MAX_VALUE - 1;
    protected static final int DIALOG_ID_RECOMMEND_ALERT = Integer.MAX_VALUE - 3;
    protected static final int DIALOG_ID_PROGRESS = Integer.MAX_VALUE - 4;
    protected static final int DIALOG_ID_SPINNER_PROGRESS = Integer.MAX_VALUE - 8;
    protected static final int DIALOG_ID_USB_TIME_CHECK_ERROR = Integer.MAX_VALUE - 5;
    protected static final int DIALOG_ID_OUTSIDE_START_CHECK = Integer.MAX_VALUE - 6;
    protected static final int DIALOG_ID_SD_CHECK_ERROR = Integer.MAX_VALUE - 7;
    protected static final int DIALOG_ID_PERMISSION = Integer.MAX_VALUE - 10;
    protected static final int DIALOG_ID_CUSTOM = Integer.MAX_VALUE - 9;
    protected static final int DIALOG_ID_SCRAP_ADD_RANGE = Integer.MAX_VALUE - 11;
    protected static final int DIALOG_ID_SCRAP_SPREAD_CONFIRM = Integer.MAX_VALUE - 12;
    protected static final int DIALOG_ID_MOVE_AUTO_BOOKMARK = Integer.MAX_VALUE - 13;
    protected static final int DIALOG_ID_PROGRESS_CUSTUM = Integer.MAX_VALUE - 14;
    /**
     * Caller-supplied dialog shown unchanged for DIALOG_ID_CUSTOM; set by showCustomDialog and
     * cleared by removeCustomDialog and releaseMemory.
     */
    protected Dialog mCustomDialog = null;
    protected Dialog mScrapAddRangeDialog = null;
    protected Dialog mScrapSpreadConfirmDialog = null;
    protected Dialog mMoveAutoBookmarkDialog = null;
    /**
     * Fragment shown through the support FragmentManager for DIALOG_ID_PROGRESS_CUSTUM. It is
     * never put in mDialogMap, so deleteDialog cannot close it and removeCustomDialog dismisses it
     * directly.
     */
    protected MessageDialogFragment mProgressDialog = null;
    /**
     * Lets onViewerException re-enter itself with a progressive-download error at most once; it is
     * set before the nested call and reset to false on the nested pass or when no error is found.
     */
    protected boolean mPDLExceptionFlag = false;

    /**
     * Shared full-size layout params for adding the ProgressView to mPaletLayout.
     */
    private static final ViewGroup.LayoutParams FILL_LAYOUT =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Values from onShowAlertDialog's varargs, used only when an alert's error category is 1.
     */
    protected Object[] mDialogMsgSetValue = null;
    protected ProgressView mProgressBarView = null;
    protected ProgressBar mProgressBar = null;
    /**
     * Worker thread that dismissProgressBar interrupts and then joins on the calling thread before
     * clearing the reference.
     */
    protected Thread mGetUnlinkFDInfoThread;
    /**
     * True from the creation of a progress dialog until dismissProgressBar runs.
     */
    protected boolean mNowDisplayProgressBar = false;
    /**
     * Pending exception for the error dialog. While it is non-null, onViewerException returns at
     * once. Within this class it is cleared only when the alert branch of createDialog runs.
     */
    protected ViewerException _preException = null;
    /**
     * Error number, click listener and action for the alert and USB time-check dialogs; set by
     * onShowAlertDialog and cleared by mDismissListener.
     */
    protected ScrapSelectBookView _messageInfo;
    protected boolean mIsActivityRestartNow = false;
    protected boolean mIsEffectingNow = false;
    protected boolean mIsOutOfMemoryError = false;
    /**
     * When true, prepareDialog first dismisses any recorded dialog with the same ID, and
     * createDialog shows mDummyDialog before the real one.
     */
    protected boolean mIsRestoreNow = false;
    protected ScrapSelectBookView mRecommendMessageInfo = null;
    protected Dialog mDummyDialog;
    /**
     * Both flags are reset when a progress dialog is created; onRemove and onCancel set the close
     * flag, and only onCancel sets the cancel flag.
     */
    protected boolean mProgressDialogClose = false;
    protected boolean mProgressDialogCancel = false;
    /**
     * Single Message created lazily by getDismissMessForDialog and reused for every dialog of an
     * unrecognised ID.
     */
    protected Message mDismissMessForDialog;
    public ScrapControl mContentView = null;
    /**
     * Main-looper handler that effectFinishActivity uses to defer closing the content view and
     * finishing.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected boolean mIsGotoDesk = false;
    protected boolean mIsDeskPressed;
    /**
     * States for the write-settings permission flow; pressing the positive button of the
     * permission dialog sets DONE_OK.
     */
    protected final int PERMISSION_CHECK_NONE = 0;
    protected final int PERMISSION_REQUESTING = 1;
    protected final int PERMISSION_CHECK_DONE_OK = 2;
    protected final int PERMISSION_CHECK_DONE_NG = 3;
    protected int mPermissionCheckState = PERMISSION_CHECK_NONE;
    /**
     * Container that receives the ProgressView. It must be set before a progress dialog is
     * created; otherwise addView throws, createDialog's catch prints the error, and no dialog
     * appears.
     */
    protected ViewGroup mPaletLayout;
    protected boolean mIsShowDialog;

    /**
     * Optional handle; it is told onShow each time createDialog reaches its show step and
     * onDismiss from the dismiss and progress listeners.
     */
    protected CallbackRegistry.CallbackHandle mPoweroffSwitchForDalog;

    /**
     * Receives every dialog shown through the non-fragment path, keyed by ID; deleteDialog does
     * not read it.
     */
    protected SparseArray<Dialog> mDialogs = new SparseArray<>();
    protected Handler mCreateDialogHandler;
    protected Button mProgreeCancelButton = null;
    private ProgressBar mProgressBarSpinner = null;
    protected final int SYSTEM_SETING_WRITE_PREMISSOIN_REQUEST_CODE = 0x01;

    protected String mCustomerId = null;
    protected boolean mIsPDL = false;

    /**
     * Map that deleteDialog reads. Entries are replaced on each show but never removed, so a later
     * lookup can return a dialog that is already dismissed.
     */
    protected Map<Integer, Dialog> mDialogMap = new HashMap<>();

    /**
     * Runs dismissProgressBar on the main thread for any message it receives;
     * dismissProgressBarAdapter posts to it from other threads.
     */
    protected Handler mDismissProgressBarHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressBar();
        }
    };

    /**
     * Static access to the private progress listener, used by the cancel button built in
     * buildProgressBarDialog.
     */
    static ViewAttachListener getProgressDialogListener(DialogHostActivity activity) {
        return activity.mProgresIDialogListener;
    }

    public DialogHostActivity() {
        // Handles posted show requests: msg.what carries the dialog ID and runs the same two steps
        // as the direct path in showDialogAdapter.
        mCreateDialogHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                prepareDialog(msg.what);
                createDialog(msg.what);
            }
        };
    }

    /**
     * Inflates the progress layout into a non-cancelable dialog. DIALOG_ID_PROGRESS shows the
     * determinate bar and the cancel button; any other ID, such as DIALOG_ID_SPINNER_PROGRESS,
     * shows only the spinner.
     */
    private Dialog buildProgressBarDialog(int id) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel sets the close and cancel flags before dismissProgressBar removes the
                // dialog and the view.
                getProgressDialogListener(DialogHostActivity.this).onCancel(mProgressBarView);
                dismissProgressBar();
            }
        };

        // Gets the progress bar dialog view.
        CommonAlertDialog.CommonAlertDialogBuilder builder = new CommonAlertDialog.CommonAlertDialogBuilder(this);
        builder.setTitle(R.string.progress_title);
        builder.setIcon(R.drawable.progress_icon);
        // Not cancelable, so the dialog closes only through the cancel button or
        // dismissProgressBar.
        builder.setCancelable(false);
        ViewGroup view = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        builder.setView(view);

        view.findViewById(R.id.progress_cancel_button).setOnClickListener(l);

        // These fields are replaced on every build; dismissProgressBar reads mProgressBar from the
        // latest one.
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        mProgreeCancelButton = (Button)view.findViewById(R.id.progress_cancel_button);
        mProgressBarSpinner = (ProgressBar) view.findViewById(R.id.progress_spinner);

        if (id == DIALOG_ID_PROGRESS) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgreeCancelButton.setVisibility(View.VISIBLE);
            mProgressBarSpinner.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mProgreeCancelButton.setVisibility(View.GONE);
            mProgressBarSpinner.setVisibility(View.VISIBLE);
        }

        // Creates the progress bar dialog.
        return builder.create();
    }

    /**
     * Returns mIsDeskPressed; effectFinishActivity stores the result in mIsGotoDesk just before
     * finishing.
     */
    protected boolean checkGoToDesk() {
        if (mIsDeskPressed) {
            return true;
        }
        return false;
    }

    /**
     * PDLエラーチェック
     *
     * @param repubId 再配信ID
     * @param customerId 顧客ID（ユーザーID）
     *
     * @return 例外（エラーがない場合は、nullを返す）
     */
    protected Exception checkPDLError(String repubId, String customerId) {

        Exception error = null;

        // Skips the query and returns null when no customer ID is set or progressive download is
        // not in use.
        if ((customerId == null) || (!mIsPDL)) {
            return error;
        }

        ProgressiveDLErrorInfo errorInfo = ProgressiveDLManager.getErrorInfo(repubId, customerId);
        long errorCode = errorInfo.getErrorCode();
        // An error code of 0 means no error. For any other code, checkResponse's thrown
        // ViewerException becomes the result; if it returns without throwing, the result stays
        // null.
        if (errorCode != 0) {
            int httpStatus = errorInfo.getHttpStatus();
            String errorMsg = errorInfo.getErrorDetailInfo();
            try {
                HttpErrorChecker.checkResponse(errorCode, httpStatus, errorMsg);
            } catch (ViewerException e) {
                error = e;
            }
        }

        return error;
    }

    /**
     * 開いているダイアログを一括で閉めます。
     */
    protected void closeDialog() {

        // Dismisses every ID-keyed dialog recorded in mDialogMap. The progress fragment is not
        // covered because it has no map entry.
        deleteDialog(DIALOG_ID_ALERT);
        deleteDialog(DIALOG_ID_ERROR);
        deleteDialog(DIALOG_ID_RECOMMEND_ALERT);
        deleteDialog(DIALOG_ID_PROGRESS);
        deleteDialog(DIALOG_ID_PROGRESS);
        deleteDialog(DIALOG_ID_SPINNER_PROGRESS);
        deleteDialog(DIALOG_ID_USB_TIME_CHECK_ERROR);
        deleteDialog(DIALOG_ID_OUTSIDE_START_CHECK);
        deleteDialog(DIALOG_ID_SD_CHECK_ERROR);
        deleteDialog(DIALOG_ID_PERMISSION);
        deleteDialog(DIALOG_ID_CUSTOM);
        deleteDialog(DIALOG_ID_SCRAP_ADD_RANGE);
        deleteDialog(DIALOG_ID_SCRAP_SPREAD_CONFIRM);
        deleteDialog(DIALOG_ID_MOVE_AUTO_BOOKMARK);
    }

    protected void createDialog(int id) {

        // Plain fallback dialog. It is shown as-is when an ID is unrecognised or when a branch's
        // source field, such as _preException or _messageInfo, is null.
        Dialog dialog = new Dialog(this);

        String[] message = null;
        int errorNo = 0;
        int errCategory;
        try {

            // During a restore, an empty placeholder dialog is shown first, before the real one.
            if (mIsRestoreNow) {
                if (mDummyDialog == null) {
                    mDummyDialog = new Dialog(this);
                }
                mDummyDialog.show();
            }

            // message[0] is used as the title and message[1] as the body. An exception-specific
            // click listener gets the error dismiss listener; without one, _expFinishListener
            // finishes the activity on click and no dismiss listener is set.
            if (id == DIALOG_ID_ERROR) {
                if (_preException != null) {
                    message = ViewerUtils.getErrorMessage(this, _preException.getCode(), _preException.getTitle());
                    DialogInterface.OnClickListener specialListener = _preException.getClickListener();
                    AppLogger.logDebug("errNo:" + _preException.getCode());

                    dialog = UiDialogs.createSimpleErrorDialog(DialogHostActivity.this,
                            message[1], message[0],
                            specialListener == null ? _expFinishListener : specialListener,
                            specialListener == null ? null : mDismissListenerForError
                    );
                }
            } else if(id == DIALOG_ID_ALERT) {
                // The category always comes from _messageInfo's error number, even when the text
                // comes from a pending exception. Category 1 gives an information dialog with the
                // args substituted, 2 a warning dialog, and any other value an error dialog.
                if (_messageInfo != null) {
                    errorNo = _messageInfo.getErrorNo();

                    if (_preException == null) {
                        message = ViewerUtils.getErrorMessage(this, errorNo, null);
                        AppLogger.logDebug("errNo:" + errorNo);
                    } else {
                        message = ViewerUtils.getErrorMessage(this, _preException.getCode(), _preException.getTitle());
                        AppLogger.logDebug("errNo:" + _preException.getCode());
                    }

                    errCategory = ViewerUtils.getControllerErrorCategory(errorNo);

                    if (errCategory == 1) {
                        message[1] = ViewerUtils.makeMsgDescIfNoSuppressedMessage(errorNo, message[1], mDialogMsgSetValue);

                        dialog = UiDialogs.createInformationDialog(DialogHostActivity.this, 
                                            message[1], message[0],
                                            _messageInfo.getListener(), _messageInfo.getAction(),
                                            mDismissListener);
                    } else if (errCategory == 2) {
                        dialog = UiDialogs.createWarningDialog(DialogHostActivity.this,
                                            message[1], message[0],
                                            _messageInfo.getListener() , _messageInfo.getAction(),
                                            mDismissListener);
                    } else {
                        dialog = UiDialogs.createErrorDialog(DialogHostActivity.this,
                                            message[1], message[0],
                                            _messageInfo.getListener() , _messageInfo.getAction(),
                                            mDismissListener);
                    }
                }

                // Clears the pending exception even when _messageInfo was null, so
                // onViewerException can handle the next error.
                _preException = null;
            } else if(id == DIALOG_ID_RECOMMEND_ALERT) {
                if (mRecommendMessageInfo != null) {
                    errorNo = mRecommendMessageInfo.getErrorNo();
                    AppLogger.logDebug("errNo:" + errorNo);
                    message = ViewerUtils.getErrorMessage(this, errorNo, null);
                    dialog = UiDialogs.createInformationDialog(DialogHostActivity.this,
                            message[1], message[0],
                            mRecommendMessageInfo.getListener() , mRecommendMessageInfo.getAction(),
                            mRecommendDismissListener);
                }
            } else if( (id == DIALOG_ID_PROGRESS) || (id == DIALOG_ID_SPINNER_PROGRESS)) {
                // Resets the progress flags, then attaches a fresh ProgressView, wired to the
                // shared listener, over mPaletLayout before building the dialog.
                mNowDisplayProgressBar = true;
                mProgressDialogClose = false;
                mProgressDialogCancel = false;

                mProgressBarView = new ProgressView(getApplicationContext());
                mProgressBarView.setProgressBarListener(mProgresIDialogListener);

               mPaletLayout.addView(mProgressBarView, FILL_LAYOUT);

                // Creates the progress bar dialog.
                dialog = buildProgressBarDialog(id);

            } else if(id == DIALOG_ID_USB_TIME_CHECK_ERROR) {
                if (_messageInfo != null) {
                    errorNo = _messageInfo.getErrorNo();
                    AppLogger.logDebug("errNo:" + errorNo);
                    message = ViewerUtils.getErrorMessage(this, errorNo, null);
                    dialog = UiDialogs.createInformationDialog(DialogHostActivity.this,
                            message[1], message[0],
                            _messageInfo.getListener() , _messageInfo.getAction(),
                            mDismissListener);
                }
            } else if(id == DIALOG_ID_OUTSIDE_START_CHECK) {
                // The click listener does nothing; closing either this dialog or the storage
                // dialog reaches mOutSideDismissListener, which finishes the activity.
                dialog = UiDialogs.createInformationDialog(DialogHostActivity.this,
                        getResources().getString(R.string.outside_start_message),
                        getResources().getString(R.string.outside_start_title),
                        mOutSideErrorLitener, 1,
                        mOutSideDismissListener);
            } else if(id == DIALOG_ID_SD_CHECK_ERROR) {
                String storageCurrent = ExternalStorage.getExternalStorageState();
                String title = getResources().getString(R.string.sd_check_title);
                String msg;

                // Removed or badly removed storage selects one message and shared storage another;
                // every other state, mounted included, falls through to the unavailable message.
                if (Environment.MEDIA_REMOVED.equals(storageCurrent) || Environment.MEDIA_BAD_REMOVAL.equals(storageCurrent)) {
                    msg = getResources().getString(R.string.sd_removed_message);
                } else if (Environment.MEDIA_SHARED.equals(storageCurrent)) {
                    msg = getResources().getString(R.string.sd_shared_message);
                } else {
                    msg = getResources().getString(R.string.sd_unavailable_message);
                }
                dialog = UiDialogs.createInformationDialog(DialogHostActivity.this,
                        msg, title,
                        mOutSideErrorLitener, 1,
                        mOutSideDismissListener);
            } else if(id == DIALOG_ID_PERMISSION) {
                // Two-button dialog whose positive choice opens the system write-settings screen
                // through mPermissionLitener.
                dialog = UiDialogs.createInformationDialogWithButtons(DialogHostActivity.this,
                        getResources().getString(R.string.permission_message),
                        getResources().getString(R.string.permission_title),
                        mPermissionLitener, 2,
                        getResources().getString(R.string.permission_positive),
                        getResources().getString(R.string.permission_negative),
                        mDismissListener);
            } else if(id == DIALOG_ID_CUSTOM) {
                // Caller-supplied dialogs are shown as stored. If the field is null by the time
                // this runs, show throws and the catch below swallows it.
                dialog = mCustomDialog;
            } else if(id == DIALOG_ID_SCRAP_ADD_RANGE) {
                dialog = mScrapAddRangeDialog;
            } else if(id == DIALOG_ID_SCRAP_SPREAD_CONFIRM) {
                dialog = mScrapSpreadConfirmDialog;
            } else if(id == DIALOG_ID_MOVE_AUTO_BOOKMARK) {
                dialog = mMoveAutoBookmarkDialog;
            } else if(id == DIALOG_ID_PROGRESS_CUSTUM) {
                // no action
            } else {
                // An unrecognised ID shows the empty dialog. Its shared dismiss message clears
                // mIsShowDialog and notifies the power-off handle.
                dialog.setDismissMessage(getDismissMessForDialog());
            }

            // Notified for every ID, including the fragment path, before anything is shown.
            if (null != mPoweroffSwitchForDalog) {
                mPoweroffSwitchForDalog.onShow();
            }

            // The fragment path uses the fragment manager and is not recorded, so closeDialog and
            // deleteDialog cannot reach it.
            if (DIALOG_ID_PROGRESS_CUSTUM == id){
                mProgressDialog.show(getSupportFragmentManager(), null);
            } else {
                mDialogs.put(id, dialog);
                dialog.show();

                mDialogMap.put(id, dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a progress fragment with the standard progress message; pass it to showProgressDialog
     * to display it.
     */
    public MessageDialogFragment createProgressDialog(){
        String message = this.getString(R.string.progress_message);
        return UiDialogs.createProgressDialog(this,message);
    }

    /**
     * Builds a non-cancelable loading dialog with its indicator hidden, a transparent background
     * and no dimming. The caller shows and dismisses it, because it is not tracked by ID.
     */
    public Dialog createTransparentDialog() {
        LoadingDialog dialog = new LoadingDialog(DialogHostActivity.this);
        dialog.setCancelable(false);
        dialog.setProgressVisibility(View.INVISIBLE);
        
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.0f);
        
        return dialog;
    }

    protected void deleteDialog(int id) {
        // Looks up only mDialogMap; IDs never shown are ignored. Posted show requests are not
        // cancelled here; removeDialogAdapter does that.
        if ( mDialogMap.containsKey(id) ) {
            Dialog delDialog = mDialogMap.get(id);
            delDialog.dismiss();
        }
    }

    /**
     * Dismisses the progress bar.
     */
    public void dismissProgressBar() {
        // Does nothing when no ProgressView is attached, for example after onRemove has cleared
        // it.
        if (mProgressBarView != null) {
            if (mProgressBar != null) {
                int progress = mProgressBar.getProgress();
                // Sets the progress bar.
                mProgressBar.setProgress(progress - 1);
                mProgressBar.setProgress(progress);
            }
            mProgressBarView.complete();

            deleteDialog(DIALOG_ID_PROGRESS);
            deleteDialog(DIALOG_ID_SPINNER_PROGRESS);
            mNowDisplayProgressBar = false;
            if(mGetUnlinkFDInfoThread != null) {
                try {
                    mGetUnlinkFDInfoThread.interrupt();
                    // join blocks the calling thread, often the main thread, until the worker
                    // ends. If the wait is interrupted, the error is printed and the reference is
                    // still cleared.
                    mGetUnlinkFDInfoThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mGetUnlinkFDInfoThread = null;
            }
        }
    }

    /**
    * Dismisses a progress bar.
    */
    protected void dismissProgressBarAdapter() {
        // Calls from a thread other than the main looper's are posted as message 0 to
        // mDismissProgressBarHandler; main-thread calls run at once.
        if (Thread.currentThread() != mDismissProgressBarHandler.getLooper().getThread() ) {
            mDismissProgressBarHandler.sendMessage(mDismissProgressBarHandler.obtainMessage(0));
        } else {
            dismissProgressBar();
        }
    }

    /**
     * アクティビティを終了します。
     *
     * @throws ViewerException ビューアー例外
     */
    protected void effectFinishActivity() throws ViewerException {

        // The toast is cancelled at once. Closing the content view, recording the desk flag and
        // finish() are posted so they run on the main thread in that order.
        UiDialogs.cancelToast();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContentView != null) {
                    mContentView.close();
                }
                
                mIsGotoDesk = checkGoToDesk();
                
                finish();
            }
        });
    }

    protected Message getDismissMessForDialog() {
        // Created once and then reused. Its main-looper target clears mIsShowDialog and notifies
        // the power-off handle when a dialog using it is dismissed.
        if (mDismissMessForDialog == null) {
            mDismissMessForDialog = new Message();
            mDismissMessForDialog.setTarget(new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    mIsShowDialog = false;

                    if (null != mPoweroffSwitchForDalog) {
                        mPoweroffSwitchForDalog.onDismiss();
                    }
                }
            });
        }
        return mDismissMessForDialog;
    }

    /**
    * アラートダイアログを表示します。
    * 
    * @param errorNo エラー番号
    * @param listener クリックリスナー
    * @param action アクション
    * @param args メッセージに埋め込む値
    */
    public void onShowAlertDialog(int errorNo, DialogInterface.OnClickListener listener, int action, Object... args) {
        // A pending progressive-download error replaces the alert: the progress bar is dismissed
        // and the error dialog is shown instead.
        Exception error = checkPDLError(ContentsManager.getInstance().getContentsId(), mCustomerId);
        if (error != null) {
            dismissProgressBarAdapter();
            onViewerException(error);
            return;
        } else {
            this.mPDLExceptionFlag = false;
        }

        // The info and args must be stored before the show request, because a posted request reads
        // these fields when the handler runs.
        _messageInfo = new ScrapSelectBookView(errorNo, listener, action);
        mDialogMsgSetValue = args;
        showDialogAdapter(DIALOG_ID_ALERT);
    }

    public void onViewerException(Exception exp) {
        // Only one exception is handled at a time; later ones are dropped until the alert branch
        // of createDialog clears _preException.
        if (_preException != null) {
            return;
        }

        Exception error = checkPDLError(ContentsManager.getInstance().getContentsId(), mCustomerId);
        // Trace with a download error present: the first pass sets the flag and recurses with that
        // error; the nested pass finds the flag set, resets it and shows the download error. The
        // outer pass then returns, so the original exception is not shown.
        if (!mPDLExceptionFlag && error != null) {
            this.mPDLExceptionFlag = true;
            onViewerException(error);
            return;
        } else {
            this.mPDLExceptionFlag = false;
        }
        
        mIsActivityRestartNow = true;  
        mIsEffectingNow = false;

        if (!(exp instanceof ViewerException)) {
            // Any other exception type is wrapped as a ViewerException with code 70006, keeping
            // the original as its cause.
            exp = new ViewerException(70006, exp);
        }

        _preException = (ViewerException)exp;

        // Looks for an out-of-memory error in the cause chain.
        Throwable tmp = _preException;
        // Walks the cause chain and stops at the first OutOfMemoryError or at the end of the
        // chain.
        while (tmp != null) {
            if (tmp instanceof OutOfMemoryError) {
                mIsOutOfMemoryError = true;
                break;
            }
            tmp = tmp.getCause();
        }
        
        exp.printStackTrace();
        AppLogger.logException(getApplicationContext(), exp);

        // Every tracked dialog is dismissed before the error dialog is requested, so the error
        // dialog is shown alone.
        closeDialog();
        showDialogAdapter(DIALOG_ID_ERROR);
    }

    protected void prepareDialog(int id) {
        // Only while restoring, a recorded dialog with the same ID is dismissed before it is
        // recreated.
        if (mIsRestoreNow) {
            deleteDialog(id);
        }
    }

    /**
     * ダイアログの参照を破棄して、メモリを解放します。
     */
    protected void releaseMemory() {
        // Drops only these two references; it does not dismiss anything that is showing.
        mCustomDialog = null;
        mScrapAddRangeDialog = null;
    }

    /**
     * A listener to perform clicking.
     */
    private DialogInterface.OnClickListener mPermissionLitener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int witch) {
            try {
                // The positive button sets DONE_OK as soon as it is pressed, then opens the
                // write-settings screen for this package with the request code and returns early.
                if (witch == DialogInterface.BUTTON_POSITIVE) {
                    mPermissionCheckState = PERMISSION_CHECK_DONE_OK;
                    AppLogger.logDebug("system settings change positive");

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, SYSTEM_SETING_WRITE_PREMISSOIN_REQUEST_CODE);
                    return;
                } else {
                    AppLogger.logDebug("system settings change negative");
                }
            } catch (Exception e) {
                AppLogger.logError("exception = " + e.getMessage());
            }
            // Reached on the negative button or when the positive path throws; it attaches the
            // menu manager to this window.
            AppLogger.logDebug("[onSelecteMenuItem]setting panel:MENU_BRIGHTNESS");
            MenuManager.getInstance().attachWindow(getWindow());
        }
    };

    /**
     * A listener on click
     */
    private DialogInterface.OnClickListener mOutSideErrorLitener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * A listener on dimiss
     */
    private DialogInterface.OnDismissListener mOutSideDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Once the activity is finishing, the dismiss does nothing more. Otherwise both
            // storage and start-check dialogs are dismissed and the activity finishes.
            if (isFinishing()) {
                return;
            }
            deleteDialog(DIALOG_ID_OUTSIDE_START_CHECK);
            deleteDialog(DIALOG_ID_SD_CHECK_ERROR);
            DialogHostActivity.this.finish();
        }
    };

    /**
     * A listener on dimiss
     */
    private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Shared by the alert, USB time-check and permission dialogs; whichever one closes, it
            // dismisses the alert ID and clears _messageInfo.
            deleteDialog(DIALOG_ID_ALERT);

            if (null != mPoweroffSwitchForDalog) {
                mPoweroffSwitchForDalog.onDismiss();
            }

            _messageInfo = null;
        }
    };

    /**
     * A listener on dimiss
     */
    private DialogInterface.OnDismissListener mRecommendDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismisses the recommendation dialog by ID and clears its message info so no stale
            // info remains.
            deleteDialog(DIALOG_ID_RECOMMEND_ALERT);

            if (null != mPoweroffSwitchForDalog) {
                mPoweroffSwitchForDalog.onDismiss();
            }

            mRecommendMessageInfo = null;
        }
    };

    /**
     * A listener on click
     */
    private DialogInterface.OnClickListener _expFinishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // If finishing throws, the error is re-reported. Because the error dialog's exception
            // is still pending, the nested call returns at its first check.
            try {
                effectFinishActivity();
            } catch (Exception e) {
                onViewerException(e);
            }
        }
    };

    /**
     * A listener on dimiss
     */
    private DialogInterface.OnDismissListener mDismissListenerForError = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Set only for error dialogs that carry their own click listener. It leaves
            // _preException set.
            deleteDialog(DIALOG_ID_ERROR);

            if (null != mPoweroffSwitchForDalog) {
                mPoweroffSwitchForDalog.onDismiss();
            }
        }
    };

    /**
     * A listener for the progress bar view
     */
    private ViewAttachListener mProgresIDialogListener = new ViewAttachListener() {

        /**
         * Removes the progress bar view from the layout.
         */
        @Override
        public void onRemove(View view) {
            // Clearing mProgressBarView makes later dismissProgressBar calls do nothing. The view
            // is kept if no layout is set.
            if (mPaletLayout != null) {
                mPaletLayout.removeView(view);
                mProgressBarView = null;
                mProgressDialogClose = true;
            }

            if (null != mPoweroffSwitchForDalog) {
                mPoweroffSwitchForDalog.onDismiss();
            }
        }

        /**
         * Marks the progress as cancelled.
         * 
         * @param view A view
         */
        @Override
        public void onCancel(View view) {
            // Records the cancel for code that polls these flags; it does not close the dialog
            // itself.
            mProgressDialogClose = true;
            mProgressDialogCancel = true;

            if (null != mPoweroffSwitchForDalog) {
                mPoweroffSwitchForDalog.onDismiss();
            }
        }
    };

    protected void removeDialogAdapter(int id) {
        // Drops any still-queued show request for this ID, then dismisses the dialog if it was
        // recorded.
        mCreateDialogHandler.removeMessages(id);
        deleteDialog(id);
    }

    /**
     * Only dismisses the alert; a queued alert show request is still processed.
     */
    public void removeAlertDialog() {
        deleteDialog(DIALOG_ID_ALERT);
    }

    public void removeCustomDialog() {
        removeDialogAdapter(DIALOG_ID_CUSTOM);
        mCustomDialog = null;
        // Also dismisses the progress fragment, so showing a custom dialog closes any progress
        // fragment, and showing a progress fragment clears any custom dialog.
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
            removeDialogAdapter(DIALOG_ID_PROGRESS_CUSTUM);
            mProgressDialog = null;
        }
    }

    public void removeScrapAddRangeDialog() {
        removeDialogAdapter(DIALOG_ID_SCRAP_ADD_RANGE);
        mScrapAddRangeDialog = null;
    }

    public void removeScrapSpreadConfirmDialog() {
        removeDialogAdapter(DIALOG_ID_SCRAP_SPREAD_CONFIRM);
        mScrapSpreadConfirmDialog = null;
    }

    public void removeMoveAutoBookmarkDialog() {
        removeDialogAdapter(DIALOG_ID_MOVE_AUTO_BOOKMARK);
        mMoveAutoBookmarkDialog = null;
    }

    public void showCustomDialog(Dialog dialog) {
        // Same pattern as the other show methods: a progressive-download error is reported
        // instead, and otherwise the previous dialog of this kind is removed before the new one is
        // stored and requested.
        Exception error = checkPDLError(ContentsManager.getInstance().getContentsId(), mCustomerId);
        if (error != null) {
            dismissProgressBarAdapter();
            onViewerException(error);
            return;
        } else {
            this.mPDLExceptionFlag = false;
        }

        removeCustomDialog();
        mCustomDialog = dialog;
        showDialogAdapter(DIALOG_ID_CUSTOM);
    }
    /**
     * Shows a fragment, typically one from createProgressDialog. Replacing it first tears down any
     * custom dialog and previous progress fragment.
     */
    public void showProgressDialog(MessageDialogFragment dialog) {
        Exception error = checkPDLError(ContentsManager.getInstance().getContentsId(), mCustomerId);
        if (error != null) {
            dismissProgressBarAdapter();
            onViewerException(error);
            return;
        } else {
            this.mPDLExceptionFlag = false;
        }

        removeCustomDialog();
        mProgressDialog = dialog;
        showDialogAdapter(DIALOG_ID_PROGRESS_CUSTUM);
    }

    /**
     * Replaces any scrap add-range dialog with the given one, unless a progressive-download error
     * is reported instead.
     */
    public void showScrapAddRangeDialog(Dialog dialog) {
        Exception error = checkPDLError(ContentsManager.getInstance().getContentsId(), mCustomerId);
        if (error != null) {
            dismissProgressBarAdapter();
            onViewerException(error);
            return;
        } else {
            this.mPDLExceptionFlag = false;
        }

        removeScrapAddRangeDialog();
        mScrapAddRangeDialog = dialog;
        showDialogAdapter(DIALOG_ID_SCRAP_ADD_RANGE);
    }

    /**
     * Replaces any spread-confirm dialog with the given one, unless a progressive-download error
     * is reported instead.
     */
    public void showScrapSpreadConfirmDialog(Dialog dialog) {
        Exception error = checkPDLError(ContentsManager.getInstance().getContentsId(), mCustomerId);
        if (error != null) {
            dismissProgressBarAdapter();
            onViewerException(error);
            return;
        } else {
            this.mPDLExceptionFlag = false;
        }

        removeScrapSpreadConfirmDialog();
        mScrapSpreadConfirmDialog = dialog;
        showDialogAdapter(DIALOG_ID_SCRAP_SPREAD_CONFIRM);
    }

    /**
     * Replaces any auto-bookmark dialog with the given one, unless a progressive-download error is
     * reported instead.
     */
    public void showMoveAutoBookmarkDialog(Dialog dialog) {
        Exception error = checkPDLError(ContentsManager.getInstance().getContentsId(), mCustomerId);
        if (error != null) {
            dismissProgressBarAdapter();
            onViewerException(error);
            return;
        } else {
            this.mPDLExceptionFlag = false;
        }

        removeMoveAutoBookmarkDialog();
        mMoveAutoBookmarkDialog = dialog;
        showDialogAdapter(DIALOG_ID_MOVE_AUTO_BOOKMARK);
    }

    protected void showDialogAdapter(int id) {
        // Calls off the main looper thread are queued with the ID as what; the handler later runs
        // prepareDialog and createDialog. Those steps read the shared fields at that later time,
        // not at the time of the call.
        if (Thread.currentThread() != mCreateDialogHandler.getLooper().getThread() ) {
            mCreateDialogHandler.sendMessage(mCreateDialogHandler.obtainMessage(id));
        } else {
            prepareDialog(id);
            createDialog(id);
        }
    }
}
