/*
 * Enumerates the home page modules as triples of key, label resource and icon resource, and
 * resolves a key back to its entry through of, which returns null for any key it does not know.
 */
package com.norronor.app.model.enums;

import com.motuofans.app.R;

import java.util.Objects;

public enum HomeModuleEnum {
    GroupCreate("home_module_group_create", R.string.home_module_group_create, R.drawable.home_module_group_create),
    MolvRouteBook("home_module_molv_route_book", R.string.home_module_molv_route_book, R.drawable.home_module_molv_route_book),
    MolvMap("home_module_molv_map", R.string.home_module_molv_map, R.drawable.home_module_molv_map),
    MoyouAction("home_module_moyou_action", R.string.home_module_moyou_action, R.drawable.home_module_moyou_action),
    DeviceWB("home_module_wb", R.string.home_module_wb, R.drawable.home_module_wb),
    DeviceTb("home_module_td", R.string.home_module_td, R.drawable.home_module_td),
    /**
     * Its label comes from user_integral_store rather than a home_module_ string, though its key
     * and icon keep the home_module_ prefix.
     */
    StoreAction("home_module_store_action", R.string.user_integral_store, R.drawable.home_module_store_action),
    NearlyCarfriend("home_module_nearly_carfriend", R.string.home_module_nearly_carfriend, R.drawable.home_module_nearly_carfriend),
    IntegralRaffle("home_module_integral_raffle", R.string.home_module_integral_raffle, R.drawable.home_module_integral_raffle),
    JointGuarantee("home_module_joint_guarantee", R.string.home_module_joint_guarantee, R.drawable.home_module_joint_guarantee);

    public final String state;
    public final int descRes;
    public final int icon;

    HomeModuleEnum(String state, int descRes, int icon) {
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
     * Same as Companion.of; kept static so callers need no Companion reference.
     */
    public static HomeModuleEnum of(String s) { return Companion.of(s); }
    public static final class Companion {

        public final HomeModuleEnum of(String state) {
            // Scans the ten entries in declaration order with Objects.equals, so matching is exact
            // and case-sensitive: "home_module_wb" finds DeviceWB, while "Home_module_wb" or null
            // gives null.
            for (HomeModuleEnum entity : values()) {
                if (Objects.equals(entity.getState(), state)) {
                    return entity;
                }
            }
            return null;
        }

        public Companion() {}
    }
}
