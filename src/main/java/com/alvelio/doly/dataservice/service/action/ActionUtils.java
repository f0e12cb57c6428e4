/*
 * Declares an empty final class with no members.
 */
package com.alvelio.doly.dataservice.service.action;

public final class ActionUtils {
}
