/*
 * Carries one call's outcome from the server to the screens. Success is read only from the flag,
 * never from the code. A result built with the two-argument constructor is therefore always a
 * failure with no data.
 */
package com.norronor.app.base.framework;

/**
 * The server's response envelope: code and msg as strings, a success flag and the payload,
 * like SdkInfoResult beside the map module. Success is the server's own flag.
 */
public class InfoResult<T> {

    /**
     * The code of a call that got no answer from the server (AppModel.launch).
     */
    public static final String ERROR_CODE_CLIENT_INNER = "-1";

    private String code;
    private String msg;
    private boolean success;
    private T data;

    public InfoResult() {}

    /**
     * A failed result: success stays false and data null.
     */
    public InfoResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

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

    /**
     * This is the only setter, so code, msg and success stay as received while the payload can be
     * replaced.
     */
    public void setData(T data) {
        this.data = data;
    }
}
