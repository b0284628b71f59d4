/*
 * Defines the three rescue states, each a key plus a built-in text label, and turns a key either
 * into its entry via of or into a localized status text via getDescByState.
 */
package com.norronor.app.model.enums;

import com.motuofans.app.R;
import com.norronor.app.base.util.ResUtils;

import java.util.Objects;

public enum RescueStateEnum {
    Pending("pending_processing", "待处理"),
    Processing("processing", "处理中"),
    Finished("finished", "已完成");

    public final String state;
    public final String desc;

    RescueStateEnum(String state, String desc) {
        this.desc = desc;
        this.state = state;
    }

    public final String getState() {
        return state;
    }

    public final String getDesc() {
        return desc;
    }

    public static final Companion Companion = new Companion();
    public static RescueStateEnum of(String s) { return Companion.of(s); }
    public static final class Companion {
        public final RescueStateEnum of(String state) {
            // Exact match on the key; the desc text is never compared.
            for (RescueStateEnum entity : values()) {
                if (Objects.equals(entity.getState(), state)) {
                    return entity;
                }
            }
            return null;
        }

        /**
         * Returns string-resource text rather than the desc field. "processing" resolves to
         * Processing, matches the second branch and yields serve_merchant_rescuing. A null or
         * unknown key leaves matchedState null, no branch matches, and the result is an empty
         * string.
         */
        public final String getDescByState(String state) {
            RescueStateEnum stateEnum = of(state);
            String desc;
            String matchedState = stateEnum == null ? null : stateEnum.getState();
            if (Objects.equals(matchedState, Pending.getState())) {
                desc = ResUtils.getString(R.string.serve_merchant_waiting);
            } else if (Objects.equals(matchedState, Processing.getState())) {
                desc = ResUtils.getString(R.string.serve_merchant_rescuing);
            } else if (Objects.equals(matchedState, Finished.getState())) {
                desc = ResUtils.getString(R.string.serve_merchant_rescued);
            } else desc = "";
            return desc;
        }

        public Companion() {}
    }
}
