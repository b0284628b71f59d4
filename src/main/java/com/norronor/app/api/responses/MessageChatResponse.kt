package com.norronor.app.api.responses

/** A chat message as the server sends it; isCurrent: sent by the current user. */
data class MessageChatResponse(
    val id: String?,
    val type: String?,
    val isCurrent: Boolean,
    val senderId: String?,
    val senderName: String?,
    val senderAvatar: String?,
    val sendTime: String,
    val content: String?
)
