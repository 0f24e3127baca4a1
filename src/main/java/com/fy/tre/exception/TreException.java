/*
 * Unchecked base exception that keeps an error code and builds its message from the bracketed code
 * name, the text and any arguments.
 */
package com.fy.tre.exception;

import java.util.Arrays;

/**
 * TRE异常基类，消息中带上错误码及相关参数
 */
public class TreException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public TreException(String message, Throwable cause, ErrorCode errorCode, Object... args) {
        super(buildMessage(message, errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public TreException(ErrorCode errorCode, Throwable cause, Object... args) {
        // errorCode must not be null here, because its message is read before delegating.
        this(errorCode.getMessage(), cause, errorCode, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * For example code OBJECTID_ERROR, text bad and args 7, x give "[OBJECTID_ERROR] bad [7, x]";
     * a null code drops the prefix and empty args add nothing.
     */
    private static String buildMessage(String message, ErrorCode errorCode, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (errorCode != null) {
            sb.append('[').append(errorCode.name()).append("] ");
        }
        sb.append(message);
        if (args != null && args.length > 0) {
            sb.append(' ').append(Arrays.toString(args));
        }
        return sb.toString();
    }
}
