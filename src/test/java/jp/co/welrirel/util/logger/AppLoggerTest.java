/*
 * Tests that an error passed to AppLogger.logException lands in the log file whose name
 * ViewerUtils.buildViewerErrorIntent puts in its lastFilename extra. Before each test, the static
 * reporter state in AppLogger and CrashReportInterfaceImple is cleared by reflection, so init
 * loads a reporter for this test's application. The test then logs an exception with a unique
 * message, builds the error intent, and reads the named file from the v folder under the files
 * directory.
 */
package jp.co.welrirel.util.logger;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.error.ViewerException;
import com.alvelio.doly.dataservice.log.CrashReportInterfaceImple;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * The viewer's log: an error the viewer reports (DialogHostActivity.onViewerException) goes through
 * AppLogger to the crash reporter, in the log file whose name the viewer hands back to the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    /**
     * The reporter a previous test's viewer loaded writes to that test's files folder (its process
     * ended with it): this process loads its own.
     */
    @Before
    public void forgetTheReporter() {
        // Null and false put both classes back to the state of a fresh process before init runs.
        ReflectionHelpers.setStaticField(AppLogger.class, "crashReporter", null);
        ReflectionHelpers.setStaticField(CrashReportInterfaceImple.class, "mInitialized", false);
    }

    @Test
    public void aViewerErrorIsInTheLogFileHandedToTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as XmdfUIActivity.onCreate loads the reporter
        AppLogger.init(app);
        // nanoTime makes the message unique, so text left in the file by another test cannot pass
        // the check.
        String message = "media removed " + System.nanoTime();
        AppLogger.logException(app, new ViewerException(79013, new java.io.IOException(message)));
        Intent shelf = ViewerUtils.buildViewerErrorIntent(app, "C0001", 0, null);
        assertTrue(logged(app, shelf.getStringExtra("lastFilename"), message));
    }

    /** The viewer's log file of that name holds the error. */
    private static boolean logged(Application app, String name, String message) throws Exception {
        File log = new File(app.getFilesDir(), "v/" + name);
        // A missing file reads as empty text, so the check returns false and the assertion fails
        // instead of throwing.
        String text = log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        // Both the error number and the cause's message must appear, so the file holds this
        // exception and not only its code.
        return text.contains("errNo:79013") && text.contains(message);
    }
}
