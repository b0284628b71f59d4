/*
 * Wraps one Type as a value; two Requests are equal only when they hold the identical Type
 * instance, and they hash by that Type.
 */
package app.bluetooth.spp.request

import com.brinovia.common.bean.Type

class Request(
        @JvmField val type: Type,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Request
        return type === other.type
    }

    override fun hashCode(): Int = type.hashCode()

    override fun toString(): String = "Request(type=$type)"
}
