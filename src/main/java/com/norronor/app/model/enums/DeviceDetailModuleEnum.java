/*
 * Lists device detail modules, each as a string key, a label resource and an icon resource, with
 * of(key) resolving a key back to its entry or to null.
 */
package com.norronor.app.model.enums;

import com.motuofans.app.R;

import java.util.Objects;

public enum DeviceDetailModuleEnum {
    /**
     * Same key, label and icon as DeviceModuleEnum.ElectronicFence.
     */
    ElectronicFence("serve_device_module_dzwl", R.string.serve_device_dzwl, R.drawable.serve_device_module_dzwl),
    /**
     * Its key does not follow the serve_device_module_ pattern, and its icon is the map navigation
     * drawable.
     */
    VehicleFind("positioning", R.string.serve_car_find_right_now, R.drawable.serve_device_module_map_navi),
    /**
     * The same key and label as DeviceModuleEnum.CastNavi.
     */
    CastNavi("serve_device_module_cast_navi", R.string.serve_device_cast_navi, R.drawable.serve_device_module_cast_navi);

    public final String state;
    public final int descRes;
    public final int icon;

    DeviceDetailModuleEnum(String state, int descRes, int icon) {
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
    public static DeviceDetailModuleEnum of(String s) { return Companion.of(s); }
    public static final class Companion {

        public final DeviceDetailModuleEnum of(String state) {
            // Exact, case-sensitive match over the three entries; an unknown or null key falls
            // through to null.
            for (DeviceDetailModuleEnum entity : values()) {
                if (Objects.equals(entity.getState(), state)) {
                    return entity;
                }
            }
            return null;
        }

        public Companion() {}
    }
}
