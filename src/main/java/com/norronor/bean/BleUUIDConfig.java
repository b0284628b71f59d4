package com.norronor.bean;

/**
 * The device's BLE service, its write and notify characteristics and the notify descriptor.
 */
public class BleUUIDConfig {
    private final String serviceUuid;
    private final String writeUuid;
    private final String notifyUuid;
    private final String descriptorUuid;

    public BleUUIDConfig(String serviceUuid, String writeUuid, String notifyUuid, String descriptorUuid) {
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.notifyUuid = notifyUuid;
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
