/*
 * Formats Android log lines under one fixed tag as "class(method:line):details", where class,
 * method and line come from the stack frame of whoever called the public entry point. Every level
 * call goes through printLog, which drops anything below WARN, so verbose, debug and info calls
 * print nothing. One lazily created static LapTimer backs startTimer, logLap and logDiff. LapTimer
 * instances can also be used directly, and the stack offsets passed down keep the reported frame
 * on the outside caller either way.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * Logging helpers for fenrolor debugging and performance tracking.
 */
public class FenroLorLogger {
    public static final byte LEVEL_VERBOSE = 0;
    public static final byte LEVEL_DEBUG = 1;
    public static final byte LEVEL_INFO = 2;
    public static final byte LEVEL_WARN = 3;
    public static final byte LEVEL_ERROR = 4;

    private static final boolean LOGGING_ENABLED = true;
    private static final String LOG_TAG = "FenroLor";
    private static final String STACK_FORMAT = "%s(%s:%s):%s";
    private static final String TIME_PATTERN = "mm:ss.SSS";
    private static final String LAP_FORMAT = "[Lap]%s";
    private static final String DIFF_FORMAT = "[Diff]%s";
    private static final String EMPTY_MESSAGE = "";
    /**
     * Levels below this are discarded, so with WARN (3) only WARN and ERROR are printed.
     */
    private static final byte MIN_LOG_LEVEL = LEVEL_WARN;

    public static class LapTimer {

        /**
         * Zero means start was never called, and both lap methods then log an elapsed time of 0.
         */
        private long  startTime   = 0;
        /**
         * Set to now by every diff so the next diff measures from it; logging a lap from the start
         * leaves it alone.
         */
        private long  lastLapTime = 0;

        private void logDiffAndReset(byte level, int stackDepthOffset) {
            long lap = 0;
            if (startTime != 0) {
                lap = System.currentTimeMillis() - lastLapTime;
            }

            // The +1 counts this method's own frame, pushing buildMessage's fixed index 4 one
            // frame further out. For a direct LapTimer.logDiff call the frames are buildMessage,
            // printLog, logAt, this method and logDiff, so index 5 is logDiff's caller.
            FenroLorLogger.logAt(level, String
                .format(DIFF_FORMAT, getTimeFormat()
                    .format(Long.valueOf(lap))), stackDepthOffset + 1);

            lastLapTime = System.currentTimeMillis();
        }

        private void logLapFromStart(byte level, int stackDepthOffset) {
            long lap = 0;
            if (startTime != 0) {
                lap = System.currentTimeMillis() - startTime;
            }

            FenroLorLogger.logAt(level, String
                .format(LAP_FORMAT, getTimeFormat()
                    .format(Long.valueOf(lap))), stackDepthOffset + 1);
        }

        public void logDiff(byte level) {
            logDiffAndReset(level, 0);
        }

        /**
         * The extra depth skips the static FenroLorLogger wrapper, so the logged frame is the
         * external caller.
         */
        void logDiffCaller(byte level) {
            logDiffAndReset(level, 1);
        }

        public void logLap(byte level) {
            logLapFromStart(level, 0);
        }

        void logLapCaller(byte level) {
            logLapFromStart(level, 1);
        }

        public void start() {
            lastLapTime = startTime = System.currentTimeMillis();
        }
    }

    /**
     * Formats an elapsed millisecond count as if it were an instant, so only minutes, seconds and
     * milliseconds show. In a time zone offset by whole hours, 65432 ms prints as 01:05.432, and
     * whole hours of elapsed time are dropped.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_PATTERN);

    static SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    static void logAt(byte level, Object details, int stackDepthOffset) {
        printLog(level, details, stackDepthOffset);
    }

    public static void debug() {
        logAtLevel(LEVEL_DEBUG, EMPTY_MESSAGE);
    }

    public static void debug(Object details) {
        logAtLevel(LEVEL_DEBUG, details);
    }

    public static void error() {
        logAtLevel(LEVEL_ERROR, EMPTY_MESSAGE);
    }

    public static void error(Object details) {
        logAtLevel(LEVEL_ERROR, details);
    }

    private static String buildMessage(Object details, int stackDepthOffset) {
        // Index 4 skips buildMessage, printLog, the level wrapper and the public method such as
        // debug(), leaving that method's caller. Paths through logAt pass one offset for each
        // extra frame they add.
        StackTraceElement elem = new Throwable().getStackTrace()[4 + stackDepthOffset];

        return String.format(STACK_FORMAT, elem.getClassName(), elem.getMethodName(), elem
            .getLineNumber(), details);
    }

    public static void info() {
        logAtLevel(LEVEL_INFO, EMPTY_MESSAGE);
    }

    public static void info(Object details) {
        logAtLevel(LEVEL_INFO, details);
    }

    /**
     * Uses the shared static timer and creates it on first use; without a prior startTimer it logs
     * a diff of 0.
     */
    public static void logDiff(byte level) {
        if (activeTimer == null) {
            activeTimer = new LapTimer();
        }

        activeTimer.logDiffCaller(level);
    }

    public static void logLap(byte level) {
        if (activeTimer == null) {
            activeTimer = new LapTimer();
        }

        activeTimer.logLapCaller(level);
    }

    private static LapTimer activeTimer;

    private static void logAtLevel(byte level, Object details) {
        printLog(level, details, 0);
    }

    private static void printLog(byte level, Object details, int offset) {
        if (LOGGING_ENABLED && MIN_LOG_LEVEL <= level) {
            switch (level) {
            case LEVEL_ERROR:
                Log.e(LOG_TAG, buildMessage(details, offset));

                break;
            case LEVEL_WARN:
                Log.w(LOG_TAG, buildMessage(details, offset));

                break;
            case LEVEL_INFO:
                Log.i(LOG_TAG, buildMessage(details, offset));

                break;
            case LEVEL_DEBUG:
                Log.d(LOG_TAG, buildMessage(details, offset));

                break;
            case LEVEL_VERBOSE:
                Log.v(LOG_TAG, buildMessage(details, offset));

                break;
            }

            // A Throwable is also dumped with its full stack trace after the one-line message. A
            // level of at least WARN with no matching case gets only this dump.
            if (details instanceof Throwable) {
                ((Throwable) details).printStackTrace();
            }
        }
    }

    /**
     * Resets both the start and the last-diff reference of the shared timer to now.
     */
    public static void startTimer() {
        if (activeTimer == null) {
            activeTimer = new LapTimer();
        }

        activeTimer.start();
    }

    public static void verbose() {
        logAtLevel(LEVEL_VERBOSE, EMPTY_MESSAGE);
    }

    public static void verbose(Object details) {
        logAtLevel(LEVEL_VERBOSE, details);
    }

    public static void warn() {
        logAtLevel(LEVEL_WARN, EMPTY_MESSAGE);
    }

    public static void warn(Object details) {
        logAtLevel(LEVEL_WARN, details);
    }
}
