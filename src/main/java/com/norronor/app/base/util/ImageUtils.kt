/*
 * Every call starts a Glide request bound to the given context's lifecycle. The result goes into
 * the view, replacing what it shows.
 */
package com.norronor.app.base.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.File

/** Image loading through Glide. */
object ImageUtils {
    @JvmStatic
    fun display(context: Context, url: String?, imageView: ImageView, placeholder: Int, error: Int) {
        // placeholder shows while loading and error when the load fails. A null url also ends in
        // the error image.
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView)
    }

    @JvmStatic
    fun display(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    @JvmStatic
    fun displayUri(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }

    @JvmStatic
    fun displayLocal(context: Context, file: File, imageView: ImageView) {
        Glide.with(context).load(file).into(imageView)
    }
}
