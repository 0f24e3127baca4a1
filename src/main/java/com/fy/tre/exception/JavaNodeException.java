/*
 * Error raised by this Java node; one constructor takes only text and code, the other adds a cause
 * and message arguments.
 */
package com.fy.tre.exception;

/**
 * Java节点异常
 */
public class JavaNodeException extends TreException {

    private static final long serialVersionUID = 1L;

    public JavaNodeException(String message, ErrorCode errorCode) {
        super(message, null, errorCode);
    }

    public JavaNodeException(String message, Throwable cause, ErrorCode errorCode, Object... args) {
        super(message, cause, errorCode, args);
    }
}
