/*
 * Exercises scrapbooks in two ways: pages of an open XMDF book added to scrapbooks from the reader
 * menu, and ScrapbookActivity creating, copying, editing, showing or rejecting a scrapbook from
 * the extras it is started with. startShelf runs a ShelfHost before each test so the viewer's
 * requests to the shelf are answered. close tears down both activities, the shelf, and the static
 * state the viewer keeps between books. Scrapbooks are made through CallbackService as the shelf
 * makes them and counted with ScrapBookModuleManager.check_ScrapBook. find, shown and tapItem walk
 * the menu's view tree and are shared with MenuActionsTest.
 */
package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvelio.app.BookProperty;
import com.alvelio.app.ContentsInfo;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.doly.bookreader.controller.ShelfHost;
import com.alvelio.doly.dataservice.service.CallbackService;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.util.DolyMenuItemView;
import com.alvelio.menu.view.FooterBarView;
import com.alvelio.menu.view.ScrapAddRangeDialog;
import com.alvelio.menu.view.ScrapSelectBookView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.context.ExternalStorage;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.DefineScrap;
import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;
import jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager;
import jp.co.welrirel.android.xmdf.scrap.ScrapbookPageInfo;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Issues 5 (job 6), 6 (job 8) and 10 (jobs 6, 7): scrapbooks made and filled from an open book's
 * reader menu, and ScrapbookActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrapbookJobsTest {

    /**
     * The viewer activity built by openBookAndMenu; close destroys it if it is still alive.
     */
    private ActivityController<XmdfUIActivity> controller;

    /**
     * The robolectric.createActivityContexts value from before a test set it, put back by close;
     * null means the property was unset.
     */
    private String asked;

    /**
     * The ScrapbookActivity built by scrapbookActivity, destroyed the same way in close.
     */
    private ActivityController<ScrapbookActivity> scrapController;

    /** The shelf beneath the viewer: its ViewerModel answers what the viewer asks of the shelf. */
    private ShelfHost shelf;

    /** The scrapbooks the shelf opens the book with. */
    private final ArrayList<ScrapbookInfo> scrapbooks = new ArrayList<>();

    /** A scrapbook made as the shelf makes one (CallbackService.reportResult, type 0). */
    private static ScrapbookInfo shelfScrapbook(String id) throws Exception {
        // The folder under the application's files directory named by the scrapbook id.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scrapbook/" + id);
        // The result JSON carries the id, the folder path and the id again as title, with an empty
        // thumbnail and description.
        String json = "{\"ContentID\":\"" + id + "\",\"ContentPath\":\"" + dir.getPath()
                + "\",\"ThumbnailPath\":\"\",\"ContentTitle\":\"" + id + "\",\"ContentDescription\":\"\"}";
        // Only the parent scrapbook folder is created here.
        dir.getParentFile().mkdirs();
        ExternalStorage.setContext(RuntimeEnvironment.getApplication());
        new CallbackService(null).reportResult(0, 0, json, "");
        // The returned info points at the same folder and uses the id as both id and title.
        return new ScrapbookInfo(id, id, dir.getPath(), "", "");
    }

    /** The pages of a scrapbook, as the engine counts them. */
    private static long pages(ScrapbookInfo book) {
        // The engine checks the scrapbook's folder, and its volume count is the page count the
        // tests compare.
        CheckScrapbookInfo check = new CheckScrapbookInfo(book.getContentDirPath());
        ScrapBookModuleManager.check_ScrapBook(check);
        return check.getVolumeNum();
    }

    /** A four-page book opened with the intent OpenContents builds, scrapbooks on; then the MENU key. */
    private XmdfUIActivity openBookAndMenu() throws Exception {
        // The book file is written fresh as 4 * 1024 zero bytes on every open.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scrapsrc.book");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(new byte[4 * 1024]);
        }
        ContentsInfo info = new ContentsInfo();
        info.setContentsId("S0001");
        info.setMimeType("application/x-sharp-xmdf");
        info.setTitle("book");
        info.setContenstsFilepath(book.getPath());
        // The same list object is handed over, so scrapbooks a test added before this call reach
        // the viewer.
        BookProperty.getInstance().scrapbooks = scrapbooks;
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("ContentInfo", info)
                .putExtra("EnableScrapbook", true);
        // setProperty returns the old value, which close restores.
        asked = System.setProperty("robolectric.createActivityContexts", "true");
        // After setPid, Process.myPid returns 4321, so XmdfUIActivity.pid and the process id
        // agree.
        ShadowProcess.setPid(4321);
        XmdfUIActivity.pid = android.os.Process.myPid();
        controller = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup();
        // Runs the work that setup posted before the limit field is changed.
        idle();
        // the test begins behind the rental-limit check, which the engine stand-in never passes:
        // this book has no limit, so pages may go into scrapbooks
        Field limit = XmdfUIActivity.class.getDeclaredField("mHaveLimitInfo");
        limit.setAccessible(true);
        limit.setInt(controller.get(), 0);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
        return controller.get();
    }

    @Before
    public void startShelf() {
        // start returns the host, kept so close can stop it.
        shelf = new ShelfHost().start();
    }

    @After
    public void close() {
        // A controller is skipped if it is null because the test never built that activity, or if
        // its activity is already destroyed.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (scrapController != null && !scrapController.get().isDestroyed()) {
            scrapController.pause().stop().destroy();
        }
        shelf.stop();
        // A null saved value is written back as false.
        System.setProperty("robolectric.createActivityContexts", asked == null ? "false" : asked);
        // Removes any listener a test installed, so later tests do not record into it.
        FenroLorApi.getInstance().setOnNotifyFromViewerListener(null);
        // no scrapbooks left for the next book the viewer opens
        BookProperty.getInstance().scrapbooks = null;
        // Clears the manager's scrapbooks and any pending scrapbook request, so no scrapbook or
        // request carries over to the next test.
        ContentsManager.getInstance().setScrapbooks(new ArrayList<ScrapbookInfo>());
        RequestTrigger.getInstance().setPendingRequest(null, DefineScrap.SCRAPBOOK_REQUEST_TRIGGER_NONE);
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first: the view itself is checked, then each child in order; found is filled and
     * returned, so a call can start with a new list.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Returns the first view of the type that is shown anywhere in the current menu, so hidden
     * copies in other panels are passed over; the test fails if none is shown.
     */
    static <T extends View> T shown(Class<T> type) {
        for (T v : find(MenuManager.getInstance().getMenu(), type, new ArrayList<T>())) {
            if (v.isShown()) {
                return v;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** A tap on the menu item with this code, in the panel that shows it. */
    static void tapItem(int code) {
        // Items are matched on menuId, and only the first shown match is clicked; the test fails
        // if no shown item has the code.
        for (DolyMenuItemView item : find(MenuManager.getInstance().getMenu(), DolyMenuItemView.class,
                new ArrayList<DolyMenuItemView>())) {
            if (item.menuId == code && item.isShown()) {
                click(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + code);
    }

    /** A user's tap: only on a view that is shown and enabled. */
    private static void click(View view) {
        // A hidden or disabled view fails the assertion instead of being clicked, as a user could
        // not tap it.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        // Idling after every click lets the tap's posted work finish before the test checks the
        // result.
        idle();
    }

    @Test
    public void addPageFromTheMenu() throws Exception {
        // The scrapbook exists before the book opens and reaches the viewer through scrapbooks.
        ScrapbookInfo book = shelfScrapbook("scrapA");
        scrapbooks.add(book);
        XmdfUIActivity activity = openBookAndMenu();
        // tapItem clicks only shown items, so 29 is tapped before 30.
        tapItem(29);
        tapItem(30);
        // the chooser, with the book's scrapbook checked; "exec" adds the shown page to it
        ScrapSelectBookView chooser = shown(ScrapSelectBookView.class);
        click(chooser.findViewById(R.id.menu_screen_bookmarkdetail_button1));
        // One page added to a new scrapbook gives a count of 1.
        assertEquals(1, pages(book));
    }

    @Test
    public void addMoveFromTheMenuShowsTheFooterBar() throws Exception {
        ScrapbookInfo book = shelfScrapbook("scrapM");
        scrapbooks.add(book);
        XmdfUIActivity activity = openBookAndMenu();
        tapItem(29);
        tapItem(31);
        click(shown(ScrapSelectBookView.class).findViewById(R.id.menu_screen_bookmarkdetail_button1));
        assertEquals(1, pages(book));
        View window = activity.getWindow().getDecorView();
        // The footer bar is found in the window's decor view, not in the menu, and the first one
        // found is used.
        FooterBarView footer = find(window, FooterBarView.class, new ArrayList<FooterBarView>()).get(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // a tap on the bar ends the add-move
        click(footer.findViewById(ConstantAliases.IntAliasGroupH.footerBarContent));
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void addRangeFromTheMenu() throws Exception {
        ScrapbookInfo book = shelfScrapbook("scrapR");
        scrapbooks.add(book);
        openBookAndMenu();
        tapItem(29);
        tapItem(32);
        click(shown(ScrapSelectBookView.class).findViewById(R.id.menu_screen_bookmarkdetail_button1));
        // pages 2 to 3 of the four
        Dialog range = ShadowDialog.getLatestDialog();
        assertTrue(range instanceof ScrapAddRangeDialog);
        ((EditText) range.findViewById(ConstantAliases.IntAliasGroupH.scrapRangeStart)).setText("2");
        ((EditText) range.findViewById(ConstantAliases.IntAliasGroupH.scrapRangeEnd)).setText("3");
        click(range.findViewById(ConstantAliases.IntAliasGroupH.scrapRangeOk));
        // Pages 2 through 3 inclusive make two pages.
        assertEquals(2, pages(book));
    }

    @Test
    public void firstPageMakesTheBooksFirstScrapbook() throws Exception {
        // the shelf answers createScrapbookInfo with a new folder (data service action 1015)
        openBookAndMenu();
        tapItem(29);
        tapItem(30);
        // No scrapbook was handed over, so the manager's list holds only the one made for this
        // add.
        assertEquals(1, ContentsManager.getInstance().getScrapbooks().size());
        assertEquals(1, pages(ContentsManager.getInstance().getScrapbooks().get(0)));
        // the "adding" dialog shown while the scrapbook was made is gone with the add
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chooserCreatesAScrapbook() throws Exception {
        ScrapbookInfo book = shelfScrapbook("scrapC");
        scrapbooks.add(book);
        openBookAndMenu();
        tapItem(29);
        tapItem(30);
        click(shown(ScrapSelectBookView.class).findViewById(R.id.scrap_select_new_button));
        // the progress task runs on the viewer's executor, its result on the main looper
        for (int i = 0; i < 20 && ContentsManager.getInstance().getScrapbooks().size() < 2; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(2, ContentsManager.getInstance().getScrapbooks().size());
        // the one the shelf made beside scrapC (the viewer keeps its sample.lvf path)
        ScrapbookInfo made = ContentsManager.getInstance().getScrapbooks().stream()
                .filter(b -> !b.getContentID().equals("scrapC")).findFirst().get();
        // The pages file is looked for in the parent folder of the scrapbook's content path.
        assertTrue(new File(new File(made.getContentDirPath()).getParentFile(), "pages").isFile());
    }

    /** ScrapbookActivity started with the extras its onCreate reads (DefineScrap's keys). */
    private ScrapbookActivity scrapbookActivity(int mode, ScrapbookInfo info, ScrapbookInfo origin) {
        // mode, info and origin go under DefineScrap's keys; origin is null in every test here
        // except the copy.
        Intent intent = new Intent()
                .putExtra(DefineScrap.KEY_SCRAPBOOK_USER_ACTION_TYPE, mode)
                .putExtra(DefineScrap.KEY_SCRAPBOOK_INFO, info)
                .putExtra(DefineScrap.KEY_ORIGIN_SCRAPBOOK_INFO, origin);
        asked = System.setProperty("robolectric.createActivityContexts", "true");
        // setup runs create through resume, so onCreate has handled the request when the
        // controller returns.
        scrapController = Robolectric.buildActivity(ScrapbookActivity.class, intent).setup();
        idle();
        return scrapController.get();
    }

    @Test
    public void scrapbookActivityCreatesAScrapbook() {
        // the folder the shelf made for a new scrapbook (data service action 1015)
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scrapbook/scrapN");
        // The folder exists but is empty; the activity is expected to write the pages file into
        // it.
        dir.mkdirs();
        ScrapbookInfo info = new ScrapbookInfo("scrapN", "new book", dir.getPath(), "", "memo");
        ScrapbookActivity activity = scrapbookActivity(DefineScrap.SCRAPBOOK_USER_ACTION_NEW, info, null);
        assertTrue(new File(dir, "pages").isFile());
        // finished, back to the shelf with event type 3
        assertTrue(activity.isFinishing());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent going back to the shelf is started through the application and carries
        // viewerEventType 3.
        assertEquals(3, back.getIntExtra("viewerEventType", 0));
    }

    @Test
    public void scrapbookActivityCopiesAScrapbook() throws Exception {
        ScrapbookInfo origin = shelfScrapbook("scrapO");
        // A single page is added to the origin directly through the engine, so the copy has one
        // page to carry over.
        AddScrapPageDetailInfo page = new AddScrapPageDetailInfo();
        page.setStartPageInfo(new ScrapbookPageInfo(0, 0, 0, 1024));
        AddScrapPageInfo add = new AddScrapPageInfo();
        add.setScrapbookPath(origin.getContentDirPath());
        add.setAddPageInfoList(new ArrayList<>(List.of(page)));
        ScrapBookModuleManager.add_ScrapBookPage(1L, add, null, null, null);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scrapbook/scrapK");
        dir.mkdirs();
        ScrapbookInfo copy = new ScrapbookInfo("scrapK", "copy", dir.getPath(), "", "");
        scrapbookActivity(DefineScrap.SCRAPBOOK_USER_ACTION_COPY, copy, origin);
        // The copy counts the origin's one page.
        assertEquals(1, pages(copy));
    }

    @Test
    public void scrapbookActivityEditsAScrapbook() throws Exception {
        List<ScrapbookInfo> updated = new ArrayList<>();
        // A dynamic proxy records the ScrapbookInfo of each updateScrapbook call and answers null
        // to every call.
        FenroLorApi.getInstance().setOnNotifyFromViewerListener((FenroLorApi.OnNotifyFromViewerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {FenroLorApi.OnNotifyFromViewerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("updateScrapbook")) {
                        updated.add((ScrapbookInfo) args[0]);
                    }
                    return null;
                }));
        ScrapbookInfo book = shelfScrapbook("scrapT");
        // Only the info handed to the activity carries the new title; the shelf learns of it
        // through the listener.
        book.setContentTitle("renamed");
        ScrapbookActivity activity = scrapbookActivity(DefineScrap.SCRAPBOOK_USER_ACTION_EDIT, book, null);
        // the new title goes to the shelf's updateScrapbook (ViewerModel keeps nothing of it), and
        // the activity goes back to the shelf
        assertEquals("renamed", updated.get(0).getContentTitle());
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("viewerEventType", 0));
    }

    @Test
    public void scrapbookActivityRejectsAnIncompleteRequest() {
        // an edit needs a title
        ScrapbookInfo info = new ScrapbookInfo("scrapE", "", "/nowhere", "", "");
        ScrapbookActivity activity = scrapbookActivity(DefineScrap.SCRAPBOOK_USER_ACTION_EDIT, info, null);
        // The rejection is read from the activity's pendingError, not from a started intent.
        assertEquals(77026, activity.pendingError.getCode());
    }

    @Test
    public void scrapbookActivityShowsAScrapbook() throws Exception {
        ScrapbookInfo book = shelfScrapbook("scrapD");
        ScrapbookActivity activity = scrapbookActivity(DefineScrap.SCRAPBOOK_USER_ACTION_DETAIL, book, null);
        // Detail mode builds scrapView and puts it on screen.
        assertNotNull(activity.scrapView);
        assertTrue(activity.scrapView.isShown());
    }
}
