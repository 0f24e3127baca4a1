/*
 * Checks a value and throws if the check fails. An empty string raises a format error with the
 * given message and an internal tool error code. A null object raises whatever exception the
 * caller passed in.
 */
package com.fy.javanode.utils;

import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FormatErrorException;

public class Assert {

    /**
     * 字符串不为空，若为空抛出异常，封装异常msg
     * @param val
     * @param msg
     */
    public static void notEmpty(String val, String msg) {
        if(StringUtil.isEmpty(val)) {
            throw new FormatErrorException(msg, ErrorCode.TOOL_INNER_ERROR);
        }
    }

    /**
     * 对象不为空，为空则抛出指定的运行时异常
     * @param val
     * @param exception
     * @param <T>
     */
    public static <T extends RuntimeException> void notNull(Object val, T exception) {
        if(val == null) {
            // The caller builds the exception before the call, so it is created even when val is
            // not null.
            throw exception;
        }
    }
}
