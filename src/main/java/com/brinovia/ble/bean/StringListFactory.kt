package com.brinovia.ble.bean

import java.util.LinkedList

/**
 * Each call returns a new empty list, so callers never share one.
 */
object StringListFactory : () -> LinkedList<String> {
    override fun invoke(): LinkedList<String> {
        return LinkedList()
    }
}
