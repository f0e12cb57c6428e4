package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvelio.app.BookProperty;
import com.alvelio.app.ContentsInfo;
import com.alvelio.app.Dictionary;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectFrameLayout;

/**
 * Issue 19: the dictionary search from a selection (the dictionaries the shelf hands over) and in
 * a dictionary book, on the engine stand-in (a dictionary file starts with "#dictionary", then
 * one entry a line: headword, tab, explanation).
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryJobsTest {

    private static final String DICT_MIME = "application/x-sharp-xmdf-dict";

    private OpenedBook opened;

    @After
    public void close() {
        if (opened != null) {
            opened.close();
        }
        BookProperty.getInstance().additionalDictionaries = new ArrayList<>();
    }

    private static String dictionary(String entries) {
        return "#dictionary\n" + entries;
    }

    /** Opens the book as the shelf does, with the dictionaries it names handed over. */
    private XmdfBookView open(String mime, byte[] body, String... dictionaries) throws Exception {
        ContentsInfo info = OpenedBook.bookInfo(mime, body);
        android.content.Intent intent = OpenedBook.shelfIntent(info);
        ArrayList<Dictionary> dicts = new ArrayList<>();
        for (String entries : dictionaries) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dict" + dicts.size() + ".book");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(dictionary(entries).getBytes("UTF-8"));
            }
            dicts.add(new Dictionary("", "dict", file.getPath()));
        }
        BookProperty.getInstance().additionalDictionaries = dicts;
        opened = new OpenedBook(intent);
        return (XmdfBookView) opened.activity.mContentView;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private void selectAndLookUp(XmdfBookView view) throws Exception {
        XmdfBookViewJobsTest.selectFirstFourChars(view);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(XmdfBookViewJobsTest.clickMenuItem((View) XmdfBookViewJobsTest.field(view, "charSelectLayout"),
                context.getString(jp.co.welrirel.util.R.string.char_select_menu_dict)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // issue 18 job 3: a word with two entries lists both; a tap on the second shows its entry in
    // the window: the dictionary book opened at the entry's page
    @Test
    public void aTappedRowShowsItsEntryInTheDictionaryBook() throws Exception {
        StringBuilder entries = new StringBuilder("Alpha\tthe first letter\n");
        while (entries.length() < 1100) {
            entries.append("Beta\tthe second letter\n");
        }
        entries.append("Alphabet\tthe letters of a language\n");
        XmdfBookView view = open(ContentsManager.XMDF_MIME, XmdfBookViewJobsTest.text("Alpha Beta"), entries.toString());
        selectAndLookUp(view);
        ListView window = (ListView) XmdfBookViewJobsTest.field(opened.find(ItemViewContract.class), "dictWindow");
        assertEquals("Alpha the first letter Alphabet the letters of a language ", texts(window));
        XmdfBookViewJobsTest.tapOnWindow(opened.activity, window.getChildAt(1));
        SearchResultXMDFView entry = opened.find(SearchResultXMDFView.class);
        assertTrue(entry.isShown());
        assertEquals(1, ((XmdfUIBase) XmdfBookViewJobsTest.field(entry, "uiBase")).getBookMark().getBlockNo());
    }

    // issue 23 job 4: BACK closes the dictionary window, and then the entry shown from one of its
    // rows, before it closes the book
    @Test
    public void backClosesTheDictionaryWindowAndItsEntry() throws Exception {
        XmdfBookView view = open(ContentsManager.XMDF_MIME, XmdfBookViewJobsTest.text("Alpha Beta"),
                "Alpha\tthe first letter\n");
        ItemViewContract dictionary = opened.find(ItemViewContract.class);
        ListView window = (ListView) XmdfBookViewJobsTest.field(dictionary, "dictWindow");
        SearchResultXMDFView entry = (SearchResultXMDFView) XmdfBookViewJobsTest.field(dictionary, "entryView");
        for (boolean tapRow : new boolean[] {false, true}) {
            selectAndLookUp(view);
            if (tapRow) {
                XmdfBookViewJobsTest.tapOnWindow(opened.activity, window.getChildAt(0));
                assertTrue(entry.isShown());
            }
            assertTrue(window.isShown() || entry.isShown());
            opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            opened.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(window.isShown());
            assertFalse(entry.isShown());
            assertFalse(opened.activity.isFinishing());
        }
    }

    // job 1: a word no dictionary holds shows the no-match message
    @Test
    public void anAbsentWordShowsTheNoMatchMessage() throws Exception {
        XmdfBookView view = open(ContentsManager.XMDF_MIME, XmdfBookViewJobsTest.text("Alpha Beta"),
                "Beta\tthe second letter\n");
        selectAndLookUp(view);
        assertEquals(RuntimeEnvironment.getApplication().getString(jp.co.welrirel.util.R.string.noMatchMessageId),
                ShadowToast.getTextOfLatestToast());
        View window = (View) XmdfBookViewJobsTest.field(opened.find(ItemViewContract.class), "dictWindow");
        assertFalse(window.isShown());
    }

    // job 2: a dictionary book shows its search box; a tap on it opens the search panel, a word
    // typed there lists the book's hits and the hit tapped shows its page without the panel
    @Test
    public void aDictionaryBookSearchesItsWordsAndJumpsToAHit() throws Exception {
        StringBuilder body = new StringBuilder();
        while (body.length() < 1500) {
            body.append("Beta\tthe second letter\n");
        }
        body.append("Gamma\tthe third letter\n");
        XmdfBookView view = open(DICT_MIME, dictionary(body.toString()).getBytes("UTF-8"));
        DictSearchView2 search = opened.find(DictSearchView2.class);
        assertTrue(search.isShown());
        // the viewer's black layer, up while the book opens, no longer covers the page
        assertFalse(opened.find(EffectFrameLayout.class).isShown());
        EditText box = opened.find(DictAppEditAreaView.class).getEditText();
        int[] at = new int[2];
        box.getLocationInWindow(at);
        XmdfBookViewJobsTest.tap(opened.activity.getWindow().getDecorView(), at[0] + 10, at[1] + 10);
        DictListView panel = opened.find(DictListView.class);
        assertNotNull(panel);
        ((DictAppEditAreaView) panel.findViewById(jp.co.welrirel.util.R.id.dict_search_area)).getEditText().setText("Gamma");
        shadowOf(Looper.getMainLooper()).idle();
        ListView hits = panel.findViewById(jp.co.welrirel.util.R.id.dict_result_search_list);
        assertEquals(1, hits.getCount());
        // a tap on the hit shows its page in the preview, a tap on the preview opens it
        View decor = opened.activity.getWindow().getDecorView();
        View row = hits.getChildAt(0);
        row.getLocationInWindow(at);
        XmdfBookViewJobsTest.tap(decor, at[0] + 10, at[1] + row.getHeight() / 2);
        View preview = panel.findViewById(jp.co.welrirel.util.R.id.dict_preview);
        preview.getLocationInWindow(at);
        XmdfBookViewJobsTest.tap(decor, at[0] + preview.getWidth() / 2, at[1] + preview.getHeight() / 2);
        assertEquals(1, view.getCurrentRate());
        // the hit's page is a search result: the panel and the search box are gone from over it
        assertFalse(panel.isShown());
        assertFalse(box.isShown());
    }

    /** Opens the dictionary book and taps its search box, which opens the search panel. */
    private DictListView openSearchPanel(String body) throws Exception {
        open(DICT_MIME, dictionary(body).getBytes("UTF-8"));
        EditText box = opened.find(DictAppEditAreaView.class).getEditText();
        int[] at = new int[2];
        box.getLocationInWindow(at);
        XmdfBookViewJobsTest.tap(opened.activity.getWindow().getDecorView(), at[0] + 10, at[1] + 10);
        return opened.find(DictListView.class);
    }

    // job 2: a word with more hits than the engine hands over at once lists them all
    @Test
    public void aDictionaryBookListsHitsPastTheFirstPages() throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            body.append("Gamma\tthe third letter\n");
        }
        DictListView panel = openSearchPanel(body.toString());
        ((DictAppEditAreaView) panel.findViewById(jp.co.welrirel.util.R.id.dict_search_area)).getEditText().setText("Gamma");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ListView) panel.findViewById(jp.co.welrirel.util.R.id.dict_result_search_list)).getCount());
    }

    // job 2: the search view cleared with the book and shown again holds one preview of its box
    @Test
    public void aClearedSearchViewShownAgainKeepsOnePreview() throws Exception {
        openSearchPanel("Gamma\tthe third letter\n");
        DictSearchView2 search = opened.find(DictSearchView2.class);
        int children = search.getChildCount();
        ItemViewContract dictionary = opened.find(ItemViewContract.class);
        dictionary.close();
        dictionary.getOnRequestSearchListener().onRequestSearch(
                (XmdfUIBase) XmdfBookViewJobsTest.field(opened.activity.mContentView, "uiBase"));
        assertEquals(children, search.getChildCount());
    }
}
