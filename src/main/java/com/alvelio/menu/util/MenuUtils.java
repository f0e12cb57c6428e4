/*
 * Final class that declares no members, so it offers nothing to call.
 */
package com.alvelio.menu.util;

public final class MenuUtils {
}
