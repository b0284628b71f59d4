package com.norronor.app.api.responses

/** A row of the chat list: a message or a time separator, with its MessageChatAdapter item type. */
data class MessageChatBean(
    val id: String?,
    val type: String?,
    val itemType: Int,
    val senderId: String?,
    val senderName: String?,
    val senderAvatar: String?,
    val sendTime: String,
    val content: String?
)
