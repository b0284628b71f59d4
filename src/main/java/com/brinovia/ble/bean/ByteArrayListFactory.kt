/*
 * Function object that returns a fresh, empty LinkedList of byte arrays per call.
 */
package com.brinovia.ble.bean

import java.util.LinkedList

object ByteArrayListFactory : () -> LinkedList<ByteArray> {
    override fun invoke(): LinkedList<ByteArray> {
        return LinkedList()
    }
}
