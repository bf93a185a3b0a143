package com.lorlara.common.network.base;

/**
 * The envelope of every reply: code 200 means success, any other code carries a message for the
 * user. Java, so that isSuccess reads both as a property and as a call.
 */
public class BaseResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
