/*
 * Walks a scan record's length-prefixed AD structures to pull out the payload of the first
 * structure of a given type. On top of that it decodes an iBeacon and reads the local name. The
 * walk stops at a zero length byte or at the end of the record. A structure whose length would run
 * past the end is skipped, and since the next step then lands beyond the array, the walk ends
 * there.
 */
package shared.core.ble.util;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import shared.core.ble.bean.Beacon;

/**
 * Reads a BLE scan record's AD structures (length, type, data).
 */
public class BeaconParser {

    /**
     * The iBeacon in the manufacturer data (type 0xFF, Apple 4C 00, 02 15), or null.
     */
    public static Beacon parseBeacon(byte[] scanRecord) {
        byte[] d = find(scanRecord, 0xFF);
        // 24 bytes are needed: 4 of prefix, 16 of UUID, 2 of major and 2 of minor. A shorter
        // payload, or any other prefix, gives null.
        if (d == null || d.length < 24 || d[0] != 0x4C || d[1] != 0 || d[2] != 0x02 || d[3] != 0x15) {
            return null;
        }
        StringBuilder uuid = new StringBuilder();
        for (int i = 4; i < 20; i++) {
            uuid.append(String.format(Locale.ROOT, "%02x", d[i] & 0xFF));
            // Hyphens after bytes 7, 9, 11 and 13 give the 8-4-4-4-12 layout of a UUID string.
            if (i == 7 || i == 9 || i == 11 || i == 13) uuid.append('-');
        }
        // Major and minor are big-endian. For example, bytes 00 01 00 0A give major 1 and minor
        // 10; the & 0xFF masks stop bytes of 0x80 and above from turning negative.
        return new Beacon(uuid.toString(), (d[20] & 0xFF) << 8 | (d[21] & 0xFF), (d[22] & 0xFF) << 8 | (d[23] & 0xFF));
    }

    /**
     * The complete (0x09) or else shortened (0x08) local name, or null.
     */
    public static String parseLocationName(byte[] scanRecord) {
        byte[] d = find(scanRecord, 0x09);
        if (d == null) d = find(scanRecord, 0x08);
        // Bytes that are not valid UTF-8, such as a name cut in the middle of a character, decode
        // to replacement characters.
        return d == null ? null : new String(d, StandardCharsets.UTF_8);
    }

    private static byte[] find(byte[] record, int type) {
        // The step is the length byte plus one: a record 02 01 06 03 FF 4C 00 visits offsets 0 and
        // 3. i + 1 < length makes sure the type byte exists before it is read.
        for (int i = 0; record != null && i + 1 < record.length && record[i] != 0; i += (record[i] & 0xFF) + 1) {
            int len = record[i] & 0xFF;
            // The payload excludes the type byte, so it has len − 1 bytes starting at i + 2.
            if ((record[i + 1] & 0xFF) == type && i + 1 + len <= record.length) {
                byte[] data = new byte[len - 1];
                System.arraycopy(record, i + 2, data, 0, len - 1);
                return data;
            }
        }
        return null;
    }
}
