package com.norronor.app.api.responses

/** A chat room's header: its name and logo. */
data class ChatRoomResponse(val roomName: String?, val logo: String?)
