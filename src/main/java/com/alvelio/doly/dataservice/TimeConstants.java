/*
 * An empty final class; nothing can subclass it.
 */
package com.alvelio.doly.dataservice;

public final class TimeConstants {
}
