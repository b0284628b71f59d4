/*
 * Converts byte arrays to hex strings, and to and from unsigned integers in either byte order,
 * without using ByteBuffer.
 */
package com.norronor.lcomponent;

public class BaseFun {

    /**
     * Two upper-case hex digits a byte, no separator: {0x00, 0x1B} gives "001B".
     */
    public static String GetHexStringFromBytes(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        // len must not exceed b.length, or indexing throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < len; i++) {
            // The & 0xFF keeps a negative byte such as 0xFF from being formatted as a
            // sign-extended int.
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String GetHexStringFromBytes(byte[] b) {
        return GetHexStringFromBytes(b, b.length);
    }

    /**
     * Reads n unsigned bytes from off, lowest byte first: {0x10, 0x27} gives 10000.
     */
    public static int ByteToInt_SmallEnd(byte[] b, int off, int n) {
        int value = 0;
        // Walks from the last byte down, so that byte ends up highest. With n of 4 and a top byte
        // of 0x80 or more the result is negative, and with n above 4 the earliest bytes are
        // shifted out.
        for (int i = n - 1; i >= 0; i--) {
            value = (value << 8) | (b[off + i] & 0xFF);
        }
        return value;
    }

    /**
     * Reads n unsigned bytes from off, highest byte first: {0x27, 0x10} gives 10000.
     */
    public static int ByteToInt_BigEnd(byte[] b, int off, int n) {
        int value = 0;
        // With n above 4 the earliest bytes shift out of the int and only the last four remain.
        for (int i = 0; i < n; i++) {
            value = (value << 8) | (b[off + i] & 0xFF);
        }
        return value;
    }

    /**
     * Writes the low n bytes of v into dst from off, highest byte first.
     */
    public static void IntToByte_BigEnd(int v, byte[] dst, int off, int n) {
        // Fills from the end backward while shifting v right, so a value too big for n bytes keeps
        // only its low bytes: 0x12345 with n 2 gives {0x23, 0x45}.
        for (int i = n - 1; i >= 0; i--, v >>= 8) {
            dst[off + i] = (byte) v;
        }
    }

    /**
     * Writes the low n bytes of v into dst from off, lowest byte first.
     */
    public static void IntToByte_SmallEnd(int v, byte[] dst, int off, int n) {
        // Truncates the same way but writes the low byte first: 0x12345 with n 2 gives {0x45,
        // 0x23}.
        for (int i = 0; i < n; i++, v >>= 8) {
            dst[off + i] = (byte) v;
        }
    }
}
