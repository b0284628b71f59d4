/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.model.AMapModelCross (not served): the
 * 3D junction model's data.
 */
package com.amap.api.navi.model;

public class AMapModelCross {
    private final byte[] picBuf1;

    public AMapModelCross(byte[] picBuf1) {
        this.picBuf1 = picBuf1;
    }

    public byte[] getPicBuf1() { return picBuf1; }
}
