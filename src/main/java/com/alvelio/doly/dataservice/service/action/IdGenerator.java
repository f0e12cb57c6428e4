/*
 * Hands out ints in sequence from zero under a class-wide lock.
 */
package com.alvelio.doly.dataservice.service.action;

public class IdGenerator {
    private static int counter;

    public static synchronized int nextId() {
        final int current = counter;
        // After Integer.MAX_VALUE has been handed out, the counter wraps to 0, so no id is ever
        // negative.
        if (current < Integer.MAX_VALUE) {
            counter = current + 1;
        } else {
            counter = 0;
        }
        return current;
    }
}
