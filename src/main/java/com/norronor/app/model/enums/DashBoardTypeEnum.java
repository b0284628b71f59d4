/*
 * Maps each dashboard kind to the string the server receives.
 */
package com.norronor.app.model.enums;

/**
 * Which dashboards a list asks for: those of vehicles, or of single devices. type is the value
 * sent to the server.
 */
public enum DashBoardTypeEnum {
    Vehicle("VEHICLE"), SingleDevice("DEVICE");

    private final String type;

    DashBoardTypeEnum(String type) {
        this.type = type;
    }

    /**
     * Vehicle gives VEHICLE and SingleDevice gives DEVICE.
     */
    public String getType() {
        return type;
    }
}
