/*
 * Offers string constants and a check for null or empty strings.
 */
package com.alvelio.doly.dataservice.utils;

public class StringUtils {

	public static final String UTF8 = "UTF-8";
	public static final String EMPTY = "";

	public static boolean isEmpty(final String value)
	{
		return value == null || value.length() == 0;
	}
}
