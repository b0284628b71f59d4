/*
 * Lists the common service entries, each pairing a string key with a label string resource and an
 * icon drawable. of(key) finds the entry whose key equals the given text exactly, and returns null
 * when none does, including for a null key.
 */
package com.norronor.app.model.enums;

import com.motuofans.app.R;

import java.util.Objects;

public enum CommModuleEnum {
    Action("serve_comm_action", R.string.serve_comm_action, R.drawable.serve_comm_action),
    Hotel("serve_comm_hotel", R.string.serve_comm_hotel, R.drawable.serve_comm_hotel),
    Scenic("serve_comm_scenic", R.string.serve_comm_scenic, R.drawable.serve_comm_scenic),
    Discounts("serve_comm_discounts", R.string.serve_comm_discounts, R.drawable.serve_comm_discounts),
    JYK("serve_comm_jyk", R.string.serve_comm_jyk, R.drawable.serve_comm_jyk),
    VIP("serve_comm_vip", R.string.serve_comm_vip, R.drawable.serve_comm_vip);

    public final String state;
    public final int descRes;
    public final int icon;

    CommModuleEnum(String state, int descRes, int icon) {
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
     * Delegates to the Companion so callers can write CommModuleEnum.of(key) directly.
     */
    public static CommModuleEnum of(String s) { return Companion.of(s); }
    public static final class Companion {

        public final CommModuleEnum of(String state) {
            // Linear scan in declaration order; with six entries and distinct keys, the first
            // match is the only match.
            for (CommModuleEnum entity : values()) {
                if (Objects.equals(entity.getState(), state)) {
                    return entity;
                }
            }
            return null;
        }

        public Companion() {}
    }
}
