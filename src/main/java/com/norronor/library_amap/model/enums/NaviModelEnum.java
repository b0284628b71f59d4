/*
 * GeneralMapDelegate.getNaviModelType picks the value from the link state, and NaviActivity hands
 * it to the live thread.
 */
package com.norronor.library_amap.model.enums;

/**
 * What navigation sends to the device: nothing, the map picture, or the simple guidance data.
 */
public enum NaviModelEnum {
    EmptyType, MapNaviType, SimpleNaviType
}
