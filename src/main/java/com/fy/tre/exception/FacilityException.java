/*
 * Failure in infrastructure such as creating a data source; accepts a cause and extra arguments
 * appended to the message.
 */
package com.fy.tre.exception;

/**
 * 设施（数据库等）异常
 */
public class FacilityException extends TreException {

    private static final long serialVersionUID = 1L;

    public FacilityException(String message, Throwable cause, ErrorCode errorCode, Object... args) {
        super(message, cause, errorCode, args);
    }
}
