/*
 * Maps message category keys to a label string resource and a list icon drawable, and turns a key
 * back into its category with of, which returns null for unknown keys.
 */
package com.norronor.app.model.enums;

import com.motuofans.app.R;

import java.util.Objects;

public enum MessageNotifyEnum {
    MessageOrder("order", R.string.message_system_order, R.drawable.message_list_order),
    MessageSystemNotify("systen_notice", R.string.message_system_notify, R.drawable.message_list_system),
    MessageOfficeAction("official_activity", R.string.message_office_action, R.drawable.message_list_action),
    MessageAlarmNotify("alarm", R.string.message_alarm_notify, R.drawable.message_list_alarm),
    /**
     * This entry and MessagePersonTipOff share label and icon, so only the key tells the two kinds
     * of report apart.
     */
    MessageTravelsTipOff("travels_tip_off", R.string.message_report_deal, R.drawable.message_list_system),
    MessagePersonTipOff("personal_tip_off", R.string.message_report_deal, R.drawable.message_list_system),
    /**
     * Carries 0 in place of a drawable id, which Android reads as no resource.
     */
    MessageChat("private_message", R.string.user_person_page_private_letter, 0);

    public final String state;
    public final int desc;
    public final int icon;

    MessageNotifyEnum(String state, int desc, int icon) {
        this.state = state;
        this.desc = desc;
        this.icon = icon;
    }

    public final String getState() {
        return state;
    }

    public final int getDesc() {
        return desc;
    }

    public final int getIcon() {
        return icon;
    }

    public static final Companion Companion = new Companion();
    public static MessageNotifyEnum of(String s) { return Companion.of(s); }
    public static final class Companion {

        public final MessageNotifyEnum of(String state) {
            // Exact match over the seven keys, so a key must be given exactly as written above.
            for (MessageNotifyEnum entity : values()) {
                if (Objects.equals(entity.getState(), state)) {
                    return entity;
                }
            }
            return null;
        }

        public Companion() {}
    }
}
