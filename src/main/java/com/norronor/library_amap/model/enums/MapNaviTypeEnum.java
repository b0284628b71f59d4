/*
 * NaviActivity binds the communication service and streams only when MapService holds CastNavi.
 */
package com.norronor.library_amap.model.enums;

/**
 * How navigation is shown: PreNavi (preview), CastNavi (map cast to the device), MirrorProjection
 * (phone screen mirrored), NormalNavi (on the phone).
 */
public enum MapNaviTypeEnum {
    PreNavi, CastNavi, MirrorProjection, NormalNavi
}
