/*
 * Treats a null reference and a zero-length string alike as empty.
 */
package com.fy.javanode.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
