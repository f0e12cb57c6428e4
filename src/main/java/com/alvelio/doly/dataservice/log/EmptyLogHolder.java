/*
 * Declares an empty final class that holds no state or behavior.
 */
package com.alvelio.doly.dataservice.log;

public final class EmptyLogHolder {
}
