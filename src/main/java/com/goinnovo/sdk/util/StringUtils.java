/*
 * True for null or an empty string; a string of spaces counts as content.
 */
package com.goinnovo.sdk.util;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
