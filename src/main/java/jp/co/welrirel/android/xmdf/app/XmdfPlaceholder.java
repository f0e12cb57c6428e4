/*
 * Declares an empty public final class with no members.
 */
package jp.co.welrirel.android.xmdf.app;

public final class XmdfPlaceholder {
}
