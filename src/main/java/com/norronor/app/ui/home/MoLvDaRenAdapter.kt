/*
 * Binds each travel star's row from a CustomerResponse, showing the avatar image, the nickname and
 * a follow label chosen by followState.
 */
package com.norronor.app.ui.home

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.motuofans.app.R
import com.norronor.app.api.responses.CustomerResponse
import com.norronor.app.base.util.ImageUtils
import library.common.framework.ui.adapter.recyclerview.BaseRecyclerAdapter

/** The travel stars (摩旅达人): avatar, name and the follow button (btnState). */
class MoLvDaRenAdapter(context: Context) : BaseRecyclerAdapter<CustomerResponse>(context) {
    override fun getLayoutId(viewType: Int) = R.layout.home_molvdaren_item

    override fun bind(itemView: View, item: CustomerResponse, position: Int) {
        // The default avatar is passed for both trailing drawable arguments of ImageUtils.display,
        // so a row without an avatar falls back to it.
        ImageUtils.display(context, item.avatar, itemView.findViewById<ImageView>(R.id.ivAvatar),
            R.drawable.user_default_avatar, R.drawable.user_default_avatar)
        itemView.findViewById<TextView>(R.id.tvName).text = item.nickName
        // Only a followState of 1 shows the followed label; any other value shows the follow
        // label.
        itemView.findViewById<TextView>(R.id.btnState).setText(
            if (item.followState == 1) R.string.home_followed else R.string.home_follow)
    }
}
