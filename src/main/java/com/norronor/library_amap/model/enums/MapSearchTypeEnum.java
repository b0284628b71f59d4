/*
 * Two constants that choose whether a search fills one endpoint or a route point.
 */
package com.norronor.library_amap.model.enums;

/**
 * What the search page picks: one point of a start-end pair, or a point of a route with way points.
 */
public enum MapSearchTypeEnum {
    SinglePoint, MultiPoint
}
