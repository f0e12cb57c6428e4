/*
 * Declares a final class in the logger package with no members.
 */
package jp.co.welrirel.util.logger;

public final class EmptyLogHolder {
}
