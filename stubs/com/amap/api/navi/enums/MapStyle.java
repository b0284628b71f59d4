/*
 * Stand-in for the AMap (Gaode) navigation SDK's com.amap.api.navi.enums.MapStyle (not served).
 */
package com.amap.api.navi.enums;

public enum MapStyle {
    DAY, NIGHT, AUTO
}
