/*
 * Holds log level constants and a hex formatter. Every log method has an empty body, so calls to
 * it, such as those from ExternalStorage, produce no output.
 */
package app.context;

public final class Logger2 {
    private static final int MESSAGE_LIMIT = 1000000;
    private static final int LOG_LEVEL = 5;
    private static final String logTag = "b";
    private static final boolean traceEnabled = false;
    private static final boolean verboseEnabled = false;

    public static final int LEVEL_ERROR   = 6;
    public static final int LEVEL_WARN    = 5;
    public static final int LEVEL_INFO    = 4;
    public static final int LEVEL_DEBUG   = 3;
    public static final int LEVEL_VERBOSE = 2;

    /**
     * Each byte is masked to 0–255 and split into two hex digits; for example, byte -1 gives 255,
     * which becomes "f" plus "f" for "ff", and 10 becomes "0a". Null input returns null, and an
     * empty array returns "".
     */
    public static String toHexString(byte[] barr) {
        if (barr == null)
            return null;

        StringBuffer sbuf = new StringBuffer();
        for (int index = 0; index < barr.length; index++) {
            int intVal = (barr[index] & 0xFF);
            sbuf.append(Integer.toHexString(intVal / 16).toLowerCase() + Integer.toHexString(intVal % 16).toLowerCase());
        }

        return sbuf.toString();
    }

    /**
     * The bodies are empty, so messages that callers build are thrown away.
     */
    public static void logVerbose(String tagName, String messageText) { }
    public static void logInfo(String tagName, String messageText) { }
    public static void logDebug(String tagName, String messageText) { }
    public static void logWarn(String tagName, String messageText) { }
    public static void logError(String tagName, String messageText, Throwable cause) { }
    public static void logAssert(String tagName, String messageText) { }
}
