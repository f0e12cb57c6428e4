/*
 * End-to-end Robolectric tests of the reader menu. openMenu writes a four-page book to a temporary
 * folder, starts XmdfUIActivity with the shelf's intent after granting permissions, presses MENU
 * and keeps the ReaderMenuView that MenuManager's singleton returns. Every test must call openMenu
 * first, because the key, tap, item, click and titleButton helpers read the activity and menu
 * fields it sets. Input goes through the activity's dispatchKeyEvent and dispatchTouchEvent at
 * window coordinates, and each helper idles the main looper afterwards so posted work has run
 * before the asserts. tearDown pauses, stops and destroys the activity unless it is already
 * destroyed.
 */
package com.alvelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvelio.app.ContentsInfo;
import com.alvelio.menu.util.DolyMenuItemView;
import com.alvelio.menu.view.BookmarkMenuView;
import com.alvelio.menu.view.BrightnessControlView;
import com.alvelio.menu.view.DolyPageMoveMenuView;
import com.alvelio.menu.view.MarkerListView;
import com.alvelio.menu.view.NaviPalet;
import com.alvelio.menu.view.TextSearchPalette;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;
import jp.co.welrirel.xmdf.xmdfng.menu.TitleBar;

/**
 * Issue 10: the reader menu of a book opened the way the shelf opens it (OpenContents' intent to
 * XmdfUIActivity), opened by the MENU key and driven through MenuCallbackAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuJobsTest {

    /**
     * JUnit creates the folder before each test and deletes it, with the book file inside,
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null when a test fails before openMenu builds the activity; tearDown checks for that
     * case.
     */
    private ActivityController<XmdfUIActivity> controller;
    private XmdfUIActivity activity;
    /**
     * Fetched once, right after the first MENU press. Tests that press MENU again and keep using
     * this field rely on MenuManager handing back the same view.
     */
    private ReaderMenuView menu;

    /** Opens a four-page book as the shelf does, then the menu with the MENU key. */
    private void openMenu() throws Exception {
        File book = folder.newFile("book.book");
        // Four zero-filled 1024-byte blocks. The search tests expect rate() to report pages 1 and
        // 3 for the words written at offsets 1034 and 3082, one page per block.
        byte[] body = new byte[4 * 1024];
        // "needle" stands on the second and the fourth page
        System.arraycopy("needle".getBytes("US-ASCII"), 0, body, 1024 + 10, 6);
        System.arraycopy("needle".getBytes("US-ASCII"), 0, body, 3 * 1024 + 10, 6);
        // Try-with-resources closes the stream, so the whole file is on disk before the activity
        // opens it.
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(body);
        }
        // the extras OpenContents.buildViewerIntent gives a normal book
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("0001");
        info.setMimeType("application/x-sharp-xmdf");
        info.setTitle("book");
        info.setContenstsFilepath(book.getPath());
        Intent intent = OpenedBook.shelfIntent(info).putExtra("EnableScrapbook", true);
        // the host's part (the build gives activities display contexts): a process id, and what
        // MainActivity.showViewerActivity sets
        ShadowProcess.setPid(4321);
        XmdfUIActivity.pid = android.os.Process.myPid();
        // the user grants what the viewer asks for
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the package's manifest requests, read through PackageManager
        // with GET_PERMISSIONS, before the activity is created.
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs whatever startup posted, before the MENU key is sent.
        controller = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        key(KeyEvent.KEYCODE_MENU);
        // Read only after the key, so it is the menu that this MENU press opened.
        menu = MenuManager.getInstance().getMenu();
    }

    /**
     * Sends both halves of a press, down then up, then idles the looper so the posted effects of
     * either half are in place.
     */
    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper();
    }

    /**
     * DOWN and UP at the same point, 50 ms apart, with no movement in between, so the pair reads
     * as a tap rather than a drag.
     */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The first shown view of the type under root. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The item panel's entry for the menu code. */
    private DolyMenuItemView item(int code) {
        // The entries sit in the last child of the panel's first child. For example, if that first
        // child holds three children, the entry row is the one at index 2.
        ItemPanelView items = find(menu, ItemPanelView.class);
        ViewGroup row = (ViewGroup) ((ViewGroup) items.getChildAt(0)).getChildAt(((ViewGroup) items.getChildAt(0)).getChildCount() - 1);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child of the row is cast to DolyMenuItemView and matched by menuId. A code
            // with no entry fails the test with the code in the message.
            DolyMenuItemView item = (DolyMenuItemView) row.getChildAt(i);
            if (item.menuId == code) {
                return item;
            }
        }
        throw new AssertionError("no item " + code);
    }

    /** Taps the item panel's entry for the menu code, as a user does. */
    private void tapItem(int code) {
        click(item(code));
    }

    /** A user's tap at the view's place on the window: a view shown over it takes the tap. */
    private void click(View view) {
        // Fails at once if the view is hidden or disabled, since a tap at its place would not
        // reach it.
        assertTrue(view.isShown() && view.isEnabled());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Taps the centre of the view's rectangle in the window instead of calling performClick,
        // so whatever is drawn on top there gets the event. For example, a view at (100, 200)
        // sized 80x40 is tapped at (140, 220).
        tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** The title bar's buttons: [0] back to the library, [1] the title button. */
    private android.widget.Button titleButton(int which) {
        // The parent of the first shown Button under the TitleBar is taken as the bar holding all
        // the title buttons.
        ViewGroup bar = (ViewGroup) find(find(menu, TitleBar.class), android.widget.Button.class).getParent();
        int seen = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only Button children are counted. seen++ compares before it increments, so which=0
            // returns the first Button and which=1 the second; a bar with fewer buttons ends in
            // AssertionError.
            if (bar.getChildAt(i) instanceof android.widget.Button && seen++ == which) {
                return (android.widget.Button) bar.getChildAt(i);
            }
        }
        throw new AssertionError();
    }

    @After
    public void tearDown() {
        // Skips when openMenu never built the activity, or when a test already destroyed it.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    // job 1: the overlay opens by the MENU key and closes by the back key and by a tap outside it
    @Test
    public void overlayOpensAndClosesByBackKeyAndOutsideTap() throws Exception {
        openMenu();
        assertTrue(MenuManager.getInstance().isLoaded());
        assertNotNull(find(menu, TitleBar.class));
        assertNotNull(find(menu, ItemPanelView.class));
        assertNotNull(find(menu, ButtonPanelView.class));
        assertNotNull(find(menu, NaviPalet.class));
        // BACK closes only the overlay: the menu unloads while the activity keeps running.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(MenuManager.getInstance().isLoaded());
        assertFalse(activity.isFinishing());

        // The same menu view is shown again on the second MENU press.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(menu.isShown());
        View root = activity.getWindow().getDecorView();
        // The decor view's centre serves as the outside point. The asserts require that no menu
        // panel covers the screen centre and that this tap both unloads the menu and sets it GONE.
        tap(root.getWidth() / 2f, root.getHeight() / 2f);
        assertFalse(MenuManager.getInstance().isLoaded());
        assertEquals(View.GONE, menu.getVisibility());
    }

    // job 2: the title button opens the page-move menu on its marker list; the index tab stays
    // off for a book without a contents list (menu code 0 unset: no index items); the title bar's
    // buttons and the return button show their words
    @Test
    public void pageMoveMenuShowsMarkerListAndIndexTabs() throws Exception {
        openMenu();
        // Button length() is the length of its text, so both title buttons must show words.
        assertTrue(titleButton(0).length() > 0 && titleButton(1).length() > 0);
        // Title button 1 is the title button; it opens the page-move menu in page mode.
        click(titleButton(1));
        DolyPageMoveMenuView pageMove = MenuManager.getInstance().getPageMoveMenuView();
        assertTrue(pageMove.isMenuShown());
        assertEquals(DolyPageMoveMenuView.MODE_PAGE, pageMove.getMode());
        assertNotNull(find(pageMove, MarkerListView.class));
        View index = pageMove.findViewById(ConstantAliases.IntAliasGroupH.MODE_INDEX_BUTTON);
        assertTrue(index.isShown());
        assertFalse(index.isEnabled());
        // The page-move menu's CommonButton must show non-empty text on its return button.
        assertTrue(find(pageMove, com.alvelio.menu.view.CommonButton.class).returnButton.length() > 0);
        key(KeyEvent.KEYCODE_BACK);
    }

    // job 3: the bookmark item opens the colour picker; picking a colour adds a bookmark of that
    // colour on the current page, after which the colour shows as taken; selecting the bookmark in
    // the page-move menu's list jumps back to its page
    @Test
    public void bookmarkColourPickerAddsABookmark() throws Exception {
        openMenu();
        // Menu code 12 is the bookmark entry of the item panel.
        tapItem(12);
        BookmarkMenuView picker = find(menu, BookmarkMenuView.class);
        assertNotNull(picker);
        android.widget.ListView colours = find(picker, android.widget.ListView.class);
        // The picker lists one row for each of BookmarkManager2.COLOR_COUNT colours, and colour 0
        // is free before any bookmark exists.
        assertEquals(BookmarkManager2.COLOR_COUNT, colours.getCount());
        assertTrue(colours.getAdapter().isEnabled(0));
        // each colour shows as its own swatch on the picker's black list
        java.util.Set<Integer> shown = new java.util.HashSet<>();
        // Only the child rows that are laid out are checked, which can be fewer than getCount().
        // Each swatch must be opaque and not black, and Set.add returning false would catch a
        // colour shown twice.
        for (int i = 0; i < colours.getChildCount(); i++) {
            int colour = swatch(colours.getChildAt(i).findViewById(jp.co.welrirel.util.R.id.bookmarkColorIcon));
            assertTrue(android.graphics.Color.alpha(colour) == 255 && colour != android.graphics.Color.BLACK && shown.add(colour));
        }
        // The swatch colour is read before the click, because picking closes the menu.
        int picked = swatch(colours.getChildAt(0).findViewById(jp.co.welrirel.util.R.id.bookmarkColorIcon));
        click(colours.getChildAt(0));
        // Advances two seconds of looper time, so delayed work started by the pick has run before
        // the asserts.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(MenuManager.getInstance().isLoaded());
        assertTrue(BookmarkManager2.getInstance(activity).hasColor(0));
        // the page's bookmark icon shows the picked colour
        assertEquals(picked, swatch(find(activity.getWindow().getDecorView(), BookmarkManager2.BookmarkIconView.class).getIconview()));

        key(KeyEvent.KEYCODE_MENU);
        tapItem(12);
        colours = find(find(menu, BookmarkMenuView.class), android.widget.ListView.class);
        // After the pick, colour 0's row is disabled, so the same colour cannot be chosen twice.
        assertFalse(colours.getAdapter().isEnabled(0));
        key(KeyEvent.KEYCODE_BACK);

        // away from the page, then back by selecting the bookmark in the page-move menu's list
        key(KeyEvent.KEYCODE_PAGE_DOWN);
        assertTrue(rate() > 0);
        key(KeyEvent.KEYCODE_MENU);
        click(titleButton(1));
        // the list loads after a delay, on a background task
        android.widget.ListView marks = null;
        // Polls for up to two seconds of wall time. Each round advances the main looper 100 ms and
        // then sleeps 20 ms so the background task can post its rows. marks keeps whatever the
        // last round found, and the asserts below fail if the list never filled.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            marks = find(find(menu, MarkerListView.class), android.widget.ListView.class);
            if (marks.getChildCount() > 0) {
                break;
            }
            Thread.sleep(20);
        }
        // row 0 is the list's header; row 1 the bookmark, listed in the colour it was picked in
        assertTrue(marks.getChildAt(1).isShown() && marks.getAdapter().isEnabled(1));
        assertEquals(picked, swatch(marks.getChildAt(1).findViewById(jp.co.welrirel.util.R.id.markIconId)));
        // Selecting the bookmark must bring the book back to page 0, where the bookmark was added.
        click(marks.getChildAt(1));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, rate());
    }

    /** The colour in the middle of a swatch's picture (its image, else its background). */
    private static int swatch(android.widget.ImageView icon) {
        // Uses the image when there is one, else the background. Either must be a BitmapDrawable,
        // or the cast throws ClassCastException.
        android.graphics.drawable.Drawable picture = icon.getDrawable() != null ? icon.getDrawable() : icon.getBackground();
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) picture).getBitmap();
        // Samples the centre pixel; for example, a 40x40 bitmap is read at (20, 20).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int rate() {
        // The current page as the shown XmdfBookView reports it: 0 when the book opens, and 1 or 3
        // for the pages holding the word.
        return find(activity.getWindow().getDecorView(), XmdfBookView.class).getCurrentRate();
    }

    // job 4: the search item opens the palette; a word is searched from the current page, then
    // the next and the previous hits are found; the back key closes palette and menu
    @Test
    public void searchPaletteFindsNextAndPreviousHits() throws Exception {
        openMenu();
        assertEquals(0, rate());
        // Menu code 2 is the search entry.
        tapItem(2);
        TextSearchPalette palette = find(menu, TextSearchPalette.class);
        assertTrue(palette.isPaletteVisible());
        ((android.widget.EditText) palette.findViewById(ConstantAliases.IntAliasGroupH.searchEditText)).setText("needle");
        View next = palette.findViewById(ConstantAliases.IntAliasGroupH.nextButton);
        View prev = palette.findViewById(ConstantAliases.IntAliasGroupH.prevButton);
        // From page 0, next finds page 1 and then page 3, passing over page 2, which has no hit;
        // prev then goes back to page 1.
        click(next);
        assertEquals(1, rate());
        click(next);
        assertEquals(3, rate());
        click(prev);
        assertEquals(1, rate());
        // A single BACK closes both the palette and the menu.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(MenuManager.getInstance().isLoaded());
        assertFalse(palette.isShown());
    }

    // job 4: the palette's start button turns on once a search has moved the page from where it
    // began; a tap on it returns there, and the palette searches on from that page
    @Test
    public void searchStartButtonReturnsToWhereTheSearchBegan() throws Exception {
        openMenu();
        tapItem(2);
        TextSearchPalette palette = find(menu, TextSearchPalette.class);
        ((android.widget.EditText) palette.findViewById(ConstantAliases.IntAliasGroupH.searchEditText)).setText("needle");
        View next = palette.findViewById(ConstantAliases.IntAliasGroupH.nextButton);
        View start = palette.findViewById(ConstantAliases.IntAliasGroupH.startPosButton);
        // The start button is off while the search has not moved the page.
        assertFalse(start.isEnabled());
        click(next);
        click(next);
        assertEquals(3, rate());
        // Returns to page 0 and switches the start button off again.
        click(start);
        assertEquals(0, rate());
        assertFalse(start.isEnabled());
        // The next search runs on from page 0, so it finds page 1 again and the start button comes
        // back on.
        click(next);
        assertEquals(1, rate());
        assertTrue(start.isEnabled());
    }

    // job 5: the brightness item opens the brightness panel, whose max and min buttons set the
    // window and the system brightness (the rotation item: MenuActionsTest)
    @Test
    public void brightnessPanelSetsWindowAndSystemBrightness() throws Exception {
        // a device always holds a screen brightness
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        // Menu code 22 is the brightness entry; the system value of 128 was stored before the menu
        // was opened.
        openMenu();
        tapItem(22);
        BrightnessControlView brightness = find(menu, BrightnessControlView.class);
        assertNotNull(brightness);
        // The max button writes 255 to the system setting and 1.0 to the window's
        // screenBrightness.
        click(brightness.findViewById(ConstantAliases.ViewIds.brightness_max_value));
        assertEquals(255, android.provider.Settings.System.getInt(activity.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        // For the min button only the window value is checked, against an upper bound of 0.2.
        click(brightness.findViewById(ConstantAliases.ViewIds.brightness_min_value));
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 0.2f);
    }

    // job 5: the settings item opens the settings panel; with volume-key paging on (a shelf
    // setting), its volume item opens the volume palette
    @Test
    public void settingsItemOpensTheSettingsPanelAndTheVolumePalette() throws Exception {
        // The setting is written before openMenu, so the menu is built with volume-key paging
        // already on.
        jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings settings =
                new jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings(RuntimeEnvironment.getApplication());
        settings.setVolumeKeyEnabled(true);
        try {
            openMenu();
                // Menu code 10001 is the settings entry.
                tapItem(10001);
            com.alvelio.menu.view.SettingMenuPanel panel = find(menu, com.alvelio.menu.view.SettingMenuPanel.class);
            assertNotNull(panel);
            // Every entry with menuId 4 in the settings panel is clicked, if there is more than
            // one.
            for (DolyMenuItemView item : all(panel)) {
                if (item.menuId == 4) {
                    click(item);
                }
            }
            assertNotNull(find(menu, jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette.class));
        } finally {
            // The finally block turns volume-key paging off again even when an assert fails.
            settings.setVolumeKeyEnabled(false);
        }
    }

    /**
     * Collects every DolyMenuItemView depth-first, shown or not. Unlike find, it does not look
     * inside a matched item.
     */
    private static java.util.List<DolyMenuItemView> all(View root) {
        java.util.List<DolyMenuItemView> found = new java.util.ArrayList<>();
        if (root instanceof DolyMenuItemView) {
            found.add((DolyMenuItemView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    // job 6: the button panel's library buttons leave the viewer for the shelf; each of its
    // buttons shows its word on one line
    @Test
    public void libraryButtonsReturnToTheShelf() throws Exception {
        openMenu();
        ButtonPanelView buttons = find(menu, ButtonPanelView.class);
        ViewGroup row = buttons.findViewById(jp.co.welrirel.util.R.id.menu_button_panel_root);
        for (int i = 0; i < row.getChildCount(); i++) {
            android.widget.TextView button = (android.widget.TextView) row.getChildAt(i);
            // Each child of the panel row is cast to TextView, and each must be shown, have a real
            // width and fit its word on one line.
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getLineCount() == 1);
        }
        click(buttons.findViewById(ConstantAliases.IntAliasGroupH.x0));
        // getNextStartedActivity returns the intent the app asked to start. If nothing was started
        // it is null, and getComponent fails the test.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.alvelio.doly.bookreader.controller.MainActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
