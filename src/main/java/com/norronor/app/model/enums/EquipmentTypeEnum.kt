/*
 * Turns an equipment state string into its constant.
 */
package com.norronor.app.model.enums

/** A vehicle equipment's state in its dashboard; NORMAL is a running device whose parameters are polled. */
enum class EquipmentTypeEnum {
    NORMAL;

    companion object {
        /**
         * Exact, case-sensitive name match, so null or normal gives null.
         */
        fun of(state: String?): EquipmentTypeEnum? = values().firstOrNull { it.name == state }
    }
}
