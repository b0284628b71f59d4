package com.norronor.common;

/**
 * Settings shared by the device links.
 */
public class ParamSettings {
    /**
     * True while the device is reached through the SPP carrier: CommunicationService then hands
     * its frames to TransparentDataPool instead of the Wi-Fi or BLE link.
     */
    public static boolean isTransparentData;

    /** The linked device's product model (a ProductModelEnum model). */
    public static String deviceProductModel;

    /** How the projected map is streamed to the device (a StreamType type). */
    public static String deviceStreamType;

    /** The zoom of the map projected to the device. */
    public static float mapZoom = 17f;
}
