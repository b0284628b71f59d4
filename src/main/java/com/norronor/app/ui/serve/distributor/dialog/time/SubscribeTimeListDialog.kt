/*
 * Builds the time picker from two fixed lists and reports the pick. Tapping a day selects it and
 * tells the slot adapter which day is active. Tapping a slot then passes that day value and the
 * slot's label to checkListener before the dialog closes.
 */
package com.norronor.app.ui.serve.distributor.dialog.time

import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.norronor.app.base.api.responses.IdNameBean
import com.norronor.app.base.framework.BaseDialog
import com.norronor.app.base.util.DateUtil
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener
import java.util.Date

/**
 * The subscription time picker: the next 7 days on the left, the day's hourly slots (09:00 to
 * 17:00) on the right, those already past disabled. Picking a slot hands the day and slot to
 * [checkListener] and closes.
 */
class SubscribeTimeListDialog : BaseDialog<SubscribeTimeListDelegate>() {
    /**
     * Set by the caller after show; when it is null a pick just closes the dialog.
     */
    var checkListener: ((day: String, time: String) -> Unit)? = null

    override fun getDelegateClass() = SubscribeTimeListDelegate::class.java

    override fun onCreate() {
        setPercent(1f, 0f, Gravity.BOTTOM)
        // Today plus six more days, each exactly 86,400,000 ms (24 hours) after the last. For it =
        // 2 that is now plus 172,800,000 ms.
        val days = (0 until 7).map { DateUtil.format(Date(System.currentTimeMillis() + it * 86_400_000L), "yyyy-MM-dd") }
        viewDelegate.leftAdapter.dataSource = days
        // 9..17 is inclusive, giving nine slots with ids "9" to "17" and labels "09:00" to
        // "17:00".
        viewDelegate.rightAdapter.dataSource = (9..17).map { IdNameBean("$it", "%02d:00".format(it)) }
        // Minus one leaves no slot selected at open.
        viewDelegate.rightAdapter.setSelectedIndex(-1)
        viewDelegate.ivClose.setOnClickListener { dismiss() }
        viewDelegate.rvLeft.addOnItemTouchListener(object : SimpleRecyclerClickListener() {
            override fun onItemClick(view: View, position: Int) {
                viewDelegate.leftAdapter.setSelectedIndex(position)
                viewDelegate.rightAdapter.setSelectDayValue(days[position])
            }
        })
        viewDelegate.rightAdapter.setOnItemChildClickListener { _, position ->
            viewDelegate.rightAdapter.setSelectedIndex(position)
            // The label is non-null because every slot was built with one above. The listener runs
            // before dismiss.
            checkListener?.invoke(viewDelegate.rightAdapter.selectDayValue, viewDelegate.rightAdapter.getItem(position).name!!)
            dismiss()
        }
    }

    companion object {
        fun show(activity: FragmentActivity) =
            SubscribeTimeListDialog().also { it.show(activity.supportFragmentManager, "SubscribeTimeListDialog") }
    }
}
