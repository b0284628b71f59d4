/*
 * Values go to the server under their names, e.g. HomePageBanner.
 */
package com.norronor.app.base.api.responses

/**
 * Where a list of banners is shown.
 */
enum class BannerLocationEnum {
    HomePageBanner
}
