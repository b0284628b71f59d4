/*
 * An immutable value: BeaconParser gives the UUID as lowercase hyphenated hex, and major and minor
 * as values from 0 to 65535.
 */
package shared.core.ble.bean;

/**
 * An iBeacon advertisement: proximity UUID, major and minor.
 */
public class Beacon {
    public final String uuid;
    public final int major;
    public final int minor;

    public Beacon(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }
}
