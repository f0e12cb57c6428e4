/*
 * Shows a scrapbook's title, memo and thumbnail so the user can create (mode 0), view (1), edit
 * (2) or copy (3) a scrapbook. bind() loads the data and mode and puts keyListener on the
 * MenuControl host, while showInfo() and hide() switch visibility and swap that key handler. On
 * save, the typed values go into contentInfo and each mode takes its own path: mode 0 runs a
 * progress task that calls checkScrap, and mode 2 calls updateScrapbook at once. Mode 3 first
 * checks the scrap database through saveBookmarks, which may show error dialogs or retry, and then
 * runs the copy task, which registers the copied bookmarks. Every successful or abandoned session
 * ends in finishEditing, which goes to the callback or else to the host. The flow shares state in
 * editMode, contentInfo, originalInfo, tableFailed and changed.
 */
package com.alvelio.menu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.viewer.MenuControl;

import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.EditDelText;

public class ScrapbookEditView extends RelativeLayout {
    private TextView backButton;
    private TextView actionButton;
    private TextView saveButton;
    private EditDelText titleEdit;
    private EditText descriptionEdit;
    private ImageView thumbnailView;
    private ListView bookmarkListView;

    /**
     * Only textWatcher sets this, and bind and refreshDisplay attach that watcher only in mode 2,
     * so it stays false in other modes. handleBack reads it to skip the discard confirmation when
     * an edit left both fields untouched.
     */
    private boolean changed = false;
    private ScrapbookEditCallback callback = null;
    private MenuControl dialogHost = null;
    /**
     * Holds the host's key handler that was active before this view installed keyListener. hide()
     * and release() put it back.
     */
    private KeyEventHandler keyHandler = null;
    /**
     * Makes sure the previous handler is captured on the first bind only. A second bind would get
     * keyListener back as "previous", and restoring that would leave this view handling keys after
     * it closes.
     */
    private boolean keyHandlerSet = false;
    /**
     * The scrapbook being created, edited or copied to. syncInfoFromInputs writes the typed title
     * and memo into it, and it is what gets saved and handed to the close callback.
     */
    private ScrapbookInfo contentInfo = null;
    /**
     * The source scrapbook in copy mode. Its directory path and content ID drive the database
     * check and the copy.
     */
    private ScrapbookInfo originalInfo = null;
    /**
     * Stays -1 until bind sets it. Every branch keyed on the mode then falls through to its
     * default.
     */
    private int editMode = -1;
    /**
     * Passed to EBookUtil.getErrorInfo to choose the error text. A copy-mode save resets it to 11
     * before each attempt.
     */
    private int actionCode = 11;
    /**
     * Set when the database check reports CREATE_TBL_FAILED. It makes onResult rebuild the copied
     * bookmarks from the source list instead of taking them from copyInfo.
     */
    private boolean tableFailed = false;
    /**
     * Bound to the main looper, so the Runnable in submitTask starts the progress dialog on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ScrapbookEditView(Context context) {
        super(context);
        initViews(context);
    }

    public ScrapbookEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Used only in log lines. Unknown modes, including the initial -1, yield an empty string.
     */
    private String modeName(int mode) {
        switch (mode) {
            case 0:
                return "NEW";
            case 1:
                return "DETAIL";
            case 2:
                return "EDIT";
            case 3:
                return "COPY";
            default:
                return "";
        }
    }

    /**
     * Inflates the layout into this view and fetches every child again. That is why refreshDisplay
     * can call it after removeAllViews. The action label starts as "new" until bind or setBtnText
     * changes it. The view starts invisible, and showInfo makes it visible.
     */
    private void initViews(Context context) {
        Resources res = context.getResources();

        LayoutInflater.from(context).inflate(R.layout.scrapbook_edit, this);

        backButton = (TextView) findViewById(R.id.back_button);
        backButton.setOnClickListener(buttonClickListener);

        actionButton = (TextView) findViewById(R.id.action_button);
        actionButton.setText(res.getString(R.string.title_action_new));

        saveButton = (TextView) findViewById(R.id.save_button);
        saveButton.setOnClickListener(buttonClickListener);

        setButtonLabels();

        thumbnailView = (ImageView) findViewById(R.id.thumbnail_image);

        titleEdit = (EditDelText) findViewById(R.id.title_edit);
        // Next on the title keyboard moves focus to the memo field, and Done on the memo closes
        // input.
        titleEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        descriptionEdit = (EditText) findViewById(R.id.description_edit);
        descriptionEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The listener returns false, so touches on the background are not consumed here.
        setOnTouchListener(touchListener);
        setVisibility(INVISIBLE);
    }

    private boolean isChanged() {
        return changed;
    }

    private void prepareInfo(String title, String thumbnailPath) {
    }

    /**
     * Fetches the current bookmarks of info's content from the API, using an empty list when it
     * returns null. If the view is on screen it re-enters saveBookmarks with no deletions, which
     * repeats the database check with fresh data. handleError calls this for NO_DB and
     * DAMAGE_DELETE_DB.
     */
    private boolean loadBookmarks(int actionCode, ScrapbookInfo info) {
        synchronized (this) {
            AppLogger.logDebug("requestScrapBookmark");
            ArrayList<BookmarkProperty> bookmarks = FenroLorApi.getInstance().requestBookmarks(info.getContentID());
            if (bookmarks == null) {
                bookmarks = new ArrayList<>();
            }

            if (isShown()) {
                EBookUtil.logBookmarkList("書棚からしおり情報を通知された", bookmarks);
                saveBookmarks(actionCode, bookmarks, new ArrayList<>());
            }

            return true;
        }
    }

    private void setButtonLabels() {
        backButton.setText(R.string.title_back);
        saveButton.setText(R.string.title_shelf);
    }

    /**
     * Rebuilds the whole layout while keeping what the user typed. Title and memo are copied into
     * a temporary ScrapbookInfo before removeAllViews discards the old EditText instances.
     */
    private void refreshDisplay() {
        AppLogger.logDebug("[ScrapbookEditView]update display");
        ScrapbookInfo info = new ScrapbookInfo(null, titleEdit.getText().toString(), null,
                contentInfo.getThumbnailFilePath(), descriptionEdit.getText().toString());
        int visibility = getVisibility();
        removeAllViews();
        initViews(getContext());
        setBtnText(editMode);
        setDispData(info);
        // When the view was visible, showInfo is used instead of setVisibility so that keyListener
        // is installed on the host again.
        if (visibility == VISIBLE) {
            showInfo();
        } else {
            setVisibility(visibility);
        }
        // The new EditText instances have no watcher, so in edit mode it is attached again after
        // setDispData. Restoring the text therefore does not mark the edit as changed.
        if (editMode == 2) {
            setTextWatchar(textWatcher);
        }
    }

    /**
     * Any null bookmark ID in either list is replaced with an empty string before both lists go to
     * the API. A null list itself is passed on as null. For example, a bookmark with ID null
     * reaches notifyBookmarks with ID "".
     */
    public void notifyBookmarkList(ArrayList<BookmarkProperty> bookmarks, ArrayList<BookmarkProperty> deletions) {
        if (bookmarks != null) {
            for (BookmarkProperty bm : bookmarks) {
                if (bm.getId() == null) {
                    bm.setId("");
                }
            }
        }

        if (deletions != null) {
            for (BookmarkProperty bm : deletions) {
                if (bm.getId() == null) {
                    bm.setId("");
                }
            }
        }

        FenroLorApi.getInstance().notifyBookmarks(bookmarks, deletions);
    }

    /**
     * Sets up the view for one session. A null info keeps the previous contentInfo. Mode 3 needs a
     * non-null alternate, and every mode needs contentInfo to be set by now or by an earlier bind.
     */
    public void bind(ScrapbookInfo info, ScrapbookInfo alternate, int mode, MenuControl control, ScrapbookEditCallback callback2) {
        dialogHost = control;
        callback = callback2;
        if (control != null) {
            // setKeyEventHandler returns the handler it replaces, and only the first bind keeps
            // that value.
            KeyEventHandler previous = control.setKeyEventHandler(keyListener);
            if (!keyHandlerSet) {
                keyHandler = previous;
                keyHandlerSet = true;
            }
        }

        originalInfo = alternate;
        editMode = mode;
        if (info != null) {
            contentInfo = info;
        }

        setButtonLabels();
        switch (mode) {
            case 0:
            case 3:
                if (mode == 0)
                    actionButton.setText(R.string.title_action_new);
                else if (mode == 3) {
                    // In copy mode the source directory path is replaced with the result of
                    // sampleLvfPath. The copy also takes the source's memo, so that setDispData
                    // below shows it.
                    originalInfo.setContentDirPath(ContentsManager.getInstance().sampleLvfPath(originalInfo.getContentDirPath()));
                    actionButton.setText(R.string.title_action_copy);
                    contentInfo.setContentDescription(originalInfo.getContentDescription());
                }
                break;
            case 2:
                actionButton.setText(R.string.title_action_edit);
                break;
        }

        // The data is shown before the watcher is attached, so filling the fields does not set
        // changed.
        setDispData(contentInfo);
        if (editMode == 2) {
            setTextWatchar(textWatcher);
        }

        if ((mode == 0 || mode == 3)) {
            // A new or copied scrapbook with a null or empty title gets the "untitled" string,
            // which keeps the save button's blank-title check from firing right away.
            if (contentInfo.getContentTitle() == null || contentInfo.getContentTitle().length() == 0) {
                titleEdit.setText(getResources().getString(R.string.title_untitled));
            }

            if (contentInfo.getContentDescription() == null) {
                descriptionEdit.setText("");
            }
        }

        setBtnText(editMode);
    }

    public void showInfo() {
        // Only the log uses folderPath. For new and copy it is the content directory itself; for
        // other modes it is that directory's parent.
        int modeCheck = editMode;
        String folderPath = modeCheck == 0 || modeCheck == 3
                ? contentInfo.getContentDirPath()
                : new File(contentInfo.getContentDirPath()).getParent();

        AppLogger.logDebug("[ScrapbookEditView]show " + modeName(editMode) + " contentID:" + contentInfo.getContentID() + ", folderPath:" + folderPath + ", thumbPath:" + contentInfo.getThumbnailFilePath() + ", title:" + contentInfo.getContentTitle() + ", memo:" + contentInfo.getContentDescription());
        if (editMode == 3) {
            File original = new File(originalInfo.getContentDirPath());
            AppLogger.logDebug("[ScrapbookEditView]ORIG contentID:" + originalInfo.getContentID() + ", folderPath:" + original.getParent() + ", thumbPath:" + originalInfo.getThumbnailFilePath() + ", title:" + originalInfo.getContentTitle() + ", memo:" + originalInfo.getContentDescription());
        }

        // Becoming visible also takes over key handling, so the back key reaches handleBack while
        // the view is shown.
        setVisibility(VISIBLE);
        if (dialogHost != null) {
            dialogHost.setKeyEventHandler(keyListener);
        }
    }

    public void hide() {
        // Hands key handling back to the handler captured in the first bind.
        setVisibility(GONE);
        if (dialogHost != null) {
            dialogHost.setKeyEventHandler(keyHandler);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout so resources for the new configuration are used while the typed text
        // is kept.
        refreshDisplay();
    }

    /**
     * Used by the copy flow. It returns without doing anything when EBookUtil reports no pending
     * flags. Otherwise it checks the original scrapbook's database against the given lists.
     * NO_ERROR and CREATE_TBL_FAILED both go on to submitTask, and the latter also sets
     * tableFailed. Every other result goes to handleError.
     */
    public void saveBookmarks(int actionCode, ArrayList<BookmarkProperty> bookmarks, ArrayList<BookmarkProperty> deletions) {
        if (EBookUtil.getPendingFlags() == 0) {
            return;
        }

        EBookUtil.ScrapCheckResult result = EBookUtil.checkScrapDbAfterOpen2(
                originalInfo.getContentDirPath(), originalInfo.getContentID(), bookmarks, deletions);

        if (result != EBookUtil.ScrapCheckResult.NO_ERROR) {
            if (result != EBookUtil.ScrapCheckResult.CREATE_TBL_FAILED) {
                handleError(actionCode, result, bookmarks, deletions);
                return;
            }
            tableFailed = true;
        }

        submitTask(bookmarks, deletions);
    }

    /**
     * Runs the same create or copy step as taskCallback.work, but directly and without a progress
     * dialog. It returns the host's result code, or 0 for modes other than new and copy.
     */
    public int createScrapbook() {
        AppLogger.logDebug("[ScrapbookEditView]createNewScrapBook() editMode:" + editMode);
        prepareInfo(contentInfo.getContentTitle(), contentInfo.getThumbnailFilePath());

        if (editMode == 0) {
            return dialogHost.checkScrap(contentInfo);
        }

        if (editMode == 3) {
            CopyScrapbookInfo copyInfo = new CopyScrapbookInfo(
                    ContentsManager.getInstance().sampleLvfPath(originalInfo.getContentDirPath()),
                    contentInfo.getContentDirPath(),
                    contentInfo.getContentID());

            return dialogHost.copyScrapbook(copyInfo);
        }

        return 0;
    }

    /**
     * Detaches all listeners and gives key handling back to the previous handler. Afterwards
     * dialogHost is null, so showInfo, hide and the dialog delegates of taskCallback do nothing.
     */
    public void release() {
        backButton.setOnClickListener(null);

        saveButton.setOnClickListener(null);

        if (bookmarkListView != null) {
            bookmarkListView.setAdapter(null);
            bookmarkListView.setOnItemClickListener(null);
            bookmarkListView = null;
        }

        setOnTouchListener(null);
        if (dialogHost != null) {
            dialogHost.setKeyEventHandler(keyHandler);
            dialogHost = null;
        }

        dialogHost = null;
        removeAllViews();
    }

    /**
     * Writes contentInfo to the API at once. With showMessage true, the confirmation dialog's
     * button closes the view with reload true. With false, the view stays open.
     */
    public void editScrapbook2(boolean showMessage) {
        AppLogger.logDebug("[ScrapbookEditView]editScrapbook()");
        prepareInfo(contentInfo.getContentTitle(), contentInfo.getThumbnailFilePath());
        FenroLorApi.getInstance().updateScrapbook(contentInfo);
        if (showMessage) {
            dialogHost.showAlertDialog(78037, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishEditing(true);
                }
            }, 1);
        }
    }

    /**
     * Callback for TransProgressDialog. work() runs the create or copy step and returns an Integer
     * result code. onResult() gets the task's parameter and that code and reports the outcome. The
     * dialog methods route the progress dialog through the host and do nothing, or return null,
     * without one.
     */
    private TransProgressDialog.ProgressTaskCallback taskCallback = new TransProgressDialog.ProgressTaskCallback() {
        // Kept from work() so that onResult can read the destination bookmark list the copy
        // produced.
        CopyScrapbookInfo copyInfo = null;

        @Override
        public Object work(Object param) {
            AppLogger.logDebug("[ScrapbookEditView]onExec() editMode:" + editMode);
            prepareInfo(contentInfo.getContentTitle(), contentInfo.getThumbnailFilePath());

            int result;
            if (editMode == 0) {
                result = dialogHost.checkScrap(contentInfo);
            } else if (editMode == 3) {
                ArrayList<BookmarkProperty> bookmarks = (ArrayList) param;
                copyInfo = new CopyScrapbookInfo(
                        ContentsManager.getInstance().sampleLvfPath(originalInfo.getContentDirPath()),
                        contentInfo.getContentDirPath(),
                        contentInfo.getContentID());

                result = dialogHost.copyScrapbook(copyInfo);
            } else {
                // Modes other than new and copy report -2, which onResult ignores because it
                // handles only modes 0 and 3.
                result = -2;
            }
            return result;
        }

        @Override
        public void onResult(Object param1, Object param2) {
            // param2 is the Integer returned by work(). param1 is the bookmark list given to
            // start(), which is null in mode 0.
            int result = (Integer) param2;
            if (editMode == 0) {
                if (result == 0) {
                    AppLogger.logDebug("[ScrapbookEditView]edit succeed. title:" + contentInfo.getContentTitle() + ", contentId:" + contentInfo.getContentID());
                    dialogHost.showAlertDialog(78037, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new scrapbook is added to the API only after the user dismisses
                            // the success dialog, right before the view closes with reload true.
                            FenroLorApi.getInstance().addScrapbook(contentInfo);
                            finishEditing(true);
                        }
                    }, 1);
                } else {
                    AppLogger.logDebug("[createNewScrapBook]failed");
                    dialogHost.showAlertDialog(77025, null, 1);
                }
            } else if (editMode == 3) {
                if (result == 0) {
                    FenroLorApi.getInstance().updateScrapbook(contentInfo);
                    ArrayList<BookmarkProperty> bookmarks = (ArrayList) param1;
                    // After the table could not be created, the source bookmarks are changed in
                    // place into new entries for the copy. Each gets an empty ID and scrap-DB ID,
                    // the new content ID, add flag 1 and a shared timestamp. Process counts rise
                    // from 1, so three bookmarks get 1, 2 and 3.
                    if (tableFailed) {
                        EBookUtil.logBookmarkList("しおりDB作成失敗時のコピー元のしおり情報", bookmarks);
                        int index = 1;
                        String timestamp = EBookUtil.formatDateJst(new Date(), "yyyy/MM/dd HH:mm:ss");
                        // Register the source bookmarks as new entries of the copied scrapbook
                        for (BookmarkProperty bm : bookmarks) {
                            // If the counter reaches Integer.MAX_VALUE, the list is emptied, so
                            // nothing is passed on to notifyBookmarkList.
                            if (index == Integer.MAX_VALUE) {
                                AppLogger.logError("[ScrapbookEditView]onFinish SCRAPBOOK_USER_ACTION_COPY failed. error:ProcessCountOverFlow");
                                bookmarks.clear();
                                break;
                            }

                            bm.setId("");
                            bm.setContentsId(contentInfo.getContentID());
                            bm.setAddFlg(1);
                            bm.setUpdateTime(timestamp);
                            bm.setScrapDbId("");
                            bm.setProcessCount(index++);
                        }
                    } else {
                        bookmarks = copyInfo.getDestBookmarkList();
                    }

                    // Only a non-empty list is passed on. The deletion list is always empty here.
                    if (bookmarks != null && bookmarks.size() > 0) {
                        notifyBookmarkList(bookmarks, new ArrayList<>());
                    }

                    AppLogger.logDebug("[ScrapbookEditView]edit succeed. title:" + contentInfo.getContentTitle() + ", contentId:" + contentInfo.getContentID());
                    dialogHost.showAlertDialog(78037, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishEditing(true);
                        }
                    }, 1);
                } else if (EBookUtil.isScrapDbError(result)) {
                    if (result == -48) {
                        dialogHost.showAlertDialog(77033, null, 1);
                    } else {
                        dialogHost.showAlertDialog(77038, null, 1);
                    }
                } else {
                    dialogHost.showAlertDialog(77025, null, 1);
                }
            }
        }

        @Override
        public void showDialog(Dialog dialog) {
            if (dialogHost != null) {
                dialogHost.showDialog(dialog);
            }
        }

        @Override
        public void hideDialog() {
            if (dialogHost != null) {
                dialogHost.dismiss();
            }
        }

        @Override
        public void updateState(MessageDialogFragment fragment) {
            if (dialogHost != null) {
                dialogHost.setMessageDialog(fragment);
            }
        }

        @Override
        public Dialog getDialog() {
            if (dialogHost != null) {
                return dialogHost.getDialog();
            }
            return null;
        }

        @Override
        public MessageDialogFragment getDialogState() {
            if (dialogHost != null) {
                return dialogHost.getMessageDialog();
            }
            return null;
        }
    };

    private void editWithConfirm() {
        editScrapbook2(true);
    }

    /**
     * Mode 1 and unknown modes keep whatever action label is already shown. The back and save
     * labels are reset in every case.
     */
    private void setBtnText(int editMode) {
        setButtonLabels();
        switch (editMode) {
            case 1:
                break;
            case 0:
                actionButton.setText(R.string.title_action_new);
                break;
            case 2:
                actionButton.setText(R.string.title_action_edit);
                break;
            case 3:
                actionButton.setText(R.string.title_action_copy);
                break;
        }
    }

    /**
     * The thumbnail is decoded from its file path. A null path, or a file that BitmapFactory
     * cannot decode, shows the no_image drawable instead.
     */
    private void setDispData(ScrapbookInfo info) {
        titleEdit.setText(info.getContentTitle());
        descriptionEdit.setText(info.getContentDescription());
        Bitmap bm = null;
        if (info.getThumbnailFilePath() != null) {
            bm = BitmapFactory.decodeFile(info.getThumbnailFilePath());
        }

        if (bm != null) {
            thumbnailView.setImageBitmap(bm);
        } else {
            thumbnailView.setImageResource(R.drawable.no_image);
        }
    }

    /**
     * The title goes through the EditDelText wrapper's own hook, and the memo uses the standard
     * TextWatcher registration.
     */
    private void setTextWatchar(TextWatcher watcher) {
        titleEdit.setTextWatcher(watcher);
        descriptionEdit.addTextChangedListener(watcher);
    }

    /**
     * The callback wins when both are set. With neither, nothing closes.
     */
    private void finishEditing(boolean result) {
        if (callback != null) {
            callback.onRequestClose(result, contentInfo);
        } else if (dialogHost != null) {
            dialogHost.finish();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            changed = true;
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_button) {
                AppLogger.logDebug("[ScrapbookEditView]clicked back button");
                handleBack();
            } else if (id == R.id.save_button) {
                AppLogger.logDebug("[ScrapbookEditView]clicked save button");
                // Only an exactly empty title is rejected, so a title of spaces passes. The alert
                // needs a host; without one, the save continues.
                if (titleEdit.getText().toString().equals("") && dialogHost != null) {
                    AppLogger.logDebug("[ScrapbookEditView]title is blank");
                    dialogHost.showAlertDialog(78030, null, 1);
                    return;
                }

                // Copied before the switch so that every save path works on what is typed on
                // screen.
                syncInfoFromInputs();
                switch (editMode) {
                    case 0:
                        // A new scrapbook needs no bookmark data, so the task parameter is null.
                        TransProgressDialog.getInstance().start(3000, null, taskCallback);
                        break;
                    case 2:
                        editWithConfirm();
                        break;
                    case 3:
                        // A copy starts each attempt from cleared EBookUtil state and a cleared
                        // tableFailed, then checks the database with empty add and delete lists.
                        // Mode 1 has no save action.
                        actionCode = 11;
                        EBookUtil.resetState(EBookUtil.FLAG_ALL, 0);
                        tableFailed = false;
                        ArrayList<BookmarkProperty> added = new ArrayList<>();
                        ArrayList<BookmarkProperty> removed = new ArrayList<>();
                        saveBookmarks(actionCode, added, removed);
                        break;
                }
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    private void handleBack() {
        // Confirmation is asked in every mode except edit, and in edit only after a change. An
        // unchanged edit closes at once with reload false.
        if (editMode != 2 || isChanged()) {
            if (dialogHost != null) {
                dialogHost.showAlertDialog(78029, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button discards and closes. Any other button leaves
                        // the view open.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AppLogger.logDebug("selected ok");
                            finishEditing(false);
                        } else {
                            AppLogger.logDebug("canceled closing ScrapbookEditView");
                        }
                    }
                }, 2);
            }
        } else {
            finishEditing(false);
        }
    }

    private void syncInfoFromInputs() {
        contentInfo.setContentTitle(titleEdit.getText().toString());
        contentInfo.setContentDescription(descriptionEdit.getText().toString());
    }

    /**
     * The back key is consumed on both down and up, but acts only on up, so one press triggers
     * handleBack once. The menu key is consumed and does nothing. Other keys are not consumed.
     */
    KeyEventHandler keyListener = new KeyEventHandler() {
        @Override
        public boolean handleKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    AppLogger.logDebug("[ScrapbookEditView]pressed back key");
                    handleBack();
                }
                return true;
            }

            return event.getKeyCode() == KeyEvent.KEYCODE_MENU;
        }
    };

    /**
     * Reads the EBookUtil value before clearing its flags, and passes the lists on to the API only
     * when that value is positive. The progress task is then posted to the main looper with the
     * bookmark list, which onResult reads as param1 in copy mode.
     */
    private void submitTask(ArrayList<BookmarkProperty> bookmarks, ArrayList<BookmarkProperty> deletions) {
        int code = EBookUtil.getValueInt();
        EBookUtil.resetFlags();
        if (code > 0) {
            notifyBookmarkList(bookmarks, deletions);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                TransProgressDialog.getInstance().start(3000, bookmarks, taskCallback);
            }
        });
    }

    /**
     * Maps the check result to a message and decides what comes next. DAMAGE_DELETE_DB shows the
     * message and then reloads bookmarks, which retries the check. NO_DB reloads at once. Both
     * FIX_CONVERT results show the message and then go ahead with the same lists. Any other result
     * clears the flags and stops after the alert.
     */
    private void handleError(int actionCode, EBookUtil.ScrapCheckResult result, ArrayList<BookmarkProperty> added, ArrayList<BookmarkProperty> removed) {
        EBookUtil.ErrorInfo info = EBookUtil.getErrorInfo(actionCode, result);
        if (result == EBookUtil.ScrapCheckResult.DAMAGE_DELETE_DB) {
            dialogHost.showAlertDialog(info.getCode(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadBookmarks(ScrapbookEditView.this.actionCode, originalInfo);
                }
            }, 1, info.getMessage());
        } else if (result == EBookUtil.ScrapCheckResult.NO_DB) {
            loadBookmarks(ScrapbookEditView.this.actionCode, originalInfo);
        } else if (result == EBookUtil.ScrapCheckResult.FIX_CONVERT || result == EBookUtil.ScrapCheckResult.FIX_CONVERT_AND_DELETE_BOOKMARK) {
            dialogHost.showAlertDialog(info.getCode(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitTask(added, removed);
                }
            }, 1, info.getMessage());
        } else {
            EBookUtil.resetFlags();
            dialogHost.showAlertDialog(info.getCode(), null, 1);
        }
    }

    /**
     * Lets the owner handle closing. onRequestClose gets reload true after a successful save and
     * false after back or discard, together with the current contentInfo.
     */
    public static interface ScrapbookEditCallback {
        void onRequestClose(boolean reload, ScrapbookInfo info);

        KeyEventHandler attachKeyListener(KeyEventHandler control);
    }
}
