/*
 * Tool shop failure; the code-only constructors use the code's own message as text.
 */
package com.fy.tre.exception;

/**
 * 工具商店异常
 */
public class ShopException extends TreException {

    private static final long serialVersionUID = 1L;

    public ShopException(String message, ErrorCode errorCode) {
        super(message, null, errorCode);
    }

    public ShopException(ErrorCode errorCode, Object... args) {
        super(errorCode, null, args);
    }

    /**
     * Passing a Throwable second selects this overload, so it becomes the cause rather than an
     * argument.
     */
    public ShopException(ErrorCode errorCode, Throwable cause, Object... args) {
        super(errorCode, cause, args);
    }
}
