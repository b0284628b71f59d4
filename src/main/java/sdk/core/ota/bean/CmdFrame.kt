/*
 * The reply parser fills in this frame; the SPP test reads back an opcode and a length of 300 from
 * it.
 */
package sdk.core.ota.bean

/**
 * A parsed upgrade reply: its opcode and the length it asks for.
 */
class CmdFrame {
    var opcode: Byte = 0
    var length = 0
}
