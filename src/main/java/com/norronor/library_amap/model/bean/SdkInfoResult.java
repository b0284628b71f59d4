/*
 * Holds one SDK response: a String code, a message, a success flag, an optional enable flag, a
 * String payload and a typed data value. Every field is public and also has a getter and a setter,
 * with no checks or derived values.
 */
package com.norronor.library_amap.model.bean;

import java.io.Serializable;

public class SdkInfoResult<T> implements Serializable {

    /**
     * Both codes are Strings to match the code field, so a check compares with equals, for example
     * SUCCESS_CODE.equals(code).
     */
    public static final String ERROR_CODE_CLIENT_INNER = "-1";
    public static final String SUCCESS_CODE = "0";

    public String code;//错误码
    public String msg;//错误信息
    /**
     * Stored apart from code, so nothing here keeps success and code consistent.
     */
    public boolean success;//是否成功

    /**
     * A boxed Boolean, so it stays null when never set, and unboxing a null into a boolean throws
     * NullPointerException.
     */
    public Boolean enable;
    public String payload;

    public T data;//数据


    public SdkInfoResult() {}

    /**
     * Leaves success false and enable, payload and data null.
     */
    public SdkInfoResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public Boolean getEnable() {
        return enable;
    }

    public String getMsg() {
        return msg;
    }

    public String getPayload() {
        return payload;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // Quotes code, msg and payload. Success and enable print bare, so an unset enable shows as
        // null.
        return "SdkInfoResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", success=" + success +
                ", enable=" + enable +
                ", payload='" + payload + '\'' +
                ", data=" + data +
                '}';
    }
}
