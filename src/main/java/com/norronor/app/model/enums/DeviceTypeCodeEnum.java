/*
 * Looks up a device type from its exact code string. From that type it decides whether the device
 * links to the phone and whether its detail screen shows the settings menu.
 */
package com.norronor.app.model.enums;

/**
 * Device types by their type code: which have a link to the phone (Wi-Fi, BLE) and a settings
 * menu on their detail screen.
 */
public enum DeviceTypeCodeEnum {
    DrivingRecorder("driving_recorder"), TirePressure("tire_pressure"), TBox("tbox"), Dashboard("dashboard");

    public final String code;

    DeviceTypeCodeEnum(String code) {
        this.code = code;
    }

    /**
     * A case-sensitive linear search. An unknown or null code returns null, which every check
     * below treats as no match.
     */
    public static DeviceTypeCodeEnum of(String code) {
        for (DeviceTypeCodeEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }

    /** The car unit and the dashboard link to the phone through CommunicationService. */
    public static boolean isExitConnectDevice(String code) {
        DeviceTypeCodeEnum e = of(code);
        // For example, tbox or dashboard give true, while driving_recorder, tire_pressure or an
        // unknown code give false.
        return e == TBox || e == Dashboard;
    }

    public static boolean isExitWifi(String code) {
        return isExitConnectDevice(code);
    }

    public static boolean isExitBle(String code) {
        return isExitConnectDevice(code);
    }

    /** A single device can be removed, a linked one connected: both have the settings menu. */
    public static boolean isShowDeviceSetting(String code, DashBoardTypeEnum type) {
        // For example, any code with SingleDevice gives true, but with Vehicle only tbox or
        // dashboard do.
        return type == DashBoardTypeEnum.SingleDevice || isExitConnectDevice(code);
    }
}
