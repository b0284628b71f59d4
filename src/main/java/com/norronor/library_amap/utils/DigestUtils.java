/*
 * Hashes a string to a fixed 32-character lower-case hex fingerprint.
 */
package com.norronor.library_amap.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF turns the signed byte into 0 to 255, so -1 prints as "ff". %02x pads
                // 0x0A to "0a", which keeps every byte two digits.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5. Rethrowing unchecked spares callers a
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
