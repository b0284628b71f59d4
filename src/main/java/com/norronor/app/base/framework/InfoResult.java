package com.norronor.app.base.framework;

/**
 * The server's response envelope: code and msg as strings, a success flag and the payload,
 * like SdkInfoResult beside the map module. Success is the server's own flag.
 */
public class InfoResult<T> {

    private String code;
    private String msg;
    private boolean success;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
