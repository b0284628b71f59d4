package com.norronor.app.base.api.responses

import androidx.annotation.DrawableRes

/**
 * One page of a banner: an image url with its texts, a local background drawable and its kind.
 */
data class Banner(
    val url: String? = null,
    val title: String? = null,
    val desc: String? = null,
    val type: String? = null,
    @DrawableRes val backDraw: Int = 0
)
