/*
 * Declares an empty final class with no fields or methods.
 */
package com.alvelio.doly.bookreader.controller;

public final class BookReaderControllerMarker {
}
