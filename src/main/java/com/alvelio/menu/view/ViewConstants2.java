/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.alvelio.menu.view;

public final class ViewConstants2 {
}
