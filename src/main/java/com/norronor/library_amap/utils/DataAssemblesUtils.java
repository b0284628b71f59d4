/*
 * Builds payloads for the device's real-time data command. The time payload is always eight bytes,
 * read from the phone's calendar at the moment of the call. The three text payloads all go through
 * text, which puts the kind byte in front of the UTF-8 bytes.
 */
package com.norronor.library_amap.utils;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Payloads of the device's real-time data command (0x1C): one byte telling what follows, then
 * the value: 1 the phone's time (year high, year low, month, day, hour, minute, second), 2 the
 * "city&amp;area" text, 3 the weather text, 4 the temperature text (texts in UTF-8).
 */
public class DataAssemblesUtils {

    public static byte[] getRealDateByte() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // year >> 8 gives the high byte, and the byte cast keeps the low one. Calendar months
        // count from 0, hence the +1, and HOUR_OF_DAY gives 0 to 23.
        return new byte[]{1, (byte) (year >> 8), (byte) year, (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
    }

    public static byte[] getCityByte(String cityAndArea) {
        return text(2, cityAndArea);
    }

    public static byte[] getWeatherByte(String weather) {
        return text(3, weather);
    }

    public static byte[] getTemperatureByte(String temperature) {
        return text(4, temperature);
    }

    /**
     * There is no length field, so the payload is the text plus one byte. A two-character Chinese
     * name takes 6 UTF-8 bytes and gives 7, and an empty string gives the kind byte alone.
     */
    private static byte[] text(int kind, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[bytes.length + 1];
        payload[0] = (byte) kind;
        System.arraycopy(bytes, 0, payload, 1, bytes.length);
        return payload;
    }
}
