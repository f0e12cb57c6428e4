/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.alvelio.menu.view;

public final class PlaceholderD {}
