/*
 * Opens a book in XmdfUIActivity the way the shelf does and keeps the activity for a test.
 * bookInfo writes the book file and describes it, and shelfIntent resets BookProperty's bookmark
 * and scrapbook state and builds the launch intent. The Intent constructor sets process-wide
 * settings, starts the activity and drains the main looper. find searches the window's views
 * depth-first for a type, and close tears the activity down and restores the system property that
 * was changed, so every instance must be closed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alvelio.app.BookProperty;
import com.alvelio.app.ContentsInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * A book opened in XmdfUIActivity by the intent the shelf builds (as XmdfUIActivityJobsTest does),
 * for the tests of the views the viewer creates.
 */
public final class OpenedBook implements AutoCloseable {

    public final ActivityController<XmdfUIActivity> controller;

    public final XmdfUIActivity activity;

    /**
     * The previous value of robolectric.createActivityContexts, or null if it was unset; close
     * puts it back.
     */
    private final String asked;

    /**
     * Opens a book of 4 KiB of zero bytes with the given MIME type.
     */
    public OpenedBook(String mime) throws Exception {
        this(shelfIntent(mime));
    }

    /** The intent OpenContents builds for a four-page book on the engine stand-in. */
    private static Intent shelfIntent(String mime) throws Exception {
        return shelfIntent(bookInfo(mime, new byte[4 * 1024]));
    }

    /**
     * Writes the book file (the engine stand-in reads its pages from the bytes) and describes it
     * as OpenContents.createOpenInfo / applyBookProperties hand it over.
     */
    public static ContentsInfo bookInfo(String mime, byte[] body) throws Exception {
        // Every call writes the same book.bvf in the files directory, so a later call replaces the
        // earlier book's bytes.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.bvf");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(body);
        }
        ContentsInfo info = new ContentsInfo();
        // The contents id is fixed at C0001; a caller may change it on the returned info before
        // building the intent.
        info.setContentsId("C0001");
        info.setMimeType(mime);
        info.setTitle("book");
        info.setContenstsFilepath(book.getPath());
        info.setBrowserViewerUrl("https://viewer.example/bv/");
        return info;
    }

    /**
     * The intent OpenContents.buildViewerIntent builds for the book, with no bookmarks or
     * scrapbooks handed over (a test sets its own after this).
     */
    public static Intent shelfIntent(ContentsInfo info) {
        // Resetting the singleton keeps an earlier test's bookmarks, current bookmark and
        // scrapbooks out of the new viewer.
        BookProperty.getInstance().bookmarks = new ArrayList<>();
        BookProperty.getInstance().currentBookmark = null;
        BookProperty.getInstance().scrapbooks = new ArrayList<>();
        return new Intent(Intent.ACTION_MAIN).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClassName(RuntimeEnvironment.getApplication(), XmdfUIActivity.class.getName())
                .putExtra("ContentInfo", info).putExtra("EnableScrapbook", false);
    }

    /** Starts the viewer with an intent as it was sent to it. */
    public OpenedBook(Intent intent) {
        // the host's part: activity display contexts and the pid MainActivity.showViewerActivity sets
        asked = System.setProperty("robolectric.createActivityContexts", "true");
        // Fixes the shadow process id, so myPid returns 4321 and XmdfUIActivity.pid holds that
        // value.
        ShadowProcess.setPid(4321);
        XmdfUIActivity.pid = android.os.Process.myPid();
        // a new process has shown no toast yet: one of a previous test does not hold this one back
        ((ViewerUtils.TouchTimer) ReflectionHelpers.getStaticField(UiDialogs.class, "toastThrottle")).reset();
        controller = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup();
        activity = controller.get();
        // Drains the work posted during setup, so the book has opened before the caller looks at
        // views.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the given type in the viewer's window. */
    public <T> T find(Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * Searches depth-first, children in index order, and returns the first match, or null when no
     * view matches.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void close() {
        // A test may already have closed the book; then the activity is destroyed and the
        // lifecycle calls are skipped.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // System.setProperty rejects a null value, so a property that was unset is restored as
        // "false".
        System.setProperty("robolectric.createActivityContexts", asked == null ? "false" : asked);
    }
}
