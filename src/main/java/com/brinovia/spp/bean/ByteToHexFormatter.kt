/*
 * Makes byte-to-hex formatting usable as a function value; a byte of -1 yields "ff".
 */
package com.brinovia.spp.bean

object ByteToHexFormatter : (Byte) -> CharSequence {
    // 将单个字节转换为两位小写的十六进制表示
    fun formatHexByte(byte: Byte): CharSequence {
        return "%02x".format(byte)
    }

    override fun invoke(byte: Byte): CharSequence = formatHexByte(byte)
}
