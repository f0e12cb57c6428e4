/*
 * Having a single method, it can be supplied as a lambda or a method reference.
 */
package jp.co.welrirel.bsfw.cmc.dbaccess;

/**
 * Tells a paged query whether its caller has cancelled.
 */
public interface CancelChecker {
    boolean isCancelled();
}
