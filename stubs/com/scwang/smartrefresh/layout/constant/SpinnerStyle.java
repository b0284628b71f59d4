package com.scwang.smartrefresh.layout.constant;

/**
 * Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served; the 2.x
 * AARs served are built on the Android support library, not AndroidX): how a header moves while pulled.
 */
public enum SpinnerStyle {
    Scale
}
