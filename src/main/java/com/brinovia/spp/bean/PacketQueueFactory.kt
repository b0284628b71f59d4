/*
 * Supplies a new, empty LinkedList of Request objects on each invocation.
 */
package com.brinovia.spp.bean

import app.bluetooth.spp.request.Request
import java.util.LinkedList

object PacketQueueFactory : () -> LinkedList<Request> {

    override fun invoke(): LinkedList<Request> = LinkedList()

}
