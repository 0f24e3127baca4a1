/*
 * Invalid-parameter error built from text and code only, with no cause.
 */
package com.fy.tre.exception;

/**
 * 参数异常
 */
public class ParamException extends TreException {

    private static final long serialVersionUID = 1L;

    public ParamException(String message, ErrorCode errorCode) {
        super(message, null, errorCode);
    }
}
