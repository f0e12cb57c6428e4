/*
 * Implements ILogBuilder with methods that do nothing, so a disabled log statement can still be
 * written as a chain of add calls ending in build or format without building any text.
 * Logger.Base.traceb returns the shared INSTANCE when debug logging is off, and every call on it
 * then returns at once. Each add returns this same object so the chain continues, and each build,
 * format and format_e ignores its arguments. No buffer, thread-local lookup or logger is touched,
 * so such a call costs only the evaluation of its arguments.
 */
package com.alvelio.doly.dataservice.log;

public final class LogBuilderNone implements ILogBuilder {
    /**
     * One shared instance serves every caller; it holds no state, so it can be handed out
     * repeatedly on any thread.
     */
    static final LogBuilderNone INSTANCE = new LogBuilderNone();

    /**
     * Package-private, so code outside this package uses INSTANCE instead of creating its own.
     */
    LogBuilderNone() {
    }

    /**
     * Returns this instead of a new object, so a chain such as add("a", 1).add("b", 2) stays on
     * the no-op builder and allocates nothing.
     */
    @Override
    public ILogBuilder add(String label, int value) {
        return this;
    }

    @Override
    public ILogBuilder add(String label, long value) {
        return this;
    }

    @Override
    public ILogBuilder add(String label, String value) {
        return this;
    }

    @Override
    public ILogBuilder addClass(String label, Object value) {
        return this;
    }

    @Override
    public ILogBuilder add(String label, float value) {
        return this;
    }

    @Override
    public ILogBuilder add(String label, boolean value) {
        return this;
    }

    @Override
    public ILogBuilder add(String label, Object value) {
        return this;
    }

    /**
     * Ends a chain without sending anything; unlike LogBuilder.build, there is no logger or level
     * here to dispatch to.
     */
    @Override
    public void build() {
    }

    @Override
    public <T> void format(String tag1, T value1) {
    }

    @Override
    public void format(String tag1, int value1) {
    }

    @Override
    public void format(String tag1, float value1) {
    }

    @Override
    public void format(String tag1, long value1) {
    }

    /**
     * Typed overloads take primitive values without boxing, but the caller boxes arguments for the
     * generic T, U and V parameters before this empty body runs.
     */
    @Override
    public <T, U> void format(String tag1, T value1, String tag2, U value2) {
    }

    @Override
    public void format(String tag1, int value1, String tag2, int value2) {
    }

    @Override
    public void format(String tag1, int value1, String tag2, long value2) {
    }

    @Override
    public void format(String tag1, int value1, String tag2, float value2) {
    }

    @Override
    public <T> void format(String tag1, int value1, String tag2, T value2) {
    }

    @Override
    public void format(String tag1, long value1, String tag2, int value2) {
    }

    @Override
    public void format(String tag1, long value1, String tag2, long value2) {
    }

    @Override
    public void format(String tag1, long value1, String tag2, float value2) {
    }

    @Override
    public <T> void format(String tag1, long value1, String tag2, T value2) {
    }

    @Override
    public void format(String tag1, float value1, String tag2, int value2) {
    }

    @Override
    public void format(String tag1, float value1, String tag2, long value2) {
    }

    @Override
    public void format(String tag1, float value1, String tag2, float value2) {
    }

    @Override
    public <T> void format(String tag1, float value1, String tag2, T value2) {
    }

    @Override
    public <T> void format(String tag1, T value1, String tag2, int value2) {
    }

    @Override
    public <T> void format(String tag1, T value1, String tag2, long value2) {
    }

    @Override
    public <T> void format(String tag1, T value1, String tag2, float value2) {
    }

    @Override
    public <T, U, V> void format(String tag1, T value1, String tag2,
                                 U value2, String tag3, V value3) {
    }

    /**
     * The format_e overloads also ignore their Throwable, so a disabled trace never walks a stack
     * trace or cause chain.
     */
    @Override
    public void format_e(String tag1, int value1, Throwable e) {
    }

    @Override
    public void format_e(String tag1, long value1, Throwable e) {
    }

    @Override
    public void format_e(String tag1, float value1, Throwable e) {
    }

    @Override
    public <T> void format_e(String tag1, T value1, Throwable e) {
    }

    @Override
    public void format_e(String tag1, int value1, String tag2, int value2,
                         Throwable e) {
    }

    @Override
    public void format_e(String tag1, int value1, String tag2, long value2,
                         Throwable e) {
    }

    @Override
    public void format_e(String tag1, int value1, String tag2, float value2,
                         Throwable e) {
    }

    @Override
    public void format_e(String tag1, long value1, String tag2, int value2,
                         Throwable e) {
    }

    @Override
    public void format_e(String tag1, long value1, String tag2, long value2,
                         Throwable e) {
    }

    @Override
    public void format_e(String tag1, long value1, String tag2, float value2,
                         Throwable e) {
    }

    @Override
    public void format_e(String tag1, float value1, String tag2, int value2,
                         Throwable e) {
    }

    @Override
    public void format_e(String tag1, float value1, String tag2, long value2,
                         Throwable e) {
    }

    @Override
    public void format_e(String tag1, float value1, String tag2, float value2,
                         Throwable e) {
    }

    @Override
    public <T, U> void format_e(String tag1, T value1, String tag2, U value2,
                                Throwable e) {
    }

    @Override
    public <T> void format_e(String tag1, T value1, String tag2, int value2,
                             Throwable e) {
    }

    @Override
    public <T> void format_e(String tag1, T value1, String tag2, long value2,
                             Throwable e) {
    }

    @Override
    public <T> void format_e(String tag1, T value1, String tag2, float value2,
                             Throwable e) {
    }

    @Override
    public <T, U, V> void format_e(String tag1, T value1, String tag2, U value2,
                                   String tag3, V value3, Throwable e) {
    }

    @Override
    public <T> void format_e(String tag1, int value1, String tag2, T value2,
                             Throwable e) {
    }

    @Override
    public <T> void format_e(String tag1, long value1, String tag2, T value2,
                             Throwable e) {
    }

    @Override
    public <T> void format_e(String tag1, float value1, String tag2, T value2,
                             Throwable e) {
    }

    /**
     * Does nothing with e, matching build() without a throwable.
     */
    @Override
    public void build(Throwable e) {
    }
}
