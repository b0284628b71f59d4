package com.scwang.smartrefresh.layout.api;

/**
 * Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served; the 2.x
 * AARs served are built on the Android support library, not AndroidX): the refresh layout's interface.
 */
public interface RefreshLayout {
}
