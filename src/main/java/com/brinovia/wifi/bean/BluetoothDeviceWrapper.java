/*
 * Holds a discovered Bluetooth device with its display name, address and signal strength, plus
 * beacon data and a location name parsed from its advertisement. It is Parcelable, so it can
 * travel in Intents and Bundles. Only the device, name, address and rssi go into the parcel, so
 * beacon and locationName come back null after a round trip. Equality and hashing depend on the
 * address alone.
 */
package com.brinovia.wifi.bean;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import shared.core.ble.bean.Beacon;

import java.util.Objects;

public class BluetoothDeviceWrapper implements Parcelable {

    public BluetoothDevice device;
    public String name;
    public String address;
    public int rssi;

    // beacon info
    public Beacon beacon;
    public String locationName;

    /**
     * Leaves every field at its default, so address stays null until setAddress is called; equals
     * on such a wrapper needs the address set first.
     */
    public BluetoothDeviceWrapper() {

    }

    /**
     * Takes the address from the device and turns a null device name into an empty string, so name
     * is never null after this constructor; device itself must be non-null.
     */
    @SuppressLint("MissingPermission")
    public BluetoothDeviceWrapper(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
        this.address = device.getAddress();

        name = device.getName() == null ? "" : device.getName();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one side must
     * be made on the other.
     */
    public BluetoothDeviceWrapper(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        address = in.readString();
        rssi = in.readInt();
    }

    public static final Creator<BluetoothDeviceWrapper> CREATOR = new Creator<BluetoothDeviceWrapper>() {
        @Override
        public BluetoothDeviceWrapper createFromParcel(Parcel in) {
            return new BluetoothDeviceWrapper(in);
        }

        @Override
        public BluetoothDeviceWrapper[] newArray(int size) {
            return new BluetoothDeviceWrapper[size];
        }
    };

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public Beacon getBeacon() {
        return this.beacon;
    }

    public String getLocationName() {
        return this.locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BluetoothDeviceWrapper)) return false;
        BluetoothDeviceWrapper that = (BluetoothDeviceWrapper) o;
        // Two wrappers of the same address are equal even when rssi, name or beacon differ, so a
        // HashSet keeps one entry per device; hashCode hashes the same single field to stay
        // consistent.
        return address.equals(that.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Device, name, address, rssi: this order is what the Parcel constructor expects.
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(rssi);
    }
}
