/*
 * Names push notification kinds by their key strings alone, with no resources, and resolves a
 * received key to its kind or to null through of.
 */
package com.norronor.app.model.enums;

import java.util.Objects;

public enum MessagePushNotifyEnum {
    PraiseTravels("praise_travels"),
    CollectTravels("collect_travels"),
    PraiseTravelsComment("praise_travels_comment"),
    /**
     * The one camelCase key; matching is case-sensitive, so "mfordercancel" would not resolve.
     */
    MfOrderCancel("mfOrderCancel"),
    AddFollow("add_follow");

    public final String state;

    MessagePushNotifyEnum(String state) {
        this.state = state;
    }

    public final String getState() {
        return state;
    }

    public static final Companion Companion = new Companion();
    public static MessagePushNotifyEnum of(String s) { return Companion.of(s); }
    public static final class Companion {
        public final MessagePushNotifyEnum of(String state) {
            // Null or unknown keys return null.
            for (MessagePushNotifyEnum entity : values()) {
                if (Objects.equals(entity.getState(), state)) {
                    return entity;
                }
            }
            return null;
        }

        public Companion() {}
    }
}
