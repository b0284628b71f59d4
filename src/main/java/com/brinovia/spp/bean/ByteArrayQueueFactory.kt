/*
 * Supplies a new, empty LinkedList of byte arrays on each invocation.
 */
package com.brinovia.spp.bean

import java.util.LinkedList

object ByteArrayQueueFactory : () -> LinkedList<ByteArray> {

    override fun invoke(): LinkedList<ByteArray> = LinkedList()

}
