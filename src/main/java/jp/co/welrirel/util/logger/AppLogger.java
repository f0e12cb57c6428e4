/*
 * Formats log lines and sends them to a crash reporter loaded by reflection, and builds text
 * summaries of the device, content and bookmarks for those logs. init, or initCrashReporter
 * directly, must run first: until crashReporter is set, every logX, outputX and logException call
 * returns without output. logX methods find their caller from the stack through getCallerInfo,
 * while outputX methods take class name and line from the caller; both pass through
 * formatLogMessage. error and errorWithThrowable write straight to android.util.Log and do not
 * need the reporter.
 */
package jp.co.welrirel.util.logger;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.log.CrashReportInterface;

import java.lang.reflect.Array;

import app.error.ViewerException;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class AppLogger {
    public static final String jniTag = "JNI";

    public static final String sxbvTag = "SXBV";

    /**
     * Leads every formatted line, before the level prefix such as [D] or [E].
     */
    private static final String verbosePrefix = "[XMDFV]";

    private static final String debugPrefix = "[D]";

    private static final String infoPrefix = "[I]";

    private static final String warnPrefix = "[W]";

    private static final String errorPrefix = "[E]";

    private static final String unknownClassName = "NoClassName";

    private static final String unknownMethodName = "NoMethodName";

    private static final int unknownLine = 0;

    private static final boolean debugEnabled = false;

    private static final String separator = " ";

    /**
     * Shared by every reporting method; assigned only by initCrashReporter.
     */
    private static CrashReportInterface crashReporter;

    private AppLogger() {
    }

    private static String formatLogMessage(String prefix, String className, String methodName, int line, String body) {
        StringBuilder builder = new StringBuilder();
        builder.append(verbosePrefix).append(prefix)
                .append("[").append(className).append(" ").append(methodName).append("]").append(" ")
                .append("L:").append(line).append(" ")
                .append("[").append(body).append("]");
        return builder.toString();
    }

    public static void verbose(String tag, Object... textArray) {
    }

    public static void verboseWithThrowable(String tag, Throwable e, Object... textArray) {
    }

    public static void debug(String msg) {
    }

    public static void debug(String tag, Object... textArray) {
    }

    public static void info(String tag, Object... textArray) {
    }

    public static void infoWithThrowable(String tag, Throwable e, Object... textArray) {
    }

    /**
     * The message text is built by joinArgs and carries none of the caller prefix that
     * formatLogMessage adds.
     */
    public static void error(String tag, Object... textArray) {
        Log.e(tag, joinArgs(textArray));
    }

    public static void errorWithThrowable(String tag, Throwable e, Object... textArray) {
        Log.e(tag, joinArgs(textArray), e);
    }

    /**
     * Null arguments are skipped; an array's elements are appended back to back with no separator,
     * and each non-null argument is followed by one space, so (a, int[]{1,2}, null) gives "a 12 "
     * with a trailing space.
     */
    private static String joinArgs(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : args) {
            if (obj != null) {
                if (obj.getClass().isArray()) {
                    int length = Array.getLength(obj);
                    for (int i = 0; i < length; i++) {
                        sb.append(Array.get(obj, i));
                    }
                } else {
                    sb.append(obj.toString());
                }
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the viewer version from EBookUtil, OS level and model from Build, and display size and
     * density from ViewerUtils for the given context.
     */
    public static DeviceInfo collectDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.viewerVersion = EBookUtil.getResourceString(context);
        info.osVersion = Build.VERSION.SDK_INT;
        Point point = ViewerUtils.getDisplaySize(context);
        info.dispWidth = point.x;
        info.dispHeight = point.y;
        info.model = Build.MODEL;
        info.densityDpi = ViewerUtils.getDisplayMetrics(context).densityDpi;
        return info;
    }

    /**
     * Plain value holder filled by collectDeviceInfo; dispWidth and dispHeight are the x and y of
     * ViewerUtils.getDisplaySize.
     */
    public static class DeviceInfo {
         public String viewerVersion;
         public int osVersion;
         public int dispWidth;
         public int dispHeight;
         public String model;
         public int densityDpi;
    }

    /**
     * Loads the reporter only when none is set, so repeated calls do nothing; initCrashReporter
     * itself has no such guard.
     */
    public static void init(Context context) {
        if (crashReporter == null) {
            initCrashReporter(context);
        }
    }

    /**
     * Filled by getCallerInfo with the simple class name, method name and line of one stack frame.
     */
    private static class CallerInfo {
        String className;
        String methodName;
        int lineNumber;
    }

    /**
     * Returns one line such as [deviceInfo]viewerVer:v, OSVer:34, dispSize:1080*2400,
     * densityDpi:420, model:m.
     */
    public static String describeDevice(Context context) {
        DeviceInfo deviceInfo = collectDeviceInfo(context);
        return "[deviceInfo]viewerVer:" + deviceInfo.viewerVersion + ", " +
                "OSVer:" + deviceInfo.osVersion + ", " +
                "dispSize:" + deviceInfo.dispWidth + "*" + deviceInfo.dispHeight + ", " +
                "densityDpi:" + deviceInfo.densityDpi + ", " +
                "model:" + deviceInfo.model;
    }

    /**
     * Values are printed in argument order under the labels customerId, url, query, dir and
     * delFlg, so timeoutSec appears as query, contentType as dir and isRentalContent as delFlg.
     */
    public static String describePdlContent(String customerId, String url, String timeoutSec, String contentType, boolean isRentalContent) {
        return "[contentInfo:PDL]customerId:" + customerId + ", " +
                "url:" + url + ", " +
                "query:" + timeoutSec + ", " +
                "dir:" + contentType + ", " +
                "delFlg:" + isRentalContent;
    }

    /**
     * A null mark gives a fixed placeholder; otherwise the text comes from the mark's own
     * getMarkInfoLog.
     */
    public static String describeMarkInfo(XmdfMarkInfo markInfo) {
        if (markInfo == null) {
            return "XmdfMarkInfo null";
        }
        return markInfo.getMarkInfoLog();
    }

    /**
     * Instantiates the named class through its no-argument constructor, then initialises it with
     * the context; any exception is caught, and one thrown by initialize leaves crashReporter
     * already assigned.
     */
    public static void initCrashReporter(Context context) {
        try {
            crashReporter = (CrashReportInterface) Class.forName(
                    "com.alvelio.doly.dataservice.log.CrashReportInterfaceImple").newInstance();

            if (crashReporter != null) {
                crashReporter.initialize(context);
            }
        } catch (Exception ex) {
            if (crashReporter != null) {
                logError("failed to initialize");
            } else {
                logError("no such file:com.alvelio.doly.dataservice.log.CrashReportInterfaceImple");
            }
        }
    }

    /**
     * Precondition: crashReporter must already be loaded by init, since this calls reopen on it
     * directly.
     */
    public static String getLastFileName() {
        return crashReporter.reopen();
    }

    /**
     * The caller's simple class name, method and line come from getCallerInfo, with NoClassName,
     * NoMethodName and 0 used when it returns null.
     */
    public static void logDebug(String msg) {
        if (crashReporter == null) {
            return;
        }
        String logMsg = "";
        CallerInfo callerInfo = getCallerInfo();
        if (callerInfo != null) {
            logMsg = formatLogMessage(debugPrefix, callerInfo.className, callerInfo.methodName, callerInfo.lineNumber, msg);
        } else {
            logMsg = formatLogMessage(debugPrefix, unknownClassName, unknownMethodName, unknownLine, msg);
        }
        crashReporter.reportDebug(logMsg);
    }

    public static void outputDebug(String className, String msg, int line) {
        String logMsg = "";
        if (crashReporter != null) {
            logMsg = formatLogMessage(debugPrefix, className, "", line, msg);
            crashReporter.reportDebug(logMsg);
        }
    }

    /**
     * Same steps as logDebug, but with the [I] prefix and reportInfo.
     */
    public static void logInfo(String msg) {
        if (crashReporter == null) {
            return;
        }
        String logMsg = "";
        CallerInfo callerInfo = getCallerInfo();
        if (callerInfo != null) {
            logMsg = formatLogMessage(infoPrefix, callerInfo.className, callerInfo.methodName, callerInfo.lineNumber, msg);
        } else {
            logMsg = formatLogMessage(infoPrefix, unknownClassName, unknownMethodName, unknownLine, msg);
        }
        crashReporter.reportInfo(logMsg);
    }

    public static void outputInfo(String className, String msg, int line) {
        String logMsg = "";
        if (crashReporter != null) {
            logMsg = formatLogMessage(infoPrefix, className, "", line, msg);
            crashReporter.reportInfo(logMsg);
        }
    }

    /**
     * Same steps as logDebug, with [W] and reportWarn.
     */
    public static void logWarn(String msg) {
        if (crashReporter == null) {
            return;
        }
        String logMsg = "";
        CallerInfo callerInfo = getCallerInfo();
        if (callerInfo != null) {
            logMsg = formatLogMessage(warnPrefix, callerInfo.className, callerInfo.methodName, callerInfo.lineNumber, msg);
        } else {
            logMsg = formatLogMessage(warnPrefix, unknownClassName, unknownMethodName, unknownLine, msg);
        }
        crashReporter.reportWarn(logMsg);
    }

    public static void outputWarning(String className, String msg, int line) {
        String logMsg = "";
        if (crashReporter != null) {
            logMsg = formatLogMessage(warnPrefix, className, "", line, msg);
            crashReporter.reportWarn(logMsg);
        }
    }

    /**
     * Same steps as logDebug, with [E] and reportError; PermissionChecker logs its caught
     * exceptions through here.
     */
    public static void logError(String msg) {
        if (crashReporter == null) {
            return;
        }
        String logMsg = "";
        CallerInfo callerInfo = getCallerInfo();
        if (callerInfo != null) {
            logMsg = formatLogMessage(errorPrefix, callerInfo.className, callerInfo.methodName, callerInfo.lineNumber, msg);
        } else {
            logMsg = formatLogMessage(errorPrefix, unknownClassName, unknownMethodName, unknownLine, msg);
        }
        crashReporter.reportError(logMsg);
    }

    public static void outputError(String className, String msg, int line) {
        String logMsg = "";
        if (crashReporter != null) {
            logMsg = formatLogMessage(errorPrefix, className, "", line, msg);
            crashReporter.reportError(logMsg);
        }
    }

    /**
     * Index 0 of a fresh Throwable's trace is this method and 1 is the logX method that called it,
     * so 2 is the code that called logX; the class name is cut to its last dotted segment, e.g.
     * jp.co.welrirel.util.PermissionChecker becomes PermissionChecker.
     */
    private static CallerInfo getCallerInfo() {
        CallerInfo callerInfo = new CallerInfo();
        StackTraceElement element[] = null;
        element = new Throwable().getStackTrace();

        if ((element == null) && (element.length < 3)) {
            return null;
        }
        String str[] = element[2].getClassName().split("\\.");
        callerInfo.className = str[str.length - 1];
        callerInfo.methodName = element[2].getMethodName();
        callerInfo.lineNumber = element[2].getLineNumber();
        return callerInfo;
    }

    /**
     * For a ViewerException, builds errNo, detailNo, the inner exception's message and class name,
     * and the full stack trace of e into one error line; other throwables, including null, skip
     * that part. It then logs free memory and any stored database log text through logError, which
     * records logException as the caller. context must be non-null for getSystemService.
     */
    public static void logException(Context context, Throwable e) {
        if (crashReporter == null) {
            return;
        }
        CallerInfo callerInfo = getCallerInfo();
        if ((e != null) && (e instanceof ViewerException)) {
            ViewerException vEx = (ViewerException) e;
            Throwable ex = vEx.getException();
            String message = "";
            // An XmdfException's own message is used; for other inner exceptions the cause's
            // message is preferred when a cause exists.
            if (ex instanceof XmdfException) {
                message = ex.getMessage();
            } else {
                Throwable throwable = ex.getCause();
                if (throwable != null) {
                    message = throwable.getMessage();
                } else {
                    message = ex.getMessage();
                }
            }

            String msg = "";
            msg = "errNo:" + vEx.getCode() + ", detailNo:" + vEx.getTitle().toString() + "\n";
            if (message != null) {
                msg += message + "\n";
            }
            // The class named here is the inner exception's, while the stack trace is taken from e
            // itself.
            msg += ex.getClass().getName() + "\n";
            msg += EBookUtil.getStackTraceString(e);

            if (callerInfo != null) {
                msg = formatLogMessage(errorPrefix, callerInfo.className, callerInfo.methodName, callerInfo.lineNumber, msg);
            } else {
                msg = formatLogMessage(errorPrefix, unknownClassName, unknownMethodName, unknownLine, msg);
            }
            crashReporter.reportError(msg);
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mm = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mm);
        // availMem is in bytes; dividing by 1024 twice gives whole megabytes, e.g. 536870912 bytes
        // logs availMem:512MB.
        logError("availMem:" + (int)(mm.availMem/1024/1024) + "MB");

        // Extra log text is read from the ViewerDatabase singleton only when it reports having
        // some.
        if (ViewerDatabase.getInstance().hasLogInfo()) {
            logError(ViewerDatabase.getInstance().getLogInfo());
        }
    }

    /**
     * Title, content id and MIME type come from the ContentsManager singleton at call time,
     * followed by the three given values.
     */
    public static String describeContent(int copyCharNum, String shareMsg, String shareUrl) {
        return "[contentInfo]title:" + ContentsManager.getInstance().getTitle() + ", " +
                "contentId:" + ContentsManager.getInstance().getContentsId() + ", " +
                "mimeType:" + ContentsManager.getInstance().getMimeType() + ", " +
                "copyCharNum:" + copyCharNum + ", " +
                "shareMsg:" + shareMsg + ", " +
                "shareUrl:" + shareUrl;
    }

    /**
     * Starts with [bookmarkInfo and closes the bracket per case: marker and bookmark types add
     * their own fields, and auto gives :auto]. Any other type leaves the bracket open before the
     * shared suffix of view id, position, offsets, current position and page. A null bookmark
     * gives [bookmarkInfo]no bookmark info.
     */
    public static String describeBookmark (BookmarkProperty bookmark) {
        String ret ="[bookmarkInfo";
        if (bookmark != null) {
            BookmarkProperty.BookmarkType bookmarkType = BookmarkProperty.getBookmarkType(bookmark.getBookmarkType());
            switch (bookmarkType) {
                case BOOKMARK_TYPE_LINEMARKER:
                    ret = "[bookmarkInfo:marker]" +
                            "markerId:" + bookmark.getId() + ", " +
                            "flow_index:" + bookmark.getFlowIndex() + ", " +
                            "startOffset:" + bookmark.getStartOffset() + ", " +
                            "endOffset:" + bookmark.getEndOffset() + ", " +
                            "color:" + bookmark.getMarkColor() + ", " +
                            "markerString:" + bookmark.getMarkString();
                    break;
                case BOOKMARK_TYPE_BOOKMARK:
                case BOOKMARK_TYPE_BOOKMARKMULTIPLE:
                    String datestamp = bookmark.getUpdateTime();
                    ret = "[bookmarkInfo:bookmark]" +
                            "markerId:" + bookmark.getId() + ", " +
                            "bookmarkColor:" + bookmark.getBookmarkColor() + ", " +
                            "updated:" + datestamp;
                    break;
                case BOOKMARK_TYPE_AUTOBOOKMARK:
                    ret = "[bookmarkInfo" + ":auto]";
                    break;
            }
            // The first four separators use U+3000, the ideographic space, instead of an ASCII
            // space.
            ret +=  " " + "view_id:" + bookmark.getViewId() + ",\u3000" +
                    "position:" + bookmark.getPosition() + ",\u3000" +
                    "flowIndex:" + bookmark.getFlowIndex() + ",\u3000" +
                    "startOffset:" + bookmark.getStartOffset() + ",\u3000" +
                    "endOffset:" + bookmark.getEndOffset() + ", " +
                    "currentposition:" + bookmark.getCurrentPosition() + ", " +
                    "page:" + bookmark.getPageNumber();
        } else {
            ret += "]no bookmark info";
        }

        return ret;
    }

    /**
     * Counts are read from BookPropertyUtil at call time, e.g. [bookmarkInfo]bookmarkCnt:3,
     * markerCnt:1.
     */
    public static String describeBookmarks() {
        StringBuilder builder = new StringBuilder();
        builder.append("[bookmarkInfo]").append("bookmarkCnt:")
                .append(BookPropertyUtil.getBookmarkList().size())
                .append(", ")
                .append("markerCnt:")
                .append(BookPropertyUtil.getMarkerList().size());
        return builder.toString();
    }
}
