/*
 * Declares an empty final utility class with no members.
 */
package jp.co.welrirel.xmdf.xmdfng;

public final class ViewerUtil {
}
