/*
 * Opens the DVR media screen for a media type and titles it by that type.
 */
package com.norronor.app.ui.serve.dvr.media

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate
import com.norronor.app.model.enums.DvrMediaTypeEnum

/** The DVR's videos or photos. Shown in its plainest form: the title. */
class DvrMediaActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        fun start(context: Context, type: DvrMediaTypeEnum) {
            // The type travels as a serializable extra under "type".
            context.startActivity(Intent(context, DvrMediaActivity::class.java).putExtra("type", type))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        // Only Photo gets the photo title. Any other value, or a missing extra, gets the video
        // title.
        viewDelegate.setTitle(getString(if (intent.getSerializableExtra("type") == DvrMediaTypeEnum.Photo)
            R.string.serve_dvr_photo_list else R.string.serve_dvr_video_list))
    }
}
