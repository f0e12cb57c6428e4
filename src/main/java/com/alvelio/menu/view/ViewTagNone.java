/*
 * Member-less final class; it declares no state and no behaviour.
 */
package com.alvelio.menu.view;

public final class ViewTagNone {
}
