package com.brinovia.common.bean

/**
 * The kinds of request a device session works through, one at a time.
 */
enum class Type {
    CONNECT, RECEIVE, ENCRYPT, AT, OTA, VERIFY_OTA, DISCONNECT
}
