/*
 * Each type string is what MessageChatAdapter.getItemType matches against.
 */
package com.norronor.app.model.enums

/** A chat message's type, as the server writes it. */
enum class MessageTypeEnum(val type: String) {
    MessageContent("text"), MessageImage("image"), MessageSystem("system"), MessageTime("time")
}
