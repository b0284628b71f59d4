/*
 * Lists every message category on one screen. A RecyclerView built in code is added to the title
 * delegate's content container, and a private adapter binds each MessageNotifyEnum constant to a
 * row. A tap is mapped back to its constant and decides where to go next.
 */
package com.norronor.app.ui.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate
import com.norronor.app.model.enums.MessageNotifyEnum
import com.norronor.app.ui.message.chat.MessageChatActivity
import com.norronor.app.ui.tab.dialog.DevelopWaitingDialog
import library.common.framework.ui.adapter.recyclerview.BaseRecyclerAdapter
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener

/** The message categories, each its label and icon; the private-message row opens the chat room. */
class MessageCenterActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MessageCenterActivity::class.java))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.message_center))
        // One row per MessageNotifyEnum constant, in declaration order, so a new constant appears
        // with no change here.
        val categoryAdapter = MessageCategoryAdapter(this).apply { dataSource = MessageNotifyEnum.values().toList() }
        // Built in code, so this screen needs no layout file of its own.
        viewDelegate.content.addView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@MessageCenterActivity)
            adapter = categoryAdapter
            addOnItemTouchListener(object : SimpleRecyclerClickListener() {
                override fun onItemClick(view: View, position: Int) {
                    // getItem turns the tapped position back into its constant. Every category
                    // except MessageChat shows DevelopWaitingDialog instead of opening a screen.
                    when (categoryAdapter.getItem(position)) {
                        MessageNotifyEnum.MessageChat -> MessageChatActivity.start(this@MessageCenterActivity)
                        else -> DevelopWaitingDialog.show(this@MessageCenterActivity)
                    }
                }
            })
        })
    }

    /**
     * Each row's layout root must be the TextView; desc goes to setText and icon becomes the left
     * compound drawable.
     */
    private class MessageCategoryAdapter(context: Context) : BaseRecyclerAdapter<MessageNotifyEnum>(context) {
        override fun getLayoutId(viewType: Int) = R.layout.message_center_item

        override fun bind(itemView: View, item: MessageNotifyEnum, position: Int) {
            (itemView as TextView).setText(item.desc)
            // an icon of 0 leaves the row without one
            itemView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        }
    }
}
