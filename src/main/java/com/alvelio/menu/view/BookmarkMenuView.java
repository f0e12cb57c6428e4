/*
 * Builds a white, wrap-content popup holding a list with one row per bookmark colour from
 * BookmarkManager2. Each row shows a colour icon and a label that depend on whether the manager
 * already has that colour. The constructor fills the list once from createItems, and refreshItems
 * later rebuilds the rows from the manager's current state. Rows whose colour is present are
 * disabled, and a click on an enabled row reports only its list position to the registered
 * OnBookmarkListener.
 */
package com.alvelio.menu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;

@SuppressLint("ViewConstructor")
public class BookmarkMenuView extends LinearLayout {

    /**
     * Binds BookmarkItem rows to the bookmark_menu_item layout. iconView and labelView only hold
     * the views of the row bound last, so they carry no state between calls.
     */
    private static class BookmarkAdapter extends ArrayAdapter<BookmarkMenuView.BookmarkItem> {

        private ImageView iconView;
        private TextView labelView;
        private LayoutInflater inflater;

        public BookmarkAdapter(Context context) {
            super(context, R.layout.bookmark_menu_item);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Swaps the whole row set in place. ArrayAdapter's clear and addAll notify the list by
         * default, so the ListView redraws without needing a new adapter.
         */
        public void replaceItems(BookmarkMenuView.BookmarkItem[] newItems) {
            clear();
            addAll(newItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.bookmark_menu_item, null);
            }
            BookmarkMenuView.BookmarkItem item = getItem(position);
            if (item != null) {

                iconView = view.findViewById(R.id.bookmarkColorIcon);
                iconView.setBackgroundResource(item.getIconRes());
                labelView = view.findViewById(R.id.bookmarkMenuText);
                labelView.setText(item.getLabelRes());

                // Unchecked rows use a colour state list, so their text can follow the row's
                // pressed or selected state. Checked rows get one fixed marked colour.
                if (!item.isSelected()) {
                    labelView.setTextColor(ContextCompat.getColorStateList(view.getContext(), R.color.bookmark_item_text_selector));
                } else {
                    labelView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.bookmarkItemMarked));
                }

            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows whose colour is already checked report themselves disabled, so the list does
            // not treat them as clickable.
            return !BookmarkMenuView.BookmarkItem.isChecked((BookmarkMenuView.BookmarkItem) getItem(position));
        }

    }

    /**
     * Row data with no setters. id holds the colour index from BookmarkManager2, createItems
     * chooses both resource ids, and checked marks a colour the manager already has.
     */
    private static class BookmarkItem {

        private int id;
        private int iconRes;
        private int labelRes;
        private boolean checked;

        public BookmarkItem(int id, boolean checked, int iconRes, int labelRes) {

            this.id = id;
            this.checked = checked;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }

        public int getId() {
            return id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public boolean isSelected() {
            return checked;
        }

        static boolean isChecked(BookmarkMenuView.BookmarkItem item) {
            return item.checked;
        }

    }

    private BookmarkItem[] items;
    private OnBookmarkListener bookmarkListener;
    private BookmarkAdapter adapter;

    @SuppressWarnings("deprecation")
    public BookmarkMenuView(Context context) {
        super(context);

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
        final ListView bookmarkList = new ListView(context);
        bookmarkList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout baseLayout = new LinearLayout(context);
        // the list sits in a layout that carries the background
        baseLayout.addView(bookmarkList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // background behind the list
        baseLayout.setBackgroundColor(Color.BLACK);

        // A transparent cache hint keeps the list from painting a solid colour behind its rows
        // while it scrolls over the black background.
        bookmarkList.setCacheColorHint(Color.TRANSPARENT);
        bookmarkList.setVerticalFadingEdgeEnabled(true);

    		// createItems also stores its array in items, so getItemCount counts the same rows the
    		// adapter receives here.
    		items = createItems();
    		adapter = new BookmarkAdapter(context);
        for (BookmarkItem item : items) {
            adapter.add(item);
        }
        bookmarkList.setAdapter(adapter);

        bookmarkList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Clicks that come before a listener is set are ignored. Only the position is forwarded,
        // and rows follow COLOR_INDICES order, so position 2 is the third colour slot.
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (bookmarkListener != null) {
                    BookmarkMenuView.BookmarkItem whichItem = (BookmarkMenuView.BookmarkItem) ((ListView) parent).getItemAtPosition(position);
                    bookmarkListener.onItemSelected(position);
                }
            }
        });
        addView(baseLayout);
    }

    /**
     * Builds one item for each colour slot i from 0 to COLOR_COUNT - 1. The id is the colour index
     * at position i of COLOR_INDICES, checked comes from hasColor(i), and the label is
     * bm_item_checked or bm_item_normal to match. The new array replaces items, so each call also
     * changes what getItemCount counts.
     */
    public BookmarkItem[] createItems() {
    		items = new BookmarkItem[BookmarkManager2.COLOR_COUNT];
		for (int i = 0; i < BookmarkManager2.COLOR_COUNT; i++) {
			int colorIdx = BookmarkManager2.COLOR_INDICES.get(i);
			BookmarkManager2.ColorEntry entry = BookmarkManager2.getColorEntry(colorIdx);
			boolean checked = BookmarkManager2.getInstance(getContext()).hasColor(i);
			items[i] = new BookmarkItem(colorIdx, checked, checked?entry.getLabelRes() : entry.getIconRes(), checked? R.string.bm_item_checked : R.string.bm_item_normal);
		}
    		return items;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void refreshItems() {
        // Returns without doing anything while the adapter has not been created yet.
        if (adapter == null) return;
        adapter.replaceItems(createItems());
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public int getItemCount() {
        return items.length;
    }

    public void setOnBookmarkListener(OnBookmarkListener listener) {
        bookmarkListener = listener;
    }

    public interface OnBookmarkListener {
        public void onItemSelected(int index);
    }
}
