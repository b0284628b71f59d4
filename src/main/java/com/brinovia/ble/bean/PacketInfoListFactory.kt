/*
 * Function object that returns a new, empty LinkedList of PacketInfo each time it is invoked.
 */
package com.brinovia.ble.bean

import sdk.core.data.model.PacketInfo

import java.util.LinkedList

object PacketInfoListFactory : () -> LinkedList<PacketInfo> {
    override fun invoke(): LinkedList<PacketInfo> {
        return LinkedList()
    }
}
