/*
 * Feeds the youth banner library one full-size, centre-cropped ImageView per page. The list is
 * null at construction and arrives later through the banner's setDatas. Binding sets the page's
 * background drawable, clears the old image and loads the url through ImageUtils when there is
 * one.
 */
package com.norronor.app.base.banner

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norronor.app.base.api.responses.Banner
import com.norronor.app.base.util.ImageUtils

/** A banner's pages: each an image of the page's url over its local background. */
class BannerAdapter(private val context: Context) :
    com.youth.banner.adapter.BannerAdapter<Banner, BannerAdapter.Holder>(null) {

    class Holder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindView(holder: Holder, data: Banner, position: Int, size: Int) {
        // A backDraw of 0, the default, removes any background.
        holder.imageView.setBackgroundResource(data.backDraw)
        // Clears the image that a recycled holder showed, so a page without a url shows only its
        // own background.
        holder.imageView.setImageDrawable(null)
        data.url?.let { ImageUtils.display(context, it, holder.imageView) }
    }
}
