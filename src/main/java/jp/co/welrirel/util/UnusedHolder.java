/*
 * Declares a final class with an empty body and no declared members.
 */
package jp.co.welrirel.util;

public final class UnusedHolder {
}
