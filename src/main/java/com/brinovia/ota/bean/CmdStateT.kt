package com.brinovia.ota.bean

/**
 * States of the upgrade-reply parser: wait for 'F', for 'S', for '\r', for '\n', then a whole frame.
 */
enum class CmdStateT {
    CMD_PARSER_W4_HA, CMD_PARSER_W4_HT, CMD_PARSER_W4_TR, CMD_PARSER_W4_TN, CMD_PARSER_W4_PROCESS
}
