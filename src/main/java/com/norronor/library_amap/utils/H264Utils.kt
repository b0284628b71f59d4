/*
 * Inspects encoder output framed with Annex B start codes. frameType classifies one buffer by the
 * unit at its head. extractSpsAndPps cuts a config buffer at its start codes and keeps the
 * parameter sets. Both rely on startCodeEnd to find where a code ends.
 */
package com.norronor.library_amap.utils

import java.nio.ByteBuffer

/**
 * H.264 Annex B helpers for the encoder's output (NAL units after 00 00 01 or 00 00 00 01).
 */
object H264Utils {

    /**
     * The NAL type of the buffer's first unit (7 SPS, 8 PPS, 5 IDR, 1 other slice), read with
     * absolute indexes from 0 so the buffer's position is left as it is; -1 without a start code.
     */
    fun frameType(buffer: ByteBuffer): Int {
        // Only the first five bytes are copied: enough for a four-byte start code plus the header
        // byte that follows it.
        val at = startCodeEnd(ByteArray(minOf(5, buffer.limit())) { buffer.get(it) }, 0)
        // The low five bits of the header byte are the NAL type, so a header of 0x67 gives 0x67 &
        // 0x1F = 7.
        return if (at < 0 || at >= buffer.limit()) -1 else buffer.get(at).toInt() and 0x1F
    }

    /** The SPS and PPS units (each with its start code) of an encoder's config buffer. */
    fun extractSpsAndPps(data: ByteArray): Pair<ByteArray?, ByteArray?> {
        var sps: ByteArray? = null
        var pps: ByteArray? = null
        // A start is kept only when the byte before it is not zero. For 00 00 00 01 at index 0
        // this yields index 0 alone, not a second start at index 1 for its 00 00 01 tail.
        val starts = data.indices.filter { startCodeEnd(data, it) > 0 && (it == 0 || data[it - 1] != 0.toByte()) }
        starts.forEachIndexed { i, start ->
            val unit = data.copyOfRange(start, if (i + 1 < starts.size) starts[i + 1] else data.size)
            when (data[startCodeEnd(data, start)].toInt() and 0x1F) {
                // When several SPS or PPS units appear, the later one overwrites the earlier one.
                7 -> sps = unit
                8 -> pps = unit
            }
        }
        return Pair(sps, pps)
    }

    /** The index after a start code at `at`, or -1. */
    private fun startCodeEnd(b: ByteArray, at: Int): Int = when {
        // The bounds test comes before any indexing, so a code cut off by the end of the array
        // gives -1 rather than an exception.
        at + 3 < b.size && b[at] == 0.toByte() && b[at + 1] == 0.toByte() && b[at + 2] == 0.toByte() && b[at + 3] == 1.toByte() -> at + 4
        at + 2 < b.size && b[at] == 0.toByte() && b[at + 1] == 0.toByte() && b[at + 2] == 1.toByte() -> at + 3
        else -> -1
    }
}
