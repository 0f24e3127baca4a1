/*
 * Format error exception; the short constructor has no cause or arguments, while the long one
 * appends its arguments to the message.
 */
package com.fy.tre.exception;

/**
 * 格式错误异常
 */
public class FormatErrorException extends TreException {

    private static final long serialVersionUID = 1L;

    public FormatErrorException(String message, ErrorCode errorCode) {
        super(message, null, errorCode);
    }

    public FormatErrorException(String message, Throwable cause, ErrorCode errorCode, Object... args) {
        super(message, cause, errorCode, args);
    }
}
