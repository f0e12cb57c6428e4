/*
 * Shows one scrapbook's title, memo and thumbnail, with a back button and an edit button that lays
 * a ScrapbookEditView over the screen. bind() must come before show(): it stores the scrapbook,
 * takes over key handling through MenuControl, keeping the first handler it gets back, and fills
 * the views, while show() makes the view visible. When the edit view closes, the layout is
 * inflated again and refilled, and the same rebuild runs on configuration changes. hide() hands
 * the saved handler back to MenuControl, while release() hands it back through the callback.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;

import java.io.File;
import java.util.ArrayList;

import app.viewer.MenuControl;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;

public class ScrapbookDetailView extends RelativeLayout {
	
	/**
     * "スクラップブック詳細"画面からコールされるメソッドの定義
     */
	public interface DetailCallback
	{
		/**
		 * Installs a key handler and returns one; the edit view's attachKeyListener and release()
		 * both go through it.
		 */
		public KeyEventHandler registerKeyListener(KeyEventHandler l);
	}

	public ScrapbookDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ScrapbookDetailView(Context context) {
		super(context);
		
		initViews(context);
	}

	private TextView backButton = null;
	private TextView editButton = null;
	private ImageView thumbnailView = null;
	private TextView descriptionView = null;

	private DetailCallback callback = null;
	ArrayList<ScrapbookInfo> scrapbooks = null;
	private KeyEventHandler registeredKeyHandler = null;
	private boolean registered = false;
	private MenuControl menuControl = null;
	private ScrapbookInfo scrapbookInfo = null;
	private TextView titleView = null;

	/**
	 * Non-null only while the edit overlay is attached; onConfigurationChanged checks it to skip
	 * rebuilding.
	 */
	ScrapbookEditView editView = null;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Both the back button and the back key finish the menu through MenuControl rather
			// than just hiding this view.
			if (id == R.id.menu_screen_bookmarkdetail_button0) {
				AppLogger.logDebug("[ScrapbookDetailView]clicked back button");
				if (menuControl != null) {
					menuControl.finish();
				}
			} else if (id == R.id.menu_screen_bookmarkdetail_button1) {
				AppLogger.logDebug("[ScrapbookDetailView]clicked edit button");
				showEditView();
			}
		}
	};

	KeyEventHandler keyListener = new KeyEventHandler() {
		@Override
		public boolean handleKeyEvent(KeyEvent event) {
			int key = event.getKeyCode();

			if (key == KeyEvent.KEYCODE_BACK) {
				AppLogger.logDebug("[ScrapbookDetailView]pressed back key");
				if (menuControl != null) {
					menuControl.finish();
				}
				return true;
			} else if (key == KeyEvent.KEYCODE_MENU) {
				return true;
			}

			return false;
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	private ScrapbookEditView.ScrapbookEditCallback editListener = new ScrapbookEditView.ScrapbookEditCallback() {

		@Override
		public void onRequestClose(boolean moved, ScrapbookInfo info) {
			hideEditView();
			if (moved) {
				scrapbookInfo = info;
			}

			updateDisplay(scrapbookInfo);
		}
		
		@Override
		public KeyEventHandler attachKeyListener(KeyEventHandler l) {
			return callback.registerKeyListener(l);
		}
	};

	/**
	 * Each edit builds a fresh ScrapbookEditView, bound with the value 2 and a null second
	 * argument, and adds it on top of this layout.
	 */
	private void showEditView() {
		editView = new ScrapbookEditView(getContext());
		editView.bind(scrapbookInfo,
				null,
				2, 
				menuControl, editListener);
		addView(editView);
		editView.showInfo();
	}

	private void hideEditView() {
		if (editView != null) {
			AppLogger.logDebug("hide scrapbookEditView");
			// Removes and releases the overlay so the next showEditView starts from a new
			// instance.
			removeView(editView);
			editView.release();
			editView = null;
		}
	}

	private void initViews(Context context) {
        Resources resource = context.getResources();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.scrapbook_detail_view, this);
		
		backButton = (TextView)findViewById(R.id.menu_screen_bookmarkdetail_button0);
		backButton.setText(resource.getString(R.string.scrap_button_back));
		backButton.setOnClickListener(clickListener);

		TextView tv = (TextView)findViewById(R.id.menu_screen_bookmarkdetail_title);
		tv.setText(resource.getString(R.string.scrapbook_detail_title));

		editButton = (TextView)findViewById(R.id.menu_screen_bookmarkdetail_button1);
		editButton.setText(resource.getString(R.string.scrap_button_edit));
		editButton.setOnClickListener(clickListener);

		thumbnailView = (ImageView)findViewById(R.id.scrapbook_detail_thumbnail);
		descriptionView = (TextView) findViewById(R.id.scrapbook_detail_memo);
		titleView = (TextView) findViewById(R.id.scrapbook_detail_name);

		setOnTouchListener(touchListener);

		// Starts INVISIBLE until show(); because updateDisplay calls this again, every rebuild
		// passes through INVISIBLE too.
		setVisibility(INVISIBLE);
	}

	/**
	 * 画面表示を更新する。<br>
	 * 
	 */
	private void updateDisplay(ScrapbookInfo info) {
		AppLogger.logDebug("[ScrapbookDetailView]update display");
		titleView.setText(scrapbookInfo.getContentTitle());
		descriptionView.setText(scrapbookInfo.getContentDescription());

		// Inflating again replaces every child, including an edit overlay still attached, and
		// wires the buttons again; show() at the end makes the rebuilt view visible.
		removeAllViews();
		initViews(getContext());
		setDispData(info);
		show();
	}

	private void setDispData(ScrapbookInfo info) {
		if (info == null) {
			return;
		}

		titleView.setText(info.getContentTitle());
		descriptionView.setText(info.getContentDescription());
		
		String thumbnailFilePath = info.getThumbnailFilePath();

		Bitmap bitmap = null;
		// Falls back to the logo drawable when there is no path or decodeFile returns null for a
		// missing or unreadable file.
		if (thumbnailFilePath != null) {
			bitmap = BitmapFactory.decodeFile(thumbnailFilePath);
		}
		
		if (bitmap != null) {
			thumbnailView.setImageBitmap(bitmap);
		} else {
			thumbnailView.setImageResource(R.drawable.logo1);
		}
	}

	public void release() {
		backButton.setOnClickListener(null);
		editButton.setOnClickListener(null);
		setOnTouchListener(null);

		// Hands the saved handler back through the callback, only when bind() captured one.
		if (callback != null) {
			if (registered) {
				callback.registerKeyListener(registeredKeyHandler);
			}
			callback = null;
		}

		menuControl = null;
		scrapbooks = null;
		
		removeAllViews();
	}

	public void hide() {
		setVisibility(GONE);
		if (menuControl != null) {
			menuControl.setKeyEventHandler(registeredKeyHandler);
		}
	}

	/**
	 * Only the first handler returned by setKeyEventHandler is saved, so binding again keeps the
	 * original for hide().
	 */
	public void bind(ScrapbookInfo scrapbookInfo, MenuControl menuControl, DetailCallback callback) {
		this.scrapbookInfo = scrapbookInfo;
		this.menuControl = menuControl;
		this.callback = callback;

		if (menuControl != null) {
			KeyEventHandler h = menuControl
					.setKeyEventHandler(keyListener);

			if (!registered) {
				registeredKeyHandler = h;
				registered = true;
			}
		}
		
		setDispData(this.scrapbookInfo);
	}

	public void show() {
		// Needs bind() to have supplied a non-null scrapbook, since its directory path and fields
		// are read here.
		File folder = new File(scrapbookInfo.getContentDirPath());
		
		AppLogger.logDebug("[ScrapbookDetailView] show contentID:"
				+ scrapbookInfo.getContentID() + ", folderPath:"
				+ folder.getParent()
				+ ", thumbPath:"
				+ scrapbookInfo
						.getThumbnailFilePath()
				+ ", title:"
				+ scrapbookInfo.getContentTitle()
				+ ", memo:"
				+ scrapbookInfo.getContentDescription());

		setVisibility(VISIBLE);
		if (menuControl != null) {
			menuControl.setKeyEventHandler(keyListener);
		}
	}

	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// While the edit overlay is showing, it is left in place and nothing is rebuilt.
		if (editView != null && editView.isShown()) {
			return;
		}
		
		// Built from the title and memo now on screen plus the stored thumbnail path; the rebuild
		// then inflates the layout under the new configuration.
		ScrapbookInfo newInfo = 
				new ScrapbookInfo(null, titleView.getText().toString(), null, scrapbookInfo.getThumbnailFilePath(), descriptionView.getText().toString());
		updateDisplay(newInfo);
	}

}
