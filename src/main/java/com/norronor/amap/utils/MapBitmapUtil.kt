/*
 * Makes round map marks from avatar URLs. drawBitmapToCircleMark downloads the image on a new
 * thread with one shared OkHttpClient. circleMark then draws a coloured ring with the avatar
 * clipped to a smaller circle inside it, and the result is passed back on the main thread.
 */
package com.norronor.amap.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Round map markers from avatars.
 */
object MapBitmapUtil {
    private val client by lazy { OkHttpClient() }

    /**
     * Loads [url] (off the main thread) and hands [callback], on the main thread, a [size] px
     * round mark: the avatar in a ring, orange for the captain and white for the others; with no
     * avatar to load, the ring is filled grey.
     */
    @JvmStatic
    fun drawBitmapToCircleMark(context: Context, url: String?, size: Int, isCaptain: Boolean, callback: (Bitmap) -> Unit) {
        Thread {
            // Any failure, such as a bad URL, a network error or an undecodable body, yields null
            // and so the grey mark.
            val avatar = try {
                if (url.isNullOrEmpty()) null
                else client.newCall(Request.Builder().url(url).build()).execute().use { BitmapFactory.decodeStream(it.body?.byteStream()) }
            } catch (e: Exception) {
                null
            }
            val mark = circleMark(avatar, size, if (isCaptain) Color.rgb(0xFF, 0x8A, 0x00) else Color.WHITE)
            // The callback runs on the main thread, so it can change map markers directly.
            Handler(Looper.getMainLooper()).post { callback(mark) }
        }.start()
    }

    private fun circleMark(avatar: Bitmap?, size: Int, ringColor: Int): Bitmap {
        val mark = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mark)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ringColor
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        // The ring is size/16 wide: for size 64 the outer radius is 32 and inner is 28, which
        // leaves a 4 px ring.
        val inner = size / 2f - size / 16f
        if (avatar != null) {
            // Stretched to the inner diameter, 56 px for size 64, without keeping the avatar's
            // aspect ratio.
            val scaled = Bitmap.createScaledBitmap(avatar, (inner * 2).toInt(), (inner * 2).toInt(), true)
            paint.shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // Moves the origin to the inner square's corner so the shader's bitmap, which starts
            // at 0,0, lines up with the circle drawn at inner,inner.
            canvas.translate(size / 2f - inner, size / 2f - inner)
            canvas.drawCircle(inner, inner, inner, paint)
        } else {
            paint.color = Color.LTGRAY
            canvas.drawCircle(size / 2f, size / 2f, inner, paint)
        }
        return mark
    }
}
