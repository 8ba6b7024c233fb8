/*
 * Tells whether a string is null or has no characters.
 */
package com.weltalin.app2019.musicplayer.ypyproductions.utils;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }
}
