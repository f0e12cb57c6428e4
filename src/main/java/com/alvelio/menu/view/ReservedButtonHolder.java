/*
 * Empty final class with no members.
 */
package com.alvelio.menu.view;

public final class ReservedButtonHolder {
}
