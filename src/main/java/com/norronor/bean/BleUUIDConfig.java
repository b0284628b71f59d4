/*
 * Immutable holder of four UUID strings that the BLE code reads through getters. The constructor
 * takes notify before write, unlike the field order, so arguments must follow the parameter list.
 */
package com.norronor.bean;

/**
 * The device's BLE service, its notify and write characteristics and the notify descriptor.
 */
public class BleUUIDConfig {
    private final String serviceUuid;
    private final String writeUuid;
    private final String notifyUuid;
    private final String descriptorUuid;

    /**
     * Arguments go in as service, notify, write, then descriptor, and a swap compiles silently
     * because all four are Strings.
     */
    public BleUUIDConfig(String serviceUuid, String notifyUuid, String writeUuid, String descriptorUuid) {
        this.serviceUuid = serviceUuid;
        this.notifyUuid = notifyUuid;
        this.writeUuid = writeUuid;
        this.descriptorUuid = descriptorUuid;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public String getWriteUuid() {
        return writeUuid;
    }

    public String getNotifyUuid() {
        return notifyUuid;
    }

    public String getDescriptorUuid() {
        return descriptorUuid;
    }
}
