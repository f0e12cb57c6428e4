/*
 * Builds a log line field by field in a reusable per-thread buffer, then hands the finished text
 * to a Logger.Base at one of three levels. getBuilder takes the calling thread's instance, clears
 * its buffer and records the logger and level. The logger's debugb, infob or errorb then writes
 * its prefix and text, callers append fields with add, and build passes the buffer to the logger's
 * debugInner, infoInner or errorInner. Each thread has one buffer, so any getBuilder call on that
 * thread wipes a message still being built, including the call made inside a plain debug, info or
 * error. A message must therefore be built before the next one is started. The format and format_e
 * overloads add one to three fields and build in a single call.
 */
package com.alvelio.doly.dataservice.log;

/**
 * ログクラス
 * <p>
 * You can create LogBuilder by calling {@link Logger.Base#errorb(String)}, {@link Logger.Base#infob(String)}
 * or {@link Logger.Base#debugb(String)}.
 * </p>
 */
public final class LogBuilder implements ILogBuilder {
    /**
     * debug
     */
    public static final int LEVEL_DEBUG = 1;
    /**
     * info
     */
    public static final int LEVEL_INFO = 2;
    /**
     * error
     */
    public static final int LEVEL_ERROR = 3;

    /**
     * Text of the message being built. Logger.Base writes its prefix and text straight into it and
     * reads it back in debugInner, infoInner and errorInner, and the text lasts only until the
     * next getBuilder on this thread clears it.
     */
    public StringBuilder mBuilder;
    /**
     * Logger that build sends the message to; set again on every getBuilder call.
     */
    private Logger.Base mLogger;
    /**
     * One of LEVEL_DEBUG, LEVEL_INFO or LEVEL_ERROR; any other value makes build send nothing.
     */
    private int mLogLevel;

    /**
     * Holds one builder per thread, created by initialValue on that thread's first get, so threads
     * never share a buffer and no builder is allocated per message.
     */
    private static final ThreadLocal<LogBuilder> sThreadLocalBuiler = new ThreadLocal<LogBuilder>() {

        @Override
        public LogBuilder get() {
            return super.get();
        }

        @Override
        protected LogBuilder initialValue() {
            return new LogBuilder();
        }

    };

    /**
     * Package-private so builders come from getBuilder; 512 is only the starting capacity, and the
     * buffer grows for longer messages.
     */
    LogBuilder() {
        mBuilder = new StringBuilder(512);
    }

    private void addFooter() {
        mBuilder.append("]");
    }

    /**
     * Each field is written as a comma separator, the label, a colon and an opening bracket, which
     * addFooter closes; for example, add("id", 5) after the text "start" gives "start, id:[5]".
     */
    private void addHeader(String key) {
        mBuilder.append(", ").append(key).append(":[");
    }

    /**
     * スレッドごとの LogBuilder を、指定の logger とログレベルで初期化して返す。
     */
    public static LogBuilder getBuilder(Logger.Base logger, int level) {
        // Returns this thread's single instance, so two getBuilder calls on one thread give the
        // same object and the second resets the first.
        final LogBuilder logBuilder = sThreadLocalBuiler.get();
        logBuilder.recycle(logger, level);

        return logBuilder;
    }

    private StringBuilder recycle(Logger.Base logger, int logLevel) {
        this.mLogger = logger;
        this.mLogLevel = logLevel;
        // Clears the text but keeps the grown capacity, so the buffer is reused without
        // reallocation.
        this.mBuilder.setLength(0);
        return mBuilder;
    }

    public ILogBuilder add(String label, int value) {
        addHeader(label);
        mBuilder.append(value);
        addFooter();
        return this;
    }

    public ILogBuilder add(String label, long value) {
        addHeader(label);
        mBuilder.append(value);
        addFooter();
        return this;
    }

    public ILogBuilder add(String label, String value) {
        addHeader(label);
        mBuilder.append(value);
        addFooter();
        return this;
    }

    /**
     * Writes only the runtime class name of value, for example java.lang.String, or <NULL> when
     * value is null, instead of the value's text.
     */
    public ILogBuilder addClass(String label, Object value) {
        addHeader(label);
        if (value != null) {
            mBuilder.append(value.getClass().getName());
        } else {
            mBuilder.append("<NULL>");
        }
        addFooter();
        return this;
    }

    public ILogBuilder add(String label, float value) {
        addHeader(label);
        mBuilder.append(value);
        addFooter();
        return this;
    }

    public ILogBuilder add(String label, boolean value) {
        addHeader(label);
        mBuilder.append(value);
        addFooter();
        return this;
    }

    /**
     * Generic format arguments arrive here because an unbounded type parameter resolves to this
     * Object overload; StringBuilder appends a null value as the text null.
     */
    public ILogBuilder add(String label, Object value) {
        addHeader(label);
        mBuilder.append(value);
        addFooter();
        return this;
    }

    /**
     * Sends the message with no throwable attached.
     */
    public void build() {
        build(null);
    }

    /**
     * Each format overload adds its fields and builds with a null throwable; the primitive
     * overloads keep int, long and float values unboxed on the way to the matching add.
     */
    public <T> void format(String tag1, T value1) {
        format_e(tag1, value1, null);
    }

    public void format(String tag1, int value1) {
        format_e(tag1, value1, null);
    }

    public void format(String tag1, long value1) {
        format_e(tag1, value1, null);
    }

    public void format(String tag1, float value1) {
        format_e(tag1, value1, null);
    }

    public <T, U> void format(String tag1, T value1, String tag2, U value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public void format(String tag1, int value1, String tag2, int value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public void format(String tag1, int value1, String tag2, long value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public void format(String tag1, int value1, String tag2, float value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public <T> void format(String tag1, int value1, String tag2, T value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public void format(String tag1, long value1, String tag2, int value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public void format(String tag1, long value1, String tag2, long value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public void format(String tag1, long value1, String tag2, float value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public <T> void format(String tag1, long value1, String tag2, T value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public void format(String tag1, float value1, String tag2, int value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public void format(String tag1, float value1, String tag2, long value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public void format(String tag1, float value1, String tag2, float value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public <T> void format(String tag1, float value1, String tag2, T value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public <T> void format(String tag1, T value1, String tag2, int value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public <T> void format(String tag1, T value1, String tag2, long value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    public <T> void format(String tag1, T value1, String tag2, float value2) {
        format_e(tag1, value1, tag2, value2, null);
    }

    /**
     * The only three-field form; all three values go through the Object overload of add.
     */
    public <T, U, V> void format(String tag1, T value1, String tag2, U value2, String tag3, V value3) {
        format_e(tag1, value1, tag2, value2, tag3, value3, null);
    }

    /**
     * Each format_e adds its fields in argument order and then builds with e attached. The chain
     * relies on add returning this instance, so build runs on the same buffer.
     */
    public void format_e(String tag1, int value1, Throwable e) {
        add(tag1, value1).build(e);
    }

    public void format_e(String tag1, long value1, Throwable e) {
        add(tag1, value1).build(e);
    }

    public void format_e(String tag1, float value1, Throwable e) {
        add(tag1, value1).build(e);
    }

    public <T> void format_e(String tag1, T value1, Throwable e) {
        add(tag1, value1).build(e);
    }

    public void format_e(String tag1, int value1, String tag2, int value2,
                         Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public void format_e(String tag1, int value1, String tag2, long value2,
                         Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public void format_e(String tag1, int value1, String tag2, float value2,
                         Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public void format_e(String tag1, long value1, String tag2, int value2,
                         Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public void format_e(String tag1, long value1, String tag2, long value2,
                         Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public void format_e(String tag1, long value1, String tag2, float value2,
                         Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public void format_e(String tag1, float value1, String tag2, int value2,
                         Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public void format_e(String tag1, float value1, String tag2, long value2,
                         Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public void format_e(String tag1, float value1, String tag2, float value2,
                         Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public <T, U> void format_e(String tag1, T value1, String tag2, U value2,
                                Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public <T> void format_e(String tag1, T value1, String tag2, int value2,
                             Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public <T> void format_e(String tag1, T value1, String tag2, long value2,
                             Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public <T> void format_e(String tag1, T value1, String tag2, float value2,
                             Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public <T, U, V> void format_e(String tag1, T value1, String tag2, U value2,
                                   String tag3, V value3, Throwable e) {
        add(tag1, value1).add(tag2, value2).add(tag3, value3).build(e);
    }

    public <T> void format_e(String tag1, int value1, String tag2, T value2,
                             Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public <T> void format_e(String tag1, long value1, String tag2, T value2,
                             Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    public <T> void format_e(String tag1, float value1, String tag2, T value2,
                             Throwable e) {
        add(tag1, value1).add(tag2, value2).build(e);
    }

    /**
     * Dispatches on the level recorded by getBuilder and passes the buffer itself, not a copy.
     * When e is not null, the logger appends e's title to the buffer, then clears it and reuses it
     * for cause lines, so its text cannot be used after build returns. A level outside 1 to 3
     * falls to the default branch and nothing is logged.
     */
    public void build(Throwable e) {
        switch (mLogLevel) {
            case LEVEL_DEBUG:
                mLogger.debugInner(mBuilder, e);
                break;
            case LEVEL_INFO:
                mLogger.infoInner(mBuilder, e);
                break;
            case LEVEL_ERROR:
                mLogger.errorInner(mBuilder, e);
                break;
            default:
                break;
        }
    }

}
