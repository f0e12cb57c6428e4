/*
 * Lets the user pick one scrapbook from a checkbox list as the target for adding or moving pages,
 * or start creating a new one. Items are loaded from ContentsManager when the view is built, with
 * the open content's scrapbook pre-checked. show() binds the controller and callback, takes over
 * key handling and fills ScrapbookAdapter, and display() then makes the view visible. The exec
 * button reads RequestTrigger to decide which page data goes to the controller's checks, and
 * creating a book runs through TransProgressDialog, whose result appends it via
 * refreshScrapbookList.
 */
package com.alvelio.menu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvelio.app.FenroLorApi;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.ScrapMenuController;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

public class ScrapSelectBookView extends RelativeLayout {

    /**
     * スクラップブック選択画面からコールされるメソッドの定義
     */
	public interface ScrapSelectCallback {
		/**
		 * Called on a back button click and on a back key release.
		 */
		public void navigateBack();
		/**
		 * Supplies the pages to move when the request trigger is 1 or 2; the list's size becomes
		 * the page count given to MoveScrapPageInfo.
		 */
		public List<MoveScrapPageDetailInfo> getScrapPageDetails();
		public void onEditScrapbook(ScrapbookInfo info);
		/**
		 * Installs the given handler; the value returned by the first call is kept and passed back
		 * on hide and release.
		 */
		public com.alvelio.menu.KeyEventHandler registerKeyHandler(com.alvelio.menu.KeyEventHandler handler);
	}

	public interface ScrapbookChosenListener {
		public void onScrapbookChosen(ScrapbookInfo info);
	}

	/**
	 * Pairs a scrapbook's data with the check state shown in the list; the adapter and
	 * scrapbookItems hold the same instances, so setting selected through one is seen by the
	 * other.
	 */
	static class ScrapbookItem {
		ScrapbookInfo scrapbookInfo = new ScrapbookInfo();
		boolean selected = false;

		ScrapbookItem(String title, String folder, String contentID, int status, boolean selected){
			scrapbookInfo.setContentTitle(title);
			scrapbookInfo.setContentDirPath(folder);
			scrapbookInfo.setContentID(contentID);
			scrapbookInfo.setScrapbookStatus(status);
			this.selected = selected;
		}
	}

	public ScrapSelectBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ScrapSelectBookView(Context context) {
		super(context);
		initViews(context);
	}

	private TextView backButton;
	private TextView execButton;
	private ListView listView;

	private ArrayList<ScrapbookItem> scrapbookItems;

	/**
	 * Inflates the layout into this view, loads the scrapbook list and wires the listeners; it
	 * ends INVISIBLE, so the view stays hidden until display().
	 */
	private void initViews(Context context) {
        Resources resource = context.getResources();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.scrap_select_book_view, this);
		
		scrapbookItems = new ArrayList<ScrapbookItem>();
		ArrayList<ScrapbookInfo> scraps = jp.co.welrirel.xmdf.xmdfng.ContentsManager.getInstance().getScrapbooks();

		// Each scrapbook whose content ID equals the open content's ID is pre-checked; show()
		// later turns that flag into the adapter's selected position.
		for (ScrapbookInfo info : scraps) {
			ScrapbookItem item = new ScrapbookItem(info.getContentTitle(), info.getContentDirPath(), info.getContentID(), info.getScrapbookStatus(), false);
			if (info.getContentID().equals(jp.co.welrirel.xmdf.xmdfng.ContentsManager.getInstance().getContentId())) {
				item.selected = true;
			}
			scrapbookItems.add(item);
		}


        backButton = (TextView)findViewById(R.id.menu_screen_bookmarkdetail_button0);
		backButton.setText(resource.getString(R.string.scrap_button_back));
		backButton.setOnClickListener(clickListener);

		TextView tv = (TextView)findViewById(R.id.menu_screen_bookmarkdetail_title);
		tv.setText(resource.getString(R.string.scrap_select_book_title));
		
		execButton = (TextView)findViewById(R.id.menu_screen_bookmarkdetail_button1);
		execButton.setText(resource.getString(R.string.scrap_button_exec));
		execButton.setOnClickListener(clickListener);
		
		tv = (TextView)findViewById(R.id.scrap_select_new_button);
		tv.setOnClickListener(clickListener);

		listView = (ListView)findViewById(R.id.scrap_select_list);
		adapter = new ScrapbookAdapter(context,
											R.layout.scrap_select_book_item,
											R.id.scrap_select_item_title);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// Consumes every touch on this view so it does not pass on to the parent.
		setOnTouchListener(touchListener);
		setVisibility(INVISIBLE);
	}

	/**
	 * Detaches listeners and drops controller and callback; the saved key handler is handed back
	 * only if show() captured one.
	 */
	public void release() {
		backButton.setOnClickListener(null);
		execButton.setOnClickListener(null);
		if (listView != null) {
			listView.setAdapter(null);
			listView.setOnItemClickListener(null);
			listView = null;
		}
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}

		setOnTouchListener(null);
		controller = null;
		if (callback != null) {
			if (registered) {
				callback.registerKeyHandler(keyHandler);
			}
			callback = null;
		}
	}

	/**
	 * Restores the key handler saved in show(); unlike release() it keeps the controller, callback
	 * and list, so show() and display() can run again.
	 */
	public void hide() {
		setVisibility(GONE);

		if (callback != null) {
			callback.registerKeyHandler(keyHandler);
		}
	}

	/**
	 * Must run before display() and before any click, since the click paths use the controller and
	 * callback set here.
	 */
	public void show(ScrapMenuController controller, ScrapSelectCallback callback, long pageId) {
		this.controller = controller;
		this.callback = callback;
		this.pageId = pageId;

		// Only the first registration's return value is saved, so repeated show() calls do not
		// replace it with this view's own keyListener.
		if (callback != null) {
			com.alvelio.menu.KeyEventHandler h = callback.registerKeyHandler(keyListener);
			if (!registered) {
				keyHandler = h;
				registered = true;
			}
		}

		// Refills the adapter from scrapbookItems in the same order, which lets the click handler
		// index scrapbookItems with the adapter's position. If several items are flagged, the last
		// one wins; if none are, the adapter keeps its previous position (0 at first).
		adapter.clear();
		int pos = 0;
		for (ScrapbookItem item : scrapbookItems) {
			adapter.add(item);
			if (item.selected) {
				adapter.setSelectedPosition(pos);
			}
			pos++;
		}
	}

	/**
	 * Makes the view visible and registers keyListener again, taking key handling back if another
	 * handler was installed in between.
	 */
	public void display() {
		setVisibility(VISIBLE);
		if (callback != null) {
			callback.registerKeyHandler(keyListener);
		}
	}

	/**
	 * Chooses which error dialog the add path shows when its check fails: 2 picks one message, any
	 * other value the other.
	 */
	private int mode = 0;
	private long pageId = 0;

	/**
	 * Callbacks for the create-scrapbook task: work() yields an error code, onResult() reacts to
	 * it, and the dialog methods route progress UI through the controller, doing nothing or
	 * returning null once the controller is gone.
	 */
	private TransProgressDialog.ProgressTaskCallback transProgressListener = new TransProgressDialog.ProgressTaskCallback() {

		@Override
		public void onResult(Object param, Object result) {
            if (controller != null) {
                controller.clearIndexItems();
            }

			// The result is the Integer from work(): 0 means the book was registered, 101 is the
			// creation-limit case, and anything else is a general failure.
			int errorCode = (Integer) result;
			if (errorCode == 0) {
				ScrapbookInfo info = (ScrapbookInfo) param;
				AppLogger.logDebug("[mOnTransProgressDialogListener.onFinish]succeed. title:"
						+ info.getContentTitle() + ", contentId:"
						+ info.getContentID());
				FenroLorApi.getInstance().addScrapbook(info);

				// The new item gets status 0, a folder from sampleLvfPath of the info's directory
				// and selected true, and is stored in ContentsManager before the list is
				// refreshed.
				info.setScrapbookStatus(0);
				ScrapbookItem item = new ScrapbookItem(
						info.getContentTitle(),
						jp.co.welrirel.xmdf.xmdfng.ContentsManager
								.getInstance()
								.sampleLvfPath(info.getContentDirPath()),
						info.getContentID(), info.getScrapbookStatus(), true);
				jp.co.welrirel.xmdf.xmdfng.ContentsManager
						.getInstance().addScrapbook(item.scrapbookInfo);

				// Stops after the data is saved if the view was released meanwhile, since the
				// refresh and the dialog need the controller and adapter.
				if (controller == null) {
					return;
				}
				refreshScrapbookList(item);
				controller.showListDialog(
						78026,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// On confirm, selects and scrolls to the last row, which is the
								// book just appended; with 3 existing books the new one sits at
								// index 3.
								adapter.setSelectedPosition(adapter
										.getCount() - 1);
								listView.smoothScrollToPosition(adapter
										.getCount() - 1);
							}
						},
						1);
			} else if (errorCode == 101) {
				AppLogger.logDebug("[ScrapbookEditView]edit failed due to exceed creation limit. title");
                if (controller != null) {
                    controller.showListDialog(90101,
                            null, 1);
                }
			} else {
				AppLogger.logDebug("[mOnTransProgressDialogListener.onFinish]failed");
                if (controller != null) {
                    controller.showOptionDialog(
                            78027, null,
                            1);
                }
			}
		}

		@Override
		public Object work(Object param) {
			ScrapbookInfo info = (ScrapbookInfo) param;
			// An info already marked with error 101 skips registration and goes straight to the
			// creation-limit branch of onResult.
			if (info.getErrorCode() == 101) {
				return 101;
			}
			// The code returned by registerScrapbook becomes the result handed to onResult.
			return controller.registerScrapbook(info);
		}

		@Override
		public void showDialog(Dialog dialog) {
            if (controller != null) {
			    controller.showDialog(dialog);
            }
		}

		@Override
		public void hideDialog() {
            if (controller != null) {
                controller.hideMenu();
            }
		}

		@Override
		public void updateState(MessageDialogFragment dialog) {
            if (controller != null) {
                controller.showCommonDialog(dialog);
            }
		}

		@Override
		public Dialog getDialog() {
            if (controller != null) {
                return controller.getCurrentDialog();
            } else {
                return null;
            }
		}

        @Override
        public MessageDialogFragment getDialogState() {
            if (controller != null) {
                return controller.getCommonDialog();
            } else {
                return null;
            }
        }
	};

	/**
	 * Hands the info to the shared TransProgressDialog, which drives transProgressListener's work
	 * and onResult.
	 */
	public void startCreateScrapbook(ScrapbookInfo info) {
		AppLogger.logDebug("[ScrapSelectBookView]startCreateNewScrapBookAsyncTask()");
		TransProgressDialog.getInstance().startTask(info,
				transProgressListener);
	}

	KeyEventHandler keyListener = new KeyEventHandler() {
		@Override
		public boolean handleKeyEvent(KeyEvent event) {
			int key = event.getKeyCode();

			// Back is consumed on both down and up but navigates only on ACTION_UP, so one press
			// navigates once; menu is swallowed; other keys return false and pass on.
			if (key == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (callback != null) {
						callback.navigateBack();
					}
				}
				return true;
			} else if (key == KeyEvent.KEYCODE_MENU) {
				return true;
			}

			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.menu_screen_bookmarkdetail_button0) {
				AppLogger.logDebug("[ScrapSelectBookView]clicked back button");
				if (callback != null) {
					callback.navigateBack();
				}
			} else if (id == R.id.menu_screen_bookmarkdetail_button1) {
				AppLogger.logDebug("[ScrapSelectBookView]clicked exec button");
				AppLogger.logDebug("getRequestTrigger:"
						+ RequestTrigger
								.getInstance().getRequestTrigger());
				// With an empty list there is nothing to act on, and the get() calls below would
				// be out of range.
				if (scrapbookItems.isEmpty()) {
					return;
				}
				// The adapter's selected position indexes scrapbookItems directly because show()
				// and refreshScrapbookList add items in the same order.
				String path = scrapbookItems.get(adapter.getSelectedPosition()).scrapbookInfo
						.getContentDirPath();
				String contentID = scrapbookItems.get(adapter.getSelectedPosition()).scrapbookInfo
						.getContentID();
				
				// Trigger 2 with the chosen book being the open contents takes a separate check
				// whose result follows the same 0 / 1 / other scheme as the add path below.
				if (RequestTrigger.getInstance().getRequestTrigger() == 2
						&& path.equals(jp.co.welrirel.xmdf.xmdfng.ContentsManager.getInstance().getContentsFilepath())) {
					int enabledAddRet = controller.isEnableDuringBackupRestoreToScrapWithErrDialog(path, new UiDialogs.ValueCallback2(){

				        @Override
				        public void onResult(Object obj) {

				        }
				    });
					// 0 needs no further action, 1 hands the chosen book to the callback for
					// editing, and any other value shows an error list dialog.
					switch (enabledAddRet) {
					case 0:
						break;
					case 1:
						ScrapbookInfo info = scrapbookItems
								.get(adapter.getSelectedPosition()).scrapbookInfo;
						callback.onEditScrapbook(info);
						break;
					default:
						controller.showListDialog(
								77022, null,
								1);
						break;
					}
				} else {
					// Page data depends on the trigger: 6 points the pending AddScrapPageInfo at
					// the chosen path, 1 or 2 wraps the callback's page details in a
					// MoveScrapPageInfo for the open contents, and any other value uses the
					// pending AddScrapPageInfo when there is one.
					AddScrapPageInfo info = null;
                    List<MoveScrapPageDetailInfo> detailInfoList = null;					
                    MoveScrapPageInfo msPageInfo = null;

					if (RequestTrigger.getInstance().getRequestTrigger() == 6) {
						info = RequestTrigger.getInstance()
								.getAddScrapPageInfo();
						info.setScrapbookPath(path);
						info.getDetailInfoListCount();
					} else if (RequestTrigger
							.getInstance().getRequestTrigger() == 1
							|| RequestTrigger.getInstance().getRequestTrigger() == 2)
                    {
						RequestTrigger.getInstance().getPageCount();
						detailInfoList = callback.getScrapPageDetails();
						msPageInfo = new MoveScrapPageInfo(
								jp.co.welrirel.xmdf.xmdfng.ContentsManager
										.getInstance().getContentsFilepath(),
								jp.co.welrirel.xmdf.xmdfng.ContentsManager
										.getInstance().getContentsId(), detailInfoList.size(), detailInfoList, true);
						detailInfoList.size();
						info = null;
					} else {
						info = RequestTrigger.getInstance().getAddScrapPageInfo();
						if (info != null) {
							info.setScrapbookPath(path);
						}
					}

					int enabledAddRet = controller.isEnabledAddPageToScrapWithErrDialog(78042, path, pageId, info, msPageInfo, new UiDialogs.ValueCallback2(){

                        @Override
                        public void onResult(Object obj) {

                        }
                    });
					// Same 0 / 1 / other handling as above, except that the error dialog depends
					// on mode.
					switch (enabledAddRet) {
					case 0:
						break;
					case 1:
						ScrapbookInfo info2 = scrapbookItems
								.get(adapter.getSelectedPosition()).scrapbookInfo;
						callback.onEditScrapbook(info2);
						break;
					default:
						if (mode == 2) {
							controller.showListDialog(
									77022,
									null, 1);
						} else {
							controller.showListDialog(
									77023,
									null, 1);
						}
						break;
					}
				}
			} else if (id == R.id.scrap_select_new_button) {
				AppLogger.logDebug("[ScrapSelectBookView]clicked create new scrapbook button");
				// Only sets the controller's scrap page number to 5; nothing is created here.
				controller.setScrapPageNo(5);
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int idx, long id) {
			AppLogger.logDebug("[ScrapSelectBookView]select scrapbook, idx:" + idx);
			// Uses the outer adapter field, since the parameter named adapter shadows it.
			ScrapSelectBookView.this.adapter.setSelectedPosition(idx);
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Rows show a title and a checkbox; the adapter tracks one selected position and keeps each
	 * item's selected flag in line with it.
	 */
	private class ScrapbookAdapter extends ArrayAdapter<ScrapbookItem> {
		private LayoutInflater inflater;
		private int itemLayoutId;
		private int textViewId;
		private int selectedPosition = 0;

		ScrapbookAdapter(Context context, int itemLayoutId, int textViewId) {
			super(context, itemLayoutId, textViewId);
			inflater = LayoutInflater.from(context);
			this.itemLayoutId = itemLayoutId;
			this.textViewId = textViewId;
		}

		int getSelectedPosition() { return selectedPosition; }
		void setSelectedPosition(int pos) { 
			// Setting the current position again does nothing, not even a redraw; otherwise every
			// flag is cleared, the one at pos is set and the list redraws.
			if (selectedPosition != pos) {
				for (int i = 0; i < adapter.getCount(); i++) {
					ScrapbookItem titem = adapter.getItem(i);
					titem.selected = false;
				}
				ScrapbookItem item = this.getItem(pos);
				if (item != null) {
					item.selected = true;
				}

				selectedPosition = pos;

				this.notifyDataSetChanged();
			}
		}

		@Override
		@NonNull
		public View getView(int pos, View convertview, @NonNull ViewGroup parent) {
			View v = null;
			// Reuses a recycled row when given one; each row is repainted white and its checkbox
			// set from the item's flag, so recycled rows show nothing stale.
			if (convertview == null) {
				v = inflater.inflate(itemLayoutId, parent, false);
			} else {
				v = convertview;
			}

			ScrapbookItem item = this.getItem(pos);
			if (item != null) {
				v.setBackgroundColor(Color.WHITE);
				TextView tv = (TextView) v.findViewById(textViewId);
				tv.setText(item.scrapbookInfo.getContentTitle());
				CheckBox cb = (CheckBox) v
						.findViewById(R.id.scrap_select_item_check);
				cb.setChecked(item.selected);
			}

			return v;
		}
	}

	private ScrapbookAdapter adapter = null;
	private ScrapSelectCallback callback = null;
	/**
	 * Handler returned by the first registerKeyHandler call in show(); registered records that it
	 * has been captured.
	 */
	private KeyEventHandler keyHandler = null;
	private boolean registered = false;
    private ScrapMenuController controller = null;

	/**
	 * Appends the item and reloads the adapter with every flag cleared, so the new item's own
	 * selected=true is dropped and the check stays on the previously selected row. Since
	 * setSelectedPosition ignores an unchanged position, the flag is set by hand and
	 * notifyDataSetChanged redraws. Example: 3 books with row 1 checked become 4 rows, row 1 still
	 * checked.
	 */
	public void refreshScrapbookList(ScrapbookItem item) {
		AppLogger.logDebug("[ScrapSelectBookView]update scrapbook list");

		scrapbookItems.add(item);
		adapter.clear();
		for (ScrapbookItem scrapbook : scrapbookItems) {
			scrapbook.selected = false;
			adapter.add(scrapbook);
		}

		scrapbookItems.get(adapter.getSelectedPosition()).selected = true;
		adapter.setSelectedPosition(adapter.getSelectedPosition());
		adapter.notifyDataSetChanged();
	}

}
