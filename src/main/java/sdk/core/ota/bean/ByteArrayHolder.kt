/*
 * A new holder starts at index 0 in state CMD_PARSER_W4_HA, the state the SPP test expects to find
 * again after a complete frame.
 */
package sdk.core.ota.bean

import com.brinovia.ota.bean.CmdStateT

/**
 * The upgrade-reply parser's buffer, write index and state.
 */
class ByteArrayHolder {
    val buffer = ByteArray(320)
    var index = 0
    var state = CmdStateT.CMD_PARSER_W4_HA
}
