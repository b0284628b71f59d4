/*
 * Holds one map-module response: an int error code, a message, a detail text and a typed payload.
 * It is Serializable, so a data value must itself be serializable for the whole object to
 * serialize. It has only plain getters, setters and a toString, with no checks.
 */
package com.norronor.library_amap.model.bean;

import java.io.Serializable;

/**
 * 地图模块接口返回
 **/
public class MapInfoResult<T> implements Serializable {

    public static final int ERROR_CODE_CLIENT_INNER = -1;
    /**
     * SUCCESS_CODE is a String while errcode is an int, so a success check must convert one side,
     * for example comparing errcode with Integer.parseInt(SUCCESS_CODE), which gives 0.
     */
    public static final String SUCCESS_CODE = "0";

    public int errcode;
    public String errmsg;
    public String errdetail;

    public T data;

    public MapInfoResult() {}

    /**
     * Leaves errmsg and errdetail null. Only the three-argument pairs set through setters fill
     * them.
     */
    public MapInfoResult(int errcode, T data) {
        this.errcode = errcode;
        this.data = data;
    }

    public MapInfoResult(int errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

    public T getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrdetail() {
        return errdetail;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrdetail(String errdetail) {
        this.errdetail = errdetail;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    @Override
    public String toString() {
        // Wraps the message fields in quotes and prints data through its own toString, so a null
        // message shows as 'null'.
        return "MapInfoResult{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", errdetail='" + errdetail + '\'' +
                ", data=" + data +
                '}';
    }
}
