/*
 * Java side of a native crash and log reporter. initialize picks a per-process directory under the
 * app files directory, creates it and hands it to the native initializer; the static helpers then
 * forward flush, cleanup and reopen to one shared instance. Callers log through an Appender from
 * forJava or forJavaScript, whose ProgramType constant routes each call to the matching native
 * report method. generateRequestId builds time-based identifiers from its own synchronized counter
 * state, and generateAlertParams wraps one of them in JSON.
 */
package com.alvelio.doly.dataservice.log;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReport {

    /**
     * Each constant maps a process to a one-letter subdirectory name that initialize appends to
     * the files directory.
     */
    public enum Process {
        UI("u"),
        LOGIC("l");

        private String dirName;

        Process(String s) {
            dirName = s;
        }

        static String getDirName(Process process) {
            return process.dirName;
        }
    }

    /**
     * Shared object behind every static helper and both appenders; the native methods are instance
     * methods, so they need one.
     */
    private static CrashReport INSTANCE = new CrashReport();
    /**
     * Set only after the directory exists and native initialization has returned, so a skipped or
     * failed initialize can be retried.
     */
    private static boolean initialized = false;
    private static String rootPathName;
    
    static CrashReport getInstance() {
        return INSTANCE;
    }
    
    public static String getRootPathName () {
        return rootPathName;
    }
    
    private static String viewerLastFilename = "";
    
    /**
     * Builds the UI process path from the given context without creating the directory or changing
     * rootPathName. It also sends the current viewerLastFilename to the native debug report.
     */
    public static String getViewerRootPathName (Context context) {
        INSTANCE.reportDebug("setViewerLastFilename", viewerLastFilename);
        return context.getFilesDir().getPath() + "/" + Process.getDirName(Process.UI);
    }
    
    public static String getViewerLastFilename () {
        return viewerLastFilename;
    }
    
    /**
     * A null name is logged as an empty string but stored as null, so getViewerLastFilename can
     * return null afterwards.
     */
    public static void setViewerLastFilename (String fileName) {
        INSTANCE.reportDebug("setViewerLastFilename", (fileName == null) ? "" : fileName);
        viewerLastFilename = fileName;
    }

    /**
     * synchronized together with the initialized flag allows at most one successful native
     * initialization per class load, even with concurrent callers. A null context or files
     * directory returns quietly without setting the flag.
     */
    public static synchronized void initialize(Process process, Context context) {
        if (initialized) return;
        if (context == null) return;
        if (context.getFilesDir() == null) return;

        rootPathName = context.getFilesDir().getPath() + "/" + Process.getDirName(process);

        File dir = new File(rootPathName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // mkdirs can fail without throwing, so this check is what catches a missing directory or a
        // plain file at that path.
        if (!dir.isDirectory()) {
            throw new RuntimeException("fail to mkdir:" + rootPathName);
        }

        // rootPathName is already assigned at this point, so getRootPathName returns the path even
        // if the native call throws.
        INSTANCE.initializeCrashReport(rootPathName);

        initialized = true;
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    /**
     * Package-private so CrashReportInterfaceImple can create its own instance.
     */
    CrashReport() {
    }

    public native void initializeCrashReport(String filesDir);

    public native void reportJavascriptDebug(String tag, String text);

    public native void reportJavascriptError(String tag, String text);

    public native void reportJavascriptInfo(String tag, String text);

    public native void reportJavascriptWarn(String tag, String text);

    public native void reportDebug(String tag, String text);

    public native void reportError(String tag, String text);
    
    public native void reportInfo(String tag, String text);

    public native void reportWarn(String tag, String text);

    public native void reportOperationLog(String method, String code, String param);

    public native void cleanup();

    public native void flush();

    public native String reopen();

    public interface Appender {
        void reportDebug(String tag, String text);

        void reportError(String tag, String text);
        
        void reportInfo(String tag, String text);

        void operationLog(String method, String code, String param);
    }

    public enum ProgramType {
        /**
         * Uses the plain native report methods; operationLog here and in JAVASCRIPT both replace a
         * null code with an empty string.
         */
        JAVA(new Appender() {
            @Override
            public void reportDebug(String tag, String text) {
                CrashReport.getInstance().reportDebug(tag, text);
            }

            @Override
            public void reportError(String tag, String text) {
                CrashReport.getInstance().reportError(tag, text);
            }
            
            @Override
            public void reportInfo(String tag, String text) {
                CrashReport.getInstance().reportInfo(tag, text);
            }

            @Override
            public void operationLog(String method, String code, String param) {
                CrashReport.getInstance().reportOperationLog(method, nullToEmpty(code), param);
            }
        }),
        /**
         * Like JAVA, except that debug, error and info go to the JavaScript variants of the native
         * methods.
         */
        JAVASCRIPT(new Appender() {
            @Override
            public void reportDebug(String tag, String text) {
                CrashReport.getInstance().reportJavascriptDebug(tag, text);
            }

            @Override
            public void reportError(String tag, String text) {
                CrashReport.getInstance().reportJavascriptError(tag, text);
            }
            
            @Override
            public void reportInfo(String tag, String text) {
                CrashReport.getInstance().reportJavascriptInfo(tag, text);
            }

            @Override
            public void operationLog(String method, String code, String param) {
                CrashReport.getInstance().reportOperationLog(method, nullToEmpty(code), param);
            }
        });

        private Appender appender;

        ProgramType(Appender appender) {
            this.appender = appender;
        }

        static Appender getAppender(ProgramType program) {
            return program.appender;
        }
    }

    /**
     * Null becomes an empty string; any other value passes through unchanged.
     */
    static String nullToEmpty(String s) {
        return nvl(s);
    }

    public static Appender forJava() {
        return ProgramType.getAppender(ProgramType.JAVA);
    }

    public static Appender forJavaScript() {
        return ProgramType.getAppender(ProgramType.JAVASCRIPT);
    }

    public static void cleanupCrashReport() {
        INSTANCE.cleanup();
    }

    public static void flushCrashReport() {
        INSTANCE.flush();
    }

    public static String reopenCrashReport() {
        return INSTANCE.reopen();
    }
    
    /**
     * State of generateRequestId: the millisecond of the last id and the counter within that
     * millisecond.
     */
    private static long prevGenerateTime = 0L;
    private static int currentNo = 1;

    /**
     * Yields a 17-digit timestamp followed by a counter that restarts at 1 each new millisecond,
     * so the second call within one millisecond ends in 0002. synchronized keeps the counter
     * consistent across threads. The pattern 0000 is only a minimum width, so the 10000th call in
     * one millisecond gives five counter digits.
     */
    public static synchronized String generateRequestId() {
        long time = System.currentTimeMillis();
        if (prevGenerateTime != time) {
            currentNo = 1;
            prevGenerateTime = time;
        } else {
            currentNo++;
        }
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(time)) + new DecimalFormat("0000").format(currentNo);
    }

    /**
     * The time and the request id read the clock separately, so they can fall in different
     * seconds; on JSONException the result is an empty string.
     */
    public static String generateAlertParams() {
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = dateFormat.format(new Date(time));
        String requestId = generateRequestId();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("currentTime", currentTime);
            jsonObject.put("requestId", requestId);
        } catch (JSONException e) {
            return "";
        }

        return jsonObject.toString();
    }

}
