/*
 * Builds IndexTreeList items from content-list DAOs that carry only a caption and a hierarchy
 * level, and checks that buildItems links a child to the row above it. It then shows the items and
 * checks the rows: one row per item, a child row collapsed to zero height, a hierarchy image on
 * the parent row, and a click that reports the item's position to the listener. The list is
 * released at the end.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;

/** The table of contents the reader menu's IndexView shows: nested rows, folded children, a tap picks a row. */
@RunWith(RobolectricTestRunner.class)
public class IndexTreeListTest {

    /**
     * Level 1 is a top row; a level 2 entry nests under the level 1 entry before it, as the parent
     * assert below shows.
     */
    private static Daotbl_contentlist entry(String caption, int level) throws Exception {
        Daotbl_contentlist dao = new Daotbl_contentlist();
        dao.setCOLV_caption(caption);
        dao.setCOLV_hierarchy(level);
        return dao;
    }

    @Test
    public void rowsNestAndATapReportsItsPosition() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DaoBase> daos = new ArrayList<>();
        daos.add(entry("Chapter 1", 1));
        daos.add(entry("Section 1.1", 2));
        daos.add(entry("Chapter 2", 1));
        ArrayList<IndexTreeList.IndexItem> items = IndexTreeList.IndexItem.buildItems(daos);
        assertEquals(items.get(0), items.get(1).parent);

        IndexTreeList list = new IndexTreeList(activity);
        activity.setContentView(list);
        // A one-element array lets the lambda store the position; -1 means the listener has not
        // been called.
        final int[] picked = {-1};
        list.setOnIndexTreeListListener(position -> picked[0] = position);
        list.setItems(items);
        // Called after setItems and the listener are set, so the rows are built from these items
        // and carry the click handling.
        list.refreshViews();

        ViewGroup rows = list.findViewById(R.id.rows_index_tree_layout);
        assertEquals(3, rows.getChildCount());
        assertEquals("Section 1.1",
                ((TextView) rows.getChildAt(1).findViewById(R.id.indextree_caption)).getText().toString());
        // The child row starts folded: its height is 0 while its chapter is closed.
        assertEquals(0, rows.getChildAt(1).getLayoutParams().height);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.indextree_hierarchy_image).getVisibility());

        rows.getChildAt(2).performClick();
        // The reported position is the index in items, so the third row reports 2.
        assertEquals(2, picked[0]);
        list.release();
    }
}
