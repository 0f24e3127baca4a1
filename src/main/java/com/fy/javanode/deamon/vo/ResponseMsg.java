/*
 * Reply of the daemon-tool interface: a success flag plus a message, both fixed at construction.
 */
package com.fy.javanode.deamon.vo;

/**
 * 守护工具接口的应答
 */
public class ResponseMsg {

    private boolean result;

    private String message;

    public ResponseMsg(boolean result, String message) {
        this.result = result;
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
