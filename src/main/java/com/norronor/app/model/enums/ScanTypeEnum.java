/*
 * Declares the three kinds of scan result the app tells apart.
 */
package com.norronor.app.model.enums;

/**
 * What a QR scan reads: a device's Bluetooth or Wi-Fi link settings.
 */
public enum ScanTypeEnum {
    ScanBleConfig, ScanWifiConfig, ScanDeviceCode
}
