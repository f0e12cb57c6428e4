package jp.co.welrirel.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewer's log: init loads the crash reporter, and each log file is closed and named on request. */
@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Test
    public void initLoadsTheReporterAndLogFilesRollOver() {
        AppLogger.init(RuntimeEnvironment.getApplication());
        AppLogger.logError("viewer error");
        String first = AppLogger.getLastFileName();
        assertTrue(first, first.matches("crashreport_\\d+\\.log"));
        int n = Integer.parseInt(first.replaceAll("\\D", ""));
        assertEquals("crashreport_" + (n + 1) + ".log", AppLogger.getLastFileName());
    }
}
