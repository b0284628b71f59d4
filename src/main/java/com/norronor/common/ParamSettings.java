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
}
