/*
 * An empty final class with no fields or methods.
 */
package com.alvelio.doly.bookreader.model;

public final class BookReaderModelHolder {
}
