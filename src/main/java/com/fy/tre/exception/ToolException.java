/*
 * Tool failure, including non-success HTTP replies turned into exceptions by CustomErrorHandler;
 * can carry a cause and message arguments.
 */
package com.fy.tre.exception;

/**
 * 工具异常
 */
public class ToolException extends TreException {

    private static final long serialVersionUID = 1L;

    public ToolException(String message, ErrorCode errorCode) {
        super(message, null, errorCode);
    }

    public ToolException(String message, Throwable cause, ErrorCode errorCode, Object... args) {
        super(message, cause, errorCode, args);
    }
}
