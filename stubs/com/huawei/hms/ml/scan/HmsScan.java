/*
 * Stand-in for the HMS scan kit's com.huawei.hms.ml.scan.HmsScan (the kit is not served): one
 * decoded code, by its text.
 */
package com.huawei.hms.ml.scan;

public class HmsScan {
    public final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
