/*
 * Fills the user_fragment views from data its caller hands in: profile and points, three order
 * counters and the unread badge. Every setter looks its views up again through text, so none may
 * run before rootView is inflated.
 */
package com.norronor.app.ui.user

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.motuofans.app.R
import com.norronor.app.api.responses.PersonalCenterInfo
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.base.util.ImageUtils
import com.norronor.category.api.responses.OrderStateCount

/** 我的: profile, points, order counters and the shortcuts of user_fragment. */
class UserDelegate : NoTitleBarDelegate() {

    override fun getContentLayoutId(): Int = R.layout.user_fragment

    private fun text(id: Int) = rootView.findViewById<TextView>(id)

    fun setPersonInfo(info: PersonalCenterInfo?) {
        // A null info leaves the name and points empty.
        text(R.id.tvNickName).text = info?.nickName
        text(R.id.tvIntegral).text = info?.integral
        ImageUtils.display(activity, info?.avatar, rootView.findViewById<ImageView>(R.id.ivAvatar),
            R.drawable.user_default_avatar, R.drawable.user_default_avatar)
    }

    fun setOrderStateCount(count: OrderStateCount) {
        // Counts are plain numbers, shown without any cap.
        text(R.id.tvWaitPayCount).text = count.waitPay.toString()
        text(R.id.tvWaitDeliveryCount).text = count.waitDelivery.toString()
        text(R.id.tvWaitReceiveCount).text = count.waitReceive.toString()
    }

    fun setUnReadMessageCount(count: Int) {
        // Caps the badge: 150 shows 99+ and 7 shows 7. Zero or a negative count hides it.
        text(R.id.tvUnreadCount).text = if (count > 99) "99+" else count.toString()
        text(R.id.tvUnreadCount).visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /** The points count shown. */
    fun getIntegralCount(): String = text(R.id.tvIntegral).text.toString()
}
