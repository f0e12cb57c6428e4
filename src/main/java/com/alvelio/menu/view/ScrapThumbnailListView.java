/*
 * Shows a scrapbook's thumbnail pages as a grid or list, lets the user select them, and runs
 * delete, copy, move and drag-insert operations against the scrap database. attachMenu must be
 * called first to supply the ScrapMenuController and thumbnails; show then makes the view visible
 * and takes over the back key. Buttons, drag and swipe callbacks check the backup/restore state
 * and call runDbOperation with an operation id. TransProgressDialog hands that id to
 * dbCallback.work and passes its return code to dbCallback.onResult, which refreshes the list or
 * shows an error dialog. Copy and Move first open a ScrapSelectBookView to pick a destination; for
 * another content, the destination database is checked and its bookmarks are gathered before
 * applyBookmarks starts the operation.
 */
package com.alvelio.menu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.error.ViewerException;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.ScrapMenuController;

import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveInsertPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapbookPageInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnail;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnailForScrap;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

/**
 * Full-screen overlay whose own touch listener swallows every touch, so views beneath it stay
 * inert while it is shown.
 */
public class ScrapThumbnailListView extends RelativeLayout {

    /**
     * Null until attachMenu and again after destroy; most callbacks test it before use, but the
     * button, drag and result paths that reach it directly assume it is set.
     */
    private ScrapMenuController menuController = null;

    private TextView returnLabel;            
    private DragThumbListView thumbListView; 

    private boolean destroyed = false;
    private View toolbarBar;
    private TextView deselectAllLabel;
    private Button deleteButton;
    private Button copyButton;          
    private Button moveButton;
    private boolean selectable = false;
    private ImageView changeListIcon;

    /**
     * Adjacent-duplicate-free thumbnail list handed to thumbListView; dedupeThumbnails refills
     * this same object in place on attach and on every refresh.
     */
    private ArrayList<DaoBase> thumbDaos = new ArrayList<DaoBase>();

    /**
     * Non-null only while the destination picker is on screen; buttonClickListener ignores every
     * click during that time.
     */
    private ScrapSelectBookView bookSelectView;

    /**
     * Key handler that was installed before this view took over the back key; hide and destroy put
     * it back.
     */
    private KeyEventHandler backKeyHandler = null;
    /**
     * Set on the first attachMenu so that a later attach, which would get this view's own listener
     * back from setKeyHandler, does not overwrite the saved handler.
     */
    private boolean backHandlerRegistered = false;

    /**
     * Passed to reopenScrapContents when leaving this screen.
     */
    private int bookId = 0;

    /**
     * 1 when the picker was opened by Copy, 2 when opened by Move; onEditScrapbook turns 1 into
     * operation 9 and anything else into 8, and buildMoveList forwards it to RequestTrigger.
     */
    private int pageSelectMode;
    /**
     * Filled by applyBookmarks and read by operations 8 and 9; applyBookmarks copies into these
     * lists rather than keeping the caller's lists.
     */
    private ArrayList<BookmarkProperty> bookmarksBefore = new ArrayList<BookmarkProperty>();
    private ArrayList<BookmarkProperty> bookmarksAfter = new ArrayList<BookmarkProperty>();
    /**
     * Destination content path and id chosen in onEditScrapbook; operations 8 and 9 write to them,
     * and onResult compares the path with the open content.
     */
    private String contentDirPath;
    private String contentID;
    /**
     * Version passed into operations 8 and 9; set by applyBookmarks.
     */
    private int dbVersion = 0;
    /**
     * Drop target and side recorded by onDragEnd, read later by operation 6 inside
     * dbCallback.work.
     */
    private DragThumbListAdapter.ThumbItem dragTarget;
    private boolean insertAfter;
    /**
     * Rows from the last swipe-delete; operation 10 deletes these instead of the current
     * selection.
     */
    ArrayList<DeleteScrapPageDetailInfo> pendingDeleteList;

    /**
     * Bound to the main looper; RefreshOnConfirmListener posts here so applyBookmarks starts from
     * the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One listener for all toolbar views, dispatched on the clicked view's id.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // While the destination picker is open the toolbar stays inactive, so a second
            // operation cannot start under it.
            if (bookSelectView != null) {
                return;
            }

            int id = v.getId();

            if (id == ConstantAliases.IntAliasGroupH.scrap_thumb_return) {
                // Return button
                AppLogger.logDebug("[ScrapThumbnailListView]clicked return");
                reopenCurrentScrap();

            } else if (id == ConstantAliases.IntAliasGroupH.scrap_thumb_deselect_all) {
                // Deselect All button
                AppLogger.logDebug("[ScrapThumbnailListView]clicked deselectAll");
                thumbListView.clearSelection(true);
                setEnabledButtonInModify(false);

            } else if (id == ConstantAliases.IntAliasGroupH.scrap_thumb_change_list) {
                // Change list type (0: grid, 1: list)
                int newType;
                // Toggles between the two list types: 0 becomes 1 and any other value becomes 0,
                // and the icon is updated to match.
                if (thumbListView.getListType() == 0) {
                    AppLogger.logDebug("[ScrapThumbnailListView]clicked changeList GRID -> LIST");
                    newType = 1;
                } else {
                    AppLogger.logDebug("[ScrapThumbnailListView]clicked changeList LIST -> GRID");
                    newType = 0;
                }
                List<DaoBase> selectedDaos = new ArrayList<DaoBase>(menuController.getSelectedDaos());
                thumbListView.changeListType(newType);
                setChangeListIcon(newType);

            } else if (id == ConstantAliases.IntAliasGroupH.scrap_thumb_delete) {
                // Delete button
                AppLogger.logDebug("[ScrapThumbnailListView]clicked delete");
                // Nothing to delete, or no controller to ask: the confirmation dialog is not
                // shown.
                if (thumbListView.getSelectData().size() <= 0 || menuController == null) {
                    return;
                }
                // Confirmation dialog; only the positive button goes on to the backup/restore
                // check.
                menuController.showListDialog(78033,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    AppLogger.logDebug("delete cofirm dialog clicked OK");
                                    // Check backup/restore status
                                    int backupRestoreResult = menuController
                                            .isEnableDuringBackupRestoreToScrapWithErrDialog(
                                                    ContentsManager.getInstance()
                                                            .getContentsFilepath(),
                                                    new UiDialogs.ValueCallback2() {
                                                        @Override
                                                        public void onResult(Object arg0) {
                                                        }
                                                    });
                                    // A check result of 1 starts deletion (operation 7); 0 leaves
                                    // the dialog without doing anything, and any other value shows
                                    // a dialog instead.
                                    switch (backupRestoreResult) {
                                        case 0:
                                            break;
                                        case 1:
                                            runDbOperation(7);
                                            return;
                                        default:
                                            menuController.showOptionDialog(
                                                    77021, null, 1);
                                            return;
                                    }
                                } else if (which == Dialog.BUTTON_NEGATIVE) {
                                    AppLogger.logDebug("delete cofirm dialog clicked cancel");
                                }
                            }
                        }, 2);

            } else if (id == ConstantAliases.IntAliasGroupH.scrap_thumb_copy) {
                // Copy button
                AppLogger.logDebug("[ScrapThumbnailListView]clicked mBtnCopy");
                // Copy opens the picker in mode 1, which onEditScrapbook later runs as operation
                // 9.
                if (thumbListView.getSelectData().size() > 0) {
                    showSelectBookView(1);
                    return;
                }

            } else if (id == ConstantAliases.IntAliasGroupH.scrap_thumb_move) {
                // Move button
                AppLogger.logDebug("[ScrapThumbnailListView]clicked mBtnMove");
                // Move opens the picker in mode 2, which onEditScrapbook later runs as operation
                // 8.
                if (thumbListView.getSelectData().size() > 0) {
                    showSelectBookView(2);
                    return;
                }
            }
        }
    };

    /**
     * Progress-task callback shared by every database operation: work runs the operation chosen by
     * the task id, and onResult receives its Integer return code with the same id. The fields
     * below carry values from work to onResult.
     */
    private TransProgressDialog.ProgressTaskCallback dbCallback = new TransProgressDialog.ProgressTaskCallback() {
        // Created in work from the controller's current count; onResult copies its value back into
        // the controller only on success.
        private ValueInfo processCountInfo = null;
        private ValueInfo dbVersionInfo = null;
        // Second result from operation 8, read by onResult next to the main return code.
        private int savedResult = 0;

        @Override
        public Object work(Object taskId) {
            // Task ids: 6 inserts the selection at the drop point, 7 deletes the selection, 8 and
            // 9 call the controller's two move methods for the picker's destination, and 10
            // deletes the swiped rows; any other id returns 0.
            switch (((Integer) taskId).intValue()) {
                case 6:
                    processCountInfo = new ValueInfo(menuController.getCureProcessCount());
                    return insertScrapPages(thumbListView.getSelectData(), dragTarget,
                            insertAfter, processCountInfo);
                case 7:
                    processCountInfo = new ValueInfo(menuController.getCureProcessCount());
                    return menuController.deleteScrapPages(buildDeleteList(), processCountInfo);
                case 8:
                    // Out-parameter that moveScrapPagesWithValue fills; its value is kept in
                    // savedResult for onResult.
                    ValueInfo revertedResult = new ValueInfo();
                    processCountInfo = new ValueInfo(menuController.getCureProcessCount());
                    dbVersionInfo = new ValueInfo(dbVersion);
                    int moveResult = menuController.moveScrapPagesWithValue(
                        buildMoveList(), contentDirPath, contentID,
                        bookmarksBefore, bookmarksAfter,
                        revertedResult, processCountInfo, dbVersionInfo);
                    savedResult = revertedResult.getValInt();
                    return moveResult;
                case 9:
                    processCountInfo = new ValueInfo(menuController.getCureProcessCount());
                    dbVersionInfo = new ValueInfo(dbVersion);
                    return menuController.moveScrapPages(buildMoveList(), contentDirPath, contentID, 
                        bookmarksBefore, bookmarksAfter, processCountInfo, dbVersionInfo);
                case 10:
                    processCountInfo = new ValueInfo(menuController.getCureProcessCount());
                    // Uses the list stored by onDeleteSwipe, not thumbListView's current
                    // selection.
                    return menuController.deleteScrapPages(pendingDeleteList, processCountInfo);
                default:
                    return 0;
            }
        }

        @Override
        public void showDialog(Dialog dialog) {
            if (menuController != null) {
                menuController.showDialog(dialog);
            }
        }

        @Override
        public void hideDialog() {
            if (menuController != null) {
                menuController.hideMenu();
            }
        }

        @Override
        public void updateState(MessageDialogFragment state) {
            if (menuController != null) {
                menuController.showCommonDialog(state);
            }
        }

        @Override
        public Dialog getDialog() {
            if (menuController != null) {
                return menuController.getCurrentDialog();
            }
            return null;
        }

        @Override
        public MessageDialogFragment getDialogState() {
            if (menuController != null) {
                return menuController.getCommonDialog();
            }
            return null;
        }

        @Override
        public void onResult(Object taskId, Object result) {
            // Runs before the result is looked at, so it happens on success and on failure alike.
            if (menuController != null) {
                menuController.clearIndexItems();
            }
            // work always returns an int, so the boxed result is an Integer here.
            int resultCode = ((Integer) result).intValue();
            switch (((Integer) taskId).intValue()) {
                case 6:
                    // The drag overlay is removed whatever the outcome of the insert.
                    thumbListView.hideOverlay();
                    // On success the count is written back and the list rebuilt; every failure
                    // branch below returns without refreshing.
                    if (resultCode == 0) {
                        menuController.setCureProcessCount(processCountInfo.getValInt());
                        refreshList(false);
                        destroyed = true;
                        return;
                    } else if (!EBookUtil.isScrapDbError(resultCode)) {
                        if (resultCode == -19) {
                            menuController.showError(new ViewerException(77200, "90300"));
                            return;
                        } else {
                            menuController.showOptionDialog(77024, null, 1);
                            return;
                        }
                    } else if (resultCode == -48) {
                        menuController.showError(new ViewerException(77108, "90208"));
                        return;
                    } else {
                        menuController.showError(new ViewerException(77109, "90209"));
                        return;
                    }
                case 7:
                    if (resultCode == 0) {
                        menuController.setCureProcessCount(processCountInfo.getValInt());
                        refreshList(true);
                        destroyed = true;
                        return;
                    } else if (!EBookUtil.isScrapDbError(resultCode)) {
                        if (resultCode == -19) {
                            menuController.showError(new ViewerException(77200, "90300"));
                            return;
                        } else {
                            menuController.showOptionDialog(77021, null, 1);
                            return;
                        }
                    } else if (resultCode == -48) {
                        menuController.showError(new ViewerException(77102, "90202"));
                        return;
                    } else {
                        menuController.showError(new ViewerException(77103, "90203"));
                        return;
                    }
                case 8:
                    // Either code being non-zero is a failure; resultCode is checked first, so
                    // savedResult is only reported when the main move returned 0.
                    if (resultCode != 0 || savedResult != 0) {
                        if (resultCode != 0) {
                            if (!EBookUtil.isScrapDbError(resultCode)) {
                                if (resultCode == -19) {
                                    menuController.showError(new ViewerException(77200, "90300"));
                                    return;
                                } else {
                                    menuController.showListDialog(77022, null, 1);
                                    return;
                                }
                            } else if (resultCode == -48) {
                                menuController.showError(new ViewerException(77106, "90206"));
                                return;
                            } else {
                                menuController.showError(new ViewerException(77107, "90207"));
                                return;
                            }
                        }
                        if (savedResult != 0) {
                            if (!EBookUtil.isScrapDbError(savedResult)) {
                                menuController.showListDialog(77022, null, 1);
                                return;
                            } else if (savedResult == -48) {
                                menuController.showListDialog(77031, null, 1);
                                return;
                            } else {
                                menuController.showListDialog(77036, null, 1);
                                return;
                            }
                        }
                    }
                    // Reached only when both codes are 0; the list is refreshed and the picker
                    // closed only after the user confirms with the positive button.
                    if (resultCode == 0) {
                        menuController.setCureProcessCount(processCountInfo.getValInt());
                    }
                    menuController.showListDialog(78034, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                hideSelectBookView();
                                refreshList(true);
                                destroyed = true;
                            }
                        }
                    }, 1);
                    return;
                // Success shows a confirmation whose positive button closes the picker and
                // rebuilds the list.
                case 9:
                    if (resultCode == 0) {
                        menuController.setCureProcessCount(processCountInfo.getValInt());
                        menuController.showListDialog(78035, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    hideSelectBookView();
                                    refreshList(true);
                                    destroyed = true;
                                }
                            }
                        }, 1);
                        return;
                    }
                    // When the destination is the content that is open, errors use the same
                    // messages as the other operations; otherwise the branch below shows list
                    // dialogs with their own codes.
                    if (contentDirPath.equals(ContentsManager.getInstance().getContentsFilepath())) {
                        if (!EBookUtil.isScrapDbError(resultCode)) {
                            if (resultCode == -19) {
                                menuController.showError(new ViewerException(77200, "90300"));
                                return;
                            } else {
                                menuController.showListDialog(77023, null, 1);
                                return;
                            }
                        } else if (resultCode == -48) {
                            menuController.showError(new ViewerException(77104, "90204"));
                            return;
                        } else {
                            menuController.showError(new ViewerException(77105, "90205"));
                            return;
                        }
                    }
                    if (!EBookUtil.isScrapDbError(resultCode)) {
                        menuController.showListDialog(77023, null, 1);
                        return;
                    } else if (resultCode == -48) {
                        menuController.showListDialog(77032, null, 1);
                        return;
                    } else {
                        menuController.showListDialog(77037, null, 1);
                        return;
                    }
                // A failure that is neither a database error nor -19 shows a dialog whose button
                // redraws the list items.
                case 10:
                    if (resultCode == 0) {
                        menuController.setCureProcessCount(processCountInfo.getValInt());
                        refreshList(true);
                        destroyed = true;
                        return;
                    } else if (!EBookUtil.isScrapDbError(resultCode)) {
                        if (resultCode == -19) {
                            menuController.showError(new ViewerException(77200, "90300"));
                            return;
                        } else {
                            menuController.showOptionDialog(77021, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    thumbListView.refreshItems();
                                }
                            }, 1);
                            return;
                        }
                    } else if (resultCode == -48) {
                        menuController.showError(new ViewerException(77102, "90202"));
                        return;
                    } else {
                        menuController.showError(new ViewerException(77103, "90203"));
                        return;
                    }
                default:
                    return;
            }
        }
    };
    /**
     * Consumes every touch on this view, so a touch never reaches anything behind the overlay.
     */
    private OnTouchListener touchBlocker = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * Returns true for every key event, so all keys are consumed while this handler is installed;
     * only the release of the back key leaves the screen.
     */
    KeyEventHandler backKeyListener = new KeyEventHandler() {
        @Override
        public boolean handleKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                AppLogger.logDebug("[ScrapThumbnailListView] pressed back key");
                reopenCurrentScrap();
                return true;
            }
            return true;
        }
    };

        /**
         * Events from DragThumbListView: selection changes enable the toolbar, drags and swipes
         * start database operations, and the other methods supply bounds, bitmaps and the session
         * from the controller.
         */
        private DragThumbListView.ThumbCallback thumbCallback = new DragThumbListView.ThumbCallback() {
    
            @Override
            public void onError(Exception e) {
            	if(menuController != null) {        	
            		menuController.showError(e);
            	}
            }
        	
            @Override
            public void onThumbClick(View v, int index, DragThumbListAdapter.ThumbItem thumb) {
            }

            @Override
            public void onSelectionChanged(boolean isEnabledOperation) {
                setEnabledButtonInModify(isEnabledOperation);
            }

            // The drop position is stored first because operation 6 reads it later. A single
            // selected page is inserted without asking; several pages need a confirmation first.
            // Every path that does not start the operation removes the drag overlay itself.
            @Override
            public void onDragEnd(final ArrayList<DragThumbListAdapter.ThumbRef> selectedList, DragThumbListAdapter.ThumbItem target, boolean isAfter) {
                dragTarget = target;
                insertAfter = isAfter;
                if (thumbListView.getSelectData().size() == 1) {
                    // Check backup/restore status
                    int backupRestoreResult = menuController
                            .isEnableDuringBackupRestoreToScrapWithErrDialog(
                                ContentsManager.getInstance().getContentsFilepath(),
                                new UiDialogs.ValueCallback2() {
                                    @Override
                                    public void onResult(Object arg0) {
                                    }
                                });
                    switch (backupRestoreResult) {
                        case 0:
                            thumbListView.hideOverlay();
                            return;
                        case 1:
                            runDbOperation(6);
                            return;
                        default:
                            thumbListView.hideOverlay();
                            menuController.showOptionDialog(77024, null, 1);
                            return;
                    }
                } else if (menuController != null) {
                    menuController.showListDialog(78036, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                AppLogger.logDebug("move cofirm dialog clicked OK");
                                int backupRestoreResult = menuController
                                    .isEnableDuringBackupRestoreToScrapWithErrDialog(
                                        ContentsManager.getInstance().getContentsFilepath(),
                                        new UiDialogs.ValueCallback2() {
                                            @Override
                                            public void onResult(Object arg0) {
                                            }
                                        });
                                switch (backupRestoreResult) {
                                    case 0:
                                        thumbListView.hideOverlay();
                                        return;
                                    case 1:
                                        runDbOperation(6);
                                        return;
                                    default:
                                        thumbListView.hideOverlay();
                                        menuController.showOptionDialog(77024, null, 1);
                                        return;
                                }
                            } else if (which == Dialog.BUTTON_NEGATIVE) {
                                AppLogger.logDebug("move cofirm dialog clicked cancel");
                                thumbListView.hideOverlay();
                            } else {
                                // Any other button also dismisses the overlay so it never stays on
                                // screen.
                                thumbListView.hideOverlay();
                            }
                        }
                    }, 2);
                } else {
                    thumbListView.hideOverlay();
                }
            }

            // Stores the swiped rows for operation 10, then runs the same backup/restore check as
            // delete; the check's callback and the fallback dialog both redraw the items.
            @Override
            public void onDeleteSwipe(ArrayList<DeleteScrapPageDetailInfo> detailList) {
                pendingDeleteList = detailList;
                int backupRestoreResult = menuController
                        .isEnableDuringBackupRestoreToScrapWithErrDialog(
                            ContentsManager.getInstance().getContentsFilepath(),
                            new UiDialogs.ValueCallback2() {
                                @Override
                                public void onResult(Object arg0) {
                                	thumbListView.refreshItems();
                                }
                            });
                switch (backupRestoreResult) {
                    case 0:
                        return;
                    case 1:
                        runDbOperation(10);
                        return;
                    default:
                        menuController.showOptionDialog(77021,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    	thumbListView.refreshItems();
                                    }
                                }, 1);
                        return;
                }
            }

            // Builds the scroll area's on-screen rectangle; for example, a view at (0, 100) that
            // is 40 by 600 gives Rect(0, 100, 40, 700). findViewById must find the area in the
            // inflated layout.
            @Override
            public Rect getLeftScrollBounds() {
                View currentPageView = findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_left_scroll_area);
                int[] pos = new int[2];
                currentPageView.getLocationOnScreen(pos);
                return new Rect(pos[0], pos[1], pos[0] + currentPageView.getWidth(), pos[1]
                        + currentPageView.getHeight());
            }

            @Override
            public Rect getRightScrollBounds() {
                View currentPageView = findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_right_scroll_area);
                int[] pos = new int[2];
                currentPageView.getLocationOnScreen(pos);
                return new Rect(pos[0], pos[1], pos[0] + currentPageView.getWidth(), pos[1]
                        + currentPageView.getHeight());
            }

            // Returns the controller's bookmark count, or 1 when no controller is attached.
            @Override
            public int getAvailableWidth() {
				if(menuController != null) {		
					return menuController.getBookmarkCount();
				}
				return 1;
            }

            @Override
            public Bitmap loadThumbBitmap(String fname, int w, int h, int ofs) {
            	if(menuController != null) {            	
            		return menuController.loadThumbnail(fname, w, h, ofs);
            	}
            	return null;
            }

			@Override
			public CmcSession getManager() {
				if(menuController != null) {
					return menuController.getConnector();
				}
				return null;
			}
        };

    /**
     * Callbacks from the destination picker: it can swap the key handler, close itself, report the
     * chosen scrapbook and ask for the pages being moved.
     */
    public ScrapSelectBookView.ScrapSelectCallback selectBookCallback = new ScrapSelectBookView.ScrapSelectCallback() {
        @Override
        public KeyEventHandler registerKeyHandler(KeyEventHandler handler) {
            if (menuController != null) {
                return menuController.setKeyHandler(handler);
            }
            return null;
        }

        @Override
        public void navigateBack() {
            AppLogger.logDebug("close ScrapSelectBookView");
            hideSelectBookView();            
        }

        // Records the destination first, since work and onResult read it. A destination that is
        // the open content starts the operation at once; otherwise EBookUtil state is reset and
        // restoreScrapData checks the destination database, filling the two new lists.
        @Override
        public void onEditScrapbook(ScrapbookInfo scrapbookInfo) {
            int opType = pageSelectMode == 1 ? 9 : 8;
            contentDirPath = scrapbookInfo.getContentDirPath();
            contentID = scrapbookInfo.getContentID();
            if (contentDirPath.equals(ContentsManager.getInstance().getContentsFilepath())) {
                runDbOperation(opType);
                return;
            }
            EBookUtil.resetState(EBookUtil.FLAG_ALL, 0);
            ArrayList<BookmarkProperty> before = new ArrayList<BookmarkProperty>();
            ArrayList<BookmarkProperty> after = new ArrayList<BookmarkProperty>();
            restoreScrapData(opType, before, after);
        }

        @Override
        public List<MoveScrapPageDetailInfo> getScrapPageDetails() {
        	return buildMoveList();
        }
    };

    /**
     * Leaves the thumbnail screen by reopening the scrap contents for bookId.
     */
    private void reopenCurrentScrap() {
        reopenScrapContents();
    }

    /**
     * Does nothing when EBookUtil reports no pending flags. After the destination check, NO_ERROR
     * and CREATE_TBL_FAILED both start the operation with the bookmarks the check put into before
     * and after; every other result goes to handleDbError.
     */
    private void restoreScrapData(int opType, ArrayList<BookmarkProperty> before, ArrayList<BookmarkProperty> after) {
        int pendingFlags = EBookUtil.getPendingFlags();
        if (pendingFlags == 0) {
            return;
        }
        EBookUtil.ScrapCheckResult checkResult = EBookUtil.checkScrapDbAfterOpen2(contentDirPath,
            contentID, before, after);
        if (checkResult != EBookUtil.ScrapCheckResult.NO_ERROR
            && checkResult != EBookUtil.ScrapCheckResult.CREATE_TBL_FAILED) {
            handleDbError(opType, checkResult, before, after);
        } else {
            applyBookmarks(opType, before, after, EBookUtil.getValueInt());
            EBookUtil.resetFlags();
        }
    }

    /**
     * One entry per selected thumbnail, holding the same view id and link twice; for example, view
     * id 12 with link "3" gives two ScrapbookPageInfo(12, 3). A link that is not a decimal integer
     * makes parseInt throw.
     */
    private ArrayList<DeleteScrapPageDetailInfo> buildDeleteList() {
        ArrayList<DeleteScrapPageDetailInfo> pages = new ArrayList<DeleteScrapPageDetailInfo>();
        ArrayList<DragThumbListAdapter.ThumbRef> refs = thumbListView.getSelectData();
        for (DragThumbListAdapter.ThumbRef ref : refs) {
            int colvLink = Integer.parseInt(ref.thumb.thumbnail.getCOLV_link());
            pages.add(new DeleteScrapPageDetailInfo(
                new ScrapbookPageInfo(ref.thumb.thumbnail.getCOLV_view_id().intValue(), colvLink),
                new ScrapbookPageInfo(ref.thumb.thumbnail.getCOLV_view_id().intValue(), colvLink),
                false));
        }
        return pages;
    }

    /**
     * Besides building one entry per selection, each call sends the list to RequestTrigger with 4
     * and pageSelectMode. It is called both from work and from the picker's getScrapPageDetails,
     * so each call makes its own request.
     */
    private List<MoveScrapPageDetailInfo> buildMoveList() {
        List<MoveScrapPageDetailInfo> pages = new ArrayList<MoveScrapPageDetailInfo>();
        ArrayList<DragThumbListAdapter.ThumbRef> refs = thumbListView.getSelectData();
        for (DragThumbListAdapter.ThumbRef ref : refs) {
            int colvLink = Integer.parseInt(ref.thumb.thumbnail.getCOLV_link());
            pages.add(new MoveScrapPageDetailInfo(
                new ScrapbookPageInfo(ref.thumb.thumbnail.getCOLV_view_id().intValue(), colvLink),
                false));
        }
        RequestTrigger.getInstance().request(pages, 4, pageSelectMode);
        return pages;
    }

    /**
     * Only one picker exists at a time. It is configured with the controller, callbacks and
     * selection size before it is added, and display runs after it is attached.
     */
    private void showSelectBookView(int mode) {
        if (bookSelectView != null) {
            return;
        }
        pageSelectMode = mode;
        AppLogger.logDebug("show ScrapSelectBookView");
        bookSelectView = new ScrapSelectBookView(getContext());
        bookSelectView.show(menuController, selectBookCallback, thumbListView.getSelectData().size());
        addView(bookSelectView);
        bookSelectView.display();
    }

    /**
     * Does nothing when no picker is shown, so destroy and the result dialogs can call it without
     * checking.
     */
    private void hideSelectBookView() {
        if (bookSelectView != null) {
            AppLogger.logDebug("hide ScrapSelectBookView");
            removeView(bookSelectView);
            bookSelectView.release();
            bookSelectView = null;
        }
    }

    /**
     * Maps the destination check to a reaction. A damaged-and-deleted database shows an error and
     * then a notice; a missing database shows the notice directly; a conversion fix asks the user,
     * and OK restarts the operation through RefreshOnConfirmListener with the gathered bookmarks.
     * Any other result clears the flags and only shows an error.
     */
    private void handleDbError(final int opType, EBookUtil.ScrapCheckResult checkResult, final ArrayList<BookmarkProperty> before, final ArrayList<BookmarkProperty> after) {
        EBookUtil.ErrorInfo errInfo = EBookUtil.getErrorInfo(opType, checkResult);
        if (checkResult == EBookUtil.ScrapCheckResult.DAMAGE_DELETE_DB) {
            menuController.showOptionDialog(errInfo.getCode(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    menuController.showNotice(opType, contentDirPath);
                }
            }, 1, errInfo.getMessage());
        } else if (checkResult == EBookUtil.ScrapCheckResult.NO_DB) {
            menuController.showNotice(opType, contentDirPath);
        } else if (checkResult == EBookUtil.ScrapCheckResult.FIX_CONVERT || checkResult == EBookUtil.ScrapCheckResult.FIX_CONVERT_AND_DELETE_BOOKMARK) {
            menuController.showOptionDialog(errInfo.getCode(), new RefreshOnConfirmListener(this, opType, before, after), 1, errInfo.getMessage());
        } else {
            EBookUtil.resetFlags();
            menuController.showOptionDialog(errInfo.getCode(), null, 1);
        }
    }

    /**
     * Inflates the layout into this view, wires every toolbar view to buttonClickListener and
     * starts invisible until show is called.
     */
    private void initViews(Context context) {
        Resources res = context.getResources();
        LayoutInflater.from(context).inflate(ConstantAliases.IntAliasGroupJ.scrap_thumbnail_list_view, this);
        thumbListView = (DragThumbListView) findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_list);
        returnLabel = (TextView) findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_return);
        returnLabel.setText(res.getString(ConstantAliases.IntAliasGroupK.scrap_thumb_return_label));
        deselectAllLabel = (TextView) findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_deselect_all);
        deselectAllLabel.setText(res.getString(ConstantAliases.IntAliasGroupK.scrap_thumb_deselect_all_label));
        changeListIcon = (ImageView) findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_change_list);
        toolbarBar = findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_toolbar);
        deleteButton = (Button) findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_delete);
        copyButton = (Button) findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_copy);
        moveButton = (Button) findViewById(ConstantAliases.IntAliasGroupH.scrap_thumb_move);
        returnLabel.setOnClickListener(buttonClickListener);
        deselectAllLabel.setOnClickListener(buttonClickListener);
        changeListIcon.setOnClickListener(buttonClickListener);
        deleteButton.setOnClickListener(buttonClickListener);
        copyButton.setOnClickListener(buttonClickListener);
        moveButton.setOnClickListener(buttonClickListener);
        setOnTouchListener(touchBlocker);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Drops an entry only when its view id and display order both equal those of the entry just
     * before it; for example, (1,1),(1,1),(1,2),(1,1) becomes (1,1),(1,2),(1,1). Each element is
     * cast to Daotbl_thumbnailForScrap, so any other DAO type throws.
     */
    private void dedupeThumbnails(ArrayList<DaoBase> daos, ArrayList<DaoBase> unique) {
        if(unique == null) {
        	unique = new ArrayList<DaoBase>();
        } else {
        	unique.clear();
        }
        // With -1 as the starting pair the first entry is always kept, unless its view id and
        // order are both -1.
        int prevViewId = -1;
        int prevOrder = -1;
        for (DaoBase dao : daos) {
            Daotbl_thumbnail thumbnail = (Daotbl_thumbnailForScrap) dao;
            if (thumbnail.getCOLV_view_id().intValue() != prevViewId
                   || thumbnail.getCOLV_dsp_order().intValue() != prevOrder) {
                prevViewId = thumbnail.getCOLV_view_id().intValue();
                prevOrder = thumbnail.getCOLV_dsp_order().intValue();
                unique.add(thumbnail);
            }
        }
    }

    /**
     * Builds the page list like buildMoveList but without notifying RequestTrigger. The insert
     * position comes from the drop target's display order, one less when dropping before it:
     * target order 5 gives 4 before and 5 after.
     */
    private int insertScrapPages(ArrayList<DragThumbListAdapter.ThumbRef> selected, DragThumbListAdapter.ThumbItem target, boolean isAfter, ValueInfo percentInfo) {
        List<MoveScrapPageDetailInfo> insertList = new ArrayList<MoveScrapPageDetailInfo>();
        for (DragThumbListAdapter.ThumbRef ref : selected) {
            int colvLink = Integer.parseInt(ref.thumb.thumbnail.getCOLV_link());
            insertList.add(new MoveScrapPageDetailInfo(
                new ScrapbookPageInfo(ref.thumb.thumbnail.getCOLV_view_id().intValue(), colvLink),
                false));
        }
        int targetDispOrder = target.thumbnail.getCOLV_dsp_order().intValue();
        int insertOrder = targetDispOrder;
        if (!isAfter) {
            insertOrder--;
        }
        MoveInsertPageInfo insertInfo = new MoveInsertPageInfo(insertOrder);
        return menuController.insertMovedPages(insertList, insertInfo, percentInfo);
    }

    private void reopenScrapContents() {
        if (menuController != null) {
            menuController.reopenScrapContents(bookId);
        }
    }

    /**
     * Rebuilds the items from the controller's bookmark DAOs. When the controller reports no
     * selected DAOs, the contents are reopened instead. Otherwise the selection is cleared and the
     * toolbar disabled, since the old selection no longer matches the rebuilt items.
     */
    private void refreshList(boolean switchToContents) {
        thumbListView.resetAdapterState();
        ArrayList<DaoBase> allDaos = new ArrayList<DaoBase>(menuController.getBookmarkDaos());
        ArrayList<DaoBase> selectedDaos = new ArrayList<DaoBase>(menuController.getSelectedDaos());
        if (selectedDaos.size() == 0) {
            reopenScrapContents();
            return;
        }
        dedupeThumbnails(allDaos, thumbDaos);
        thumbListView.getSelectData().clear();
        thumbListView.updateItems(thumbDaos, selectedDaos);
        setEnabledButtonInModify(false);
    }

    /**
     * The operation id becomes the task id that dbCallback.work and onResult switch on; 3000 is
     * passed through to TransProgressDialog as is.
     */
    private void runDbOperation(int opType) {
        TransProgressDialog.getInstance().start(3000, opType, dbCallback);
    }

    private int getModeModify() {
        return 3;
    }

    private int getModeNormal() {
        return 0;
    }

    /**
     * 0 shows the grid icon and any other type the list icon.
     */
    private void setChangeListIcon(int type) {
        if (type == 0) {
            changeListIcon.setImageResource(ConstantAliases.IntAliasGroupG.icon_grid_mode);
        } else {
            changeListIcon.setImageResource(ConstantAliases.IntAliasGroupG.icon_list_mode);
        }
        changeListIcon.setScaleType(ImageView.ScaleType.CENTER);
    }

    /**
     * Only the selection-dependent controls are toggled; Return and the list-type icon stay
     * usable.
     */
    private void setEnabledButtonInModify(boolean enabled) {
        deselectAllLabel.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        copyButton.setEnabled(enabled);
        moveButton.setEnabled(enabled);
    }

    /**
     * Detaches listeners, releases the list and any open picker, and gives the back key back to
     * the handler saved by attachMenu. thumbListView and menuController are null afterwards, so
     * pause, show and refreshList must not be called after this.
     */
    public void destroy() {
        returnLabel.setOnClickListener(null);
        deselectAllLabel.setOnClickListener(null);
        deleteButton.setOnClickListener(null);
        copyButton.setOnClickListener(null);
        moveButton.setOnClickListener(null);
        setOnTouchListener(null);
        if (thumbListView != null) {
            thumbListView.release();
            thumbListView = null;
        }
        hideSelectBookView();
        if (menuController != null) {
            if (backHandlerRegistered) {
                menuController.setKeyHandler(backKeyHandler);
            }
            menuController = null;
        }
        if (bookmarksBefore != null) {
            bookmarksBefore.clear();
            bookmarksBefore = null;
        }
    }

    /**
     * Restores the saved key handler but keeps backHandlerRegistered, so a later attachMenu does
     * not replace the handler that was first saved.
     */
    public void hide() {
        if (menuController != null) {
            menuController.setKeyHandler(backKeyHandler);
        }
        setVisibility(View.GONE);
    }

    /**
     * Needs thumbListView, so it must come before destroy.
     */
    public void pause() {
        thumbListView.refreshLayout();
        destroyed = true;
    }

    /**
     * Must run before show. It installs the back-key listener, saving the previous handler only on
     * the first attach, and builds the list from the deduplicated thumbnails.
     */
    public void attachMenu(int bookId, boolean selectable, ArrayList<DaoBase> thumbnails, ArrayList<DaoBase> selectedBooks, ScrapMenuController menu, int listType) {
        this.selectable = selectable;
        menuController = menu;
        this.bookId = bookId;
        if (menuController != null) {
            KeyEventHandler handler = menuController.setKeyHandler(backKeyListener);
            if (!backHandlerRegistered) {
                backKeyHandler = handler;
                backHandlerRegistered = true;
            }
        }
        dedupeThumbnails(thumbnails, thumbDaos);
        setChangeListIcon(listType);
        thumbListView.initializeData(selectable, thumbDaos, selectedBooks, listType, thumbCallback);
    }

    /**
     * Installs the back-key listener again, since hide may have given the key away, and puts the
     * list into mode 3 with the toolbar disabled until something is selected.
     */
    public void show() {
        AppLogger.logDebug("[ScrapThumbnailListView]show listType:" + (thumbListView
            .getListType() == 0 ? "GRID" : "LIST"));
        if (menuController != null) {
            menuController.setKeyHandler(backKeyListener);
        }
        thumbListView.setMode(getModeModify());
        toolbarBar.setVisibility(View.VISIBLE);
        setEnabledButtonInModify(false);
        setVisibility(View.VISIBLE);
    }

    /**
     * Needs an open picker; when none is shown bookSelectView is null and this call throws.
     */
    public void selectBook(ScrapbookInfo scrapbookInfo) {
        bookSelectView.startCreateScrapbook(scrapbookInfo);
    }

    /**
     * Entry point from restoreScrapData and RefreshRunnable. It copies the lists into the fields
     * that operations 8 and 9 read and stores the version before the progress task starts, so work
     * sees the new values.
     */
    public void applyBookmarks(int opType, ArrayList<BookmarkProperty> before, ArrayList<BookmarkProperty> after, int version) {
        bookmarksBefore.clear();
        bookmarksBefore.addAll(before);
        bookmarksAfter.clear();
        bookmarksAfter.addAll(after);
        dbVersion = version;
        TransProgressDialog.getInstance().start(3000, opType, dbCallback);
    }

    /**
     * Skipped after destroy, when thumbListView is null.
     */
    public void refreshThumbnails() {
        if (thumbListView != null) {
            thumbListView.resetAdapterState();
        }
    }

    /**
     * All three constructors build the child views through initViews, so a view inflated from XML
     * is set up the same way.
     */
    public ScrapThumbnailListView(Context context) {
        super(context);
        initViews(context);
    }

    public ScrapThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ScrapThumbnailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
}
