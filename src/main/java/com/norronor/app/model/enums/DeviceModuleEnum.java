/*
 * Enumerates the device feature modules, each tying a string key to a label string resource and an
 * icon drawable. Callers turn a stored or received key into an entry with of(key), which scans
 * values() and returns the first entry whose key matches exactly, or null. values() returns
 * entries in declaration order, so moving an entry changes the order seen by any caller that
 * iterates them.
 */
package com.norronor.app.model.enums;

import com.motuofans.app.R;

import java.util.Objects;

public enum DeviceModuleEnum {
    /**
     * Shares key, label and icon with DeviceDetailModuleEnum.CastNavi, so the same key text
     * resolves in both enums.
     */
    CastNavi("serve_device_module_cast_navi", R.string.serve_device_cast_navi, R.drawable.serve_device_module_cast_navi),
    MapNavi("serve_device_module_map_navi", R.string.serve_device_map_navi, R.drawable.serve_device_module_map_navi),
    MirrorProjection("serve_device_module_mirror_projection", R.string.serve_device_mirror_projection, R.drawable.serve_device_module_mirror_projection),
    /**
     * This key and BluetoothHeadset's lack the module_ segment that most keys here carry, so they
     * must be matched as written.
     */
    DriverData("serve_device_driver_data", R.string.serve_device_driver_data, R.drawable.serve_device_module_driver_data),
    DeviceCheck("serve_device_module_checking", R.string.serve_device_checking, R.drawable.serve_device_module_checking),
    Robbery("serve_device_module_robbery", R.string.serve_device_robbery, R.drawable.serve_device_module_robbery),
    /**
     * The only entry here whose key, label and icon use the serve_comm_ prefix.
     */
    RouteHelp("serve_comm_route_help", R.string.serve_comm_route_help, R.drawable.serve_comm_route_help),
    Dvr("serve_device_module_dvr", R.string.serve_device_dvr, R.drawable.serve_device_module_dvr),
    FaultSearch("serve_device_module_fault", R.string.serve_device_fault, R.drawable.serve_device_module_fault),
    TireMonitor("serve_device_module_tire_monitor", R.string.serve_device_tire_monitor, R.drawable.serve_device_module_tire_monitor),
    BluetoothHeadset("serve_device_bluetooth_headset", R.string.serve_device_bluetooth_headset, R.drawable.serve_device_module_bluetooth_headset),
    /**
     * Same key, label and icon as DeviceDetailModuleEnum.ElectronicFence.
     */
    ElectronicFence("serve_device_module_dzwl", R.string.serve_device_dzwl, R.drawable.serve_device_module_dzwl),
    HotHandle("serve_device_module_hot_handle", R.string.serve_device_hot_handle, R.drawable.serve_device_module_hot_handle),
    Damping("serve_device_module_damping", R.string.serve_device_damping, R.drawable.serve_device_module_damping),
    LightControl("serve_device_module_light_control", R.string.serve_device_light_control, R.drawable.serve_device_module_light_control),
    FirmwareUpdate("serve_device_module_firmware_update", R.string.serve_device_firmware_update, R.drawable.serve_device_module_firmware_update),
    Windshield("serve_device_module_windshield", R.string.serve_device_windshield, R.drawable.serve_device_module_windshield),
    OtherTab("serve_device_module_other", R.string.serve_device_other, R.drawable.serve_device_module_other);


    public final String state;
    public final int descRes;
    public final int icon;

    DeviceModuleEnum(String state, int descRes, int icon) {
        this.state = state;
        this.descRes = descRes;
        this.icon = icon;
    }

    public final String getState() {
        return state;
    }

    public final int getDescRes() {
        return descRes;
    }

    public final int getIcon() {
        return icon;
    }

    public static final Companion Companion = new Companion();
    /**
     * Static shortcut to Companion.of.
     */
    public static DeviceModuleEnum of(String s) { return Companion.of(s); }
    public static final class Companion {

        public final DeviceModuleEnum of(String state) {
            // The keys are all distinct, so at most one entry can match; a null key compares
            // unequal to every key and yields null.
            for (DeviceModuleEnum entity : values()) {
                if (Objects.equals(entity.getState(), state)) {
                    return entity;
                }
            }
            return null;
        }

        public Companion() {}
    }
}
