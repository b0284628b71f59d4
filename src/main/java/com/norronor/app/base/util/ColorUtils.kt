package com.norronor.app.base.util

import android.graphics.Color

/**
 * An alpha of 0.5 gives (0.5 × 255).toInt() = 127, keeping the colour's red, green and blue.
 */
object ColorUtils {
    /** The colour with its alpha set to [alpha] (0..1) of opaque. */
    @JvmStatic
    fun changeAlpha(color: Int, alpha: Float): Int =
        Color.argb((alpha * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
}
