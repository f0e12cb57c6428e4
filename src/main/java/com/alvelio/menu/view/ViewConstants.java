/*
 * Declares a final class with no members, so nothing can extend it.
 */
package com.alvelio.menu.view;

final public class ViewConstants {
}
