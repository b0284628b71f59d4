package com.norronor.app.ui.message.chat

import android.content.Context
import android.content.Intent
import com.norronor.app.base.framework.BaseActivity

/** The chat room screen: the host of MessageChatDelegate. */
class MessageChatActivity : BaseActivity<MessageChatDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageChatActivity::class.java))
        }
    }

    override fun getDelegateClass() = MessageChatDelegate::class.java
}
