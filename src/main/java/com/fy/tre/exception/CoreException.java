/*
 * Failure of a request to the core, carrying an error code and no cause.
 */
package com.fy.tre.exception;

/**
 * 核心请求异常
 */
public class CoreException extends TreException {

    private static final long serialVersionUID = 1L;

    public CoreException(String message, ErrorCode errorCode) {
        super(message, null, errorCode);
    }
}
