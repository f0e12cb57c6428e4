/*
 * Holds no members or behaviour and cannot be subclassed.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

public final class MenuHelper {
}
