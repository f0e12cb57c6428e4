/*
 * Creates loggers that send each message to a crash report appender and, when
 * BuildConfigration.IS_ENABLE_LOG is set, also to Android's Log. Base holds a tag cut to 23
 * characters and a prefix chosen by the subclass: Java loggers use the bracketed tag, while the
 * single JavaScript logger uses none. A call such as error(text, t) or errorb(text) takes the
 * thread's LogBuilder at the matching level and writes the prefix and text into it.
 * LogBuilder.build then calls back into errorInner, which appends the throwable, reports the
 * message and each cause, and writes to Logcat. operationLog and errorLog send to the appender
 * directly and format their Logcat line without build.
 */
package com.alvelio.doly.dataservice.log;

import android.annotation.SuppressLint;
import android.util.Log;

import com.alvelio.doly.dataservice.BuildConfigration;
import com.alvelio.doly.dataservice.JNIGetDataInfo;

/**
 * ログを生成するクラスです。<br/>
 * ログ出力の有無は BuildConfigration.IS_ENABLE_LOG で制御しています。
 */
public abstract class Logger {
    /**
     * Created once in the static initializer and returned by forJavascript, so all JavaScript
     * logging shares one logger.
     */
    private static final JavaScript JAVASCRIPT_LOGGER;

    static {
        // JavaScript ロガー生成前に JNIGetDataInfo を初期化する
        JNIGetDataInfo.getInstance();
        JAVASCRIPT_LOGGER = new JavaScript();
    }

    /**
     * CrashReport Logger
     */
    public static final class Java extends Base {
        /**
         * Private; instances come from createJavaLogger.
         */
        private Java(String tag) {
            super(CrashReport.forJava(), tag);
        }

        /**
         * For example, the tag Net gives the prefix [Net], so the text start is logged as
         * [Net]start.
         */
        @Override
        String getTagStr(String tag) {
            return "[" + tag + "]";
        }
    }

    /**
     * CrashReport Logger for JavaScript
     */
    public static final class JavaScript extends Base {
        private JavaScript() {
            super(CrashReport.forJavaScript(), "JavaScript");
        }

        /**
         * An empty prefix leaves JavaScript messages exactly as passed in, while Logcat still tags
         * them JavaScript.
         */
        @Override
        String getTagStr(String tag) {
            return "";
        }
    }

    /**
     * @param tag
     * @return CrashReport Logger
     */
    public static Java createJavaLogger(String tag) {
        // Returns a new logger on every call; nothing is cached per tag.
        return new Java(tag);
    }

    /**
     * @return CrashReport Logger for JavaScript
     */
    public static JavaScript forJavascript() {
        return JAVASCRIPT_LOGGER;
    }

    /**
     * @return debugログを出すなら true
     */
    public static boolean isDebugLoggable() {
        // All three level checks read the same flag, so levels cannot be turned on separately.
        return BuildConfigration.IS_ENABLE_LOG;
    }

    /**
     * @return infoログを出すなら true
     */
    public static boolean isInfoLoggable() {
        return BuildConfigration.IS_ENABLE_LOG;
    }

    /**
     * @return errorログを出すなら true
     */
    public static boolean isErrorLoggable() {
        return BuildConfigration.IS_ENABLE_LOG;
    }

    /**
     * Shared base of Java and JavaScript. Its methods fill LogBuilder and get the finished buffers
     * back through debugInner, infoInner and errorInner.
     */
    abstract static class Base {
        protected String tag;

        protected String tagStr;

        protected CrashReport.Appender crashReportAppender;

        /**
         * A null tag throws NullPointerException at the length check below.
         */
        public Base(CrashReport.Appender appender, String tag) {
            this.crashReportAppender = appender;

            this.tag = tag;
            // tagは23文字までに切り詰める
            if (this.tag.length() > 23) {
                this.tag = this.tag.substring(0, 23);
            }

            // getTagStr runs inside this constructor, before subclass fields are assigned, so an
            // override may use only its argument.
            this.tagStr = getTagStr(this.tag);
        }

        abstract String getTagStr(String tag);

        private void buildTaggedMessage(StringBuilder b, String text) {
            b.append(tagStr).append(text);
        }

        /**
         * Writes the throwable title and then each stack frame prefixed by " <- ", all on one
         * line, as ": java.io.IOException: closed <- frame1 <- frame2".
         */
        private static void buildStackTrace(StringBuilder b, Throwable t) {
            buildThrowableTitle(b, t);
            final StackTraceElement[] stack = t.getStackTrace();
            for (int i = 0; i < stack.length; ++i) {
                b.append(" <- ").append(stack[i].toString());
            }
        }

        /**
         * A null message is appended as the text null.
         */
        private static void buildThrowableTitle(StringBuilder b, Throwable t) {
            b.append(": ").append(t.getClass().getName()).append(": ")
                    .append(t.getMessage());
        }

        /**
         * Unlike debug, this checks the flag first, so nothing reaches the appender when logging
         * is off.
         */
        public void trace(String text) {
            if (!Logger.isDebugLoggable()) {
                return;
            }
            debug(text);
        }

        /**
         * Returns lightweight empty LogBuilder if {@link Logger#isDebugLoggable} is false.<br/>
         */
        public ILogBuilder traceb(String text) {
            // Returning the no-op builder lets the caller's add and build chain run without
            // touching the thread's buffer.
            if (!Logger.isDebugLoggable()) {
                return LogBuilderNone.INSTANCE;
            }
            return debugb(text);
        }

        /**
         * Prefer using LogBuilder. This does not check {@link #isDebugLoggable}.
         *
         * @param text
         */
        public void debug(String text) {
            debug(text, null);
        }

        /**
         * Prefer using LogBuilder. This does not check {@link #isInfoLoggable}.
         *
         * @param text
         */
        public void info(String text) {
            info(text, null);
        }

        /**
         * Prefer using LogBuilder. This does not check {@link #isErrorLoggable}.
         *
         * @param text
         */
        public void error(String text) {
            error(text, null);
        }

        /**
         * Reports to the appender with a null request id whatever IS_ENABLE_LOG is; only the
         * Logcat lines are gated. For example, t with one cause gives three appender reports: the
         * message with t's title, then a Caused by line for t and one for its cause.
         */
        @SuppressLint("LongLogTag")
        final void debugInner(StringBuilder b, Throwable t) {
            if (t != null) {
                buildThrowableTitle(b, t);
            }
            // The message is captured here because the loop below clears b to build each Caused by
            // line.
            final String message = b.toString();
            crashReportAppender.reportDebug(null, message);
            if (t != null) {
                Throwable e = t;
                while (e != null) {
                    b.setLength(0);
                    b.append("Caused by:");
                    buildStackTrace(b, e);
                    crashReportAppender.reportDebug(null, b.toString());
                    e = e.getCause();
                }
            }
            // Logcat gets the message and then, as a separate entry, the stack trace text that
            // Log.getStackTraceString gives for t.
            if (Logger.isDebugLoggable()) {
                Log.d(tag, message);
                Log.d(tag, Log.getStackTraceString(t));
            }
        }

        /**
         * Same flow as debugInner, at info level.
         */
        @SuppressLint("LongLogTag")
        final void infoInner(StringBuilder b, Throwable t) {
            if (t != null) {
                buildThrowableTitle(b, t);
            }
            final String message = b.toString();
            crashReportAppender.reportInfo(null, message);
            if (t != null) {
                Throwable e = t;
                while (e != null) {
                    b.setLength(0);
                    b.append("Caused by");
                    buildStackTrace(b, e);
                    crashReportAppender.reportInfo(null, b.toString());
                    e = e.getCause();
                }
            }
            if (Logger.isInfoLoggable()) {
                Log.i(tag, message);
                Log.i(tag, Log.getStackTraceString(t));
            }
        }

        /**
         * Same flow as debugInner, at error level; reached from error, from errorb chains and from
         * any LogBuilder built at LEVEL_ERROR.
         */
        @SuppressLint("LongLogTag")
        final void errorInner(StringBuilder b, Throwable t) {
            if (t != null) {
                buildThrowableTitle(b, t);
            }
            final String message = b.toString();
            crashReportAppender.reportError(null, message);
            if (t != null) {
                Throwable e = t;
                while (e != null) {
                    b.setLength(0);
                    b.append("Caused by:");
                    buildStackTrace(b, e);
                    crashReportAppender.reportError(null, b.toString());
                    e = e.getCause();
                }
            }
            if (Logger.isErrorLoggable()) {
                Log.e(tag, message);
                Log.e(tag, Log.getStackTraceString(t));
            }
        }

        /**
         * Prefer using LogBuilder. This does not check {@link #isDebugLoggable}.
         *
         * @param text
         */
        public void debug(String text, Throwable t) {
            // Uses the thread's shared builder, so this call clears any message being built with
            // debugb on this thread.
            LogBuilder b = LogBuilder.getBuilder(this,
                LogBuilder.LEVEL_DEBUG);
            buildTaggedMessage(b.mBuilder, text);
            b.build(t);
        }

        /**
         * Prefer using LogBuilder. This does not check {@link #isInfoLoggable}.
         *
         * @param text
         */
        public void info(String text, Throwable t) {
            LogBuilder b = LogBuilder.getBuilder(this,
                LogBuilder.LEVEL_INFO);
            buildTaggedMessage(b.mBuilder, text);
            b.build(t);
        }

        /**
         * Prefer using LogBuilder. This does not check {@link #isErrorLoggable}.
         *
         * @param text
         */
        public void error(String text, Throwable t) {
            LogBuilder b = LogBuilder.getBuilder(this,
                LogBuilder.LEVEL_ERROR);
            buildTaggedMessage(b.mBuilder, text);
            b.build(t);
        }

        /**
         * @param text
         * @return {@link LogBuilder}
         */
        public LogBuilder debugb(String text) {
            // Returns the builder with prefix and text already written; nothing is logged until
            // the caller ends with build or a format method.
            LogBuilder b = LogBuilder.getBuilder(this,
                LogBuilder.LEVEL_DEBUG);
            buildTaggedMessage(b.mBuilder, text);
            return b;
        }

        /**
         * @param text
         * @return {@link LogBuilder}
         */
        public LogBuilder infob(String text) {
            LogBuilder b = LogBuilder.getBuilder(this,
                LogBuilder.LEVEL_INFO);
            buildTaggedMessage(b.mBuilder, text);
            return b;
        }

        /**
         * @param text
         * @return {@link LogBuilder}
         */
        public LogBuilder errorb(String text) {
            LogBuilder b = LogBuilder.getBuilder(this,
                LogBuilder.LEVEL_ERROR);
            buildTaggedMessage(b.mBuilder, text);
            return b;
        }

        /**
         * The operation goes to the appender whatever the flag; the Logcat line is built only when
         * the flag is set.
         */
        public void operationLog(String requestId, String operationId,
                                 String comment) {

            crashReportAppender.operationLog(requestId, operationId,
                comment);

            if (Logger.isInfoLoggable()) {
                LogBuilder builder = LogBuilder.getBuilder(this,
                    LogBuilder.LEVEL_INFO);
                // Written before buildTaggedMessage, so a Java logger tagged Net produces
                // [OPERATION][Net]comment, requestId:[r1], operationId:[o1].
                builder.mBuilder.append("[OPERATION]");
                buildTaggedMessage(builder.mBuilder, comment);
                ILogBuilder builder2 = builder.add("requestId",
                    requestId);
                builder2.add("operationId", operationId);
                // Writes directly to Log.i instead of calling build, so the appender, already
                // given the operation above, does not receive this line again.
                Log.i(tag, builder.mBuilder.toString());
            }
        }

        /**
         * Reports comment to the appender as an error with the request id, while the Logcat copy
         * is written at info level and gated by isInfoLoggable.
         */
        public void errorLog(String requestId, String comment) {

            crashReportAppender.reportError(requestId, comment);

            if (Logger.isInfoLoggable()) {
                LogBuilder builder = LogBuilder.getBuilder(this,
                    LogBuilder.LEVEL_INFO);
                // For the JavaScript logger the empty prefix gives [ERROR]comment, requestId:[r1].
                builder.mBuilder.append("[ERROR]");
                buildTaggedMessage(builder.mBuilder, comment);
                builder.add("requestId", requestId);
                Log.i(tag, builder.mBuilder.toString());
            }
        }
    }
}
