/*
 * Declares an empty final class; it has no fields or methods.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public final class PlaceholderTwo {}
