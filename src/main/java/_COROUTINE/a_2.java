/*
 * Builds stack-trace elements: each method hands a fresh Exception and the simple name of c_2 or
 * d_2 to b_2.a and returns the StackTraceElement it gives back.
 */
package _COROUTINE;

import annotation.CallerFrame;

public final class a_2 {
    @CallerFrame
    public final StackTraceElement a() {
        return b_2.a(new Exception(),
                c_2.class.getSimpleName());
    }

    @CallerFrame
    public final StackTraceElement b() {
        return b_2.a(new Exception(),
                d_2.class.getSimpleName());
    }
}
