/*
 * Each constant pairs with the lowercase text held in a Banner's type.
 */
package com.norronor.app.base.api.responses

/** What a banner page shows: its Banner.type. */
enum class BannerTypeEnum(val type: String) {
    VR("vr"), Video("video"), Picture("picture")
}
