/*
 * Renders chat rows in three layouts chosen from each bean's itemType. getItemType derives that
 * type from the message type string and whether the user sent it. Time and system rows use the
 * center layout, the user's own rows use the mine layout, and every other value uses the other
 * layout.
 */
package com.norronor.app.ui.message.chat

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.motuofans.app.R
import com.norronor.app.api.responses.MessageChatBean
import com.norronor.app.base.util.ImageUtils
import com.norronor.app.model.enums.MessageTypeEnum
import library.common.framework.ui.adapter.recyclerview.BaseRecyclerAdapter

/** The chat list: time separators, system notes and messages (a text, or an image shown from its address or file path). */
class MessageChatAdapter(context: Context) : BaseRecyclerAdapter<MessageChatBean>(context) {

    enum class ItemTypeEnum(val type: Int) {
        MineImageItem(0), MineTextItem(1), TimeItem(2), SystemItem(3), OtherImageItem(4), OtherTextItem(5);

        companion object {
            /** The row type of a message from the server: by its type and whether the user sent it. */
            @JvmStatic
            fun getItemType(type: String?, isCurrent: Boolean): Int = when (type) {
                MessageTypeEnum.MessageTime.type -> TimeItem
                MessageTypeEnum.MessageSystem.type -> SystemItem
                MessageTypeEnum.MessageImage.type -> if (isCurrent) MineImageItem else OtherImageItem
                else -> if (isCurrent) MineTextItem else OtherTextItem
            }.type
        }
    }

    val realItemCount: Int
        get() = itemCount

    fun appendData(bean: MessageChatBean) {
        // Builds a new list with the bean at the end, starting from empty when the source is null.
        // The caller notifies the adapter afterwards.
        dataSource = (dataSource ?: emptyList()) + bean
    }

    /**
     * The row type is read from the bean, not computed here, so it must be one of ItemTypeEnum's
     * values.
     */
    override fun getItemViewType(position: Int) = getItem(position).itemType

    override fun getLayoutId(viewType: Int) = when (viewType) {
        ItemTypeEnum.TimeItem.type, ItemTypeEnum.SystemItem.type -> R.layout.message_chat_item_center
        ItemTypeEnum.MineImageItem.type, ItemTypeEnum.MineTextItem.type -> R.layout.message_chat_item_mine
        else -> R.layout.message_chat_item_other
    }

    override fun bind(itemView: View, item: MessageChatBean, position: Int) {
        val text = itemView.findViewById<TextView>(R.id.tvContent)
        // Time rows show sendTime; all others show content.
        text.text = if (item.itemType == ItemTypeEnum.TimeItem.type) item.sendTime else item.content
        if (isImage(item)) {
            val image = itemView.findViewById<ImageView>(R.id.ivContent)
            // Image rows hide the text and show the image from content, which may be an address or
            // a local file path; a null content is passed as an empty string.
            text.visibility = View.GONE
            image.visibility = View.VISIBLE
            ImageUtils.display(context, item.content ?: "", image)
        }
    }

    /**
     * True for types 0 and 4, the image rows from either side.
     */
    fun isImage(item: MessageChatBean) =
        item.itemType == ItemTypeEnum.MineImageItem.type || item.itemType == ItemTypeEnum.OtherImageItem.type
}
