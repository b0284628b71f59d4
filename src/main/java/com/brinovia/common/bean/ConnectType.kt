package com.brinovia.common.bean

/**
 * Why a session was opened: a plain data link, or an AT-command session that changes module settings.
 */
enum class ConnectType {
    CONNECT, MODIFY
}
