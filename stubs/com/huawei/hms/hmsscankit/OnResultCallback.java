/* Stand-in for the HMS scan kit's com.huawei.hms.hmsscankit.OnResultCallback (the kit is not served). */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
