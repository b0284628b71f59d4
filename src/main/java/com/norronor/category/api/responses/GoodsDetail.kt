/*
 * Carries one goods item's detail response, with its media split into image, VR and video
 * attachment lists.
 */
package com.norronor.category.api.responses

import com.norronor.app.base.api.responses.Banner

/** A goods item's detail; attachList is filled by GoodsModel from its VR, videos and images. */
data class GoodsDetail(
    val goodsName: String?,
    val cover: String?,
    val videoCover: String?,
    val vrUrl: String?,
    val images: List<Attach>?,
    val vrs: List<Attach>?,
    val videos: List<Attach>?
) {
    /**
     * Starts null and is left out of equals, hashCode, copy and toString, because it is declared
     * in the class body rather than in the constructor.
     */
    var attachList: List<Banner>? = null

    /** A picture, VR or video of the goods. */
    data class Attach(val url: String?)
}
