/*
 * Manages a bar of two link buttons inflated into a container owned by the caller. addButton fills
 * the first button on the first call and the second button on every later call. Each filled button
 * gets a click listener that turns the id and url into a link entry; on click it either moves the
 * text handler to that entry or reports a viewer exception. reset hides both buttons and restarts
 * the count. setVisibleState records the wanted visibility, which refreshVisibility reapplies
 * after hide.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.error.ViewerException;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerLayoutCallbacks;

import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.AppEventBus;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class TextButtonBar {
    private static final int WIDTH_PORTRAIT = 66;
    private static final int WIDTH_LANDSCAPE = 66;
    private static final int PADDING = 13;
    private static final int HEIGHT_PORTRAIT = 55;
    private static final int HEIGHT_LANDSCAPE = 55;
    private static final int MARGIN_PORTRAIT = 88;
    private static final int MARGIN_LANDSCAPE = 88;
    private static final int TEXT_SIZE = 12;
    private static final int ICON_SIZE_PORTRAIT = 84;
    private static final int ICON_SIZE_LANDSCAPE = 84;

    private LinearLayout container;
    private BookmarkData dataListener;
    private ViewerLayoutCallbacks textHandler;
    private Button firstButton;
    private Button secondButton;
    /**
     * Counts showButton calls since construction or the last reset; 0 selects the first button and
     * any other value the second, so a third add overwrites the second button.
     */
    private int clickCount;
    private ViewerActivityControl exceptionListener;
    /**
     * Holds the last state passed to setVisibleState, starting as true; hide changes only the
     * container, never this flag.
     */
    private boolean visible = true;

    public TextButtonBar(LinearLayout container, Context context, ViewerLayoutCallbacks textHandler) {
        this.container = container;
        this.textHandler = textHandler;
        View view = LayoutInflater.from(context).inflate(R.layout.text_button_bar, null);
        this.firstButton = (Button) view.findViewById(R.id.text_button_first);
        this.secondButton = (Button) view.findViewById(R.id.text_button_second);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.firstButton.setVisibility(View.INVISIBLE);
        this.secondButton.setVisibility(View.INVISIBLE);
    }

    private void showButton(int id, String url) {
        Button button;
        if (clickCount == 0) {
            button = firstButton;
        } else {
            button = secondButton;
        }
        // A null or empty url hides the chosen button but still counts, so addButton(1, "")
        // followed by addButton(2, url) leaves the first button hidden and fills the second.
        if (url != null && url.length() > 0) {
            button.setOnClickListener(new TextButtonClickListener(id, url));
            button.setVisibility(android.view.View.VISIBLE);
        } else {
            button.setVisibility(android.view.View.INVISIBLE);
        }

        clickCount++;
    }

    public void addButton(int id, String url) {
        showButton(id, url);

        // The container is left invisible after each add; the bar appears again through
        // setVisibleState(true), or through refreshVisibility while the stored state is true.
        hide();
    }

    public boolean hasButtons() {
        return clickCount > 0;
    }

    public boolean isVisible() {
        return visible;
    }

    class TextButtonClickListener implements View.OnClickListener {
        private BookmarkData entry;

        public TextButtonClickListener(int id, String url) {
            // The entry is built once, when the listener is created, so a click always targets the
            // id and url that were given to addButton.
            entry = ViewerUtils.parseViewLink(ViewerUtils.makeKjviewerLink(id, url));
        }

        @Override
        public void onClick(View v) {
            if (textHandler != null) {
                AppLogger.logDebug("callTextBtn click");
                // The entry's end offset decides the outcome. When the handler has a view there,
                // the bookmark view is hidden, the stored data object is posted on the event bus
                // and the handler moves to that offset. Otherwise the exception below is raised,
                // but only if a listener has been set.
                if (textHandler.hasViewAt(entry.getEndOffset())) {
                    BookmarkManager2.getInstance(container.getContext()).hideView();
                    AppEventBus.getInstance().post(dataListener);
                    textHandler.moveToView(entry.getEndOffset(), entry,
                                  2);
                } else {
                    // ビュワー例外処理
                    if (exceptionListener != null) {
                        ViewerException exception =
                                new ViewerException(74015, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 何もしない
                                    }
                                });
                        exceptionListener.onViewerException(exception);
                    }
                }
            }
        }
    }

    public void reset() {
        firstButton.setVisibility(android.view.View.INVISIBLE);
        secondButton.setVisibility(android.view.View.INVISIBLE);
        // Restarting the count makes the next addButton fill the first button again.
        clickCount = 0;
    }

    public void requestLayoutNow() {
        container.requestLayout();
    }

    public void setExceptionListener(ViewerActivityControl listener) {
        exceptionListener = listener;
    }

    public void setEnabledState(boolean enabled) {
        container.setEnabled(enabled);
        firstButton.setEnabled(enabled);
        secondButton.setEnabled(enabled);
    }

    public void setDataListener(BookmarkData dataListener) {
        this.dataListener = dataListener;
    }

    public void setTextHandler(ViewerLayoutCallbacks handler) {
        textHandler = handler;
    }

    public void setVisibleState(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        this.visible = visible;
    }

    public void refreshVisibility() {
        // Reapplies the last state from setVisibleState, which undoes an earlier hide when that
        // state was true.
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void hide() {
        container.setVisibility(View.INVISIBLE);
    }
}
